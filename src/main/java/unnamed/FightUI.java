/*
 * Runs the battle command interface for the player's team. It covers a five-entry command menu,
 * item and skill grids, a purchase panel, target picking with a pointing hand, and a status bar
 * with HP/MP bars and buff icons. handleKey and paint both branch on `state` (210 menu, 211 target
 * pick, 201–203 panels), so input and drawing always show the same view. A choice flows
 * executeCommand → setState/showPanel → confirmSelection → useSkill → pickTargets → chooseTarget,
 * which records the action on the current fighter and moves the cursor to the next team member
 * still to act. Steps push {state, argument, cursor} onto undoStack so undoLast can roll them
 * back; clearState resets between turns and releaseImages drops resources.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightUI {
    private GameMain player = null;
    private FightManager roles = null;
    private Inventory inventory = null;
    private Item[] items = null;
    /**
     * Current view: 210 command menu, 211 manual target pick, 201–203 grid panels; any other value
     * (0 after clearState) makes paint show only the previous fighter's status.
     */
    private int state = 0;
    private AnimSprite itemMenu = null;
    /**
     * Menu entry under the selection, 0–4; it is the itemMenu frame, and executeCommand adds 200
     * to it to get the command state.
     */
    private int menuIndex = 0;
    private int panelWidth, panelHeight;
    private int panelY, panelX;
    public Fighter[] enemies = null;
    private ItemGrid detailPanel = null;
    private FrameAnimation moneyIcon = null;
    /**
     * When set, the next automatic targeting in pickTargets overwrites current.state[1] with -2
     * and clears the flag again.
     */
    public boolean flagged = false;
    // each entry: {state, argument, cursor}
    private Vector undoStack = null;
    private int[] numbers = null;
    private int selectedCount = 0;
    private Image[] icons = null;
    /**
     * True once a row is confirmed in state 203; from then on keys go to handleShopKey and paint
     * overlays paintShop, until a purchase or cancel resets it.
     */
    private boolean inAction = false;
    private FrameAnimation handIcon = null;
    /**
     * Index into activeRoles for the hand and the status bar; in the menu it is also the slot of
     * the team member choosing a command.
     */
    public int cursor = 0;
    private Image diIcon = null;
    private Image buffIcon = null;
    private Image[] bloodImages = null;
    private Image gradeIcon = null;
    private Image dirIcon = null;
    private Image gradeNumIcon = null;
    private Image hpIcon = null;
    private Image lingliIcon = null;
    private Image bloodGreenFill = null;
    private Image bloodFrame = null;
    private Image roleNameIcon = null;
    private Image dirIcon2 = null;
    private Image caoIcon = null;
    /**
     * Computed once when caoIcon loads as 210 / (width + 2); for example, a 16 px slot image gives
     * 210 / 18 = 11 buff slots.
     */
    private int maxBuffs = 0;
    /**
     * Incremented once per paintRole call; paintBuffIcon uses it to flash the arrow on every sixth
     * count.
     */
    private int frameCounter = 0;
    private Image numIcon = null;
    private Fighter current = null;
    /**
     * Team the cursor indexes; targeting switches it to enemies, and setState and chooseTarget
     * switch it back to roleList.
     */
    private Fighter[] activeRoles;
    private Fighter[] roleList;

    /**
     * Team 1 is taken as the player's side and team 2 as the enemies; the first team-1 fighter
     * acts first, and the given state opens immediately.
     */
    public FightUI(GameMain manager, int state) {
        player = manager;
        roles = manager.battleField;
        inventory = manager.game.inventory;
        roleList = roles.getTeam(1);
        enemies = roles.getTeam(2);
        current = roleList[0];
        activeRoles = roleList;
        numIcon = UiUtil.loadImage("/res/ui/num4.png");
        setState(state, 0);
    }

    /**
     * par1 only matters for 210, where it seeds the menu frame the first time the menu sprite is
     * built; refreshCursor then replaces it with the fighter's last command.
     */
    public final void setState(int state, int par1) {
        this.state = state;
        if (cursor < 0) {
            cursor = 0;
        }
        // Targeting states may have pointed activeRoles at enemies, so every state change starts
        // again on the own team.
        activeRoles = roleList;
        switch (state) {
            // 现在使用消耗道具
            case 201:
                items = null;
                items = inventory.getConsumables();
                showPanel(0);
                return;
            // 现在使用技能
            case 202:
                items = null;
                items = current.stats.getTopSkills();
                showPanel(102);
                // The skill grid is given the caster's stats after showPanel because showPanel
                // builds a fresh grid each time.
                detailPanel.player = current.stats;
                return;
            case 203:
                // 购买道具
                initLayout();
                break;
            // 战斗指令菜单
            case 210:
                if (itemMenu == null) {
                    itemMenu = new AnimSprite("/res/fight/menuSelect.sprite", "/res/fight/menuSelect.png");
                    // Subtraction binds tighter than >>, so this is (320 - w) / 2; a 100 px wide
                    // sprite sits at x = 110 and 20 px above vertical centre.
                    itemMenu.setPosition(320 - itemMenu.getWidth() >> 1, (240 - itemMenu.getHeight() >> 1) - 20);
                    itemMenu.setFrame(par1);
                }
                refreshCursor();
                return;
        }
    }

    /**
     * Builds the purchase list from item type 0 and lays out a 160×105 box: x = (320 - 160) >> 1 =
     * 80, y = (240 - 105 - 40) >> 1 = 47.
     */
    private final void initLayout() {
        items = inventory.getItemsOfType(0);
        showPanel(0);
        panelWidth = 160;
        panelHeight = 105;
        if (numbers == null) {
            // Holds the three figures paintShop draws: unit price, chosen count and total.
            numbers = new int[3];
        }
        if (icons == null) {
            icons = new Image[]{
                    UiUtil.loadImage("/res/ui/danwei.png"),
                    UiUtil.loadImage("/res/ui/item.png"),
                    UiUtil.loadImage("/res/ui/num4.png"),
                    UiUtil.loadImage("/res/ui/or.png")
            };
        }
        panelX = 320 - panelWidth >> 1;
        panelY = 240 - panelHeight - 40 >> 1;
    }

    /**
     * A new grid is created on every call; for 201 and 202 it restores the current fighter's saved
     * row, column and page, so reopening a panel returns to the last choice, while 203 opens
     * without restoring.
     */
    private final void showPanel(int type) {
        detailPanel = ItemGrid.create(state);
        detailPanel.setBounds(82, 15, 150, 78);
        detailPanel.setItems(items, type);
        if (current != null) {
            switch (state) {
                case 201:
                    detailPanel.setCursor(current.itemRow, current.elementType, current.itemPage);
                    break;
                case 202:
                    detailPanel.setCursor(current.skillRow, current.skillCol, current.skillPage);
                    break;
                default:
                    return;
            }
        } else {
            System.out.println("无法提取当前的英雄!");
        }
    }

    /**
     * Pops the newest entry and undoes its side effects on the fighter in that slot: clears its
     * planned action, removes effect 33 (added by command 205) and returns a consumable that
     * confirmSelection took from the inventory.
     */
    private final void undoLast() {
        if (undoStack != null && undoStack.size() > 0) {
            int[] state = (int[]) undoStack.elementAt(undoStack.size() - 1);
            cursor = state[2];
            roleList[cursor].state = null;
            roleList[cursor].removeEffect(roleList[cursor].findEffect(33));
            if (roleList[cursor].itemInUse != null) {
                inventory.addItem(roleList[cursor].itemInUse, 1);
                roleList[cursor].itemInUse = null;
            }
            // Reopens the view the entry came from; a 210 entry returns to the menu, while a 201
            // or 202 entry reopens that grid.
            setState(state[0], state[1]);
            cursor = state[2];
            // The entry is removed only after the state is restored, because the entry array
            // supplies setState's arguments.
            undoStack.removeElementAt(undoStack.size() - 1);
        }
    }

    private final void pushUndo(int a, int b, int c) {
        if (undoStack == null) {
            undoStack = new Vector(1, 1);
            undoStack.addElement(new int[]{a, b, c});
        } else {
            undoStack.addElement(new int[]{a, b, c});
        }
    }

    /**
     * The undo key is ignored while a purchase quantity is open, so handleShopKey receives it as
     * its cancel; the return value is false on every path.
     */
    public final boolean handleKey(int key) {
        if (!inAction && key == 18) {
            undoLast();
            return false;
        } else {
            switch (state) {
                case 210:
                    navigateMenu(key);
                    break;
                case 211:
                    handleTargetKey(key);
                    break;
                case 201:
                case 202:
                case 203:
                    // Before a row is confirmed the grid handles navigation; after confirming in
                    // 203 the quantity editor takes over.
                    if (!inAction) {
                        confirmSelection(key);
                    } else {
                        handleShopKey(key);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Keys 15 and 16 walk the cycle 0→2→4 in opposite directions, and keys 13 and 14 walk 0→1→3;
     * from an entry outside a cycle they jump into it (e.g. key 15 from 1 gives 2, key 13 from 4
     * gives 1). Keys 17 and 19 run the highlighted command.
     */
    private final void navigateMenu(int key) {
        switch (key) {
            case 15:
                switch (menuIndex) {
                    case 0:
                    case 1:
                    case 3:
                        menuIndex = 2;
                        break;
                    case 2:
                        menuIndex = 4;
                        break;
                    case 4:
                        menuIndex = 0;
                    default:
                        break;
                }

                itemMenu.setFrame(menuIndex);
                break;
            case 16:
                switch (menuIndex) {
                    case 0:
                    case 1:
                    case 3:
                        menuIndex = 4;
                        break;
                    case 2:
                        menuIndex = 0;
                        break;
                    case 4:
                        menuIndex = 2;
                    default:
                        break;
                }

                itemMenu.setFrame(menuIndex);
                break;
            case 13:
                switch (menuIndex) {
                    case 0:
                    case 2:
                    case 4:
                        menuIndex = 1;
                        break;
                    case 1:
                        menuIndex = 3;
                        break;
                    case 3:
                        menuIndex = 0;
                    default:
                        break;
                }

                itemMenu.setFrame(menuIndex);
                break;
            case 14:
                switch (menuIndex) {
                    case 0:
                    case 2:
                    case 4:
                        menuIndex = 3;
                        break;
                    case 1:
                        menuIndex = 0;
                        break;
                    case 3:
                        menuIndex = 1;
                    default:
                        break;
                }

                itemMenu.setFrame(menuIndex);
                break;
            case 17:
            case 19:
                executeCommand(menuIndex);
        }
    }

    /**
     * Edits the number of units to buy for the item under the grid cursor; the count never goes
     * below 0 and only rises while one more unit is still affordable.
     */
    private final void handleShopKey(int key) {
        byte result;
        switch (key) {
            case 15:
                if (selectedCount > 0) {
                    --selectedCount;
                }
                break;
            case 16:
                if (canBuy(false, selectedCount, (Equipment) items[detailPanel.itemIndex])) {
                    ++selectedCount;
                }
                break;
            case 17:
            case 19:
                if (selectedCount > 0) {
                    // Formula.buy result codes as handled here: 0 success, 2 not enough money, 1
                    // bag full; other values show no message.
                    if ((result = Formula.buy((Equipment) items[detailPanel.itemIndex],
                            selectedCount, inventory, 0, 100)) == 0) {
                        player.showMessage(new String[]{"成功购买 "});
                    } else if (result == 2) {
                        player.showMessage(new String[]{"操作失败！金额不足！"});
                    } else if (result == 1) {
                        player.showMessage(new String[]{"操作失败！背包已满！"});
                    }
                }

                inAction = false;
                selectedCount = 0;
                // Clearing bloodImages makes paintRole reload the bar images on the next frame.
                bloodImages = null;
                break;
            case 18:
                inAction = false;
                selectedCount = 0;
                bloodImages = null;
                // Rebuilding panel 203 after cancelling creates a new grid through initLayout, and
                // showPanel restores no cursor for 203.
                state = 203;
                setState(state, menuIndex);
        }
    }

    /**
     * Keys 13 and 14 step to the next living fighter in opposite directions; only key 19 confirms.
     */
    private final void handleTargetKey(int key) {
        switch (key) {
            case 13:
                cursor = roles.findNextAlive(activeRoles, cursor, 0);
                break;
            case 14:
                cursor = roles.findNextAlive(activeRoles, cursor, 1);
                break;
            case 19:
                chooseTarget(cursor);
        }
    }

    /**
     * Depends on paint calling paintHand first: paintRole reloads bloodImages there, and their
     * height sets the row spacing below.
     */
    private final void paintShop(Graphics g, boolean limited) {
        int y = panelY;
        int x = panelX;
        Equipment ITEM;
        int PRICE = (ITEM = (Equipment) items[detailPanel.itemIndex]).cost;
        numbers[0] = Formula.price(PRICE, limited, 0, 100);
        numbers[1] = selectedCount;
        // Total = unit price × count; for example, price 30 with 4 units shows 30, 4, 120.
        numbers[2] = Formula.multiply(numbers[0], selectedCount);
        GameManager.pool.drawSelectedFrame(g, x, y, panelWidth, panelHeight);
        // Draws the right and left halves of the two-cell icons[3] image in the bottom-right and
        // bottom-left corners.
        UiUtil.drawImageCell(g, icons[3], x + panelWidth - 5 - icons[3].getWidth() / 2,
                y + panelHeight - 5 - icons[3].getHeight(), icons[3].getWidth() / 2, icons[3].getHeight(), 1, 1);
        UiUtil.drawImageCell(g, icons[3], x + 5, y + panelHeight - 5 - icons[3].getHeight(),
                icons[3].getWidth() / 2, icons[3].getHeight(), 0, 1);
        y += 15;
        int index;
        for (index = 0; index < 3; ++index) {
            // icons[0] holds three label cells, one per row, and icons[2] is an 11-cell digit
            // strip.
            UiUtil.drawImageCell(g, icons[0], x + 20, y, icons[0].getWidth() / 3, icons[0].getHeight(), index, 1);
            UiUtil.drawDigits(g, icons[2], numbers[index], x + 30 + icons[0].getWidth() / 3, y + 2, 11);
            y += bloodImages[0].getHeight() + 5;
        }

        if (selectedCount > 0) {
            UiUtil.drawImageCell(g, icons[1], x + panelWidth / 2 - 10 - icons[1].getWidth() / 2, y,
                    icons[1].getWidth() / 2, icons[1].getHeight(), 0, 1);
        }

        // The warning replaces the count only when not even one unit is affordable and none is
        // chosen yet.
        if (!limited && !canBuy(limited, selectedCount, ITEM) && selectedCount == 0) {
            g.setColor(0xFF0000);
            g.drawString("余额不足！",
                    x + (panelWidth - g.getFont().stringWidth("余额不足！")) / 2, y + 2, 0);
        } else {
            // the right arrow is placed after the drawn number
            x = UiUtil.drawDigits(g, icons[2], selectedCount, x + panelWidth / 2, y + 2, 11);
        }

        // The right arrow appears only while canBuy allows one more unit, matching when
        // handleShopKey accepts an increase.
        if (canBuy(limited, selectedCount, ITEM)) {
            UiUtil.drawImageCell(g, icons[1], x + 10, y, icons[1].getWidth() / 2, icons[1].getHeight(), 1, 1);
        }

        paintMoney(g);
    }

    private final void paintMoney(Graphics g) {
        if (moneyIcon == null) {
            moneyIcon = new FrameAnimation(UiUtil.loadImage("/res/ui/money.png"), 2, 0, -1);
            moneyIcon.delay = 120;
            moneyIcon.start();
        }

        int y = panelY + panelHeight - moneyIcon.getHeight() - 5;
        int length = Integer.toString(inventory.money).length();
        // Centres icon plus digits in the panel: digit width is (length × stripWidth) / 11. For
        // example, money 1234 with a 110 px strip gives 40 px of digits, and a 20 px icon gives
        // offset (160 - 40 - 20 - 5) >> 1 = 47.
        int x = panelX + (panelWidth - length * icons[2].getWidth() / 11 - moneyIcon.getWidth() - 5 >> 1);
        moneyIcon.setPosition(x, y);
        moneyIcon.paint(g);
        UiUtil.drawDigits(g, icons[2], inventory.money, x + moneyIcon.getWidth() + 5,
                y + (moneyIcon.getHeight() - icons[2].getHeight()) / 2, 11);
    }

    /**
     * In unlimited mode it checks the price of count + 1 units, so it answers whether one more
     * unit fits the budget; e.g. unit price 50, count 2 and money 140 gives 150 > 140, so false.
     * In limited mode it is true below item.count or at count 0.
     */
    private final boolean canBuy(boolean limited, int count, Equipment item) {
        if (limited) {
            if (count < item.count) {
                return true;
            }

            if (count == 0) {
                return true;
            }
        } else if (inventory.money >= Formula.multiply(Formula.price(item.cost, false, 0, 100), count + 1)) {
            return true;
        }

        return false;
    }

    private final void confirmSelection(int key) {
        if (detailPanel != null) {
            // A negative result means the key only moved inside the grid, so nothing is chosen
            // yet.
            if (detailPanel.handleKey(key) < 0) {
                return;
            }

            key = detailPanel.itemIndex;
            switch (state) {
                case 201:
                    // The cursor position is saved on the fighter so showPanel can reopen the grid
                    // at the same cell.
                    current.itemRow = detailPanel.cursorRow;
                    current.elementType = detailPanel.cursorCol;
                    current.itemPage = detailPanel.pageIndex;
                    Consumable item;
                    // Tier 0 consumables are refused in battle; otherwise the item is taken from
                    // the inventory now and undoLast gives it back.
                    if ((item = (Consumable) items[key]).tier != 0) {
                        current.itemInUse = item;
                        inventory.removeItem(item, 1);
                        pushUndo(201, key, current.slot);
                        Skill SKILL;
                        (SKILL = Inventory.getTrickById(item.skillId)).flagA = item.value;
                        SKILL.flagB = item.bonus;
                        useSkill(SKILL, item.value);
                        return;
                    }

                    player.showMessage(new String[]{"无法在战斗场景使用此物品!"});
                    return;
                case 202:
                    current.skillRow = detailPanel.cursorRow;
                    current.skillCol = detailPanel.cursorCol;
                    current.skillPage = detailPanel.pageIndex;
                    Skill skill;
                    // Mana is only checked here; a skill that costs exactly the current MP is
                    // allowed.
                    if ((skill = (Skill) items[key]).manaCost > current.stats.getCurMp()) {
                        player.showMessage(new String[]{"灵力值不足！"});
                        return;
                    }

                    pushUndo(202, key, current.slot);
                    useSkill((Skill) items[key], 1);
                    return;
                case 203:
                    inAction = true;
            }
        }

    }

    /**
     * Records kind and code on the fighter, then picks the team to target: kinds 1 and 4 aim at
     * enemies, kinds 2 and 3 at allies, other kinds keep the own team set by setState.
     */
    private final void useSkill(Skill item, int magnitude) {
        if (item != null) {
            current.setState(0, item.kind, item.code);
            switch (item.kind) {
                case 1:
                case 4:
                    activeRoles = enemies;
                    break;
                case 2:
                case 3:
                    activeRoles = roleList;
                    break;
            }
            pickTargets(item.range, 2 | Skill.maxLevel, magnitude);
        }
    }

    /**
     * Finishes one fighter's command: stores the target, lets the fighter push onto undoStack,
     * then drops the newest undo entry unless it belongs to the menu (210). It then returns to the
     * menu for the next fighter still to act.
     */
    private final void chooseTarget(int target) {
        if (current != null) {
            current.setTarget(target);
            cursor = current.slot;
            current.pushEffects(undoStack);
            int[] state;
            if ((state = (int[]) undoStack.elementAt(undoStack.size() - 1))[0] != 210) {
                undoStack.removeElement(state);
            }

            activeRoles = roleList;
            this.state = 210;
            // nextActorIndex returning -1 means no team member is left to act, and the cursor
            // falls back to slot 0.
            cursor = roles.nextActorIndex(roleList, cursor);
            if (cursor != -1) {
                advanceIfMatch(210, 0);
            } else {
                cursor = 0;
            }

            refreshCursor();
        } else {
            System.out.println("FightUI-itemContor    currenPlayer is null");
        }
    }

    /**
     * When the skill's range shares bits above bit 0 with the mask, targeting is automatic: the
     * caster's own slot if the overlap is the whole mask, otherwise slot 0. Otherwise the view
     * switches to manual picking in state 211 with the cursor on the first living fighter.
     */
    private final void pickTargets(int type, int range, int magnitude) {
        int masked;
        if ((masked = type & range) > 1) {
            if (masked == range) {
                chooseTarget(current.slot);
            } else {
                chooseTarget(0);
            }

            if (flagged) {
                // These writes happen after chooseTarget has already recorded the action, so they
                // change the stored action in place.
                current.state[1] = -2;
                flagged = false;
            }

            current.state[3] = magnitude;
        } else {
            cursor = 0;
            cursor = roles.skipDead(activeRoles, cursor);
            current.state[3] = magnitude;
            // Assigned directly rather than through setState so activeRoles keeps the team
            // useSkill chose.
            state = 211;
        }

    }

    public final void paint(Graphics g) {
        g.setFont(UiUtil.font);
        switch (state) {
            case 210:
                if (itemMenu != null) {
                    itemMenu.playForward();
                    itemMenu.paint(g);
                }

                paintHand(g);
                return;
            case 201:
            case 202:
            case 203:
                paintHand(g);
                paintPanel(g, state);
                if (inAction) {
                    paintShop(g, false);
                    return;
                }
                break;
            case 211:
                paintHand(g);
                return;
            default:
                Fighter previous;
                // With no command being entered, the bar shows the fighter that acted last, and
                // only while it is not dead and the bottom bar is shown.
                if ((previous = roles.getPreviousFighter()) != null && previous.phase != Fighter.PHASE_DEAD && !player.hideBottomBar) {
                    paintRole(g, previous, 5, 240 - player.panelOffset + 3);
                    return;
                }
        }

    }

    private final void paintPanel(Graphics g, int state) {
        if (detailPanel != null) {
            // The outer frame leaves a 3 px margin around the 150×78 grid and the 52 px
            // description strip beneath it.
            GameManager.pool.drawFrameWithTitle(g, detailPanel.left - 3, detailPanel.top - 3, 156, 136);
            GameManager.pool.drawFrameFlags(g, detailPanel.left, detailPanel.top, 150, 78, false, false, true, true);
            detailPanel.paint(g);
            detailPanel.paintItems(g, detailPanel.left + 10, detailPanel.top + 78 + 5, 150, 52);
            GameManager.pool.drawFrameFlags(g, detailPanel.left, detailPanel.top + 78, 150, 52, true, true, true, true);
        }

    }

    private final void paintHand(Graphics g) {
        if (handIcon == null) {
            handIcon = new FrameAnimation(UiUtil.loadImage("/res/fight/hand1.png"), 4, 0, -1);
            handIcon.delay = 100;
            handIcon.start();
        }

        // Centres the hand over the fighter's body and puts it 5 px above the box top; cursor must
        // be a valid index into activeRoles.
        int x = activeRoles[cursor].getBoxLeft() + (activeRoles[cursor].getBodyWidth() - handIcon.getWidth()) / 2;
        handIcon.setPosition(x, activeRoles[cursor].getBoxTop() - handIcon.getHeight() - 5);
        handIcon.paint(g);
        paintRole(g, activeRoles[cursor], 5, 240 - player.panelOffset + 3);
    }

    private final void paintRole(Graphics g, Fighter role, int x, int y) {
        int right;
        // heroType 2 draws the top half of di.png; every other type draws the name row chosen by
        // roleId from a four-row strip.
        switch (role.heroType) {
            case 2:
                if (diIcon == null) {
                    diIcon = UiUtil.loadImage("/res/fight/di.png");
                }

                UiUtil.drawTileFrame(g, diIcon, x + 5, y + 5, diIcon.getWidth(),
                        diIcon.getHeight() / 2, 0, 1, 0);
                break;
            default:
                if (roleNameIcon == null) {
                    roleNameIcon = UiUtil.loadImage("/res/ui/roleProperty/roleName.png");
                }

                UiUtil.drawImageCell(g, roleNameIcon, x + 15, y + 3, roleNameIcon.getWidth(), roleNameIcon.getHeight() / 4,
                        UiUtil.roleNameRow(role.stats.roleId), 0);
        }

        if (gradeIcon == null) {
            gradeIcon = UiUtil.loadImage("/res/ui/grade.png");
        }

        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the icon's bottom-left corner sits at
        // this point.
        g.drawImage(gradeIcon, x + 20, y + player.panelOffset - 10, 36);
        if (gradeNumIcon == null) {
            gradeNumIcon = UiUtil.loadImage("/res/ui/gradeNumUI.png");
        }

        UiUtil.drawDigits(g, gradeNumIcon, role.stats.getLevel(), x + gradeIcon.getWidth() + 25,
                y + player.panelOffset - 10 - 10, 10);
        if (bloodImages == null) {
            bloodImages = new Image[]{UiUtil.loadImage("/res/ui/blood_green_d.png"),
                    UiUtil.loadImage("/res/ui/blood_green.png"), UiUtil.loadImage("/res/ui/blood.png"),
                    UiUtil.loadImage("/res/ui/blood_blue.png")};
        }

        if (hpIcon == null) {
            hpIcon = UiUtil.loadImage("/res/ui/hp.png");
        }

        if (lingliIcon == null) {
            lingliIcon = UiUtil.loadImage("/res/ui/lingli.png");
        }

        if (bloodGreenFill == null) {
            bloodGreenFill = UiUtil.loadImage("/res/ui/blood_greenF.png");
        }

        if (bloodFrame == null) {
            bloodFrame = UiUtil.loadImage("/res/ui/blood_frame.png");
        }

        if (numIcon == null) {
            numIcon = UiUtil.loadImage("/res/ui/num4.png");
        }

        // HP and MP bars are both 160 px wide, drawn 15 px apart on the same x.
        UiUtil.drawBloodBar(g, hpIcon, bloodImages[0], bloodImages[1],
                bloodGreenFill, numIcon, x + 5 + 80, y + 3, 160, role.stats.getCurHp(), role.stats.getMaxHp());
        UiUtil.drawBloodBar(g, lingliIcon, bloodImages[2],
                bloodImages[3], bloodFrame, numIcon, x + 5 + 80, y + 18, 160, role.stats.getCurMp(),
                role.stats.getMaxMp());
        if (caoIcon == null) {
            caoIcon = UiUtil.loadImage("/res/ui/cao.png");
            maxBuffs = 210 / (caoIcon.getWidth() + 2);
        }

        // Empty slot frames are drawn for every slot first, so slots stay visible even when the
        // fighter has no buffs.
        for (right = 0; right < maxBuffs; ++right) {
            g.drawImage(caoIcon, x + 80 + 20 + right * (caoIcon.getWidth() + 2),
                    y + player.panelOffset - caoIcon.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        }

        Vector buffs;
        if ((buffs = filterBuffs(role.effects)) == null) {
            return;
        }

        int shown = 0;
        if (buffIcon == null) {
            buffIcon = UiUtil.loadImage("/res/ui/buff.png");
        }

        if (dirIcon == null) {
            dirIcon = UiUtil.loadImage("/res/ui/dirctionBuff.png");
        }

        if (dirIcon2 == null) {
            dirIcon2 = UiUtil.loadImage("/res/ui/dirctionBuff.png");
        }

        // Walks from the end of the list so the newest buffs fill the first slots, and stops
        // filling once maxBuffs are shown.
        for (int index = buffs.size() - 1; index >= 0; --index) {
            BuffEntry entry;
            if ((entry = (BuffEntry) buffs.elementAt(index)) != null && shown < maxBuffs) {
                // buff.png is a 16-cell strip, and the cell shown is picked by the entry's
                // duration.
                UiUtil.drawTileFrame(g, buffIcon, x + 80 + 20 + shown * (caoIcon.getWidth() + 2) + (caoIcon.getWidth() - buffIcon.getWidth() / 16) / 2,
                        y + player.panelOffset - caoIcon.getHeight() - 7 + (caoIcon.getHeight() - buffIcon.getHeight()) / 2,
                        buffIcon.getWidth() / 16, buffIcon.getHeight(), 0, entry.duration, Graphics.TOP | Graphics.LEFT);
                paintBuffIcon(g, x, y, entry.code, shown, frameCounter);
                ++shown;
            }
        }

        ++frameCounter;

    }

    /**
     * Listed codes start at cell 2 and fall through to the shared drawing; every other code starts
     * at cell 0. On ticks divisible by 6 the cell moves up one, so code 1 shows cell 3 at tick 12
     * and cell 2 at tick 13, a brief flash.
     */
    public final void paintBuffIcon(Graphics g, int x, int y, int buffId, int index, int tick) {
        byte idx = 0;
        switch (buffId) {
            case 1:
            case 5:
            case 23:
            case 24:
            case 25:
            case 29:
            case 36:
            case 38:
            case 40:
                idx = 2;
            default:
                if (tick % 6 == 0) {
                    ++idx;
                }

                // The arrow sits 7 px right of and 5 px below the buff icon, using one cell of the
                // 4-cell strip.
                UiUtil.drawImageCell(g, dirIcon,
                        x + 80 + 20 + index * (caoIcon.getWidth() + 2) + (caoIcon.getWidth() - buffIcon.getWidth() / 16) / 2 + 7,
                        y + player.panelOffset - caoIcon.getHeight() - 2 + (caoIcon.getHeight() - buffIcon.getHeight()) / 2,
                        dirIcon.getWidth() / 4, dirIcon.getHeight(), idx, 1);
        }
    }

    /**
     * Keeps entries whose duration is not -1 and returns a new vector; a null list returns null,
     * which makes paintRole stop after the empty slots.
     */
    private final Vector filterBuffs(Vector buffs) {
        if (buffs == null) {
            return null;
        } else {
            Vector result = new Vector(1, 1);
            for (int i = 0; i < buffs.size(); ++i) {
                BuffEntry e;
                if ((e = (BuffEntry) buffs.elementAt(i)).duration != -1) {
                    result.addElement(e);
                }
            }
            return result;
        }
    }

    /**
     * Keys are disabled while the command runs and re-enabled at the end, and the escape refusal
     * re-enables them before its early return. The fighter is looked up by cursor slot on team 1,
     * and lastCommand lets refreshCursor reopen the menu on the same entry.
     */
    public final void executeCommand(int command) {
        ActionRunner.setKeyEnabled(false);
        current = roles.findBySlot(1, cursor);
        current.lastCommand = command;
        command += 200;
        switch (command) {
            case 200:
                // Every command except escape records an undo entry first, so undoLast can return
                // to the menu with this fighter selected.
                pushUndo(state, command, cursor);
                current.setState(0, 0, 0);
                activeRoles = enemies;
                // Passing -1 starts the search at the first eligible enemy.
                cursor = roles.nextActorIndex(activeRoles, -1);
                state = 211;
                break;
            case 201:
                pushUndo(state, command, cursor);
                setState(201, 0);
                advanceIfMatch(201, 1);
                break;
            case 202:
                pushUndo(state, command, cursor);
                setState(202, 0);
                advanceIfMatch(202, 1);
                break;
            case 203:
                pushUndo(state, command, cursor);
                setState(203, 0);
                advanceIfMatch(203, 1);
                break;
            case 204:
                if (GameMain.scriptFile != null) {
                    player.showMessage(new String[]{"不能逃跑！"});
                    ActionRunner.setKeyEnabled(true);
                    return;
                }
                // Escape succeeds with a 40% roll; success sets pendingAction 3, failure 1, and no
                // undo entry is kept.
                if (UiUtil.rollChance(40)) {
                    player.showMessage(new String[]{"逃跑成功！"});
                    player.pendingAction = 3;
                } else {
                    player.showMessage(new String[]{"逃跑失败！"});
                    player.pendingAction = 1;
                }
                break;
            case 205:
                pushUndo(state, command, cursor);
                // Effect 33 is the one undoLast removes; the action then targets slot 0 at once
                // with no picking step.
                current.addEffect(GameMain.findTemplate(33).copyWith(1, current.stats.getLevel()));
                current.setState(0, -1, 0);
                chooseTarget(0);
        }
        ActionRunner.setKeyEnabled(true);
    }

    /**
     * Reopens the menu on the entry last used by the fighter at cursor, or entry 0 if it has none;
     * itemMenu must already exist.
     */
    private final void refreshCursor() {
        int command;
        if ((command = roles.findBySlot(1, cursor).lastCommand) >= 0) {
            menuIndex = command;
        } else {
            menuIndex = 0;
        }
        itemMenu.setFrame(menuIndex);
    }

    public final void skipTurn() {
        current.setState(0, -1, 0);
        current.setTarget(0);
        cursor = roles.nextActorIndex(roleList, cursor);
    }

    /**
     * Reads the fighter's itemEffects entry at idx as an int array: when element 0 equals the
     * given state, the cursor moves to element 2.
     */
    private final void advanceIfMatch(int chceck, int idx) {
        if (player != null && roleList[cursor].itemEffects != null
                && roleList[cursor].itemEffects.size() > idx &&
                ((int[]) roleList[cursor].itemEffects.elementAt(idx))[0] == chceck) {
            cursor = ((int[]) roleList[cursor].itemEffects.elementAt(idx))[2];
        }
    }

    /**
     * Undo history is dropped and state 0 leaves paint showing only the last fighter's bar.
     */
    public final void clearState() {
        if (undoStack != null) {
            undoStack.removeAllElements();
        }
        undoStack = null;
        cursor = 0;
        state = 0;
    }

    /**
     * Only the constructor assigns roleList, so once it is cleared here, the menu, undo and hand
     * drawing cannot run on this instance again.
     */
    public final void releaseImages() {
        undoStack = null;
        numIcon = null;
        diIcon = null;
        buffIcon = null;
        gradeIcon = null;
        itemMenu = null;
        gradeNumIcon = null;
        hpIcon = null;
        lingliIcon = null;
        bloodGreenFill = null;
        bloodFrame = null;
        roleNameIcon = null;
        bloodImages = null;
        icons = null;
        activeRoles = null;
        roleList = null;
        numbers = null;
    }
}
