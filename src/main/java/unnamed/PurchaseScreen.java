/*
 * Runs an in-game purchase screen that is paid by SMS. loadItem reads an item's entry from a
 * config resource and prepares an SmsSender; paint and keyPressed let the player scroll the price
 * and reward text, page through purchase tiers, and press send. The int field state drives the
 * flow: 0 while browsing, -2 while update polls the sender, -1 or -3 after a failed or successful
 * send, and -4 while a result prompt is shown. confirmItem takes each send outcome; once sentCount
 * reaches totalCount it grants rewards, applies the purchase's effect and saves. update waits one
 * second after an outcome, and onShow then either reopens the screen for another purchase or
 * closes it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PurchaseScreen implements Scene, PromptListener {
    /**
     * Created per item in loadItem with this screen as its owner; update calls checkSend on it
     * while state is -2.
     */
    private SmsSender sender;

    private int itemId;

    /**
     * Screen phase: 0 browsing, -1 send failed, -2 sending, -3 send succeeded, -4 result prompt
     * showing; paint, keyPressed and update each switch on it.
     */
    private int state;

    /**
     * Latched by update once sentCount reaches totalCount, and cleared again when the result lines
     * are built or on reset.
     */
    private boolean allSent;

    /**
     * Parallel to lineColors: entry i is drawn in colour lineColors[i]. Both start with one slot,
     * which loadItem fills with the title.
     */
    private String[] lines = new String[1];

    private int[] lineColors = new int[1];

    /**
     * Messages already sent for the current purchase. loadItem derives it from its count argument
     * modulo totalCount, and onShow zeroes it before a repeat purchase.
     */
    public int sentCount = 0;

    /**
     * Messages one purchase needs, taken from AppConfig.sendTimes; it also multiplies unitPrice in
     * the price line.
     */
    public int totalCount = 0;

    /**
     * Time of the last send outcome; update compares it against the current time to hold result
     * messages for just over one second.
     */
    private long lastTime;

    /**
     * Message body built by AppConfig.buildSmsText from fields 2 and 3 of the item entry, and
     * handed to the sender as its content.
     */
    private String sendNumber;

    /**
     * Destination taken from AppConfig.smsPhoneNum and handed to the sender as its address.
     */
    private String serviceCode;

    /**
     * Told of each completed purchase through onChoice, and paused when the player backs out with
     * key 18.
     */
    public Lifecycle tracker;

    /**
     * Static flag that this class only ever clears, in reset.
     */
    public static boolean waiting;

    private Image itemIcon = UiUtil.loadImage("/res/ui/item.png");

    private Image directionIcon = UiUtil.loadImage("/res/ui/dirctionBuff.png");

    /**
     * One-based tier shown for repeatable items; keys 15 and 16 change it and refreshLines shows
     * that tier's rewards.
     */
    private int page;

    /**
     * Tier count from field 4 of the item entry. A value of 100 means the tiers wrap without
     * limit; otherwise the purchase count shortens how far the player can page.
     */
    private int pageCount;

    private GameManager game;

    public PromptScreen tipView;

    /**
     * True while tipView is shown; in state -4 keys and painting are routed to it.
     */
    public boolean tipVisible = false;

    /**
     * First line of the result text. Ids that applyPurchase handles without assigning it keep any
     * earlier value, and buildResultLines uses the title only while it is null.
     */
    private String tipText;

    /**
     * Bonus item bundles indexed through rewardIndex; each entry holds three values passed to
     * addItemById, the third being the quantity shown in the text.
     */
    private int[][][] extraRewards = null;

    /**
     * One row of equipment per purchase count (ten rows), with the last row reused for higher
     * counts; each entry's six values go to addEquip.
     */
    private int[][][] rewards = null;

    private String title;

    /**
     * Price per message, from AppConfig.price; each successful message also adds it to
     * GameManager.playerLevel, which paint shows as the total spent.
     */
    public int unitPrice;

    /**
     * Scroll state returned and fed back to UiUtil.drawScrollingText for the bottom info text.
     */
    public int textScroll = 0;

    /**
     * Blink state returned by CharacterMenu.drawBlinkingArrows and passed back on the next paint.
     */
    public int iconState;

    /**
     * Pixel offset into the line block, changed one font height at a time by keys 13 and 14.
     */
    public int scrollOffset = 0;

    /**
     * Scroll extent returned by the last drawLines call; 0 or less means no scrolling, and the
     * offset is then reset.
     */
    public int scrollMax = 0;

    /**
     * Visible height of the line block, recomputed in drawLines from the current font.
     */
    public int viewHeight;

    /**
     * Counts the paints that show scroll arrows; modulo 10 it switches arrow frames every five
     * paints.
     */
    public int animTick;

    public PurchaseScreen(GameManager game) {
        this.game = game;
        // Builds the reward tables at once, so grantReward and getRewardText find them on the
        // first purchase.
        this.startLoading(0);
    }

    /**
     * Applies the lasting effect of the purchased item and queues a result prompt through
     * setOptions. Only ids 0 to 14 have effects; any other id changes nothing.
     */
    private final void applyPurchase(int id) {
        switch (id) {
            case 0:
                this.setOptions(new String[]{"购买成功，请及时存档，谢谢支持！"}, (byte) 7);
                this.tipText = "所有角色已经原地满状态复活。";
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                this.setOptions(new String[]{"功能购买成功，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.tipText = "";
                return;
            case 5:
                this.game.inventory.addMoney(80000);
                this.setOptions(new String[]{"购买成功，已保存到第一个记录存储，谢谢支持！"}, (byte) 7);
                this.tipText = "已获得金钱8万";
                return;
            case 6:
                GameManager.difficultyLevel = 3;
                this.setOptions(new String[]{"本功能购买成功，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.tipText = "";
                return;
            case 7:
                Role.maxLevel = 99;
                this.setOptions(new String[]{(new StringBuffer()).append("提示：开通成功！等级上限为：").append(Role.maxLevel).append("。").toString()}, (byte) 7);
                return;
            case 8:
                GameManager.maxLevelCap = 3;
                GameManager.speedLevel = 3;
                this.setOptions(new String[]{(new StringBuffer()).append("提示：获得").append(GameManager.maxLevelCap).append("倍金钱，物品掉率。").toString()}, (byte) 7);
                return;
            case 9:
                GameManager.extraFlag = true;
                this.setOptions(new String[]{"本功能购买成功，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.tipText = "";
                return;
            case 10:
                Role.upgradeAllSkills();
                this.setOptions(new String[]{"提示：技能的等级已经提升！请及时保存记录,以免发生不必要的损失!"}, (byte) 7);
                return;
            case 11:
                // Adds to the existing count, so each purchase grants five more uses on top of any
                // left.
                GameManager.gameMode = GameManager.gameMode + 5;
                this.setOptions(new String[]{(new StringBuffer()).append("提示：共有消除装备等级限制").append(GameManager.gameMode).append("机会。").toString()}, (byte) 7);
                return;
            case 12:
                GameManager.helpShown = true;
                this.setOptions(new String[]{"提示：恭喜您，地图传送功能已开启。"}, (byte) 7);
                return;
            case 13:
                // Levels every listed party member by three and gives eight points each, looking
                // each role up by its id.
                for (int i = 0; i < GameManager.party.memberIds.length; ++i) {
                    Role bag;
                    (bag = GameManager.party.getRole(GameManager.party.memberIds[i]))
                            .levelUp(3);
                    bag.addPoints(8);
                }

                this.setOptions(new String[]{"提示：全体队友已提升三个等级！请及时保存记录,以免发生不必要的损失!"}, (byte) 7);
                return;
            case 14:
                GameManager.playerStars = 2;
                this.setOptions(new String[]{"提示：开通成功！"}, (byte) 7);
        }
    }

    /**
     * Handles the outcome of one send: -1 marks failure; any other value is the item index and
     * marks success. Each success adds one to stats and unitPrice to the spend total. This method
     * does not change sentCount; when sentCount already equals or exceeds totalCount, the purchase
     * counts as complete, and its new count in extraStats chooses the reward tier. The game is
     * saved on every success, and lastTime is stamped so that update holds the outcome message
     * before moving on.
     */
    public final void confirmItem(int index) {
        switch (index) {
            case -1:
                this.state = -1;
                break;
            default:
                this.state = -3;
                GameManager.stats[index]++;
                GameManager.playerLevel = GameManager.playerLevel + this.unitPrice;
                if (this.sentCount >= this.totalCount) {
                    GameManager.extraStats[index]++;
                    this.tracker.onChoice(index);
                    // Runs after extraStats is incremented, so the first purchase passes 1 and
                    // grantReward's row index (count minus 1) is never negative.
                    this.grantReward(index, GameManager.extraStats[index]);
                    this.applyPurchase(index);
                    // Every item except 0 also writes save slot 0 and stamps that slot's stored
                    // name with the current time text.
                    if (index != 0) {
                        this.game.saveToSlot(0);
                        UiUtil.currentTimeText();
                        String[] names;
                        (names = SaveStore.loadSaveNames())[0] = UiUtil.currentTimeText();
                        SaveStore.saveNames(names);
                    }
                }

                GameManager.saveGame();
        }

        this.lastTime = System.currentTimeMillis();
        // Key input is turned back on here because key 17 turned it off before sending.
        ActionRunner.setKeyEnabled(true);
    }

    /**
     * Prepares the screen for one item. The entry keyed by the id in note.txt supplies the title
     * (field 1), two parts of the message (fields 2 and 3), the tier count (field 4) and an
     * optional colour letter A to D (field 5). count is reduced modulo totalCount, so totalCount
     * must not be zero; for example, count 5 with totalCount 2 gives sentCount 1.
     */
    public final void loadItem(int id, int count) {
        ConfigFile file;
        String[] vars;
        this.itemId = id;
        vars = (file = ConfigFile.open("/res/data/note.txt")).getStrings(String.valueOf(id));
        this.totalCount = AppConfig.sendTimes;
        this.unitPrice = AppConfig.price;
        this.serviceCode = AppConfig.smsPhoneNum;
        this.sendNumber = AppConfig.buildSmsText(vars[2], vars[3]);
        this.title = vars[1];
        // Default title colour, replaced when field 5 holds one of the four known letters.
        this.lineColors[0] = 0xB45F00;
        this.lines[0] = this.title;
        if (vars.length > 5) {
            if (vars[5].equals("A")) {
                this.lineColors[0] = UiUtil.colorHighlight;
            } else if (vars[5].equals("B")) {
                this.lineColors[0] = UiUtil.colorText;
            } else if (vars[5].equals("C")) {
                this.lineColors[0] = UiUtil.colorGood;
            } else if (vars[5].equals("D")) {
                this.lineColors[0] = UiUtil.colorDim;
            }
        }

        this.pageCount = Integer.parseInt(vars[4]);
        this.page = 1;
        // A new sender each time, carrying this item's message content and address.
        this.sender = new SmsSender(this);
        this.sender.content = this.sendNumber;
        this.sender.address = this.serviceCode;
        this.sentCount = count % this.totalCount;
        ActionRunner.setAllEnabled(true);
    }

    /**
     * Builds the two reward tables lazily; the index is ignored and the result is always true.
     * reset sets both tables to null, and grantReward and getRewardText skip the table-based
     * rewards until this runs again.
     */
    public final boolean startLoading(int index) {
        if (this.rewards == null) {
            this.rewards = new int[][][]{{{56, 4, 0, 2, 7, 0}},
                    {{85, 0, 0, 3, 7, 0}}, {{51, 3, 0, 2, 9, 0}},
                    {{34, 1, 0, 3, 8, 0}, {17, 2, 0, -1, 0, 0}},
                    {{35, 1, 0, 3, 7, 0}}, {{18, 2, 0, 6, 0, 0},
                    {52, 3, 0, 2, 8, 0}}, {{69, 4, 0, 8, 0, 0},
                    {86, 0, 0, 9, 0, 0}}, {{35, 1, 0, 10, 0, 0}},
                    {{19, 2, 0, 11, 0, 0}, {36, 1, 0, 7, 0, 0}},
                    {{70, 4, 0, 4, 7, 0}}};
        }

        if (this.extraRewards == null) {
            this.extraRewards = new int[][][]{{{24, 0, 1}},
                    {{7, 0, 5}}, {{9, 0, 3}}, {{18, 0, 10}}, {{23, 0, 1},
                    {24, 0, 1}}};
        }

        return true;
    }

    /**
     * Returns true only when the result prompt takes the key; every other path returns false.
     * Outside state 0 and the prompt, keys are ignored.
     */
    public final boolean keyPressed(int code) {
        if (this.tipVisible && this.state == -4) {
            this.tipView.keyPressed(code);
            return true;
        } else {
            if (this.state == 0) {
                switch (code) {
                    // Scrolls up one font height, but only when a whole step fits above zero.
                    case 13:
                        if (this.scrollMax > 0) {
                            if (this.scrollOffset - UiUtil.fontHeight >= 0) {
                                this.scrollOffset -= UiUtil.fontHeight;
                            }
                        }

                        return false;
                    case 14:
                        // Scrolls down while the bottom of the view is still short of scrollMax.
                        if (this.scrollMax > 0) {
                            if (this.scrollOffset + this.viewHeight < this.scrollMax) {
                                this.scrollOffset += UiUtil.fontHeight;
                            }
                        }

                        return false;
                    case 15:
                        // Stepping back from tier 1 wraps to tier 10.
                        if (this.pageCount > 1) {
                            --this.page;
                            if (this.page < 1) {
                                this.page = 10;
                            }

                            this.refreshLines(true);
                        }

                        return false;
                    case 16:
                        if (this.pageCount > 1) {
                            // Unlimited tiers wrap from 10 back to 1.
                            if (this.pageCount == 100) {
                                ++this.page;
                                if (this.page > 10) {
                                    this.page = 1;
                                }

                                this.refreshLines(true);
                                return false;
                            }

                            // Limits the last tier to pageCount minus the purchase count. For
                            // example, with pageCount 10 and three purchases, page 6 can step to
                            // 7, but page 7 stops because 7 + 3 is not below 10.
                            if (this.page + GameManager.extraStats[this.itemId] < this.pageCount) {
                                ++this.page;
                                this.refreshLines(true);
                            }
                        }

                        return false;
                    case 17:
                        // Send only works once the text has been scrolled to its end, the same
                        // rule paint uses before it shows the send label.
                        if (this.scrollOffset + this.viewHeight < this.scrollMax) {
                            return false;
                        }

                        // Input stays off while sending; update or confirmItem turns it back on.
                        ActionRunner.setInputEnabled(false);
                        ActionRunner.setKeyEnabled(false);
                        this.sender.send(this.itemId);
                        this.state = -2;
                        return false;
                    case 18:
                        this.tracker.pause();
                        this.closeScreen();
                        return false;
                }
            }

            return false;
        }
    }

    public final boolean keyReleased(int code) {
        return false;
    }

    /**
     * Polls the sender while sending. After a success or failure, once more than 1000 ms have
     * passed, it shows the reward result if every message has gone out after a success; otherwise
     * it returns to browsing with the text scrolled to the top and rebuilt.
     */
    public final void update() {
        switch (this.state) {
            case -3:
            case -1:
                if (System.currentTimeMillis() - this.lastTime > 1000L) {
                    this.lastTime = System.currentTimeMillis();
                    if (this.sentCount >= this.totalCount) {
                        this.allSent = true;
                    }

                    if (this.allSent && this.state == -3) {
                        this.buildResultLines();
                        this.state = -4;
                        this.allSent = false;
                    } else {
                        this.state = 0;
                        this.scrollOffset = 0;
                        this.refreshLines(true);
                    }

                    ActionRunner.setKeyEnabled(true);
                    ActionRunner.setInputEnabled(true);
                    break;
                }
                break;
            case -2:
                this.sender.checkSend();
        }
    }

    /**
     * Disables the actions, clears this screen's state, and then closes the dialog.
     */
    private final void closeScreen() {
        ActionRunner.setAllEnabled(false);
        this.reset();
        ActionRunner.closeDialog();
    }

    /**
     * Only item 5 is repeatable, which enables its tier heading, the spend summary and a later
     * purchase through onShow.
     */
    private final boolean isRepeatable(int id) {
        switch (id) {
            case 5:
                return true;
            default:
                return false;
        }
    }

    private final void buildResultLines() {
        String[] lines;
        String[] newLines;
        int[] newColors;
        if ((lines = this.getRewardText(this.itemId,
                GameManager.extraStats[this.itemId] > 10 ? 10 : GameManager.extraStats[this.itemId])) != null) {
            newLines = new String[2 + lines.length - 1];
            newColors = new int[2 + lines.length - 1];
            if (this.pageCount > 1 && this.isRepeatable(this.itemId)) {
                newLines[1] = (new StringBuffer())
                        .append("另外已获得“购买第")
                        .append(GameManager.extraStats[this.itemId] > 10 ? 10 : GameManager.extraStats[this.itemId])
                        .append("次")
                        .append(GameManager.extraStats[this.itemId] >= 10 ? "(及以上)" : "")
                        .append("”的奖励如下：").toString();
            } else {
                newLines[1] = "另外已获得奖励如下：";
            }

            newColors[1] = UiUtil.colorText;

            for (int i = 1; i < lines.length; ++i) {
                newLines[i + 1] = lines[i];
                newColors[i + 1] = UiUtil.colorText;
            }
        } else {
            newLines = new String[1];
            newColors = new int[1];
        }

        // The tip text, when set, is drawn in the highlight colour; otherwise the current first
        // line keeps its colour.
        newLines[0] = this.tipText == null ? this.lines[0] : this.tipText;
        newColors[0] = this.tipText == null ? this.lineColors[0] : UiUtil.colorHighlight;
        this.lines = null;
        this.lines = newLines;
        this.lineColors = null;
        this.lineColors = newColors;
    }

    /**
     * Rebuilds the lines as the title, the reward text for the current page, then three fixed
     * lines: the total price, the messages sent and still to send, and AppConfig.smsMsg. For
     * example, three reward lines give seven entries: the three fixed lines sit at indexes 4, 5
     * and 6. Without reward text there are only the title and the three fixed lines. When update
     * is false it rebuilds only while lines holds a single entry, which lets paint call it every
     * frame.
     */
    private final void refreshLines(boolean update) {
        if (this.lines.length == 1 || update) {
            String[] newLines;
            int[] newColors;
            String[] lines;
            if ((lines = this.getRewardText(this.itemId, this.page)) != null) {
                newLines = new String[1 + lines.length + 3];
                newColors = new int[1 + lines.length + 3];

                for (int i = 0; i < lines.length; ++i) {
                    newLines[i + 1] = lines[i];
                    newColors[i + 1] = UiUtil.colorText;
                }
            } else {
                newLines = new String[4];
                newColors = new int[4];
            }

            newLines[0] = this.title;
            newColors[0] = this.lineColors[0];
            newLines[newLines.length - 1] = AppConfig.smsMsg;
            newColors[newLines.length - 1] = 0xB45F00;
            newLines[newLines.length - 2] = (new StringBuffer()).append("已成功发送").append(this.sentCount).append("条，").append("还需发送").append(this.totalCount - this.sentCount).append("条。").toString();
            newColors[newLines.length - 2] = UiUtil.colorHighlight;
            // The total price is unitPrice times totalCount; for example, 2 per message and 3
            // messages give 6.
            newLines[newLines.length - 3] = (new StringBuffer()).append("本次购买需支付信息费").append(this.unitPrice * this.totalCount).append("元，需发送").append(this.totalCount).append("条短信，").append(this.unitPrice).append("元/条（不含通信费），是否购买？").toString();
            newColors[newLines.length - 3] = UiUtil.colorHighlight;
            this.lines = null;
            this.lines = newLines;
            this.lineColors = null;
            this.lineColors = newColors;
        }
    }

    /**
     * Draws on a fixed 320 by 240 area. The state chooses between the full purchase view (states 0
     * and -4) and a one-line status message, and in state -4 the result prompt is drawn on top.
     */
    public final void paint(Graphics graphics) {
        GameManager.pool.drawMask(graphics, 0, 0, 320, 240);
        graphics.setColor(16777215);
        graphics.setFont(UiUtil.font);
        int headingX;
        String heading;
        switch (this.state) {
            case -4:
            case 0:
                graphics.setColor(UiUtil.colorHighlight);
                if (this.pageCount > 1 && this.isRepeatable(this.itemId)) {
                    heading = (new StringBuffer()).append("购买第").append(this.page).append("次").append(this.page >= 10 ? "(及以上)" : "").toString();
                } else {
                    heading = "资费提示";
                }

                // Subtraction binds tighter than the shift, so this halves the space left beside
                // the heading to centre it.
                headingX = 320 - graphics.getFont().stringWidth(heading) >> 1;
                graphics.drawString(heading, headingX, 5, 0);
                if (this.pageCount > 1 && this.isRepeatable(this.itemId)) {
                    this.iconState = CharacterMenu.drawBlinkingArrows(graphics, headingX - 5 - this.itemIcon.getWidth() / 2, headingX + graphics.getFont().stringWidth(heading) + 5
                            , 5 + (graphics.getFont().getHeight() - this.itemIcon.getHeight()) / 2, this.itemIcon, this.iconState);
                    String info = "";
                    info = info + "已购买";
                    switch (this.itemId) {
                        case 5:
                            info = info + "金钱";
                            info = info + GameManager.extraStats[this.itemId];
                            info = info + "次，拥有金钱";
                            info = info + this.game.inventory.money;
                            info = info + "。";
                            break;
                        case 6:
                            info = info + GameManager.extraStats[this.itemId];
                            info = info + "次，拥有";
                            info = info + GameManager.difficultyLevel;
                            info = info + "倍经验";
                            break;
                        case 7:
                            info = info + GameManager.extraStats[this.itemId];
                            info = info + "次，拥有";
                            info = info + GameManager.difficultyLevel;
                            info = info + "倍金钱掉落";
                            break;
                        case 8:
                            info = info + GameManager.extraStats[this.itemId];
                            info = info + "次，拥有";
                            info = info + GameManager.difficultyLevel;
                            info = info + "倍装备掉落";
                    }

                    info = info + "您已消费";
                    info = info + GameManager.playerLevel;
                    info = info + "元，";
                    // Below a spend of 50 it shows how far the next multiple of 10 is. For
                    // example, a spend of 23 needs 10 - 3 = 7 more to reach the 30 tier; a spend
                    // of exactly 20 needs 10 more and points at 30.
                    if (GameManager.playerLevel < 50) {
                        info = info + "再消费";
                        info = info + (10 - GameManager.playerLevel % 10);
                        info = info + "元，便可领取";
                        info = info + (GameManager.playerLevel / 10 + 1) * 10;
                        info = info + "元的奖励大礼包!";
                    }

                    info = info + "谢谢您对本游戏的支持！";
                    this.textScroll = UiUtil.drawScrollingText(graphics, 320 - 4 * UiUtil.charWidth - 20, 2 * UiUtil.charWidth + 10, 230 - graphics.getFont().getHeight(), info, UiUtil.colorText, this.textScroll);
                }

                this.drawLines(graphics, this.lines, this.lineColors);
                if (this.state == 0) {
                    // Turns the single title line from loadItem into the full layout on the first
                    // paint in browsing state.
                    this.refreshLines(false);
                    graphics.setColor(0xB45F00);
                    if (this.scrollOffset + this.viewHeight >= this.scrollMax) {
                        graphics.drawString("发送", 5, 230, 36);
                    }

                    graphics.drawString("返回", 315, 230, 40);
                }
                break;
            case -3:
                this.drawLines(graphics, new String[]{"发送成功！正在返回请稍后。。。"}, new int[]{0xB45F00});
                break;
            case -2:
                this.drawLines(graphics, new String[]{"正在发送中，请稍后。。。。"}, new int[]{0xB45F00});
                break;
            case -1:
                this.drawLines(graphics, new String[]{"发送失败！请重试。。。"}, new int[]{0xB45F00});
        }

        if (this.tipVisible && this.state == -4) {
            this.tipView.paint(graphics);
        }
    }

    /**
     * Draws the lines in a 300-pixel-wide window below the heading. It stores the returned scroll
     * extent and shows down or up arrows whenever more text lies beyond either edge. The arrow
     * image is cut into four equal-width frames: frames 2 and 3 for down, 0 and 1 for up,
     * switching every five ticks.
     */
    private final void drawLines(Graphics graphics, String[] lines, int[] colors) {
        this.viewHeight = 240 - 2 * graphics.getFont().getHeight() - 50;
        int top = 10 + UiUtil.fontHeight;
        if ((this.scrollMax = UiUtil.drawScrollingText(graphics, lines, 10, top, 300, this.viewHeight, colors, this.scrollOffset)) > 0) {
            if (this.scrollOffset + this.viewHeight < this.scrollMax) {
                UiUtil.drawImageCell(graphics, this.directionIcon, 150, top + this.viewHeight + 5, this.directionIcon.getWidth() >> 2, this.directionIcon.getHeight(), this.animTick % 10 < 5 ? 2 : 3, 1);
            }

            if (this.scrollOffset - UiUtil.fontHeight >= 0) {
                UiUtil.drawImageCell(graphics, this.directionIcon, 170, top + this.viewHeight + 5, this.directionIcon.getWidth() >> 2, this.directionIcon.getHeight(), this.animTick % 10 < 5 ? 0 : 1, 1);
            }

            ++this.animTick;
        } else {
            // Text that needs no scrolling is pinned to the top.
            this.scrollOffset = 0;
        }
    }

    /**
     * Returns to browsing and drops the lines and both reward tables; startLoading must run again
     * before the table-based rewards are given or listed.
     */
    public final void reset() {
        this.state = 0;
        this.lines = null;
        this.allSent = false;
        waiting = false;
        this.rewards = null;
        this.extraRewards = null;
    }

    /**
     * Gives the bonus goods for a completed purchase. Most ids have a fixed bundle. Item 5 adds a
     * bonus bundle when rewardIndex maps the count to one, plus the equipment row for that count,
     * capped at the last row. Ids 4 and any id above 13 give nothing.
     */
    public final void grantReward(int index, int purchaseCount) {
        Inventory store;
        switch (index) {
            case 0:
                store = this.game.inventory;
                store.addMoney(888);
                return;
            case 1:
            case 2:
            case 3:
                store = this.game.inventory;
                store.addEquip(17, 2, 0, 4, 0, 0);
                store.addEquip(51, 3, 0, 3, 0, 0);
                store.addItemById(24, 0, 2);
                store.addItemById(23, 0, 2);
                GameManager.tutorialDone = true;
                return;
            case 5: {
                store = this.game.inventory;
                int extraIndex;
                if (this.extraRewards != null && (extraIndex = this.rewardIndex(purchaseCount)) != -1) {
                    for (int i = 0; i < this.extraRewards[extraIndex].length; ++i) {
                        store.addItemById(this.extraRewards[extraIndex][i][0], this.extraRewards[extraIndex][i][1], this.extraRewards[extraIndex][i][2]);
                    }
                }

                if (this.rewards != null) {
                    int row;
                    // Counts past the table reuse the last row; for example, a 12th purchase uses
                    // row 9.
                    if ((row = purchaseCount - 1) > this.rewards.length - 1) {
                        row = this.rewards.length - 1;
                    }

                    for (int i = 0; i < this.rewards[row].length; ++i) {
                        store.addEquip(this.rewards[row][i][0], this.rewards[row][i][1], this.rewards[row][i][2], this.rewards[row][i][3], this.rewards[row][i][4], this.rewards[row][i][5]);
                    }
                }
                break;
            }
            case 6:
                store = this.game.inventory;
                store.addEquip(17, 2, 0, 3, 9, 0);
                store.addEquip(68, 4, 0, 3, 9, 0);
                store.addMoney(2000);
                return;
            case 7:
                store = this.game.inventory;
                store.addEquip(34, 1, 0, 3, 9, 0);
                store.addItemById(23, 0, 5);
                store.addMoney(2000);
                return;
            case 8:
                store = this.game.inventory;
                store.addItemById(23, 0, 2);
                store.addItemById(24, 0, 2);
                return;
            case 9:
                store = this.game.inventory;
                store.addItemById(24, 0, 2);
                store.addItemById(23, 0, 2);
                store.addItemById(9, 0, 3);
                store.addMoney(2000);
                return;
            case 10:
                store = this.game.inventory;
                store.addItemById(24, 0, 2);
                store.addItemById(23, 0, 2);
                store.addItemById(22, 0, 3);
                return;
            case 11:
                store = this.game.inventory;
                store.addItemById(7, 3, 5);
                store.addItemById(8, 3, 5);
                store.addItemById(9, 3, 5);
                return;
            case 12:
                store = this.game.inventory;
                store.addItemById(24, 0, 5);
                store.addMoney(5000);
                return;
            case 13:
                store = this.game.inventory;
                store.addMoney(5000);
                store.addItemById(23, 0, 6);
                return;
            default:
                break;
        }
    }

    /**
     * Returns the reward text for an item, or null for ids with no entry (4, 14 and any others not
     * listed); callers then fall back to layouts without rewards. For item 5 the text is built
     * from a heading for the purchase count, the names of that count's equipment row (capped at
     * row 9), and any bonus items found through rewardIndex.
     */
    public final String[] getRewardText(int id, int purchaseCount) {
        String[] result = null;
        int i;
        int j;
        Vector equipList;
        switch (id) {
            case 0:
                result = new String[]{"另外将附送以下奖励：", "金钱（888）"};
                break;
            case 1:
            case 2:
            case 3:
                result = new String[]{"购买此功能将附送以下超值奖励：", "1个猛虎修仙刀", "1个狂风修仙护腕", "2个舍利子", "2个真气包", "附送开启随身铁匠服务"};
                break;
            case 5:
                equipList = new Vector();
                if (purchaseCount < 10) {
                    equipList.addElement((new StringBuffer()).append("购买第").append(purchaseCount).append("次将获得以下奖励：").toString());
                } else {
                    equipList.addElement((new StringBuffer()).append("购买第").append(purchaseCount).append("次（及以上）将获得以下奖励：").toString());
                }

                if (this.rewards != null) {
                    Equip equip = null;
                    int row = purchaseCount - 1;
                    if (purchaseCount > 9) {
                        row = 9;
                    }

                    for (i = 0; i < this.rewards[row].length; ++i) {
                        if (this.rewards[row][i] != null) {
                            // Linear search of the equipment catalogue by code; the match supplies
                            // the display name for the row entry.
                            for (j = 0; j < Inventory.equips.length; ++j) {
                                if (Inventory.equips[j].code == this.rewards[row][i][0]) {
                                    equip = Inventory.equips[j];
                                    break;
                                }
                            }

                            equipList.addElement(equip.formatName(this.rewards[row][i][3], this.rewards[row][i][4]));
                        }
                    }
                }

                if (this.extraRewards != null) {
                    int extraIndex;
                    if ((extraIndex = this.rewardIndex(purchaseCount)) != -1) {
                        for (i = 0; i < this.extraRewards[extraIndex].length; ++i) {
                            Equipment item;
                            if (this.extraRewards[extraIndex][i] != null) {
                                // Looks the bonus item up by its second and first values, and
                                // appends the quantity from the third.
                                if ((item = Inventory.findItem(this.extraRewards[extraIndex][i][1], this.extraRewards[extraIndex][i][0])) != null) {
                                    equipList.addElement((new StringBuffer()).append(item.description).append(this.extraRewards[extraIndex][i][2]).append("个").toString());
                                }
                            }
                        }
                    }
                }

                result = new String[equipList.size()];

                for (i = 0; i < equipList.size(); ++i) {
                    result[i] = (String) equipList.elementAt(i);
                }
                break;
            case 6:
                result = new String[]{"购买本仙术将获得以下超值奖励：", "1个狂风修仙刀+9", "1个狂风修仙鞋+9", "金钱：2000"};
                break;
            case 7:
                result = new String[]{"购买本仙术将获得以下超值奖励：", "1件狂风修仙服+9", "5个舍利子", "金钱:2000"};
                break;
            case 8:
                result = new String[]{"购买1次将获得以下超值奖励：", "2个真气包", "2个舍利子"};
                break;
            case 9:
                result = new String[]{"购买本仙术将获得以下超值奖励：", "2个舍利子", "2个真气包", "3个回魂草"};
                break;
            case 10:
                result = new String[]{"2个真气包", "2个舍利子", "2个特效回魂草"};
                break;
            case 11:
                result = new String[]{"5个完整的鳞片", "5个完整的仙石", "5个完整的矿石"};
                break;
            case 12:
                result = new String[]{"购买此功能将附送以下超值奖励：", "5个真气包", "金钱:5000"};
                break;
            case 13:
                result = new String[]{"购买此功能将附送以下超值奖励：", "6个舍利子", "金钱:5000"};
        }

        return result;
    }

    /**
     * Closes the prompt through onHide first. After a result, a repeatable item with tiers left
     * (or unlimited tiers) goes back to browsing with a fresh message count for another purchase;
     * otherwise the screen closes. In other states it only hides the prompt.
     */
    public final void onShow() {
        System.out.println("returnTipItem");
        this.onHide();
        switch (this.state) {
            case -4:
                if (this.isRepeatable(this.itemId) && (GameManager.extraStats[this.itemId] < this.pageCount || this.pageCount == 100)) {
                    this.state = 0;
                    this.sentCount = 0;
                    this.refreshLines(true);
                    break;
                }

                this.closeScreen();
        }

    }

    public final void onSelect(int index, int value) {
    }

    public final void onHide() {
        if (this.tipView != null) {
            this.tipView.reset();
        }

        this.tipVisible = false;
        System.out.println("destoryTip");
    }

    /**
     * Replaces any earlier prompt with a new one for the given content, and registers this screen
     * as its listener so that its callbacks return here.
     */
    public final void showTip(Cutscene content) {
        this.tipView = new PromptScreen();
        this.tipView.bind(content);
        this.tipView.listener = this;
        this.tipVisible = true;
    }

    public final void setOptions(String[] lines, byte align) {
        Cutscene tip = new Cutscene();
        tip.lines = lines;
        tip.mode = align;
        this.showTip(tip);
    }

    /**
     * Maps a purchase count to a row of bonus items: counts 3, 4, 5 and 8 give rows 0 to 3, every
     * count above 9 gives row 4, and any other count gives -1, meaning no bonus.
     */
    private final int rewardIndex(int purchaseCount) {
        if (purchaseCount > 9) {
            return 4;
        } else {
            switch (purchaseCount) {
                case 3:
                    return 0;
                case 4:
                    return 1;
                case 5:
                    return 2;
                case 8:
                    return 3;
                default:
                    return -1;
            }
        }
    }
}
