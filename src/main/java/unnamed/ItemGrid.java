/*
 * Draws a paged grid of item cells with icons, stack counts and an animated cursor, shows the
 * selected item's scrolling description, and turns key codes into a selection result. setBounds
 * runs layout, which fixes columns, rows and the grid origin. setItems must come after it, because
 * its page count divides by columns times rows. Each description paint recomputes itemIndex, which
 * handleKey and getSelectedItem then read. Images, page indicator and cursor animation are static,
 * so every grid shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGrid extends Bounds {
    /**
     * Static images load on first need and every grid shares them; release sets most of them back
     * to null.
     */
    private static Image cellImage = null;
    private static Image digitImage = null;
    private static Image medicineIcon = null;
    private static Image skillIcon = null;
    private static Image comboIcon = null;
    private static Image equipmentIcon = null;
    private static Image missionIcon = null;
    private static PageIndicator pageIndicator = null;
    private static FrameAnimation cursorAnimation = null;
    private static int iconWidth = 16;
    private static int iconHeight = 16;
    private int columns = 0;
    private int rows = 0;
    public  int cursorCol = 0;
    public  int cursorRow = 0;
    /**
     * Top-left pixel of the first cell, set by layout.
     */
    private int gridX = 0;
    private int gridY = 0;
    private int innerWidth = 0;
    private int innerHeight = 0;
    private int textY = 0;
    /**
     * Scroll offset passed to drawScrollingText; it grows by one on each paint, and every cursor
     * move and setItems reset it to zero.
     */
    private int textScroll = 0;
    private int pageCount = 0;
    public  int pageIndex = 0;
    /**
     * Flat index of the cursor's item, recomputed only in paintItemCell.
     */
    public  int itemIndex = 0;
    /**
     * Chooses the description layout; grid type 202 uses skill icons and skill wording.
     */
    private int gridType = 0;
    private int cellGap = 2;
    private Item[] items = null;
    /**
     * Whether stack counts are drawn; it is cleared for the equipment and skill icon types and for
     * grid types 17, 19, 21 and 203.
     */
    private boolean showCount = true;
    public  boolean enabled = true;
    public  Role player = null;

    public ItemGrid(int type) {
        this.gridType = type;
    }

    /**
     * Loads the shared cursor, cell and digit images when missing, then fits whole cells into the
     * width less 13 pixels and into the full height.
     */
    public final void layout() {
        if (cursorAnimation == null) {
            cursorAnimation = new FrameAnimation(UiUtil.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
            cursorAnimation.delay = 60;
            cursorAnimation.start();
        }

        if (cellImage == null) {
            cellImage = UiUtil.loadImage("/res/ui/cao.png");
        }

        if (digitImage == null) {
            digitImage = UiUtil.loadImage("/res/ui/num2.png");
        }

        this.innerHeight = this.height;
        this.innerWidth = this.width - 13;
        this.columns = this.innerWidth / (cellImage.getWidth() + this.cellGap);
        this.rows = this.innerHeight / (cellImage.getHeight() + this.cellGap);
        // A remainder under 5 pixels drops one column. For example, inner width 100 with a
        // 20-pixel pitch gives 5 columns and remainder 0, so 4 columns remain.
        if (this.innerWidth % (cellImage.getWidth() + this.cellGap) < 5) {
            --this.columns;
        }

        if (this.innerHeight % (cellImage.getHeight() + this.cellGap) < 5) {
            --this.rows;
        }

        // The grid is centered vertically; horizontally the leftover width is halved and shifted
        // 10 pixels right, so 4 columns in 100 pixels start at left plus 20.
        this.gridY = this.top + (this.innerHeight - this.rows * (cellImage.getHeight() + this.cellGap)) / 2;
        int margin = this.innerWidth - this.columns * (cellImage.getWidth() + this.cellGap) >> 1;
        this.gridX = this.left + margin + 10;
    }

    /**
     * Creates the shared page indicator only when pageCount is non-zero, and restarts paging at
     * page 0 with the text unscrolled.
     */
    private final void initPages() {
        if (this.pageCount != 0) {
            if (pageIndicator == null) {
                pageIndicator = new PageIndicator();
            }

            this.layoutPageIndicator(cellImage.getHeight(), this.rows * cellImage.getHeight());
        }

        this.textScroll = 0;
        this.pageIndex = 0;
    }

    public static final ItemGrid create(int type) {
        return new ItemGrid(type);
    }

    /**
     * Relayout follows every bounds change, but pageCount stays as it was until setItems runs
     * again.
     */
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        this.layout();
    }

    /**
     * Binds the array, homes the cursor and preloads the icon for iconType; any unlisted iconType
     * disables the grid.
     */
    public final void setItems(Item[] newItems, int iconType) {
        this.items = newItems;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.textScroll = 0;
        if (this.items != null) {
            this.enabled = true;
            this.showCount = true;
            switch (iconType) {
                case 0:
                    if (medicineIcon == null) {
                        medicineIcon = UiUtil.loadImage("/res/ui/medicineIcon.png");
                    }
                    break;
                case 1:
                    if (equipmentIcon == null) {
                        equipmentIcon = UiUtil.loadImage("/res/ui/equipmentIcon.png");
                    }

                    this.showCount = false;
                    break;
                case 2:
                    if (missionIcon == null) {
                        missionIcon = UiUtil.loadImage("/res/ui/missionIcon.png");
                    }
                    break;
                case 3:
                    if (comboIcon == null) {
                        comboIcon = UiUtil.loadImage("/res/ui/comboIcon.png");
                    }
                    break;
                case 102:
                    if (skillIcon == null) {
                        skillIcon = UiUtil.loadImage("/res/ui/skillIcon.png");
                    }

                    this.showCount = false;
                    break;
                default:
                    this.enabled = false;
            }

            // Page count rounds up: 25 items in 4 by 3 cells give 25/12+1 = 3, and 24 items give
            // 3, then drop to 2 because the remainder is 0. With zero columns or rows the earlier
            // count stays.
            if (this.columns * this.rows != 0) {
                this.pageCount = this.items.length / (this.columns * this.rows) + 1;
                if (this.items.length % (this.columns * this.rows) == 0) {
                    --this.pageCount;
                }
            }

            this.initPages();
            if (this.gridType == 203 || this.gridType == 19 || this.gridType == 21 || this.gridType == 17) {
                this.showCount = false;
            }
        } else {
            System.out.println("格子数据绑定失败!");
            this.pageCount = 1;
            this.enabled = false;
        }

    }

    /**
     * Places the indicator at the grid's right edge, 5 pixels below the top and areaHeight less 5
     * long, and shows the next marker while pages remain after the current one.
     */
    private final void layoutPageIndicator(int cellHeight, int areaHeight) {
        int indicatorX = this.left + this.width;
        int indicatorY = this.top + 5;
        pageIndicator.setGeometry(indicatorX, indicatorY, areaHeight - 5);
        pageIndicator.setPageCount(this.pageCount);
        pageIndicator.setCurrentPage(this.pageIndex);
        if (this.pageIndex < this.pageCount - 1) {
            pageIndicator.setHasNext(true);
        } else {
            pageIndicator.setHasNext(false);
        }

    }

    public final void paint(Graphics g) {
        this.paintCells(g);
    }

    /**
     * Shows the selected item when enabled, the "nothing selected" hint when disabled, or the
     * plain "nothing" hint for a null array.
     */
    public final void paintItems(Graphics g, int x, int y, int areaWidth, int areaHeight) {
        if (this.items != null) {
            if (this.enabled) {
                this.paintItemCell(g, x, y, areaWidth, areaHeight);
            } else {
                this.paintEmptyHint(g, false, x, y);
            }
        } else {
            this.paintEmptyHint(g, true, x, y);
        }

    }

    /**
     * Draws the indicator (only with two or more pages), every empty cell, the current page's
     * items and last the cursor, so the cursor sits on top.
     */
    private final void paintCells(Graphics g) {
        if (this.pageCount - 1 > 0 && pageIndicator != null) {
            if (this.rows > 1) {
                pageIndicator.setCurrentPage(this.pageIndex);
            }

            pageIndicator.render(g);
        }

        for(int col = this.columns - 1; col >= 0; --col) {
            for(int row = this.rows - 1; row >= 0; --row) {
                g.drawImage(cellImage, this.gridX + (cellImage.getWidth() + this.cellGap) * col, this.gridY + (cellImage.getHeight() + this.cellGap) * row, 20);
            }
        }

        if (this.items != null) {
            int itemPos = 0;
            if (this.pageIndex != 0) {
                // Items fill the grid row by row, so page 2 of a 4 by 3 grid starts at item 24.
                itemPos = 0 + this.pageIndex * this.columns * this.rows;
            }

            for(int row = 0; row < this.rows; ++row) {
                for(int col = 0; col < this.columns && itemPos < this.items.length; ++col) {
                    if (this.items[itemPos] != null) {
                        Image icon = null;
                        int frameMode = 1;
                        // Grid type 202 uses the skill icon for every entry; otherwise the item
                        // kind picks the icon, and equipment is drawn with frame mode 2.
                        switch (this.gridType) {
                            case 202:
                                icon = skillIcon;
                                break;
                            default:
                                switch (this.items[itemPos].kind) {
                                    case 0:
                                        icon = medicineIcon;
                                        break;
                                    case 1:
                                        frameMode = 2;
                                        icon = equipmentIcon;
                                        break;
                                    case 2:
                                        icon = missionIcon;
                                        break;
                                    case 3:
                                        // setItems loads this icon only for iconType 3, so it is
                                        // loaded here when a kind-3 item appears under another
                                        // type.
                                        if (comboIcon == null) {
                                            comboIcon = UiUtil.loadImage("/res/ui/comboIcon.png");
                                        }

                                        icon = comboIcon;
                                }
                        }

                        // The 16 by 16 icon is centered in its cell, so in an 18-pixel cell it
                        // sits 1 pixel in.
                        UiUtil.drawImageCell(g, icon, this.gridX + col * (cellImage.getWidth() + this.cellGap) + (cellImage.getWidth() - iconWidth) / 2, this.gridY + row * (cellImage.getHeight() + this.cellGap) + (cellImage.getHeight() - iconHeight) / 2, iconWidth, iconHeight, this.items[itemPos].quality, frameMode);
                        if (this.showCount && this.items[itemPos].count > 0) {
                            // Counts are right-aligned near the cell's lower edge, and each digit
                            // takes a tenth of the digit image width. A 60-pixel image and count
                            // 12 start the number 12 pixels left of the cell's right side. Anchor
                            // 20 is TOP|LEFT.
                            UiUtil.drawDigits(g, digitImage, this.items[itemPos].count, this.gridX + col * (cellImage.getWidth() + this.cellGap) + cellImage.getWidth() - digitImage.getWidth() / 10 * Integer.toString(this.items[itemPos].count).length(), this.gridY + row * (cellImage.getHeight() + this.cellGap) + cellImage.getHeight() - 7, 10);
                        }
                    }

                    ++itemPos;
                }
            }
        }

        if (this.enabled) {
            if (this.items != null) {
                // The cursor frame is placed 3 pixels up and left of the selected cell's corner.
                cursorAnimation.setPosition2(this.gridX + this.cursorCol * (cellImage.getWidth() + this.cellGap) - 3, this.gridY + this.cursorRow * (cellImage.getHeight() + this.cellGap) - 3);
            } else {
                cursorAnimation.setPosition2(this.gridX + this.cursorCol * (cellImage.getWidth() + this.cellGap) - 3, this.gridY + this.cursorRow * (cellImage.getHeight() + this.cellGap) - 3);
            }

            cursorAnimation.paint(g);
        }

    }

    /**
     * When empty is true the message says there is nothing; when false it adds "selected". Grid
     * type 202 speaks of skills and the others of items.
     */
    private final void paintEmptyHint(Graphics g, boolean empty, int x, int y) {
        g.setColor(12914704);
        g.setFont(UiUtil.font);
        switch (this.gridType) {
            case 202:
                g.drawString("没有" + (empty ? "" : "选择的") + "技能!", x, y, 20);
                break;
            default:
                g.drawString("没有" + (empty ? "" : "选择的") + "物品", x, y, 20);
        }

    }

    private final void paintItemCell(Graphics g, int x, int y, int areaWidth, int areaHeight) {
        this.textY = areaHeight;
        // Example: column 1, row 2 on page 1 of a 4 by 3 grid gives 1 + 8 + 12 = 21.
        this.itemIndex = this.cursorCol + this.cursorRow * this.columns + this.pageIndex * this.columns * this.rows;
        // On the last page the cursor can stand past the final item, and that case shows the
        // "nothing selected" hint.
        if (this.itemIndex < this.items.length) {
            int scrollLimit = 0;
            // Types 2 and 15 assume every entry is an Equip, and type 3 with kind 0 assumes an
            // Equipment; other entries there would throw ClassCastException.
            switch (this.gridType) {
                case 2:
                case 15:
                    Equip equip = (Equip)this.items[this.itemIndex];
                    scrollLimit = UiUtil.drawScrollingText(g, equip.lines, x, y, areaWidth - 20, this.textY - 7, equip.colors, this.textScroll);
                    break;
                case 3:
                    switch (this.items[this.itemIndex].kind) {
                        case 0:
                            scrollLimit = UiUtil.drawScrollingText(g, new String[]{this.items[this.itemIndex].name, CharacterMenu.describeItemUse(this.player, (Equipment)this.items[this.itemIndex])}, x, y, areaWidth - 20, this.textY - 5, new int[]{11820800, 11820800}, this.textScroll);
                            break;
                        case 1:
                            equip = (Equip)this.items[this.itemIndex];
                            scrollLimit = UiUtil.drawScrollingText(g, equip.lines, x, y, areaWidth - 20, this.textY - 5, equip.colors, this.textScroll);
                            break;
                        default:
                            scrollLimit = UiUtil.drawScrollingText(g, this.items[this.itemIndex].name, x, y, areaWidth - 20, this.textY - 10, 11820800, this.textScroll);
                    }
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                case 25:
                    if (this.items[this.itemIndex].kind == 1) {
                        equip = (Equip)this.items[this.itemIndex];
                        scrollLimit = UiUtil.drawScrollingText(g, equip.lines, x, y, areaWidth - 20, this.textY - 7, equip.colors, this.textScroll);
                        break;
                    }

                    scrollLimit = UiUtil.drawScrollingText(g, this.items[this.itemIndex].name, x, y, areaWidth - 20, this.textY - 10, 11820800, this.textScroll);
                    break;
                // Equipment gets its own lines; the fall-through target looks up Inventory's trick
                // by the item code and describes it for the player.
                case 110:
                    if (this.items[this.itemIndex].kind == 1) {
                        equip = (Equip)this.items[this.itemIndex];
                        scrollLimit = UiUtil.drawScrollingText(g, equip.lines, x, y, areaWidth - 20, this.textY - 7, equip.colors, this.textScroll);
                        break;
                    }
                    // other items are described like skills
                case 202:
                    scrollLimit = UiUtil.drawScrollingText(g, Inventory.getTrickById(this.items[this.itemIndex].code).describe(this.player), x, y, areaWidth - 20, this.textY - 10, 11820800, this.textScroll);
                    break;
                default:
                    scrollLimit = UiUtil.drawScrollingText(g, this.items[this.itemIndex].name, x, y, areaWidth - 20, this.textY - 10, 11820800, this.textScroll);
                    break;
            }

            // While the text overflows, the offset rises by one per paint. At the limit it resets
            // to minus (textY - 10), for example -50 for a 60-pixel area, and then climbs again.
            if (scrollLimit > 0) {
                ++this.textScroll;
                if (this.textScroll >= scrollLimit) {
                    this.textScroll = -(this.textY - 10);
                }
            }

        } else {
            this.paintEmptyHint(g, false, x, y);
        }
    }

    /**
     * Returns a selected item index, -1 when nothing is chosen, or -2 for key 18, which works even
     * on a disabled grid.
     */
    public final int handleKey(int key) {
        if (key == 18) {
            return -2;
        } else if (!this.enabled) {
            return -1;
        } else {
            switch (key) {
                // Up: leaving row 0 moves to the last row of the previous page, but on page 0 the
                // cursor stays on row 0.
                case 13:
                    this.textScroll = 0;
                    --this.cursorRow;
                    if (this.cursorRow < 0) {
                        if (this.pageIndex != 0) {
                            this.cursorRow = this.rows - 1;
                        } else {
                            this.cursorRow = 0;
                        }

                        --this.pageIndex;
                        if (this.pageIndex < 0) {
                            this.pageIndex = 0;
                        }
                    }
                    break;
                // Down: passing the last row moves to row 0 of the next page, but on the last page
                // the cursor stays on the last row.
                case 14:
                    this.textScroll = 0;
                    ++this.cursorRow;
                    if (this.cursorRow > this.rows - 1) {
                        if (this.pageIndex == this.pageCount - 1) {
                            this.cursorRow = this.rows - 1;
                        } else {
                            this.cursorRow = 0;
                        }

                        ++this.pageIndex;
                        if (this.pageIndex > this.pageCount - 1) {
                            this.pageIndex = this.pageCount - 1;
                        }
                    }
                    break;
                // Left wraps to the last column of the row above, then to the previous page. From
                // the first cell of page 0 with 3 pages, it jumps to the last row of page 2.
                case 15:
                    this.textScroll = 0;
                    --this.cursorCol;
                    if (this.cursorCol < 0) {
                        this.cursorCol = this.columns - 1;
                        --this.cursorRow;
                        if (this.cursorRow < 0) {
                            if (this.pageIndex == 0) {
                                this.cursorRow = 0;
                            } else {
                                this.cursorRow = this.rows - 1;
                            }

                            --this.pageIndex;
                            if (this.pageIndex < 0) {
                                this.pageIndex = this.pageCount - 1;
                                this.cursorRow = this.rows - 1;
                            }
                        }
                    }
                    break;
                // Right wraps to column 0 of the next row, then the next page; past the last cell
                // of the last page it returns to row 0 of page 0.
                case 16:
                    this.textScroll = 0;
                    ++this.cursorCol;
                    if (this.cursorCol > this.columns - 1) {
                        ++this.cursorRow;
                        if (this.cursorRow > this.rows - 1) {
                            if (this.pageIndex == this.pageCount - 1) {
                                this.cursorRow = this.rows - 1;
                            } else {
                                this.cursorRow = 0;
                            }

                            ++this.pageIndex;
                            if (this.pageIndex > this.pageCount - 1) {
                                this.pageIndex = 0;
                                this.cursorRow = 0;
                            }
                        }

                        this.cursorCol = 0;
                    }
                    break;
                // Confirm returns itemIndex as set by the last paint, as long as it lies inside
                // the array.
                case 17:
                case 19:
                    if (this.items != null && this.itemIndex < this.items.length && this.itemIndex >= 0) {
                        return this.itemIndex;
                    }

                    return -1;
                case 18:
                    return -2;
            }

            return -1;
        }
    }

    /**
     * Clears the item array and nulls the shared cell and icon images for every grid; layout and
     * setItems reload them when they run again.
     */
    public final void release() {
        GameManager.clearArray(this.items);
        this.items = null;
        comboIcon = null;
        equipmentIcon = null;
        cellImage = null;
        medicineIcon = null;
        missionIcon = null;
        skillIcon = null;
        System.out.println("   grid show  is destroy !!!!!!!!!");
    }

    /**
     * Sets cursor and page without touching itemIndex, which the next paintItemCell call brings up
     * to date. The row comes before the column.
     */
    public final void setCursor(int row, int col, int page) {
        this.cursorCol = col;
        this.cursorRow = row;
        this.pageIndex = page;
    }

    /**
     * Uses itemIndex from the last paint; returns null when there is no array or the index runs
     * past its end.
     */
    public final Item getSelectedItem() {
        return this.items != null && this.itemIndex < this.items.length ? this.items[this.itemIndex] : null;
    }
}
