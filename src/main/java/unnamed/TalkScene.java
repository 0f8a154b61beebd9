/*
 * Runs one scripted conversation on a 320x240 screen. start stores the ScriptTrigger and the scene
 * to return to, then showLine reads the mode, speaker and portrait for the current row and column
 * of the script tables. keyPressed drives advance (and handleMissionCommand for mission scripts)
 * through pages, columns and rows; when the talk ends, the stateTable command list picked by
 * offset goes through runCommand, which changes money, party, quests, map and player state. paint
 * draws by cmdType, and the painters write back pageCount and scrollInfo, which paging and
 * scrolling then read, so a line must be painted before those keys take effect. view must be
 * assigned before start, because showLine calls it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkScene
implements Scene {
    /**
     * Height of the bottom panel: three text lines plus 10 pixels; every panel drawing puts its
     * top at 240 - PANEL_HEIGHT.
     */
    public static final int PANEL_HEIGHT = UiUtil.lineHeight * 3 + 10;
    /**
     * Speaker names indexed by the ids in targetIds, read only through getSpeakerName; index 0 is
     * empty, so drawHeadAndName draws no name box for it.
     */
    private static String[] NAMES = 
    {
    "", "\u72ec\u5b64\u6b8b\u96ea", "\u8f7b\u6d41\u8424", "\u94c1\u672a\u9500",
    "\u4e8c\u6708\u521d", "\u84b2\u7262", "\u72f4\u72b4\u957f\u8001", "\u775a\u7726", "\u87ad\u543b",
    "\u8d1f\u5c43", "\u56da\u725b", "\u5632\u98ce", "\u9053\u58eb", "\u8001\u5934", "\u7537\u4eba",
    "\u5723\u6559\u95e8\u4eba", "\u9c7c\u602a\u5934\u76ee", "\u8840\u9f99\u738b", "\u534a\u9762\u5c71\u4eba",
    "\u66f9\u537f", "\u671d\u5723\u8005", "\u6234\u5976\u5976", "\u5200\u950b", "\u9152\u5ba2",
	"\u4e50\u6e38\u539f", "\u730e\u6237", "\u9f99\u5f22", "\u9752\u677e", "\u5982\u82b1", "\u5510\u8d35",
	"\u6d82\u864e\u660e", "\u6c6a\u5927\u70ae", "\u738b\u5927\u6765", "\u738b\u5c0f\u4f1f", "\u5434\u8d85",
	"\u76f8\u4fca", "\u5c0f\u4e8c", "\u5c0f\u9ed1", "\u8096\u5927\u59d0", "\u8a00\u78ca", "\u59da\u4e8c\u72d7",
	"\u638c\u67dc", "\u6298\u621f", "\u5468\u51e4\u7ea2", "\u8bb8\u5fd7\u8fdc",
	"\u9053\u95e8\u5b97\u638c\u95e8", "\u9752\u83b2\u5c71\u638c\u95e8", "\u83b2\u534e\u89c2\u5143\u9088",
	"\u695a\u6e58\u4ed9\u5b97\u53f6\u5f00", "\u708e\u9f99\u795e\u517d", "\u4e39\u4e91\u5b50",
	"\u9cc4\u9c7c(\u4e0a\u53e4\u795e\u517d\uff09", "\u725b\u9b54", "\u9053\u58eb", "\u82cd\u9f99",
	"\u767d\u9aa8\u5996", "\u55dc\u566c", "\u516b\u65b9\u706b\u9f99", "\u72fb\u730a", "\u7a0b\u949f",
	"\u70b9\u82cd\u5f1f\u5b50", "\u706b\u957f\u8001", "\u5b9d\u73e0\u5c71\u6708\u957f\u8001",
	"\u96f7\u957f\u8001", "\u98ce\u548c\u8001", "\u695a\u6e58\u4ed9\u5b97\u5f1f\u5b50",
	"\u6728\u5e18\u771f\u4eba", "\u5b9d\u73e0\u5c71\u4fee\u771f\u8005", "\u738b\u4e09\u72d7",
	"\u80e1\u4e8c\u559c", "\u6768\u7b56", "\u4e8c\u72d7", "\u738b\u76f8", "\u836f\u54c1\u5546\u4eba",
	"\u88c5\u5907\u5546\u4eba", "\u6b66\u5668\u5546\u4eba", "\u8def\u6807", "\u5b58\u6863\u70b9",
	"\u53f6\u5f00", "\u5143\u9088", "\u4e8c\u6708\u521d", "\u4fee\u771f\u8005\u7532",
	"\u4fee\u771f\u8005\u4e59" };
    /**
     * Selected choice index: 0 or more in modes 3 and 4, moved by the scroll methods, otherwise
     * -1; advance adds it to col, the end of a talk uses it to index stateTable, and
     * handleMissionCommand reads 0, 1 and -1 as answers.
     */
    private int offset;
    private Image fingerImage;
    private Image arrowImage;
    private ScriptTrigger script;
    private int col;
    private int row;
    private String speakerName;
    private Image headImage;
    /**
     * Display mode copied from paramA for the current cell; paint draws modes 1, 2 and 3.
     */
    private int cmdType;
    /**
     * Page count reported by drawPagedText on the last mode-1 paint; advance pages through it
     * before moving to another column.
     */
    private int pageCount;
    private int pageIndex;
    /**
     * Number of texts in the current row; advance wraps col to 0 when it reaches this.
     */
    private int rowLength;
    /**
     * scrollPos is the highlighted line within the visible page and scrollPage is the page;
     * together they tell drawChoiceList what to highlight.
     */
    private int scrollPos;
    private int scrollPage;
    /**
     * Commands that hand control elsewhere clear this so keyPressed does not also switch to
     * returnScene.
     */
    public boolean canProceed;
    /**
     * Set by a command to stop the rest of the current command list.
     */
    public boolean skipRest;
    private boolean blinkState;
    private int animTick;
    /**
     * Result of drawChoiceList, used as [0] page count, [1] lines per page and [2] total choices.
     */
    private int[] scrollInfo;
    /**
     * State passed to view.changeState when the talk ends normally.
     */
    private int returnScene;
    private GameManager game;
    public DialogView view;
	

    

    
    public TalkScene(GameManager game) {
        this.offset = 0;
    	this.canProceed = true;
        this.skipRest = false;
        this.game = game;
    }

    
    /**
     * row and col are not set here, so the talk starts wherever they were left, which is 0,0 after
     * reset or a new instance.
     */
    public final void start(ScriptTrigger sr, int backTarget, int back) {
        this.script = sr;
        GameManager.printMessage(backTarget + "returnState");
        this.returnScene = backTarget;
        this.showLine();
    }

    
    /**
     * Advance dialogue to next line or next phrase.
     * Returns true if dialogue ends.
     */
    private final boolean advance() {
        // If current line has more pages, advance to next page
        if (this.pageCount > 1 && this.pageIndex + 1 < this.pageCount) {
            // Multi-page text: the next page is shown and the position in the script stays the
            // same.
            pageIndex = pageIndex + 1;
            return false;
        }
        this.pageCount = 0;
        this.pageIndex = 0;
        // paramC gives the next column for this cell: -1 means the following column, -2 ends the
        // talk, and any other value jumps straight to that column.
        if (this.script.paramC[this.row][this.col] == -1) {
            if (this.cmdType == 3) {
                // In choice mode the chosen index is added as well; for example col 2 with choice
                // 1 goes to col 4.
                this.col = this.col + 1 + this.offset;
            } else {
                this.col = col + 1;
            }
            // Past the end of the row the column wraps; ordinary scripts go on to the next row and
            // end after row count - 1, while mission scripts let the quest state decide.
            if (this.col >= this.rowLength) {
                this.col = 0;
                if (this.script.kind != ScriptTrigger.TYPE_MISSION) {
                    this.row = row + 1;
                    if (this.row >= this.script.count) {
                        return true;
                    }
                } else {
                    return handleMissionCommand();
                }
            }
            return false;
        }
        if (this.script.paramC[this.row][this.col] == -2) {
            return true;
        }
        this.col = this.script.paramC[this.row][this.col];
        return false;
    }

    
    /**
     * Returns true if dialogue should end.
     */
    /**
     * Handle mission-driven script (kind=2): determines dialogue branch
     * based on mission state, starts/completes missions.
     */
    private final boolean handleMissionCommand() {
        // Mission branch: the state of the script's quest decides whether the talk ends and what
        // quest state is written.
        int missionState = this.game.quests.getTaskState(this.script.mId);
        switch (missionState) {
            case 0:
                // With no follow-up quest, the choice answers the offer: choice 0 writes state 2,
                // choice 1 writes state 1, choice -1 ends, and other values fall through and the
                // talk goes on.
                if (this.script.getMId < 0) {
                    if (offset == 0) {
                        this.game.quests.putTaskState(this.game.quests.taskStates, this.script.mId, 2);
                        return false;
                    }
                    if (offset == 1) {
                        this.game.quests.putTaskState(this.game.quests.taskStates, this.script.mId, 1);
                        return false;
                    }
                    if (offset != -1) break;
                    return true;
                }
                // Otherwise the follow-up quest is set to state 2 and the talk continues; the next
                // showLine calls chooseRow, so the new state can move the talk to another row.
                this.game.quests.putTaskState(this.game.quests.taskStates, this.script.getMId, 2);
                break;
            case 1: {
                // State 1 is put back to 0 and the talk ends.
                this.game.quests.putTaskState(this.game.quests.taskStates, this.script.mId, 0);
                return true;
            }
            case 2: {
                // State 2 activates the quest and starts collecting for completeMId; for
                // completeMId 121 the talk continues instead of ending.
                this.game.quests.activateTask(this.script.mId);
                if (this.script.completeMId >= 0) {
                    this.game.quests.beginCollecting(this.script.completeMId);
                    if (this.script.completeMId == 121) {
                        return false;
                    }
                }
                return true;
            }
            case 3: {
                // Collecting starts only if the completion quest is itself in state 3.
                if (this.script.completeMId >= 0 && this.game.quests.getTaskState(this.script.completeMId) == 3) {
                    this.game.quests.beginCollecting(this.script.completeMId);
                }
                return true;
            }
            case 4: {
                this.checkMissionTarget();
                return true;
            }
            case 5: {
                return true;
            }
        }
        // Any other state, and the break above, returns false, so the talk continues.
        return false;
    }

    /**
     * Execute a system command from the script's command table.
     * Supports: addMoney, addExp, removeMoney, goUI, goFilm, nothing,
     * needMoney, rest, map, playerX/Y/Dir, tip, talk, mission commands, etc.
     */
    private final void runCommand(String[] parts) {
        // parts[0] is the command name and the later entries are its arguments, parsed with
        // Integer.parseInt where numeric; a bad number throws NumberFormatException and a missing
        // argument throws ArrayIndexOutOfBoundsException.
        if (parts[0].equals("addMoney")) {
            this.game.inventory.addMoney(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("addExp")) {
            int expAmount = Integer.parseInt(parts[1]);
            String expMsg = "";
            // Every party member gets the experience; when addExp returns true, the text from
            // learnLevelSkills is appended, and one message is shown only if that text is not
            // blank.
            for (int i = 0; i < GameManager.party.size(); ++i) {
                if (!GameManager.party.getRole(GameManager.party.memberIds[i]).addExp(expAmount)) continue;
                expMsg = expMsg + GameManager.party.getRole(GameManager.party.memberIds[i]).learnLevelSkills();
            }
            if (!expMsg.trim().equals("")) {
                this.game.currentScene.showMessage(new String[]{expMsg});
                return;
            }
            return;
        }
        if (parts[0].equals("removeMoney")) {
            // Money is removed through addMoney with a negated amount.
            this.game.inventory.addMoney(-Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("goUI")) {
            // The view takes over with state 2 and two arguments, so the normal return is
            // suppressed.
            this.canProceed = false;
            this.view.changeState(2, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            return;
        }
        if (parts[0].equals("goFilm")) {
            this.canProceed = false;
            this.view.changeState(3, -1, -1);
            return;
        }
        if (parts[0].equals("nothing")) {
            // Ends the command list here, leaving the rest unrun.
            this.skipRest = true;
            return;
        }
        if (parts[0].equals("needMoney")) {
            // Pays when money covers the price, for example 100 against 80; with 50 against 80
            // nothing is paid, the rest of the list is skipped and a message is shown if a scene
            // exists.
            if (this.game.inventory.money >= Integer.parseInt(parts[1])) {
                this.game.inventory.addMoney(-Integer.parseInt(parts[1]));
                return;
            }
            this.skipRest = true;
            if (this.game.currentScene != null) {
                this.game.currentScene.showMessage(new String[]{"\u4f59\u989d\u4e0d\u8db3\uff01"});
                return;
            }
            return;
        }
        if (parts[0].equals("rest")) {
            for (int i = 0; i < GameManager.party.size(); ++i) {
                GameManager.party.getRole(GameManager.party.memberIds[i]).restoreVitals();
            }
            // After every member is restored, one unit of rest time is added to the current scene.
            this.game.currentScene.addRestTime(1);
            return;
        }
        if (parts[0].equals("map")) {
            // The map id must be set before enterMap, which reads it.
            MapScene.currentMapId = Integer.parseInt(parts[1]);
            ActionRunner.enterMap();
            return;
        }
        if (parts[0].equals("playerX")) {
            this.game.currentScene.player.x = Integer.parseInt(parts[1]);
            return;
        }
        if (parts[0].equals("playerY")) {
            this.game.currentScene.player.y = Integer.parseInt(parts[1]);
            return;
        }
        if (parts[0].equals("playerDir")) {
            this.game.currentScene.player.setFacing(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("playerXA")) {
            // The A variants write the saved static position and facing in MapScene, not the live
            // player.
            MapScene.savedX = Integer.parseInt(parts[1]);
            return;
        }
        if (parts[0].equals("playerYA")) {
            MapScene.savedY = Integer.parseInt(parts[1]);
            return;
        }
        if (parts[0].equals("playerDirA")) {
            MapScene.savedDirection = Integer.parseInt(parts[1]);
            return;
        }
        if (parts[0].equals("tip")) {
            this.game.currentScene.showMessage(new String[]{parts[1]});
            return;
        }
        if (parts[0].equals("blankTip")) {
            this.game.currentScene.setOptions(new String[]{parts[1]}, (byte) 5);
            return;
        }
        if (parts[0].equals("talk")) {
            this.canProceed = false;
            // Hands control to the scene's selection with an optional second argument that
            // defaults to 0.
            this.game.currentScene.onSelect(Integer.parseInt(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
            return;
        }
        if (parts[0].equals("getMission")) {
            this.game.quests.activateTask(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("couldGetMission")) {
            // Marks the quest as obtainable by writing state -100.
            this.game.quests.setTaskState(Integer.parseInt(parts[1]), -100);
            return;
        }
        if (parts[0].equals("completeMission")) {
            this.game.quests.beginCollecting(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("overMission")) {
            this.game.quests.completeTask(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("getGoods")) {
            // Argument order differs from the text: parts[2] is passed first, then parts[1], then
            // parts[3].
            this.game.inventory.addItemById(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[3]));
            return;
        }
        if (parts[0].equals("removeGoods")) {
            this.game.inventory.removeItem(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[3]));
            return;
        }
        if (parts[0].equals("bindFilm")) {
            // The literal text "null" clears the shared animation; any other value is loaded as a
            // film id.
            if (parts[1].equals("null")) {
                NpcSprite.sharedAnim = null;
            } else {
                NpcSprite.sharedAnim = FilmInfo.load(Integer.parseInt(parts[1]));
            }
            return;
        }
        if (parts[0].equals("bindSubFilm")) {
            if (parts[1].equals("null")) {
                NpcSprite.sharedShadow = null;
            } else {
                NpcSprite.sharedShadow = FilmInfo.load(Integer.parseInt(parts[1]));
            }
            return;
        }
        if (parts[0].equals("backMenu")) {
            ActionRunner.enterMenu();
            return;
        }
        if (parts[0].equals("backMap")) {
            this.canProceed = false;
            this.view.changeState(1, -1, -1);
            return;
        }
        // Unknown commands are only logged, and the list goes on with the next command.
        GameManager.printDebug("talk thing error!!!");
        GameManager.printDebug("------" + parts[0] + "------");
    }

    /**
     * Advance the text scroll offset (scroll down).
     */
    private final void advanceScroll() {
        // scrollInfo stays null until the first mode-3 paint, so scrolling does nothing before
        // that.
        if (this.scrollInfo == null) {
            return;
        }
        // The choice index stops at total - 1, and scrollPos wraps to the next page at the page
        // size; for example with 4 lines per page, scrollPos 3 becomes 0 and scrollPage goes up by
        // one.
        if (this.offset < this.scrollInfo[2] - 1) {
            this.offset = this.offset + 1;
            this.scrollPos = this.scrollPos + 1;
            if (this.scrollPos >= this.scrollInfo[1]) {
                this.scrollPos = 0;
                this.scrollPage = this.scrollPage + 1;
            }
        }
    }

    /**
     * Scroll back text offset (scroll up).
     */
    private final void scrollBack() {
        if (this.scrollInfo == null) {
            return;
        }
        // Mirror of advanceScroll: stops at choice 0 and wraps scrollPos to the last line of the
        // previous page.
        if (this.offset > 0) {
            this.offset = this.offset - 1;
            this.scrollPos = this.scrollPos - 1;
            if (this.scrollPos < 0) {
                this.scrollPos = this.scrollInfo[1] - 1;
                this.scrollPage = this.scrollPage - 1;
            }
        }
    }

    /**
     * Needs no loading and reports completion at once.
     */
    public final boolean startLoading(int msgIdx) {
        return true;
    }

    /**
     * Determine which dialogue branch (row) to use based on mission state.
     * States map to different rows of dialogue texts in the script.
     */
    private final void chooseRow() {
        // A quest that is not available and still in state 0 uses row 5.
        if (!this.game.quests.isAvailable(this.script.mId) && this.game.quests.getTaskState(this.script.mId) == 0) {
            this.row = 5;
            return;
        }
        // Quest states 0 to 5 pick the row of the same number; any other state keeps the current
        // row.
        switch (this.game.quests.getTaskState(this.script.mId)) {
            case 0: {
                this.row = 0;
                break;
            }
            case 1: {
                this.row = 1;
                break;
            }
            case 2: {
                this.row = 2;
                break;
            }
            case 3: {
                this.row = 3;
                break;
            }
            case 4: {
                this.row = 4;
                break;
            }
            case 5: {
                this.row = 5;
                break;
            }
        }
        // Missing or empty branch text falls back to row 5, so texts needs at least six rows.
        if (this.script.texts[this.row] == null || this.script.texts[this.row].length <= 0) {
            this.row = 5;
        }
    }

    /**
     * Initialize display for the current dialogue line: set mode (paramA),
     * scroll offset, speaker name, head image, and notify the view of the speaker.
     */
    private final void showLine() {
        this.blinkState = !this.blinkState;
        // Mission scripts choose the row again on every line, so a state change made mid-talk
        // switches the branch.
        if (this.script.kind == ScriptTrigger.TYPE_MISSION) {
            this.chooseRow();
        }
        this.cmdType = this.script.paramA[this.row][this.col];
        // Choice modes 3 and 4 start on the first choice; other modes use -1, which the end of a
        // talk maps to stateTable entry 0.
        switch (this.cmdType) {
            case 3: {
                this.offset = 0;
                break;
            }
            case 4: {
                this.offset = 0;
                break;
            }
            default: {
                this.offset = -1;
            }
        }
        this.rowLength = this.script.texts[this.row].length;
        // The same targetIds entry gives the name, the portrait and the view's speaker.
        this.speakerName = this.getSpeakerName(this.script.targetIds[this.row][this.col]);
        this.headImage = this.loadHead(this.script.targetIds[this.row][this.col]);
        // Centered text in mode 2 has no speaker to face.
        if (this.cmdType != 2) {
            view.faceTarget(this.script.targetIds[row][col], this.script.paramB[this.row][this.col]);
        }
    }

    /**
     * Drop the cached portrait and pointer images and release the speaker in the view.
     */
    private final void clearPortrait() {
        // Clearing fingerImage makes the next mode-3 paint load it again.
        this.headImage = null;
        this.fingerImage = null;
        view.clearFaceTarget(this.script.targetIds[row][col]);
    }

    /**
     * Returns true only when the talk ended and the view was switched to returnScene; every other
     * path returns false.
     */
    public final boolean keyPressed(int keyCode) {
        switch (keyCode) {
            case 19: {
                // Confirm: drop the speaker, then show the next page or line, or finish the talk
                // if advance reports the end.
                this.clearPortrait();
                if (!this.advance()) {
                    this.showLine();
                    break;
                }
                // Mission scripts run end commands only when finishing on row 4; otherwise cmds is
                // null and the talk just stops.
                String[][][] cmds = this.script.kind == ScriptTrigger.TYPE_MISSION && this.row != 4 ? null : this.script.stateTable;
                if (cmds != null) {
                    if (cmds[this.offset < 0 ? 0 : this.offset] != null) {
                        for (int i = 0; i < cmds[this.offset < 0 ? 0 : this.offset].length; ++i) {
                            this.runCommand(cmds[this.offset < 0 ? 0 : this.offset][i]);
                            if (this.skipRest) break;
                        }
                        // If no command cleared canProceed, the view returns to the saved scene.
                        if (this.canProceed) {
                            this.view.changeState(this.returnScene, -1, -1);
                            return true;
                        }
                    }
                    break;
                }
                this.view.stopTalk();
                break;
            }
            case 18: {
                // The remaining keys act only in choice mode: one closes the talk and returns, one
                // moves the choice up, one moves it down.
                this.cmdType = this.script.paramA[this.row][this.col];
                if (this.cmdType != 3) break;
                this.clearPortrait();
                this.view.changeState(this.returnScene, -1, -1);
                break;
            }
            case 13: {
                this.cmdType = this.script.paramA[this.row][this.col];
                if (this.cmdType != 3) break;
                this.scrollBack();
                break;
            }
            case 14: {
                this.cmdType = this.script.paramA[this.row][this.col];
                if (this.cmdType != 3) break;
                this.advanceScroll();
            }
        }
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }

    public final void update() {
    }

    /**
     * Renderer for the TalkScene.
     * Supports three display modes based on paramA value:
     * 1: normal dialogue, 2: centered text, 3: scrolling list with a pointer (paged).
     */
    public final void paint(Graphics g) {
        // Mode 4 and other values draw nothing here.
        switch (this.cmdType) {
            case 1: {
                this.drawDialogText(g);
                break;
            }
            case 2: {
                this.drawCenteredText(g);
                break;
            }
            case 3: {
                this.drawTalkWithArrows(g);
                break;
            }
        }
    }

    /**
     * Reset all transient dialogue state after a dialogue ends.
     */
    public final void reset() {
        this.script = null;
        this.row = 0;
        this.col = 0;
        this.pageIndex = 0;
        this.pageCount = 0;
    }

    /**
     * Draw the dialogue panel: NPC head portrait + speaker name.
     * The portrait is skipped while ActionRunner.gameMode is 3.
     */
    private final void drawHeadAndName(Graphics g) {
        // Portrait is right-aligned with its bottom edge on the panel top.
        if (this.headImage != null && ActionRunner.sceneId != 3) {
            g.drawImage(this.headImage, 320 - this.headImage.getWidth(), 240 - PANEL_HEIGHT - this.headImage.getHeight(), 0);
        }
        if (this.speakerName != null && !this.speakerName.equals("")) {
            // Name box sits right above the panel, 20 pixels wider than the name.
            GameManager.pool.drawNameBox(g, this.speakerName, 0, 240 - PANEL_HEIGHT - UiUtil.lineHeight - 10, g.getFont().stringWidth(this.speakerName) + 20, UiUtil.lineHeight + 10);
        }
    }

    /**
     * Load NPC head/portrait image from resources by teamId.
     * Speaker 1000 reuses head 1.
     */
    private final Image loadHead(int teamId) {
        // Only ids 1 to 4 and 1000 have portraits; any other id, or a failed load, gives null, and
        // then no portrait is drawn.
        try {
            switch (teamId) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    return UiUtil.loadImage("/res/npc/head/" + teamId + ".png");
                }
                case 1000: {
                    return UiUtil.loadImage("/res/npc/head/1.png");
                }
            }
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Return the speaker name for a given teamId.
     * If teamId==1000, use the leader id held by the task manager.
     */
    private final String getSpeakerName(int teamId) {
        if (teamId == 1000) {
            teamId = GameManager.party.leaderId;
        }
        // Ids outside the table give null, for example 200 with a table far shorter, and then no
        // name box is drawn.
        return teamId >= 0 && teamId < NAMES.length ? NAMES[teamId] : null;
    }

    /**
     * Draw mode 1: single-line plain dialogue text with head/name panel.
     */
    private final void drawDialogText(Graphics g) {
        // Page count is refreshed on every paint so advance knows whether more pages remain.
        this.pageCount = GameManager.pool.drawPagedText(g, this.script.texts[this.row][this.col], 0, 240 - PANEL_HEIGHT, 320, PANEL_HEIGHT, 4034798, this.pageIndex);
        this.drawHeadAndName(g);
    }

    /**
     * Draw mode 2: text centered on screen (no head panel).
     */
    private final void drawCenteredText(Graphics g) {
        // Text is centered on the screen middle, 160,120, wrapped to a width of 266.
        GameManager.pool.drawCenteredText(g, this.script.texts[this.row][this.col], 160, 120, 266, 4034798);
    }

    /**
     * Draw mode 3: scrolling paged text with arrows for long dialogue.
     * Shows up/down arrows when multiple pages exist.
     */
    private final void drawTalkWithArrows(Graphics g) {
        int panelTop = 240 - PANEL_HEIGHT;
        int dx = 0;
        int arrowX = 310;
        if (this.fingerImage == null) {
            this.fingerImage = UiUtil.loadImage("/res/data/talk/finger.png");
        }
        // Choices are the line's text split on "&"; the returned paging data is kept for the
        // scroll methods.
        this.scrollInfo = GameManager.pool.drawChoiceList(g, UiUtil.split(this.script.texts[this.row][this.col], "&"), dx, panelTop, 320, PANEL_HEIGHT, 4034798, this.scrollPos, this.scrollPage, this.fingerImage);
        // Arrows appear only when the list has more than one page: up when past the first page,
        // down when before the last.
        if (this.scrollInfo[0] > 1) {
            if (this.arrowImage == null) {
                this.arrowImage = UiUtil.loadImage("/res/ui/dirctionBuff.png");
            }
            if (this.scrollPage > 0) {
                // animTick % 20 switches frames every 10 paints; the arrow image holds four cells
                // of a quarter width each, cells 0 and 1 for up and 2 and 3 for down.
                if (this.animTick % 20 < 10) {
                    UiUtil.drawImageCell(g, this.arrowImage, arrowX, panelTop + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 0, 1);
                } else {
                    UiUtil.drawImageCell(g, this.arrowImage, arrowX, panelTop + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 1, 1);
                }
            }
            if (this.scrollPage < this.scrollInfo[0] - 1) {
                if (this.animTick % 20 < 10) {
                    UiUtil.drawImageCell(g, this.arrowImage, arrowX, panelTop + PANEL_HEIGHT - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 2, 1);
                } else {
                    UiUtil.drawImageCell(g, this.arrowImage, arrowX, panelTop + PANEL_HEIGHT - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 3, 1);
                }
            }
            ++this.animTick;
        }
        this.drawHeadAndName(g);
    }

    /**
     * Check mission target — if a speaker of the current row matches the mission target, finish the mission.
     * Used by handleMissionCommand for mission state 4.
     */
    public final void checkMissionTarget() {
        // Completes the quest when any speaker of the current row is its finish NPC; the loop
        // stops at the first match.
        Mission mission = game.quests.getTask(this.script.mId);
        for (int i = 0; i < this.script.targetIds[this.row].length; ++i) {
            GameManager.printMessage("oo" + this.script.targetIds[this.row][i] + mission.finishNpcId);
            if (this.script.targetIds[this.row][i] != mission.finishNpcId) continue;
            this.game.quests.completeTask(this.script.mId);
            break;
        }
    }
}
