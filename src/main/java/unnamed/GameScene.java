/*
 * Runs a cutscene script line by line on top of a map scene. Each update reads a command name from
 * ScriptReader, and parseCommand turns it into a numeric command. The large switch in update then
 * applies that command to the map, its player, the companions and the actors this scene spawns.
 * Four fields drive this: mode (0 reads the next line, 1 runs the command and any walking step, 2
 * lets paint run a timed visual while update only ticks the timer), command, step and drawState.
 * Most commands finish in one update by setting mode back to 0. Walks, camera pans and shakes,
 * delays, text and the scripted set pieces keep mode at 1 or 2 over many updates until their own
 * end condition returns it to 0. The shared timer is zeroed when a line is read and counts ticks,
 * so each timed check measures from the start of its own command.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    /**
     * Static, and set to 1 by the black_screen command, after which drawActors paints the map
     * background under the spawned actors on every paint; this class only ever sets it to 1.
     */
    public static int blackScreen;
    /**
     * Supplies the current command name and its args; update reads args when it executes a
     * command, which stays consistent because a new line is only read while mode is 0.
     */
    private ScriptReader script;
    private MapScene map;
    /**
     * Actors spawned by this script through add_npc, add_all_npc and the fire set piece; they are
     * looked up by getId, stepped each update by advanceActors and painted by drawActors.
     */
    public Vector actors;
    /**
     * Three slots for companions placed by add_fellow; removePartyMember moves the empty slot to
     * the end so companionCount can serve as the next free index.
     */
    public NpcSprite[] companions;
    /**
     * Next free slot in companions, so at most three add_fellow commands can be in effect at once
     * before a remove_fellow frees a slot.
     */
    private int companionCount;
    /**
     * 0 reads the next script line, 1 runs the current command plus the current walking step, 2
     * leaves progress to the drawState handler in paint while update only advances the timer.
     */
    private int mode = 0;
    /**
     * Chooses what paint draws after the actors; a command that starts a visual sets it together
     * with mode, and every parsed command except draw_flash_screen resets it to 0.
     */
    private int drawState = 0;
    /**
     * Numeric code chosen by parseCommand from the command name; walking commands set it back to 0
     * so that, while mode stays 1, only runStep acts on later updates.
     */
    private int command = 0;
    /**
     * Set to 1 when the script has no more lines or a read fails; update keeps returning to the
     * same check on later calls.
     */
    public int finished = 0;
    /**
     * Walking routine that runStep calls each update in mode 1; the routine sets it and mode back
     * to 0 when the walker arrives. Value 6 also makes updateDrawState add an extra tick.
     */
    public int step = 0;
    /**
     * Tick counter shared by every timed command: zeroed while a line is read, raised once per
     * update and once more in mode 2, and wrapped to 0 after passing 1000.
     */
    private int timer;
    /**
     * Film id stored statically through setMainFilmID and loaded by the bind_mainFilm command.
     */
    private static int mainFilmId;
    /**
     * Companion that the hero-walk steps and showFace act on; it keeps its previous value when a
     * lookup finds no matching role id.
     */
    private NpcSprite active;
    /**
     * Actors moved by npc_walk (slot 0) and npcs_walk (slots 0 and 1).
     */
    private Npc[] walkers;
    /**
     * Tile where a walk to a destination started, captured before step 2 or 4 begins so
     * chaseTarget can compare against it on every update of the walk.
     */
    private int startTileX;
    private int startTileY;
    /**
     * Waypoints as {x, y} rows for the player walk, the single actor walk or the first of two
     * walkers; movePath2 holds the second walker's points.
     */
    private int[][] movePath;
    private int[][] movePath2;
    /**
     * Typewriter text for set_interluder and blankTip; a new one is built for each message and
     * onKey resets it when the text is dismissed.
     */
    private TypewriterText talkViewer;
    /**
     * Chest sprite from addBox with flag 0; openBox switches it to its second frame.
     */
    public AnimSprite boxSprite;
    private FrameAnimation fireSpr;
    private AnimSprite anim;
    /**
     * Flash sprites spawned by moveNpc; effectTargets holds a matching {type, id} pair at the same
     * index, so both vectors are always added to and removed from together.
     */
    private Vector effects = new Vector();
    private Vector effectTargets = new Vector();
    private Image cartoonImage = null;
    /**
     * Skill actors for the do_sp_1 and do_sp_3 set pieces; both pieces store their actor in lxnpc,
     * so each checks the id before reusing it.
     */
    private Npc lxnpc = null;
    private Npc lxnpc2 = null;
    /**
     * Fire actor from do_sp_5; it is also put into actors so advanceActors steps its frames, and
     * drawFire removes it again on its last frame.
     */
    private Npc fire = null;

    /**
     * Each command is "type&id[&x[&y]]", with x and y defaulting to 0; for example "2&5&100&80"
     * moves spawned actor 5 to (100, 80) and hides it behind a flash.
     */
    private final void spawnEffects(String[] commands) {
        for (int i = 0; i < commands.length; i++) {
            String[] setting = UiUtil.split(commands[i], "&");
            spawnEffect(Integer.parseInt(setting[0]), Integer.parseInt(setting[1]), setting.length > 2 ? Integer.parseInt(setting[2]) : 0, setting.length > 3 ? Integer.parseInt(setting[3]) : 0);
        }
    }

    /**
     * Every recognised type creates a fresh flash sprite at frame 0 and queues it with its {type,
     * id}; type 0 only marks the target, type 1 also hides it, and type 2 first moves it to (x, y)
     * and then hides it. Sprite positions are derived from the target's screen coordinates and the
     * sprite's own size.
     */
    private final void spawnEffect(int type, int id, int x, int y) {
        AnimSprite sp = null;
        switch (type) {
            case 0:
                sp = new AnimSprite("/res/film/shan.sprite", "/res/film/shan.png");
                sp.setFrame(0);
                Npc npc = findActor(id);
                // Spawned actors are searched first and id 1000 stands for the player; any other
                // unmatched id leaves the sprite at its default position but still queues it.
                if (npc != null) {
                    sp.setPosition(npc.getScreenX() + npc.getWidth(), npc.getScreenY() + sp.getHeight());
                } else if (id == 1000) {
                    sp.setPosition(this.map.player.getScreenX() + sp.getWidth(), this.map.player.getScreenY() + sp.getHeight() + (sp.getHeight() / 2));
                }
                this.effects.addElement(sp);
                this.effectTargets.addElement(new int[]{type, id});
                return;
            case 1:
                sp = new AnimSprite("/res/film/shan.sprite", "/res/film/shan.png");
                sp.setFrame(0);
                Npc npc2 = findActor(id);
                if (npc2 != null) {
                    sp.setPosition(npc2.getScreenX() + (sp.getWidth() / 2), npc2.getScreenY());
                    // Type 1 leaves its target hidden after the flash, because updateEffects only
                    // restores visibility for types 0 and 2.
                    npc2.setVisible(false);
                } else if (id == 1000) {
                    sp.setPosition(this.map.player.getScreenX() + (sp.getWidth() / 2), this.map.player.getScreenY() + (sp.getHeight() / 2));
                    this.map.player.setVisible(false);
                }
                this.effects.addElement(sp);
                this.effectTargets.addElement(new int[]{type, id});
                return;
            case 2:
                sp = new AnimSprite("/res/film/shan.sprite", "/res/film/shan.png");
                sp.setFrame(0);
                // Here ids 1000 and 1 both address the player; the player is moved before the
                // sprite is positioned, so the flash lands on the new spot.
                if (id == 1000 || id == 1) {
                    this.map.player.setPosition(x, y);
                    this.map.player.setVisible(false);
                    sp.setPosition(this.map.player.getScreenX() + (sp.getWidth() / 2), this.map.player.getScreenY() + (sp.getHeight() / 2));
                } else {
                    Npc npc3 = findActor(id);
                    if (npc3 != null) {
                        npc3.setPosition(x, y);
                        sp.setPosition(npc3.getScreenX() + npc3.getWidth(), npc3.getScreenY() + npc3.getHeight());
                        npc3.setVisible(false);
                    }
                }
                this.effects.addElement(sp);
                this.effectTargets.addElement(new int[]{type, id});
                return;
            default:
                return;
        }
    }

    /**
     * Paints and advances each queued flash; one that has reached its last frame is dropped from
     * both vectors together and, for types 0 and 2, its target is shown again.
     */
    private final boolean updateEffects(Graphics g) {
        int count = 0;
        for (int i = 0; i < this.effects.size(); i++) {
            AnimSprite sp = (AnimSprite) this.effects.elementAt(i);
            sp.paint(g);
            sp.playForward();
            // getFrameCount() - 1 is the last frame index, so a six-frame flash ends once
            // frameIndex reaches 5.
            if (sp.frameIndex >= sp.getFrameCount() - 1) {
                sp.setVisible(false);
                this.effects.removeElementAt(i);
                int[] temp = (int[]) this.effectTargets.elementAt(i);
                switch (temp[0]) {
                    case 0:
                    case 2:
                        if (temp[1] == 1000 || temp[1] == 1) {
                            this.map.player.setVisible(true);
                        } else {
                            findActor(temp[1]).setVisible(true);
                        }
                        break;
                }
                this.effectTargets.removeElementAt(i);
                // Step back so the element that shifted down into slot i is visited next instead
                // of skipped.
                i--;
            }
            // The count also includes effects removed during this call, so it stays zero only when
            // the vector was already empty on entry.
            count++;
        }
        // True only on the call after the last effect finished: with two effects ending on the
        // same call, that call returns false and the next one returns true.
        if (count == 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads xianqi<n>.png as a single-frame sprite as large as the image, places it at (x, y),
     * restarts the timer and marks skill slot n as 1; n must be a valid index into skillSlots.
     */
    private final void showXianQi(int xianqi, int x, int y) {
        Image image = UiUtil.loadImage("/res/film/xianqi" + xianqi + ".png");
        this.anim = new AnimSprite(image, image.getWidth(), image.getHeight());
        this.anim.setPosition(x, y);
        this.timer = 0;
        this.map.game.skillSlots[xianqi] = 1;
    }

    /**
     * Drops the sprite reference and asks the VM to collect so the image memory can be reclaimed.
     */
    private final void hideXianQi() {
        this.anim = null;
        System.gc();
    }

    private final void openBox() {
        this.boxSprite.setFrame(1);
    }

    /**
     * Flag 0 adds a chest sprite cut into 22x27 frames and shows frame 0; any other flag starts
     * the fire FrameAnimation with a delay of 80. Both go into the map's sprite layer, so they are
     * drawn with the map rather than by drawActors.
     */
    private final void showMarker(int flag, int x, int y) {
        if (flag == 0) {
            this.boxSprite = new AnimSprite(UiUtil.loadImage("/res/map/misc/box.png"), 22, 27);
            this.boxSprite.setPosition(x, y);
            this.boxSprite.setFrame(0);
            this.map.spriteLayer.addLayer(this.boxSprite);
            return;
        }
        this.fireSpr = new FrameAnimation(UiUtil.loadImage("/res/film/shi.png"), 8, 0, -1);
        this.fireSpr.delay = 80;
        this.fireSpr.start();
        this.fireSpr.setPosition(x, y);
        this.map.spriteLayer.addLayer(this.fireSpr);
    }

    /**
     * Hides rather than removes, so the sprite stays in the map layer; the matching showMarker
     * must have run first, since the field is null until then.
     */
    private final void hideMarker(int flag) {
        if (flag == 0) {
            this.boxSprite.setVisible(false);
            return;
        }
        this.fireSpr.setVisible(false);
    }

    /**
     * Hides every actor before emptying the vector, because addNpc also registered each one with
     * the map's object list, which this method does not touch.
     */
    public final void clearActors() {
        if (this.actors != null) {
            for (int index = 0; index < this.actors.size(); index++) {
                ((Npc) this.actors.elementAt(index)).setVisible(false);
            }
        }
        this.actors.removeAllElements();
    }

    /**
     * Sets fixed capacities of three companion slots and two walker slots; the script is opened by
     * id, but nothing runs until update is called.
     */
    public GameScene(MapScene map, int scriptId) {
        this.map = map;
        this.script = new ScriptReader(scriptId);
        this.actors = new Vector();
        this.companions = new NpcSprite[3];
        this.walkers = new Npc[2];
    }

    /**
     * One script tick. updateAll runs first and unconditionally, so animations and the timer keep
     * advancing while a menu or talk pauses the script, and a delay can run out during a dialogue.
     */
    public final void update() throws IOException {
        updateAll();
        if (this.map.menuOpen) {
            return;
        }
        if (this.map.talkOpen) {
            return;
        }
        switch (this.mode) {
            case 0:
                // Zeroing here makes every command count from the update its line was read; the
                // next update's updateAll brings the timer to 1.
                resetTimer();
                // An exhausted script and a failed read both mark the scene finished; an
                // unrecognised command name leaves mode at 0, so that line is skipped and the next
                // one is read on the following update.
                if (this.script.hasMore()) {
                    if (!this.script.readNextLine()) {
                        this.finished = 1;
                        this.script.readNextLine();
                        return;
                    } else {
                        parseCommand(this.script.command);
                        return;
                    }
                }
                this.finished = 1;
                this.script.readNextLine();
                return;
            case 1:
                // Walking steps run before the command switch; walk commands set command to 0, and
                // since there is no case 0 the switch does nothing while runStep carries the walk
                // over later updates.
                runStep();
                switch (this.command) {
                    case 1:
                        setPath();
                        return;
                    case 2:
                        // add_npc arguments in order: type, id, x, y, direction, resource, frame
                        // width, frame height.
                        addNpc(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]), Integer.parseInt(this.script.args[3]), Integer.parseInt(this.script.args[4]), this.script.args[5], Integer.parseInt(this.script.args[6]), Integer.parseInt(this.script.args[7]));
                        return;
                    case 3:
                        stopActor(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        return;
                    case 4:
                        showTip(this.script.args);
                        return;
                    case 5:
                        panCamera(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]), Integer.parseInt(this.script.args[3]));
                        return;
                    case 6:
                        shakeCamera(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        return;
                    case 7:
                        lookAround(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        return;
                    case 8:
                        setActorAction(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        return;
                    case 9:
                        loadPlayerPos();
                        return;
                    case 10:
                        bindFilm(Integer.parseInt(this.script.args[0]));
                        return;
                    case 11:
                        addPartyMember(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]), Integer.parseInt(this.script.args[3]));
                        return;
                    case 12:
                        removePartyMember(Integer.parseInt(this.script.args[0]));
                        return;
                    case 13:
                        // Both hero-walk commands act on the companion whose role id is 21.
                        selectHero(21);
                        return;
                    case 14:
                        selectHeroPos(21);
                        return;
                    case 15:
                        showFace(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        // set_face hands over to clearFaces in paint through drawState 3, which
                        // hides all shown faces once the timer passes 10.
                        this.command = 0;
                        this.mode = 2;
                        this.step = 17;
                        this.drawState = 3;
                        return;
                    case 16:
                        startTalk(Integer.parseInt(this.script.args[0]));
                        return;
                    case 17:
                        changeMap(Integer.parseInt(this.script.args[0]));
                        return;
                    case 18:
                        this.map.game.switchToBattle();
                        this.mode = 0;
                        return;
                    case 19:
                        releaseFilm();
                        return;
                    case 20: {
                        // A single part is shown as it is; several "|"-separated parts are each
                        // followed by a newline, so "a|b" becomes "a\nb\n".
                        String text = "";
                        String[] startHints = UiUtil.split(this.script.args[0].trim(), "|");
                        if (startHints.length == 1) {
                            showText(startHints[0]);
                            return;
                        }
                        for (int index = 0; index < startHints.length; index++) {
                            text = String.valueOf(text) + startHints[index] + "\n";
                        }
                        showText(text);
                        return;
                    }
                    case 21:
                        spawnSprites(Integer.parseInt(this.script.args[0]));
                        return;
                    case 22:
                        // The second argument to acceptTask is always 0 for this command.
                        this.map.game.quests.acceptTask(Integer.parseInt(this.script.args[0]), 0);
                        this.mode = 0;
                        return;
                    case 23:
                        startActorPath(Integer.parseInt(this.script.args[0]));
                        return;
                    case 24:
                        startLongXiao();
                        return;
                    case 25:
                        startTimedScene();
                        return;
                    case 26:
                        startSpLongX();
                        return;
                    case 27:
                        startSceneX();
                        return;
                    case 28:
                        startFire();
                        return;
                    case 31:
                        MapScene.showMapName = false;
                        this.mode = 0;
                        return;
                    case 32:
                        MapScene.showMapName = true;
                        this.mode = 0;
                        return;
                    case 35:
                        hideActor(Integer.parseInt(this.script.args[0]));
                        return;
                    case 36:
                        // Sets the camera directly, clamping only the far edges for a 320x240
                        // view; on a 500-wide map a requested x of 300 gives 300 + 320 = 620 >
                        // 500, so x becomes 180.
                        MapScene.cameraX = Integer.parseInt(this.script.args[0]);
                        MapScene.cameraY = Integer.parseInt(this.script.args[1]);
                        if (MapScene.cameraX + 320 > this.map.getMapWidth()) {
                            MapScene.cameraX = (-320) + this.map.getMapWidth();
                        }
                        if (MapScene.cameraY + 240 > this.map.getMapHeight()) {
                            MapScene.cameraY = (-240) + this.map.getMapHeight();
                        }
                        this.mode = 0;
                        return;
                    case 37:
                        startIntroA();
                        return;
                    case 38:
                        blackScreen = 1;
                        this.mode = 0;
                        return;
                    case 39:
                        startIntroB();
                        return;
                    case 40: {
                        // Every argument is an id to hide.
                        int[] idArray = new int[this.script.args.length];
                        for (int index = 0; index < idArray.length; index++) {
                            idArray[index] = Integer.parseInt(this.script.args[index]);
                        }
                        hideActors(idArray);
                        return;
                    }
                    case 42: {
                        // Each argument is "actor|type|face", for example "3|1|2" shows face 2 on
                        // spawned actor 3; parts that are left out stay 0.
                        String[] args = this.script.args;
                        int[][] faceArgs = new int[args.length][3];
                        for (int a = 0; a < args.length; a++) {
                            String[] face = UiUtil.split(args[a], "|");
                            for (int b = 0; b < face.length; b++) {
                                faceArgs[a][b] = Integer.parseInt(face[b]);
                            }
                        }
                        showFaces(faceArgs);
                        this.command = 0;
                        this.mode = 2;
                        this.step = 17;
                        this.drawState = 3;
                        return;
                    }
                    case 47:
                        this.map.player.setVisible(true);
                        this.map.player.setPosition(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        this.mode = 0;
                        return;
                    case 48:
                        // The timer was zeroed when the line was read and reaches 1 on the first
                        // update here, so "delay 5" returns to mode 0 when the timer hits 6, six
                        // updates later; it keeps counting while a menu or talk pauses the script.
                        if (this.timer > Integer.parseInt(this.script.args[0])) {
                            this.mode = 0;
                            return;
                        }
                        return;
                    case 49:
                        this.map.game.quests.completeTask(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 50:
                        setActorPaths();
                        return;
                    case 51: {
                        // Each argument is "id|action" and is applied through setActorAction.
                        String[] signParams = this.script.args;
                        for (int index = 0; index < signParams.length; index++) {
                            String[] args = UiUtil.split(signParams[index], "|");
                            setActorAction(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                        }
                        this.mode = 0;
                        return;
                    }
                    case 52:
                        MapScene.onSword = true;
                        this.map.mountSword();
                        this.mode = 0;
                        return;
                    case 53:
                        this.map.transitionFrames = 0;
                        this.mode = 0;
                        return;
                    case 54:
                        setActorPositions();
                        return;
                    case 55:
                        showActorsById();
                        return;
                    case 56:
                        this.map.player.setVisible(false);
                        this.map.player.setPosition(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        this.mode = 0;
                        return;
                    case 57:
                        GameManager.party.addMemberById(Integer.parseInt(this.script.args[0]), this.map);
                        this.mode = 0;
                        return;
                    case 58:
                        this.map.dismountSword();
                        this.mode = 0;
                        return;
                    case 59:
                        this.map.changeState(2, Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]));
                        this.mode = 0;
                        return;
                    case 60:
                        this.map.player.player.setPoints(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 61:
                        addEquip(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]), Integer.parseInt(this.script.args[3]), Integer.parseInt(this.script.args[4]), Integer.parseInt(this.script.args[5]));
                        this.mode = 0;
                        return;
                    case 62:
                        addItem(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        this.mode = 0;
                        return;
                    case 63:
                        loadBossScript(this.script.args[0]);
                        this.mode = 0;
                        return;
                    case 64:
                        this.map.clearPendingLoad();
                        this.mode = 0;
                        return;
                    case 65:
                        GameManager.needsInit = true;
                        this.mode = 0;
                        return;
                    case 66:
                        Integer.parseInt(this.script.args[0]);
                        this.mode = 0;
                        return;
                    case 69: {
                        // args[0] is the companion id and args[1] a "|" list of trick ids.
                        String[] itemArgs = UiUtil.split(this.script.args[1], "|");
                        int[] itemIds = new int[itemArgs.length];
                        for (int index = 0; index < itemIds.length; index++) {
                            itemIds[index] = Integer.parseInt(itemArgs[index]);
                        }
                        addPartyMemberItems(Integer.parseInt(this.script.args[0]), itemIds);
                        return;
                    }
                    case 70:
                        leaveFightTeam(Integer.parseInt(this.script.args[0]));
                        return;
                    case 71:
                        GameManager.party.removeMember(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 72:
                        GameManager.party.enterFight(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 76:
                        this.mode = 0;
                        return;
                    case 77:
                        ActionRunner.enterMenu();
                        this.mode = 0;
                        return;
                    case 78:
                        this.map.game.inventory.addMoney(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 79:
                        // The single argument is split on "&" into the lines of the cutscene.
                        playCutsceneQuick(UiUtil.split(this.script.args[0], "&"));
                        return;
                    case 81:
                        if (this.map.npcs != null) {
                            for (int index2 = 0; index2 < this.map.npcs.length; index2++) {
                                this.map.npcs[index2].setVisible(false);
                            }
                        }
                        this.mode = 0;
                        return;
                    case 82: {
                        String[] skillIds = UiUtil.split(this.script.args[1], "|");
                        // args[0] is the party role id and args[1] a "|" list of skill ids to
                        // learn.
                        Role learnRole = GameManager.party.getRole(Integer.parseInt(this.script.args[0]));
                        for (int s2 = 0; s2 < skillIds.length; s2++) {
                            learnRole.learnSkill(Integer.parseInt(skillIds[s2]));
                        }
                        this.mode = 0;
                        return;
                    }
                    case 83:
                        showMarker(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        this.mode = 0;
                        return;
                    case 84:
                        openBox();
                        this.mode = 0;
                        return;
                    case 85:
                        showXianQi(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        this.mode = 0;
                        return;
                    case 86:
                        hideXianQi();
                        this.mode = 0;
                        return;
                    case 87:
                        hideMarker(Integer.parseInt(this.script.args[0]));
                        this.mode = 0;
                        return;
                    case 88:
                        removeItem(Integer.parseInt(this.script.args[0]), Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        this.mode = 0;
                        return;
                    case 89:
                        // moveNpc goes straight to mode 2: case 12 in paint drives the flashes and
                        // returns to mode 0 once none are left.
                        spawnEffects(this.script.args);
                        this.mode = 2;
                        this.drawState = 12;
                        this.command = 0;
                        this.step = 0;
                        return;
                    case 90: {
                        // Only role ids 1 to 4 are accepted; any other id prints a message and the
                        // command is skipped.
                        int roleId = Integer.parseInt(this.script.args[0]);
                        if (roleId > 0 && roleId < 5) {
                            Role npcRole = GameManager.party.getRole(roleId);
                            npcRole.cultivation.setSkillLevel(npcRole, Integer.parseInt(this.script.args[1]), Integer.parseInt(this.script.args[2]));
                        } else {
                            System.out.println("Role id  > role team length");
                        }
                        this.mode = 0;
                        return;
                    }
                    case 100: {
                        // Only the first spawned actor with the id is changed, receiving the new
                        // animation state together with moveMode 0 and action type 4.
                        int targetId = Integer.parseInt(this.script.args[0]);
                        int action = Integer.parseInt(this.script.args[1]);
                        for (int index3 = 0; index3 < this.actors.size(); index3++) {
                            Npc actor = (Npc) this.actors.elementAt(index3);
                            if (actor.getId() == targetId) {
                                actor.setAnimState(action);
                                actor.moveMode = 0;
                                actor.setActionType((byte) 4);
                                break;
                            }
                        }
                        this.mode = 0;
                        return;
                    }
                    case 101:
                        bindFilm(mainFilmId);
                        return;
                    case 102: {
                        String text2 = "";
                        String[] startHints2 = UiUtil.split(this.script.args[0].trim(), "|");
                        if (startHints2.length == 1) {
                            showText(startHints2[0]);
                        } else {
                            for (int i2 = 0; i2 < startHints2.length; i2++) {
                                text2 = String.valueOf(text2) + startHints2[i2] + "\n";
                            }
                            showText(text2);
                        }
                        // Same text handling as set_interluder, but drawn over the black mask by
                        // drawSkipButtonFade instead of the panel.
                        this.drawState = 13;
                        return;
                    }
                    case 103: {
                        int roleId2 = Integer.parseInt(this.script.args[0]);
                        if (roleId2 > 0 && roleId2 < 5) {
                            GameManager.party.getRole(roleId2).cultivation.skillPoints = Integer.parseInt(this.script.args[1]);
                        } else {
                            System.out.println("Role id  > role team length");
                        }
                        this.mode = 0;
                        return;
                    }
                    case 260:
                        // If the image fails to load, mode and command stay unchanged, so the load
                        // is tried again on the next update.
                        loadCartoon();
                        return;
                    default:
                        return;
                }
            case 2:
                updateDrawState();
                return;
            default:
                return;
        }
    }

    /**
     * Drawing depends on drawState alone, not on mode, so a visual keeps being drawn after mode
     * returns to 0 until the next command resets drawState. Several set pieces advance and end in
     * here, so they rely on paint being called.
     */
    public final void paint(Graphics g) {
        drawActors(g);
        switch (this.drawState) {
            case 1: {
                String[] flashArgs = this.script.args;
                // The arguments are the two colours and the cycle length, all parsed with
                // UiUtil.parseNumber.
                drawFlash(g, UiUtil.parseNumber(flashArgs[0]), UiUtil.parseNumber(flashArgs[1]), UiUtil.parseNumber(flashArgs[2]));
                // In mode 2 the timer rises by 2 per update from 0, so it passes 50 after 25
                // updates; this check only fires if paint runs while the timer holds exactly that
                // value.
                if (this.timer == 50) {
                    this.mode = 0;
                    return;
                }
                return;
            }
            case 2:
                drawSkipButton(g);
                return;
            case 3:
                clearFaces(g);
                return;
            case 4:
                playLongXiaoFight(g);
                return;
            case 5:
                playTimedScene(g);
                return;
            case 6:
                drawWalkOut(g);
                return;
            case 7:
                drawFire(g);
                return;
            case 9:
                drawSpLongX(g);
                return;
            case 10:
                playTimedSequence(g);
                return;
            case 11:
                waitForPlayerMove(g);
                return;
            case 12:
                if (updateEffects(g)) {
                    this.effectTargets.removeAllElements();
                    this.mode = 0;
                    this.command = 0;
                    this.drawState = 0;
                    this.step = 0;
                    return;
                }
                return;
            case 13:
                drawSkipButtonFade(g);
                return;
            case 260:
                drawCartoon(g);
                return;
            default:
                return;
        }
    }

    /**
     * Maps a command name to its numeric code. Every recognised name except draw_flash_screen sets
     * mode 1 with drawState 0; draw_flash_screen starts the flash visual in mode 2 directly, and
     * unlisted names change nothing.
     */
    private final void parseCommand(String str) {
        if (str.equals("draw_flash_screen")) {
            this.drawState = 1;
            this.mode = 2;
            this.command = 0;
        } else if (str.equals("set_interluder")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 20;
        } else if (str.equals("player_walk_to")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 1;
        } else if (str.equals("add_npc")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 2;
        } else if (str.equals("role_stop")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 3;
        } else if (str.equals("tip")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 4;
        } else if (str.equals("blankTip")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 102;
        } else if (str.equals("move_window")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 5;
        } else if (str.equals("shake_window")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 6;
        } else if (str.equals("see_around")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 7;
        } else if (str.equals("role_turn")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 8;
        } else if (str.equals("player_walk_to_dest")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 9;
        } else if (str.equals("bind_film")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 10;
        } else if (str.equals("bind_mainFilm")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 101;
        } else if (str.equals("add_fellow")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 11;
        } else if (str.equals("remove_fellow")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 12;
        } else if (str.equals("who_player_walk")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 13;
        } else if (str.equals("who_player_walk_dest")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 14;
        } else if (str.equals("set_face")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 15;
        } else if (str.equals("set_talk")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 16;
        } else if (str.equals("go_to_sence")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 17;
        } else if (str.equals("release_film")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 19;
        } else if (str.equals("add_all_npc")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 21;
        } else if (str.equals("accept_main_mission")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 22;
        } else if (str.equals("npc_walk")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 23;
        } else if (str.equals("do_sp_1")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 24;
        } else if (str.equals("do_sp_26")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 260;
        } else if (str.equals("do_sp_2")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 25;
        } else if (str.equals("do_sp_3")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 26;
        } else if (str.equals("do_sp_4")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 27;
        } else if (str.equals("do_sp_5")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 28;
        } else if (str.equals("close_map_name")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 31;
        } else if (str.equals("open_map_name")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 32;
        } else if (str.equals("hide_role")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 35;
        } else if (str.equals("set_window")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 36;
        } else if (str.equals("do_sp_10")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 37;
        } else if (str.equals("black_screen")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 38;
        } else if (str.equals("do_sp_11")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 39;
        } else if (str.equals("hide_all_role")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 40;
        } else if (str.equals("hide_all_mapNpc")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 81;
        } else if (str.equals("learnSkill")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 82;
        } else if (str.equals("addBox")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 83;
        } else if (str.equals("openBox")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 84;
        } else if (str.equals("addXianQi")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 85;
        } else if (str.equals("removeBox")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 87;
        } else if (str.equals("removeGoods")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 88;
        } else if (str.equals("moveNpc")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 89;
        } else if (str.equals("addYuanSheng")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 90;
        } else if (str.equals("add_YS_Point")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 103;
        } else if (str.equals("set_all_face")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 42;
        } else if (str.equals("set_player_pos")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 47;
        } else if (str.equals("delay")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 48;
        } else if (str.equals("over_mission")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 49;
        } else if (str.equals("npcs_walk")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 50;
        } else if (str.equals("roles_turn")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 51;
        } else if (str.equals("load_pet")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 52;
        } else if (str.equals("repaint_black")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 53;
        } else if (str.equals("set_npcs_pos")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 54;
        } else if (str.equals("show_npcs")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 55;
        } else if (str.equals("set_player_pos_ex")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 56;
        } else if (str.equals("in_team")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 57;
        } else if (str.equals("release_pet")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 58;
        } else if (str.equals("go_to_fight")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 18;
        } else if (str.equals("go_to_ui")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 59;
        } else if (str.equals("set_point")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 60;
        } else if (str.equals("add_eq")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 61;
        } else if (str.equals("add_things")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 62;
        } else if (str.equals("fight_boss")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 63;
        } else if (str.equals("close_weather")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 64;
        } else if (str.equals("open_weather")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 65;
        } else if (str.equals("set_weather")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 66;
        } else if (str.equals("in_fight_team_sp")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 69;
        } else if (str.equals("out_fight_team")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 70;
        } else if (str.equals("out_team")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 71;
        } else if (str.equals("in_fight_team")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 72;
        } else if (str.equals("open_pet")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 76;
        } else if (str.equals("back_menu")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 77;
        } else if (str.equals("add_money")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 78;
        } else if (str.equals("set_action")) {
            this.drawState = 0;
            this.mode = 1;
            this.command = 100;
        }
    }

    /**
     * Wraps to 0 once the count exceeds 1000, so every timed check compares against values of 1000
     * or less.
     */
    private final void advanceTimer() {
        this.timer++;
        if (this.timer > 1000) {
            this.timer = 0;
        }
    }

    private final void resetTimer() {
        this.timer = 0;
    }

    /**
     * Step codes: 1 player path, 2 player to destination, 3 and 4 hero walks, 5 one actor's path,
     * 20 two actors' paths; each routine sets step and mode back to 0 when it arrives.
     */
    private final void runStep() {
        switch (this.step) {
            case 1:
                walkPlayerPath();
                return;
            case 2:
                walkPlayerToDest();
                return;
            case 3:
                walkActiveHero();
                return;
            case 4:
                walkActiveHeroTo();
                return;
            case 5:
                walkActorPath();
                return;
            case 20:
                walkActorPaths();
                return;
            default:
                return;
        }
    }

    /**
     * Runs on every update, including updates where the script is paused by a menu or talk.
     */
    private final void updateAll() {
        advanceTimer();
        advanceActors();
        updateCompanions();
    }

    /**
     * Called in mode 2 after updateAll, so there the timer advances twice per update, three times
     * while step is 6; equality checks such as timer == 20 only land on values with the same
     * parity as the starting value.
     */
    private final void updateDrawState() {
        advanceDrawTimer();
        switch (this.step) {
            case 6:
                this.timer++;
                break;
            default:
                break;
        }
    }

    private final void advanceDrawTimer() {
        advanceTimer();
    }

    private final void advanceActors() {
        if (this.actors.isEmpty()) {
            return;
        }
        for (int index = 0; index < this.actors.size(); index++) {
            Npc actor = (Npc) this.actors.elementAt(index);
            actor.nextFrame();
        }
    }

    private final void updateCompanions() {
        for (int index = 0; index < this.companions.length; index++) {
            if (this.companions[index] != null) {
                this.companions[index].update();
            }
        }
    }

    /**
     * Runs on each update with action type 5 until followPath reports that the player has reached
     * the end of movePath.
     */
    private final void walkPlayerPath() {
        this.map.player.update();
        this.map.player.setActionType((byte) 5);
        if (this.map.player.followPath(this.movePath)) {
            this.mode = 0;
            this.step = 0;
        }
    }

    /**
     * The destination is re-read from script.args on every update; the axis argument to
     * chaseTarget is 0 when isMoreHorizontal holds from the start tile to the destination,
     * otherwise 1.
     */
    private final void walkPlayerToDest() {
        int destX = Integer.parseInt(this.script.args[0]);
        int destY = Integer.parseInt(this.script.args[1]);
        this.map.player.update();
        this.map.player.setActionType((byte) 5);
        if (this.map.player.isMoreHorizontal(this.startTileX, this.startTileY, destX, destY)) {
            if (this.map.player.chaseTarget(this.startTileX, this.startTileY, destX, destY, 0)) {
                this.mode = 0;
                this.step = 0;
                return;
            }
            return;
        }
        if (this.map.player.chaseTarget(this.startTileX, this.startTileY, destX, destY, 1)) {
            this.mode = 0;
            this.step = 0;
        }
    }

    /**
     * Waits until the timer passes 10, then clears every shown face on the player, companions and
     * spawned actors and returns to mode 0. From the set_face update the timer goes 3, 5, 7, 9,
     * 11, so this happens on the fifth update.
     */
    private final void clearFaces(Graphics g) {
        if (this.timer > 10) {
            if (this.map.player.faceVisible) {
                this.map.player.setFace(false, -1);
            }
            for (int i = 0; i < this.companions.length; i++) {
                if (this.companions[i] != null && this.companions[i].faceVisible) {
                    this.companions[i].setFace(false, -1);
                }
            }
            for (int i2 = 0; i2 < this.actors.size(); i2++) {
                if (((Npc) this.actors.elementAt(i2)).faceVisible) {
                    ((Npc) this.actors.elementAt(i2)).setFace(false, -1);
                }
            }
            this.command = 0;
            this.mode = 0;
            this.drawState = 0;
            this.step = 0;
        }
    }

    /**
     * Keys only matter in mode 2: in the two text states key 18 dismisses the text, and during the
     * cartoon any key from 1 to 19 ends it. After text is dismissed drawState is left as it is
     * until the next parsed command resets it.
     */
    public final void onKey(int key) {
        switch (this.mode) {
            case 2:
                switch (this.drawState) {
                    case 2:
                    case 13:
                        if (key == 18) {
                            this.talkViewer.reset();
                            this.mode = 0;
                        }
                        return;
                    case 260:
                        if (key >= 1 && key <= 19) {
                            this.mode = 0;
                            this.command = 0;
                            this.drawState = 0;
                            this.step = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * The type decides how res is read: 0 and 10 load /res/npc/res as frameW x frameH frames; 1
     * and 5 pass the two parts of "image|sprite" unchanged, while 2 and 20 prefix them with
     * /res/npc/; 3, 4 and 30 take a base name for a .png and .sprite pair under the fight folders.
     * Types 4, 5 and 10 start hidden. Every actor goes to both the map object list and actors, and
     * the command ends at once.
     */
    private final void addNpc(int type, int id, int x, int y, int dir, String res, int frameW, int frameH) {
        Npc actor = null;
        switch (type) {
            case 0:
                actor = new Npc(this.map, id, x, y, dir, 0, UiUtil.loadImage("/res/npc/" + res), frameW, frameH, null, null, 0, 0, null);
                if (res.equals("npc106.png") || res.equals("npc109.png")) {
                    actor.drawShadow = false;
                    break;
                }
                break;
            case 1: {
                String[] s = UiUtil.split(res, "|");
                actor = new Npc(this.map, id, x, y, dir, 0, s[0], s[1], null, null, 0, 0, null);
                break;
            }
            case 2: {
                String[] s2 = UiUtil.split(res, "|");
                actor = new Npc(this.map, id, x, y, dir, "/res/npc/" + s2[0], "/res/npc/" + s2[1]);
                break;
            }
            case 3: {
                // some fight heroes share the image or the animation of another one
                String imageName = res;
                // For example id 44 takes both overrides and loads NPCf007.png with
                // NPCf010.sprite, while id 50 keeps its own image but uses NPCf010.sprite.
                if (id == 44 || id == 45 || id == 46 || id == 53 || id == 104 || id == 105 || id == 62 || id == 63 || id == 78) {
                    imageName = "NPCf007";
                }
                String spriteName = res;
                if (id == 44 || id == 50 || id == 79) {
                    spriteName = "NPCf010";
                }
                actor = new Npc(this.map, id, x, y, "/res/fight/hero/" + imageName + ".png", "/res/fight/hero/" + spriteName + ".sprite");
                actor.setAnimState(dir);
                // fixed makes setActorAction treat an action as an animation state, and makes
                // resetActors clear moveMode instead of changing the action type.
                actor.fixed = true;
                if (res.equals("NPCf012")) {
                    actor.drawShadow = false;
                }
                break;
            }
            case 4:
                actor = new Npc(this.map, id, x, y, "/res/fight/hero/" + res + ".png", "/res/fight/hero/" + res + ".sprite");
                actor.setAnimState(dir);
                actor.fixed = true;
                actor.setVisible(false);
                break;
            case 5: {
                String[] s3 = UiUtil.split(res, "|");
                actor = new Npc(this.map, id, x, y, dir, s3[0], s3[1]);
                actor.setAnimState(0);
                actor.setVisible(false);
                break;
            }
            case 10:
                actor = new Npc(this.map, id, x, y, dir, 0, UiUtil.loadImage("/res/npc/" + res), frameW, frameH, null, null, 0, 0, null);
                actor.setVisible(false);
                break;
            case 20: {
                String[] s4 = UiUtil.split(res, "|");
                actor = new Npc(this.map, id, x, y, dir, "/res/npc/" + s4[0], "/res/npc/" + s4[1]);
                actor.setAnimState(dir);
                break;
            }
            case 30:
                actor = new Npc(this.map, id, x, y, "/res/fight/skill/" + res + ".png", "/res/fight/skill/" + res + ".sprite");
                actor.setAnimState(0);
                actor.moveMode = 3;
                actor.drawShadow = false;
                break;
            default:
                break;
        }
        this.map.gameMap.addObject(actor);
        this.actors.addElement(actor);
        this.mode = 0;
    }

    /**
     * Sets the player, companions and non-fixed actors to action type 4 before a talk starts;
     * fixed actors keep their animation and only have moveMode set to 0.
     */
    private final void resetActors() {
        if (this.map.player != null) {
            this.map.player.setActionType((byte) 4);
        }
        for (int i = 0; i < this.companions.length; i++) {
            if (this.companions[i] != null) {
                this.companions[i].setActionType((byte) 4);
            }
        }
        for (int i2 = 0; i2 < this.actors.size(); i2++) {
            if (this.actors.elementAt(i2) != null) {
                Npc actor = (Npc) this.actors.elementAt(i2);
                if (!actor.fixed) {
                    actor.setActionType((byte) 4);
                } else {
                    actor.moveMode = 0;
                }
            }
        }
    }

    /**
     * Kind 0 addresses the player as id 10 or companions by role id, kind 1 every spawned actor
     * with the id; each gets action type 4, the type the walking steps replace with 5.
     */
    private final void stopActor(int kind, int actorId) {
        switch (kind) {
            case 0:
                if (actorId == 10) {
                    this.map.player.setActionType((byte) 4);
                    break;
                }
                for (int i2 = 0; i2 < this.companions.length; i2++) {
                    if (this.companions[i2] != null && this.companions[i2].getRoleId() == actorId) {
                        this.companions[i2].setActionType((byte) 4);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < this.actors.size(); i++) {
                    if (((Npc) this.actors.elementAt(i)).getId() == actorId) {
                        ((Npc) this.actors.elementAt(i)).setActionType((byte) 4);
                    }
                }
                break;
            default:
                break;
        }
        this.mode = 0;
    }

    /**
     * Passes the argument lines to the map as a Cutscene with mode 1 and kind 2, and the script
     * continues on the next update.
     */
    private final void showTip(String[] data) {
        Cutscene cs = new Cutscene();
        cs.lines = data;
        cs.mode = 1;
        cs.kind = 2;
        this.map.showMenu(cs);
        this.mode = 0;
    }

    /**
     * Same hand-over as showTip, but with mode 5, kind 1 and a duration of 2000.
     */
    private final void playCutsceneQuick(String[] data) {
        Cutscene cs = new Cutscene();
        cs.lines = data;
        cs.mode = 5;
        cs.kind = 1;
        cs.duration = 2000;
        this.map.showMenu(cs);
        this.mode = 0;
    }

    /**
     * Each argument is "x|y"; the rows become movePath, and step 1 walks the player along them
     * from the next update.
     */
    private final void setPath() {
        String[] args = this.script.args;
        int[][] numArr = new int[args.length][];
        for (int i = 0; i < args.length; i++) {
            numArr[i] = UiUtil.splitToInts(args[i], "|");
        }
        this.movePath = numArr;
        this.step = 1;
        this.command = 0;
    }

    /**
     * Draws a full-screen panel, then a white label whose bottom-right corner sits at (310, 230)
     * since anchor 40 is BOTTOM|RIGHT, then the typewriter text in white.
     */
    private final boolean drawSkipButton(Graphics g) {
        GameManager.pool.drawPanel(g, 0, 0, 320, 240);
        g.setColor(16777215);
        g.drawString("跳过", 310, 230, 40);
        return this.talkViewer.drawText(g, 16777215);
    }

    /**
     * Same layout as drawSkipButton, drawn over a filled frame with the black mask instead of the
     * panel.
     */
    private final boolean drawSkipButtonFade(Graphics g) {
        GameManager.pool.drawFilledFrame(g, 0, 0, 320, 240, 0, FrameDrawer.blackMask);
        g.setColor(16777215);
        g.drawString("跳过", 310, 230, 40);
        return this.talkViewer.drawText(g, 16777215);
    }

    /**
     * When timer % cycle is 0 it fills a fixed border in color1: 30-pixel bands at top and bottom
     * and 40-pixel bands at left and right. Otherwise bands in color2 vary with the timer; for
     * timer 7 and cycle 4 the top band is 22 high, the bottom starts at 218, the left is 27 wide
     * and the right starts at 293. cycle must not be 0.
     */
    private final void drawFlash(Graphics g, int color1, int color2, int cycle) {
        // The previous colour is restored afterwards so later drawing keeps its colour.
        int oldColor = g.getColor();
        if (this.timer % cycle == 0) {
            g.setColor(color1);
            g.fillRect(0, 0, 320, 30);
            g.fillRect(0, 210, 320, 30);
            g.fillRect(0, 0, 40, 240);
            g.fillRect(280, 0, 40, 240);
            g.setColor(oldColor);
            return;
        }
        g.setColor(color2);
        g.fillRect(0, 0, 320, 15 + (this.timer % 15));
        g.fillRect(0, 225 - (this.timer % 15), 320, 30);
        g.fillRect(0, 0, 20 + (this.timer % 20), 240);
        g.fillRect(300 - (this.timer % 20), 0, 40, 240);
        g.setColor(oldColor);
    }

    /**
     * d picks one of eight directions: 1 +x, 2 +y, 3 -x, 4 -y, 5 +x+y, 6 +x-y, 7 -x+y, 8 -x-y. The
     * camera is moved by c on each update while it has not yet reached (x, y) on the axes
     * involved; only codes 1 to 8 ever return to mode 0.
     */
    private final void panCamera(int x, int y, int c, int d) {
        switch (d) {
            case 1:
                if (MapScene.cameraX < x) {
                    this.map.moveCamera(c, 0);
                    // Directions 1 and 2 also stop at the far map edge, where the 320-wide or
                    // 240-high view can go no further.
                    if (MapScene.cameraX >= this.map.getMapWidth() - 320) {
                        this.mode = 0;
                        return;
                    }
                    return;
                }
                this.mode = 0;
                return;
            case 2:
                if (MapScene.cameraY < y) {
                    this.map.moveCamera(0, c);
                    if (MapScene.cameraY >= this.map.getMapHeight() - 240) {
                        this.mode = 0;
                        return;
                    }
                    return;
                }
                this.mode = 0;
                return;
            case 3:
                if (MapScene.cameraX > x) {
                    this.map.moveCamera(-c, 0);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            case 4:
                if (MapScene.cameraY > y) {
                    this.map.moveCamera(0, -c);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            case 5:
                if (MapScene.cameraX < x && MapScene.cameraY < y) {
                    this.map.moveCamera(c, c);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            case 6:
                if (MapScene.cameraX < x && MapScene.cameraY > y) {
                    this.map.moveCamera(c, -c);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            case 7:
                if (MapScene.cameraX > x && MapScene.cameraY < y) {
                    this.map.moveCamera(-c, c);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            case 8:
                if (MapScene.cameraX > x && MapScene.cameraY > y) {
                    this.map.moveCamera(-c, -c);
                    return;
                } else {
                    this.mode = 0;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Moves the camera by 2 * amplitude on ticks where timer % itvl is 0 and by -2 * amplitude on
     * the others, and ends when the timer equals endt * itvl. With itvl 2, amplitude 3 and endt 5
     * the moves alternate -6, +6 and the command ends at tick 10; itvl must not be 0.
     */
    private final void shakeCamera(int itvl, int amplitude, int endt) {
        if (this.timer % itvl == 0) {
            this.map.moveCamera(amplitude * 2, 0);
        } else {
            this.map.moveCamera((-amplitude) * 2, 0);
        }
        if (this.timer == endt * itvl) {
            this.mode = 0;
        }
    }

    // turns the actor around in all four directions, one every ten ticks
    private final void lookAround(int actorId, int behaviorType) {
        // Only actorId 10, the player, is turned; any other id simply waits until the timer
        // reaches 41. Only behaviour type 0 is handled.
        switch (behaviorType) {
            case 0:
                if (actorId == 10) {
                    switch (this.timer) {
                        case 10:
                            this.map.player.setFacing(3);
                            break;
                        case 20:
                            this.map.player.setFacing(1);
                            break;
                        case 30:
                            this.map.player.setFacing(2);
                            break;
                        case 40:
                            this.map.player.setFacing(0);
                            break;
                        default:
                            break;
                    }
                }
                if (this.timer >= 41) {
                    this.mode = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ids 1000 and the player's role id turn the player. Otherwise a map NPC with the id takes
     * priority and gets the action as a direction; failing that, the first spawned actor with the
     * id gets it as an animation state if fixed, or as a direction if not.
     */
    private final void setActorAction(int actorId, int action) {
        if (this.map.player.getRoleId() != actorId && actorId != 1000) {
            if (this.map.findNpc(actorId) == null) {
                for (int i = 0; i < this.actors.size(); i++) {
                    Npc actor = (Npc) this.actors.elementAt(i);
                    if (actor.getId() == actorId) {
                        if (actor.fixed) {
                            actor.setAnimState(action);
                            break;
                        }
                        actor.setDirection(action);
                        break;
                    }
                }
            } else {
                this.map.findNpc(actorId).setDirection(action);
            }
            this.mode = 0;
            return;
        }
        this.map.player.setFacing(action);
        this.mode = 0;
    }

    /**
     * Records the player's current tile as the start for walkPlayerToDest, which reads the
     * destination from this command's args.
     */
    private final void loadPlayerPos() {
        this.startTileX = this.map.player.getTileX();
        this.startTileY = this.map.player.getTileY();
        this.step = 2;
        this.command = 0;
    }

    /**
     * Loads the film into the static NpcSprite.sharedAnim, replacing whatever was bound before,
     * then asks the VM to collect so the old data can be reclaimed.
     */
    private final void bindFilm(int filmId) {
        NpcSprite.sharedAnim = FilmInfo.load(filmId);
        this.mode = 0;
        System.gc();
    }

    /**
     * Creates a companion with a fresh role, places and turns it, stores it in the next free slot
     * and registers it with the map's object list.
     */
    private final void addPartyMember(int companionId, int tileX, int tileY, int dir) {
        NpcSprite companion = new NpcSprite(this.map, companionId);
        companion.player = Role.createRole(companionId);
        companion.setPosition(tileX, tileY);
        companion.setFacing(dir);
        this.companions[this.companionCount] = companion;
        this.companionCount++;
        this.map.gameMap.addObject(companion);
        this.mode = 0;
    }

    /**
     * Empties the slot holding the role id, refreshes that companion and adds it to the map's
     * object list, then moves the empty slot to the end and recomputes companionCount. The
     * repeated swaps can reorder the remaining members: [A, null, C] ends as [C, A, null] with
     * companionCount 2.
     */
    private final void removePartyMember(int actorId) {
        NpcSprite companion = null;
        for (int i = 0; i < this.companions.length; i++) {
            if (this.companions[i] != null && this.companions[i].getRoleId() == actorId) {
                companion = this.companions[i];
                this.companions[i] = null;
            }
        }
        companion.refresh();
        this.map.gameMap.addObject(companion);
        for (int i2 = this.companions.length - 1; i2 >= 0; i2--) {
            for (int i3 = this.companions.length - 1; i3 > 0; i3--) {
                if (this.companions[i3] != null) {
                    NpcSprite temp = this.companions[i3];
                    this.companions[i3] = this.companions[i3 - 1];
                    this.companions[i3 - 1] = temp;
                }
            }
        }
        for (int i4 = 0; i4 < this.companions.length; i4++) {
            if (this.companions[i4] == null) {
                this.companionCount = i4;
                break;
            }
        }
        this.mode = 0;
    }

    /**
     * Picks the companion with the role id, the last match winning, and starts step 3.
     */
    private final void selectHero(int actorId) {
        for (int i = 0; i < this.companions.length; i++) {
            if (this.companions[i] != null && this.companions[i].getRoleId() == actorId) {
                this.active = this.companions[i];
            }
        }
        this.step = 3;
        this.command = 0;
    }

    /**
     * Walks the selected companion along a fixed two-point path, (130, 100) and then (200, 100).
     */
    private final void walkActiveHero() {
        this.active.update();
        this.active.setActionType((byte) 5);
        if (this.active.followPath(new int[][]{new int[]{130, 100}, new int[]{200, 100}})) {
            this.step = 0;
            this.mode = 0;
        }
    }

    /**
     * Like selectHero, but also records the companion's tile as the start for walkActiveHeroTo;
     * with no match, active keeps the companion it held before.
     */
    private final void selectHeroPos(int actorId) {
        for (int i = 0; i < this.companions.length; i++) {
            if (this.companions[i] != null && this.companions[i].getRoleId() == actorId) {
                this.active = this.companions[i];
            }
        }
        this.startTileX = this.active.getTileX();
        this.startTileY = this.active.getTileY();
        this.step = 4;
        this.command = 0;
    }

    /**
     * The target is fixed: (10, 10) with axis 0 when isMoreHorizontal holds from the start tile to
     * (10, 10), otherwise (15, 10) with axis 1.
     */
    private final void walkActiveHeroTo() {
        this.active.update();
        this.active.setActionType((byte) 5);
        if (this.active.isMoreHorizontal(this.startTileX, this.startTileY, 10, 10) ? this.active.chaseTarget(this.startTileX, this.startTileY, 10, 10, 0) : this.active.chaseTarget(this.startTileX, this.startTileY, 15, 10, 1)) {
            this.mode = 0;
            this.step = 0;
        }
    }

    /**
     * Type 0 addresses the player as id 1 or a companion by role id, and that companion also
     * becomes active; type 1 shows the face on every spawned actor with the id.
     */
    private final void showFace(int actorId, int actorType, int faceId) {
        switch (actorType) {
            case 0:
                if (actorId == 1) {
                    this.map.player.setFace(true, faceId);
                    return;
                }
                for (int i = 0; i < this.companions.length; i++) {
                    if (this.companions[i] != null && this.companions[i].getRoleId() == actorId) {
                        this.active = this.companions[i];
                    }
                }
                this.active.setFace(true, faceId);
                return;
            case 1:
                for (int i2 = 0; i2 < this.actors.size(); i2++) {
                    if (((Npc) this.actors.elementAt(i2)).getId() == actorId) {
                        ((Npc) this.actors.elementAt(i2)).setFace(true, faceId);
                    }
                }
                break;
            default:
                break;
        }
    }

    private final void showFaces(int[][] faces) {
        for (int i = 0; i < faces.length; i++) {
            showFace(faces[i][0], faces[i][1], faces[i][2]);
        }
    }

    /**
     * Stores the map id in the static MapScene.currentMapId before switching back to the game,
     * then calls setAt(1, -1, -1) on the map.
     */
    private final void changeMap(int mapId) {
        MapScene.currentMapId = mapId;
        this.map.game.switchToGame();
        this.map.setAt(1, -1, -1);
        this.mode = 0;
    }

    /**
     * Clears the film shared through NpcSprite.sharedAnim and asks the VM to collect.
     */
    private final void releaseFilm() {
        NpcSprite.sharedAnim = null;
        this.mode = 0;
        System.gc();
    }

    /**
     * Sets actors to action type 4 first, then opens talk talkId through the map's onSelect.
     */
    private final void startTalk(int talkId) {
        resetActors();
        this.map.onSelect(talkId, 1);
        this.mode = 0;
    }

    /**
     * Builds a new typewriter for the text in the box given as 40, 20, 240, 200 and switches to
     * drawState 2, which holds until onKey sees key 18.
     */
    private final void showText(String text) {
        this.talkViewer = new TypewriterText();
        this.talkViewer.setText(text, UiUtil.font, 40, 20, 240, 200);
        this.mode = 2;
        this.drawState = 2;
        this.command = 0;
    }

    /**
     * With blackScreen set, the background is painted first so the spawned actors appear on it.
     */
    private final void drawActors(Graphics g) {
        if (blackScreen == 1) {
            FrameDrawer.drawBackground(g);
        }
        for (int i = 0; i < this.actors.size(); i++) {
            ((Npc) this.actors.elementAt(i)).paint(g);
        }
    }

    /**
     * Adds a whole group loaded by Npc.loadFilmNpcs to actors and to the map's sprite layer, not
     * to the object list that addNpc uses.
     */
    private final void spawnSprites(int groupId) {
        Npc[] list = Npc.loadFilmNpcs(this.map, groupId);
        for (int i = 0; i < list.length; i++) {
            this.actors.addElement(list[i]);
            this.map.spriteLayer.addLayer(list[i]);
        }
        this.mode = 0;
    }

    /**
     * Returns the first spawned actor with the id, or null when there is none.
     */
    private final Npc findActor(int id) {
        for (int i = 0; i < this.actors.size(); i++) {
            if (((Npc) this.actors.elementAt(i)).getId() == id) {
                return (Npc) this.actors.elementAt(i);
            }
        }
        return null;
    }

    // the first argument is the actor id, the rest are path points
    private final void startActorPath(int actorId) {
        // The last actor with the id wins, and walkers[0] keeps its old value if none matches;
        // later arguments are "x|y", so ["7", "10|20", "40|20"] walks actor 7 to (10, 20) and then
        // to (40, 20).
        for (int i = 0; i < this.actors.size(); i++) {
            if (((Npc) this.actors.elementAt(i)).getId() == actorId) {
                this.walkers[0] = (Npc) this.actors.elementAt(i);
            }
        }
        String[] args = this.script.args;
        int[][] path = new int[args.length - 1][2];
        for (int i = 1; i < args.length; i++) {
            String[] point = UiUtil.split(args[i], "|");
            for (int j = 0; j < point.length; j++) {
                path[i - 1][j] = Integer.parseInt(point[j]);
            }
        }
        this.movePath = path;
        this.step = 5;
        this.command = 0;
    }

    /**
     * Moves walkers[0] one update along movePath until moveAlongPath reports the end.
     */
    private final void walkActorPath() {
        this.walkers[0].update();
        this.walkers[0].setActionType((byte) 5);
        if (this.walkers[0].moveAlongPath(this.movePath)) {
            this.step = 0;
            this.mode = 0;
        }
    }

    /**
     * Ids 1000 and the player's role id hide the player; any other id hides the first match in
     * each of the map's NPCs, the companions and the spawned actors.
     */
    private final void hideActor(int id) {
        if (id != 1000 && this.map.player.getRoleId() != id) {
            if (this.map.npcs != null) {
                for (int i = 0; i < this.map.npcs.length; i++) {
                    if (this.map.npcs[i].getId() == id) {
                        this.map.npcs[i].setVisible(false);
                        break;
                    }
                }
            }
            for (int i = 0; i < this.companions.length; i++) {
                if (this.companions[i] != null && this.companions[i].getRoleId() == id) {
                    this.companions[i].setVisible(false);
                    break;
                }
            }
            for (int i = 0; i < this.actors.size(); i++) {
                if (((Npc) this.actors.elementAt(i)).getId() == id) {
                    ((Npc) this.actors.elementAt(i)).setVisible(false);
                    break;
                }
            }
        } else {
            this.map.player.setVisible(false);
        }
        this.mode = 0;
    }

    /**
     * For each id, hides every match among the map's NPCs and the spawned actors; companions and
     * the player are not searched here.
     */
    private final void hideActors(int[] idList) {
        if (this.map.npcs != null) {
            for (int i = 0; i < idList.length; i++) {
                for (int j = 0; j < this.map.npcs.length; j++) {
                    if (this.map.npcs[j].getId() == idList[i]) {
                        this.map.npcs[j].setVisible(false);
                    }
                }
            }
        }
        if (this.actors.size() != 0) {
            for (int i = 0; i < idList.length; i++) {
                for (int j = 0; j < this.actors.size(); j++) {
                    if (((Npc) this.actors.elementAt(j)).getId() == idList[i]) {
                        ((Npc) this.actors.elementAt(j)).setVisible(false);
                    }
                }
            }
        }
        this.mode = 0;
    }

    /**
     * Mounts the sword, restarts the timer and hands over to playTimedSequence through drawState
     * 10.
     */
    private final void startIntroA() {
        this.map.mountSword();
        MapScene.onSword = true;
        this.timer = 0;
        this.drawState = 10;
        this.mode = 2;
        this.command = 0;
        this.step = 0;
    }

    /**
     * Same start as startIntroA, but continues in waitForPlayerMove through drawState 11.
     */
    private final void startIntroB() {
        this.map.mountSword();
        MapScene.onSword = true;
        this.timer = 0;
        this.drawState = 11;
        this.mode = 2;
        this.command = 0;
        this.step = 0;
    }

    /**
     * On each paint while the player's x is above 160, sends a release of key 13 to the sword
     * mount; once x is 160 or less the sword is dismounted and the script continues.
     */
    private final void waitForPlayerMove(Graphics g) {
        System.out.println(this.timer);
        if (this.map.player.x > 160) {
            MapScene.swordMount.keyReleased(13);
            return;
        }
        this.map.dismountSword();
        this.mode = 0;
        this.command = 0;
        this.drawState = 0;
        this.step = 0;
    }

    /**
     * Sends key releases to the sword mount in timer bands of 20: key 16 below 20, 13 up to 39, 15
     * up to 59 and 14 up to 79, then dismounts. The timer rises by 2 per update in mode 2, so each
     * band lasts about ten updates.
     */
    private final void playTimedSequence(Graphics g) {
        System.out.println(this.timer);
        if (this.timer < 20) {
            MapScene.swordMount.keyReleased(16);
            return;
        }
        if (this.timer >= 20 && this.timer < 40) {
            MapScene.swordMount.keyReleased(13);
            return;
        }
        if (this.timer >= 40 && this.timer < 60) {
            MapScene.swordMount.keyReleased(15);
            return;
        }
        if (this.timer >= 60 && this.timer < 80) {
            MapScene.swordMount.keyReleased(14);
            return;
        }
        this.map.dismountSword();
        this.mode = 0;
        this.command = 0;
        this.drawState = 0;
        this.step = 0;
    }

    /**
     * Loads the cartoon image and switches to drawState 260, which only onKey ends.
     */
    private final void loadCartoon() {
        try {
            this.cartoonImage = Image.createImage("/res/film/cartoon.png");
            this.drawState = 260;
            this.mode = 2;
            this.command = 0;
            this.step = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two hidden skill actors, ids 100 and 101 at x 570 and y 130 and 200, unless they
     * can be reused; lxnpc is rebuilt when its id is not 100 because startSpLongX stores a
     * different actor in the same field. Neither goes into actors, so playLongXiaoFight paints
     * them itself.
     */
    private final void startLongXiao() {
        if (this.lxnpc == null || this.lxnpc.getId() != 100) {
            this.lxnpc = new Npc(this.map, "/res/fight/skill/longs.sprite", "/res/fight/skill/dao.png", 100);
            this.lxnpc.setPosition(570, 130);
            this.lxnpc.setAnimState(0);
            this.lxnpc.setVisible(false);
            this.lxnpc.drawShadow = false;
        }
        if (this.lxnpc2 == null) {
            this.lxnpc2 = new Npc(this.map, "/res/fight/skill/longs.sprite", "/res/fight/skill/dao.png", 101);
            this.lxnpc2.setPosition(570, 200);
            this.lxnpc2.setAnimState(0);
            this.lxnpc2.setVisible(false);
            this.lxnpc2.drawShadow = false;
        }
        this.timer = 0;
        this.drawState = 4;
        this.mode = 2;
        this.command = 0;
        this.step = 0;
    }

    /**
     * Fills the screen black (setColor ignores the top byte of -16777216) and draws the image at x
     * 0, centred vertically: a 180-high image lands at y 30.
     */
    private final void drawCartoon(Graphics g) {
        g.setColor(-16777216);
        g.fillRect(0, 0, 320, 240);
        g.drawImage(this.cartoonImage, 0, (240 - this.cartoonImage.getHeight()) / 2, 0);
    }

    /**
     * Shakes the camera by timer % 5: +5 at 2 and 3, -5 at 0 and 1, nothing at 4. With the timer
     * at 2, 4, 6, 8 and 10 the offsets are +5, 0, -5, +5 and -5, which sum to zero.
     */
    private final void playLongXiaoFight(Graphics g) {
        if (this.timer % 5 == 2 || this.timer % 5 == 3) {
            MapScene.cameraY += 5;
        }
        if (this.timer % 5 == 0 || this.timer % 5 == 1) {
            MapScene.cameraY -= 5;
        }
        // Nothing but the shake happens until the timer passes 10; at exactly 20 both skill actors
        // are shown if still hidden.
        if (this.timer > 10) {
            if (this.timer == 20) {
                if (!this.lxnpc.visible) {
                    this.lxnpc.setVisible(true);
                    this.lxnpc2.setVisible(true);
                    this.lxnpc2.setFlagOn(2);
                    return;
                }
            } else {
                // After 30 both skill actors step a frame when the timer is a multiple of 3 and
                // are painted here, until lxnpc reaches its last frame.
                if (this.timer > 30 && this.lxnpc.frameIndex < this.lxnpc.getFrameCount() - 1) {
                    if (this.timer % 3 == 0) {
                        this.lxnpc.nextFrame();
                        this.lxnpc2.nextFrame();
                        this.lxnpc2.setFlagOn(2);
                    }
                    this.lxnpc.paint(g);
                    this.lxnpc2.paint(g);
                    return;
                }
                // After 40, with the animation done, lxnpc is hidden once and actors 81 and 82
                // switch to state 4; the set piece ends when updateLongXiaoActors reports them
                // finished.
                if (this.timer > 40) {
                    if (this.lxnpc.visible) {
                        this.lxnpc.setVisible(false);
                        startLongXiaoActors();
                        System.out.println("---longXiao setVisable is false!--time : " + this.timer);
                    }
                    if (updateLongXiaoActors(4, 11)) {
                        System.out.println("end time : " + this.timer);
                        this.mode = 0;
                        this.command = 0;
                        this.drawState = 0;
                        this.step = 0;
                    }
                }
            }
        }
    }

    /**
     * Sets animation state 4 on every spawned actor with id 81 or 82.
     */
    private final void startLongXiaoActors() {
        for (int i = 0; i < this.actors.size(); i++) {
            Npc actor = (Npc) this.actors.elementAt(i);
            if (actor.id == 81 || actor.id == 82) {
                actor.setAnimState(4);
            }
        }
    }

    // returns whether the last matching actor has finished its animation
    private final boolean updateLongXiaoActors(int unusedState, int nextState) {
        // Only nextState is used: every actor 81 or 82 that is on its last frame is switched to it
        // on each call, and each later match overwrites done.
        boolean done = false;
        for (int i = 0; i < this.actors.size(); i++) {
            Npc actor = (Npc) this.actors.elementAt(i);
            if (actor.id == 81 || actor.id == 82) {
                if (actor.frameIndex >= actor.getFrameCount() - 1) {
                    actor.setAnimState(nextState);
                    done = true;
                } else {
                    done = false;
                }
            }
        }
        return done;
    }

    /**
     * Restarts the timer and hands over to playTimedScene through drawState 5.
     */
    private final void startTimedScene() {
        this.timer = 0;
        this.drawState = 5;
        this.mode = 2;
        this.command = 0;
        this.step = 0;
    }

    /**
     * Shakes the camera by timer % 10: +5 at 5 and 6, -5 at 0 and 1. Up to timer 10 actor 47 is
     * held in state 11; after 50, actors 81 and 82 move to state 9 as they finish, actor 47 gets
     * state 9 at exactly 80, and after 100 the script continues.
     */
    private final void playTimedScene(Graphics g) {
        if (this.timer % 10 == 5 || this.timer % 10 == 6) {
            MapScene.cameraY += 5;
        }
        if (this.timer % 10 == 0 || this.timer % 10 == 1) {
            MapScene.cameraY -= 5;
        }
        if (this.timer > 10) {
            if (this.timer == 50) {
                return;
            }
            if (this.timer > 50) {
                updateLongXiaoActors(11, 9);
                if (this.timer == 80) {
                    Npc actor = findActor(47);
                    if (actor != null) {
                        actor.setAnimState(9);
                    }
                    return;
                }
                if (this.timer > 100) {
                    this.mode = 0;
                    this.command = 0;
                    this.drawState = 0;
                    this.step = 0;
                    return;
                }
            }
        } else {
            Npc actor = findActor(47);
            if (actor != null) {
                actor.setAnimState(11);
            }
        }
    }

    /**
     * lxnpc is rebuilt unless it already holds id 102, then placed at (110, 255) in animation
     * state 1 before drawSpLongX takes over through drawState 9.
     */
    private final void startSpLongX() {
        if (this.actors == null) {
            this.actors = new Vector();
        }
        if (this.lxnpc == null || this.lxnpc.getId() != 102) {
            this.lxnpc = new Npc(this.map, "/res/fight/skill/spLongX.sprite", "/res/fight/skill/dao.png", 102);
            this.lxnpc.setVisible(false);
            this.lxnpc.drawShadow = false;
        }
        this.lxnpc.setPosition(110, 255);
        this.lxnpc.setAnimState(1);
        this.lxnpc.setFlagOn(2);
        this.lxnpc.moveMode = 0;
        this.timer = 0;
        this.mode = 2;
        this.command = 0;
        this.step = 0;
        this.drawState = 9;
    }

    /**
     * Moves the camera 6 pixels up when timer % 4 is below 2 and down otherwise, which alternates
     * on each update with the even timer of mode 2; the skill actor steps a frame when the timer
     * is a multiple of 3.
     */
    private final void drawSpLongX(Graphics g) {
        if (this.timer % 4 < 2) {
            this.map.moveCamera(0, -6);
        } else {
            this.map.moveCamera(0, 6);
        }
        if (this.timer % 3 == 0) {
            this.lxnpc.nextFrame();
        }
        this.lxnpc.paint(g);
        // During the first ticks actor 17 is put in state 1; once the skill animation reaches its
        // last frame, actors 81 and 82 start and actor 17 returns to state 0, repeated on each
        // paint while it stays on that frame.
        if (this.timer < 10) {
            this.lxnpc.setVisible(true);
            Npc actor = findActor(17);
            if (actor != null) {
                actor.setAnimState(1);
            }
        } else if (this.lxnpc.frameIndex >= this.lxnpc.getFrameCount() - 1) {
            startLongXiaoActors();
            this.lxnpc.setVisible(false);
            Npc actor = findActor(17);
            if (actor != null) {
                actor.setAnimState(0);
            }
        }
        updateLongXiaoActors(12, 9);
        // After 130 the skill actor is dropped, so the next do_sp_1 or do_sp_3 builds a new one.
        if (this.timer > 130) {
            this.lxnpc = null;
            System.gc();
            this.mode = 0;
            this.command = 0;
            this.drawState = 0;
            this.step = 0;
        }
    }

    /**
     * Hands over to drawWalkOut through drawState 6 without restarting the timer, which still
     * counts from when the line was read.
     */
    private final void startSceneX() {
        if (this.actors == null) {
            this.actors = new Vector();
        }
        this.mode = 2;
        this.command = 0;
        this.step = 0;
        this.drawState = 6;
    }

    /**
     * Uses the same 6-pixel shake as drawSpLongX while actors 81 and 82 move to state 9 as they
     * finish; it ends once the timer passes 80.
     */
    private final void drawWalkOut(Graphics g) {
        if (this.timer % 4 < 2) {
            this.map.moveCamera(0, -6);
        } else {
            this.map.moveCamera(0, 6);
        }
        updateLongXiaoActors(11, 9);
        if (this.timer > 80) {
            System.gc();
            this.mode = 0;
            this.command = 0;
            this.drawState = 0;
            this.step = 0;
        }
    }

    /**
     * The fire actor, id 104, is created once at (160, 225) and put into actors, so advanceActors
     * steps its frames on every update.
     */
    private final void startFire() {
        if (this.actors == null) {
            this.actors = new Vector();
        }
        if (this.fire == null) {
            this.fire = new Npc(this.map, "/res/fight/skill/fire.sprite", "/res/fight/skill/dao.png", 104);
            this.fire.setAnimState(0);
            this.fire.setPosition(160, 225);
            this.fire.drawShadow = false;
            this.actors.addElement(this.fire);
        }
        this.mode = 2;
        this.command = 0;
        this.step = 0;
        this.drawState = 7;
    }

    /**
     * Paints the fire again on top of drawActors and, on its last frame, removes it from actors
     * and clears the field so the next do_sp_5 builds a new one.
     */
    private final void drawFire(Graphics g) {
        this.fire.paint(g);
        if (this.fire.frameIndex >= this.fire.getFrameCount() - 1) {
            this.actors.removeElement(this.fire);
            this.fire = null;
            System.gc();
            this.mode = 0;
            this.command = 0;
            this.drawState = 0;
            this.step = 0;
        }
    }

    /**
     * Builds a companion with a fresh role, gives it a copy of each listed trick at proficiency 0
     * and adds it to GameManager.party; unlike add_fellow it is not placed on the map or stored in
     * companions.
     */
    private final void addPartyMemberItems(int companionId, int[] items) {
        NpcSprite companion = new NpcSprite(this.map, companionId);
        companion.player = Role.createRole(companionId);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                companion.player.addSkill(Inventory.getTrickById(items[i]).copyWithProficiency(0));
            }
        }
        GameManager.party.addMember(companion);
        this.mode = 0;
    }

    private final void leaveFightTeam(int teamIndex) {
        GameManager.party.leaveFight(teamIndex);
        this.mode = 0;
    }

    // each argument is "id#x|y#x|y..." describing one walking actor
    private final void setActorPaths() {
        // For example "5#100|80#120|80" walks actor 5 to (100, 80) and then (120, 80); only the
        // first two arguments are read.
        String[] args = this.script.args;
        String first = args[0];
        String second = args[1];
        String[] firstParts = UiUtil.split(first, "#");
        String[] secondParts = UiUtil.split(second, "#");
        int firstId = Integer.parseInt(firstParts[0]);
        int secondId = Integer.parseInt(secondParts[0]);
        int[][] path = new int[firstParts.length - 1][2];
        int[][] path2 = new int[secondParts.length - 1][2];
        for (int i = 1; i < firstParts.length; i++) {
            String[] point = UiUtil.split(firstParts[i], "|");
            path[i - 1][0] = Integer.parseInt(point[0]);
            path[i - 1][1] = Integer.parseInt(point[1]);
        }
        for (int i = 1; i < secondParts.length; i++) {
            String[] point = UiUtil.split(secondParts[i], "|");
            path2[i - 1][0] = Integer.parseInt(point[0]);
            path2[i - 1][1] = Integer.parseInt(point[1]);
        }
        // An actor matching either id is taken for its walker slot, the last match winning.
        for (int i = 0; i < this.actors.size(); i++) {
            if (((Npc) this.actors.elementAt(i)).getId() == firstId) {
                this.walkers[0] = (Npc) this.actors.elementAt(i);
            } else if (((Npc) this.actors.elementAt(i)).getId() == secondId) {
                this.walkers[1] = (Npc) this.actors.elementAt(i);
            }
        }
        this.movePath = path;
        this.movePath2 = path2;
        this.step = 20;
        this.command = 0;
    }

    private final void walkActorPaths() {
        this.walkers[0].update();
        this.walkers[1].update();
        this.walkers[0].setActionType((byte) 5);
        this.walkers[1].setActionType((byte) 5);
        // The non-short-circuit & calls moveAlongPath for both walkers on every update, even after
        // one has arrived; the command ends on an update where both calls return true.
        if (this.walkers[0].moveAlongPath(this.movePath) & this.walkers[1].moveAlongPath(this.movePath2)) {
            // pathDone is cleared on both walkers so their next walk starts with it false.
            this.walkers[0].pathDone = false;
            this.walkers[1].pathDone = false;
            this.step = 0;
            this.mode = 0;
        }
    }

    /**
     * Each argument is "id|x|y" and moves every spawned actor with that id.
     */
    private final void setActorPositions() {
        String[] args = this.script.args;
        for (int i = 0; i < args.length; i++) {
            String[] setting = UiUtil.split(args[i], "|");
            for (int j = 0; j < this.actors.size(); j++) {
                if (((Npc) this.actors.elementAt(j)).getId() == Integer.parseInt(setting[0])) {
                    ((Npc) this.actors.elementAt(j)).setPosition(Integer.parseInt(setting[1]), Integer.parseInt(setting[2]));
                }
            }
        }
        this.mode = 0;
    }

    /**
     * For each id, shows the first spawned actor with it and every map NPC with it.
     */
    private final void showActorsById() {
        String[] args = this.script.args;
        for (int i = 0; i < args.length; i++) {
            for (int j = 0; j < this.actors.size(); j++) {
                if (((Npc) this.actors.elementAt(j)).getId() == Integer.parseInt(args[i])) {
                    ((Npc) this.actors.elementAt(j)).setVisible(true);
                    this.mode = 0;
                    break;
                }
            }
            for (int k = 0; this.map.npcs != null && k < this.map.npcs.length; k++) {
                if (this.map.npcs[k].getId() == Integer.parseInt(args[i])) {
                    this.map.npcs[k].setVisible(true);
                }
                this.mode = 0;
            }
        }
        this.mode = 0;
    }

    /**
     * Forwards to the inventory; update sets mode back to 0 after this and the two item forwarders
     * below.
     */
    private final void addEquip(int code, int power, int forgeLevel, int statType, int amount, int enhancePercent) {
        this.map.game.inventory.addEquip(code, power, forgeLevel, statType, amount, enhancePercent);
    }

    private final void addItem(int id, int type, int count) {
        this.map.game.inventory.addItemById(id, type, count);
    }

    private final void removeItem(int id, int type, int count) {
        this.map.game.inventory.removeItem(id, type, count);
    }

    /**
     * Points GameMain at /res/boss<name>.txt, so name "3" gives /res/boss3.txt, then switches to
     * battle.
     */
    private final void loadBossScript(String name) {
        GameMain.setScriptFile("/res/boss" + name + ".txt");
        this.map.game.switchToBattle();
    }

    /**
     * Sets the film id that the bind_mainFilm command loads.
     */
    public static final void setMainFilmID(int mainFilmID) {
        mainFilmId = mainFilmID;
    }
}
