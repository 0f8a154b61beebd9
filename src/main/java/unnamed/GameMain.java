/*
 * Battle scene. startLoading is called with steps 0, 1 and 2 to load the skill and buff tables,
 * build the FightManager and backdrop, then group the fighters and open the fight window. Key
 * presses go to an open dialog first, then to each fighter, then to the fight window. Painting
 * draws the background, fighters, bottom panel and window; damage popups and turn advances happen
 * only in mode 0. Dialogs block input until onHide, and pendingAction decides what onShow does
 * after closing one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain implements Scene, PromptListener, Lifecycle {
    public GameManager game = null;
    public FightUI fightWindow = null;
    /**
     * 0 means battle running, 1 fight window only, and 2 leave for the map on the next update;
     * pause sets 2.
     */
    public int mode = 1;
    public static final int[] offsetX = {90, 240};
    public static final int[] offsetY = {60, 120, 180};
    public LayerList combatGroup = null;
    private static BuffEntry[] templates = null;
    private static SpecialSkill[] skillTables = null;
    /**
     * Row 0 collects monster ids and row 1 their levels, one column per addPendingEnemy call.
     */
    public static int[][] pendingEnemies = null;
    private static String pendingMapName = null;
    public static String scriptFile = null;
    public static boolean flashPending = false;
    public FightManager battleField = null;
    private TileMap backdrop = null;
    public boolean hasDialog;
    public boolean turnBusy;
    public int panelOffset;
    public boolean hideBottomBar;
    /**
     * Indexes 0-3 are drawn in colour mode and index 4 as a strip cut into three frames; see
     * paintPopups.
     */
    private Image[] numberImages = {UiUtil.loadImage("/res/fight/num.png"), UiUtil.loadImage("/res/fight/num1.png"), UiUtil.loadImage("/res/fight/num2.png"), UiUtil.loadImage("/res/fight/num3.png"), UiUtil.loadImage("/res/fight/word.png")};
    public Vector damagePopups;
    private AnimSprite popupSprite;
    public PromptScreen dialog;
    /**
     * 1 skips the turn, 2 enters the menu and 3 ends the battle; onShow reads and clears it.
     */
    public int pendingAction;
    private boolean levelUpPending;

    public GameMain(GameManager game) {
        ActionRunner.setInputEnabled(false);
        this.game = game;
        // 45 while in battle; reset puts it back to 60.
        ActionRunner.frameDelay = 45;
    }

    public static final void addPendingEnemy(int monsterId, int level) {
        // Example: entries (5, 2) then (7, 0) leave {{5, 7}, {2, 0}}. Each later call passes both
        // rows through UiUtil.resizeArray with 1 and writes at the last index.
        if (pendingEnemies == null) {
            pendingEnemies = new int[][]{{monsterId}, {level}};
        } else {
            pendingEnemies[0] = UiUtil.resizeArray(pendingEnemies[0], 1);
            pendingEnemies[1] = UiUtil.resizeArray(pendingEnemies[1], 1);
            pendingEnemies[0][pendingEnemies[0].length - 1] = monsterId;
            pendingEnemies[1][pendingEnemies[1].length - 1] = level;
        }
    }

    public static final void setPendingMapName(String string) {
        pendingMapName = string;
    }

    public static final void setScriptFile(String path) {
        scriptFile = path;
    }

    public final Fighter[] getEnemies(int x, int y) {
        return battleField.getAliveOpponents(x, y);
    }

    public final Fighter[] selectTargets(int x1, int y1, int x2, int y2) {
        return battleField.pickTargets(x1, y1, x2, y2);
    }

    public final Fighter[] getOpponents(int x, int y) {
        return battleField.getOpponents(x, y);
    }

    /**
     * Returns false while steps remain and true once step 2 has finished; unknown steps also
     * return true. Each step needs the one before: step 1 uses the FightManager from step 0, and
     * step 2 uses its fighters.
     */
    public final boolean startLoading(int state) {
        switch (state) {
            case 0:
                skillTables = SpecialSkill.loadAll();
                templates = DataLoader.loadBuffs();
                battleField = new FightManager(this);

                return false;
            case 1:
                battleField.initBattle((byte) 1);
                battleField.initBattle((byte) 2);
                // The pending map name is consumed, so a later battle does not reuse it.
                backdrop = TileMap.loadMapFile(pendingMapName);
                pendingMapName = null;
                return false;
            case 2:
                Fighter[] units = battleField.fighters;
                combatGroup = new LayerList();

                for (int i = 0; i < units.length; i++)
                    combatGroup.addLayer(units[i]);

                openWindow(210, 0);
                // Input stays off after loading, as the constructor left it.
                ActionRunner.setInputEnabled(false);
                return true;
        }

        return true;
    }

    public final void openWindow(int code, int x) {
        // The window is created once with code 210 and reused; opening it always returns to mode
        // 1.
        if (fightWindow == null)
            fightWindow = new FightUI(this, 210);

        fightWindow.setState(code, x);
        mode = 1;
    }

    public final boolean keyPressed(int key) {
        if (hasDialog)
            return dialog.keyPressed(key);

        // A fighter that handles the key stops all further routing. The result is false in every
        // case except the dialog's own answer.
        for (int i = 0; i < battleField.fighters.length; i++) {
            if (battleField.fighters[i].handleKey(key))
                return false;
        }

        switch (mode) {
            case 1:
                // With GameManager.killKeyEnabled set, key 2 kills every team-2 fighter and advances the
                // turn instead of reaching the window.
                if (GameManager.killKeyEnabled && key == 2) {
                    Fighter[] fighters = battleField.getTeam(2);
                    int i = 0;

                    while (i < fighters.length) {
                        fighters[i++].die();
                    }

                    battleField.advanceTurn();
                    return false;
                }

                fightWindow.handleKey(key);
                break;
        }

        return false;
    }

    public final boolean keyReleased(int key) {
        return false;
    }

    public final void update() {
        // Mode 2 hands control back to the map scene with map mode 2.
        if (mode == 2) {
            ActionRunner.mapMode = 2;
            ActionRunner.switchScene(1);
            return;
        }

        if (hasDialog) {
            dialog.update();
            return;
        }

        // Reached only once no dialog is open, so the level-cap message from onShow is dismissed
        // before the game view exits.
        if (levelUpPending) {
            battleField.prepareFighters();
            game.leaveBattle();
            levelUpPending = false;
        }
    }

    public final void paint(Graphics g) {
        switch (mode) {
            case 0:
                paintBackground(g);
                paintFightWindow(g);
                // In mode 0 the turn advances once per painted frame, between the window and the
                // popups.
                battleField.advanceTurn();
                paintPopups(g);

                if (flashPending) {
                    paintFlashOverlay(g);
                    flashPending = false;
                }

                break;
            case 1:
                paintBackground(g);
                paintFightWindow(g);
                break;
        }

        if (hasDialog) {
            dialog.paint(g);
            return;
        }
    }

    private final void paintFlashOverlay(Graphics g) {
        // Only the last pass stays visible: counter 1000 is divisible by 10, so the full-width
        // 16776960 fill ends on top.
        for (int counter = 1; counter <= 1000; counter++) {
            if (counter % 10 == 0) {
                g.setColor(16776960);
                g.fillRect(0, 0, 300, 240);
            } else {
                g.setColor(16711680);
                g.fillRect(20, 0, 300, 240);
            }
        }
    }

    private final void paintFightWindow(Graphics g) {
        fightWindow.paint(g);
    }

    private final void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);

        if (backdrop != null)
            backdrop.paint(g);

        if (combatGroup != null)
            combatGroup.paint(g);

        // The bar is fixed at 60 pixels, so the panel covers y 180 to 240.
        panelOffset = 60;

        if (!hideBottomBar)
            GameManager.pool.drawPanel(g, 0, 240 - panelOffset, 320, panelOffset);
    }

    // Each popup entry is {value, frame, x, y, flag, image index}; a popup waits until the previous one has shown 3 frames.
    private final void paintPopups(Graphics g) {
        if (damagePopups == null)
            return;

        for (int i = 0; i < damagePopups.size(); i++) {
            int[] entry = (int[]) damagePopups.elementAt(i);

            // While the previous popup is still below frame 3, the rest of the list waits for a
            // later paint.
            if (damagePopups.size() > 1 && i != 0) {
                int[] previous = (int[]) damagePopups.elementAt(i - 1);

                if (previous[1] < 3)
                    return;
            }

            // A finished popup is removed and the pass restarts from the front. Removing the last
            // one drops the list, so showFloat creates a fresh one.
            if (entry[1] >= popupSprite.getFrameCount()) {
                if (damagePopups.size() == 1) {
                    damagePopups.removeAllElements();
                    damagePopups = null;
                    return;
                }

                damagePopups.removeElement(entry);
                paintPopups(g);

                return;
            }

            popupSprite.setFrame(entry[1]);
            popupSprite.setPosition(entry[2], entry[3]);

            // Index 4 uses entry[0] as the frame in a strip cut into three equal widths; for
            // example, a 90-pixel strip gives 30-pixel frames. Lower indexes draw with entry[0] as
            // the indicator colour.
            if (entry[5] > 3) {
                popupSprite.drawStyle = 2;
                popupSprite.setImageLayout(
                        numberImages[entry[5]], (numberImages[entry[5]]).getWidth() / 3, (numberImages[entry[5]]).getHeight(), entry[0]);
            } else {
                popupSprite.drawStyle = 1;
                popupSprite.shadowColor = entry[0];
                popupSprite.updateImage(numberImages[entry[5]]);
            }

            popupSprite.setFlagOn(entry[4]);
            popupSprite.paint(g);
            // Each drawn popup advances one frame per paint.
            entry[1]++;
        }
    }

    /**
     * Slot 1 of the new entry is the frame counter, starting at 0. The sprite is built once and
     * shared by all popups.
     */
    public final void showFloat(int value, int x, int y, int flag, int imageIndex) {
        if (damagePopups == null)
            damagePopups = new Vector(1, 1);

        if (popupSprite == null)
            popupSprite = new AnimSprite("/res/fight/number.sprite", "/res/fight/num1.png", 1);

        damagePopups.addElement(new int[]{value, 0, x, y, flag, imageIndex});
    }

    public final void reset() {
        // The static tables are cleared as well, so findSkill and findTemplate need a new
        // startLoading(0) before use.
        ActionRunner.frameDelay = 60;
        templates = null;
        skillTables = null;
        pendingEnemies = null;
        backdrop = null;
        pendingMapName = null;
        scriptFile = null;

        if (damagePopups != null)
            damagePopups.removeAllElements();

        damagePopups = null;
        popupSprite = null;

        battleField.release();

        battleField = null;

        if (fightWindow != null) {
            fightWindow.releaseImages();
            fightWindow = null;
        }

        numberImages = null;
        combatGroup = null;
        System.gc();
        ActionRunner.setInputEnabled(true);
    }

    public final void showDialog(Cutscene dialog) {
        // The PromptScreen is reused across prompts; input stays disabled until onHide closes it.
        if (this.dialog == null)
            this.dialog = new PromptScreen();

        this.dialog.bind(dialog);
        this.dialog.listener = this;
        hasDialog = true;
        ActionRunner.setInputEnabled(false);
    }

    public final void onShow() {
        // The current prompt is closed first, so case 3 can open a new one.
        onHide();

        switch (pendingAction) {
            case 1:
                fightWindow.skipTurn();
                pendingAction = 0;
                break;
            case 2:
                battleField.prepareFighters();
                ActionRunner.enterMenu();
                pendingAction = 0;
                break;
            case 3:
                // If the battle is ready and neither debug nor pause is on, a one-line level-cap
                // message is shown and the exit is left to update. Otherwise the fighters are
                // prepared and the game view exits at once.
                if (battleField.ready && !GameManager.debugMode && !GameManager.paused) {
                    setOptions(new String[]{"你的等级已到了等级上限"}, (byte) 1);
                    dialog.setSelections(new int[]{1});
                    battleField.ready = false;
                    levelUpPending = true;
                } else {
                    battleField.prepareFighters();
                    game.leaveBattle();
                }

                break;
        }

        pendingAction = 0;
    }

    public final void onHide() {
        hasDialog = false;

        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }

        Runtime.getRuntime().gc();
        ActionRunner.setInputEnabled(true);
    }

    public static final SpecialSkill findSkill(int skillId) {
        // Linear search over the table filled by startLoading(0); returns null when no id matches.
        for (int i = 0; i < skillTables.length; i++) {
            if (skillTables[i].id == skillId)
                return skillTables[i];
        }

        return null;
    }

    public static final BuffEntry findTemplate(int buffId) {
        for (int i = 0; i < templates.length; i++)
            if (templates[i].code == buffId)
                return templates[i];

        return null;
    }

    public final void setOptions(String[] options, byte mode) {
        // Only the texts and mode are set; the other Cutscene fields keep their defaults.
        Cutscene cutScene = new Cutscene();
        cutScene.lines = options;
        cutScene.mode = mode;

        showDialog(cutScene);
    }

    public final void showMessage(String[] messages) {
        Cutscene cutScene = new Cutscene();
        cutScene.lines = messages;
        showDialog(cutScene);
    }

    public final void onSelect(int dialogId, int value) {
    }

    public final void onChoice(int id) {
        // Choice 0 restores every team-1 fighter, resets the battle and returns to the fight
        // window; other ids are ignored.
        switch (id) {
            case 0:
                Fighter[] fighters = battleField.getTeam(1);

                for (int i = 0; i < fighters.length; i++)
                    fighters[i].reset(true);

                battleField.resetBattle();
                mode = 1;
                break;
        }
    }

    public final void pause() {
        mode = 2;
    }
}
