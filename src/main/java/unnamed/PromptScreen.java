/*
 * Plays one Cutscene's text lines as a message, option menu, task menu, full-screen text, yes/no
 * box or press-key box, picked by its mode, and reports the outcome through a PromptListener. bind
 * must come before any key, update or paint call, since each of these reads the bound cutscene;
 * reset drops it. Kind 1 cutscenes advance on a timer and lock input meanwhile, while kind 2
 * cutscenes advance and choose by key. index marks the last line reached.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PromptScreen implements Scene, Lifecycle {
    private Cutscene cutscene;
    private int index;
    public  int selectedIndex;
    private long startTime;
    public  int count;
    public  int mode;
    public  PromptListener listener;
    private boolean selectable;
    /**
     * Extra advances a line absorbs in advanceStep before index moves on.
     */
    private int repeatCount;
    private int repeatIndex;
    private int bgColor = 0;

    public PromptScreen() {
    }

    /**
     * Replaces the values that onSelect reports and that mode 6 dispatches on; needs a bound
     * cutscene.
     */
    public final void setSelections(int[] selections) {
        this.cutscene.selections = selections;
    }

    /**
     * selectable is turned on here only for modes 2 and 4, and off only in reset, so call reset
     * before binding another cutscene. The line timer starts now.
     */
    public final void bind(Cutscene cutscene) {
        this.cutscene = cutscene;
        this.count = cutscene.lines.length;
        this.mode = cutscene.mode;
        switch (this.mode) {
            case 2:
                this.selectable = true;
                break;
            case 4:
                this.selectable = true;
        }

        this.startTime = System.currentTimeMillis();
    }

    public final boolean startLoading(int step) {
        return false;
    }

    /**
     * Kind 2 consumes every key and returns true; other kinds return false without acting.
     */
    public final boolean keyPressed(int key) {
        if (this.cutscene.kind != 2) {
            return false;
        } else {
            switch (key) {
                case 13:
                    // Up and down cycle selectedIndex through count entries, but only in the
                    // selectable menu modes.
                    if (this.selectable) {
                        this.selectedIndex = UiUtil.cycleIndex(this.selectedIndex, this.count, 0);
                    }
                    break;
                case 14:
                    if (this.selectable) {
                        this.selectedIndex = UiUtil.cycleIndex(this.selectedIndex, this.count, 1);
                    }
                    break;
                case 17:
                    // In mode 6 the selections value at selectedIndex picks the action: 2 calls
                    // onShow, and the others start ActionRunner with the matching stats entry.
                    // Mode 6 is not selectable, so selectedIndex does not move here.
                    switch (this.mode) {
                        case 6:
                            switch (this.cutscene.selections[this.selectedIndex]) {
                                case 0:
                                    ActionRunner.start(this, 5, GameManager.stats[5]);
                                    break;
                                case 1:
                                    ActionRunner.start(this, 7, GameManager.stats[7]);
                                    break;
                                case 2:
                                    this.listener.onShow();
                                    break;
                                case 3:
                                    ActionRunner.start(this, 11, GameManager.stats[11]);
                                    break;
                                case 4:
                                    ActionRunner.start(this, 9, GameManager.stats[9]);
                                    break;
                                case 5:
                                    ActionRunner.start(this, 12, GameManager.stats[12]);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 18:
                    // Key 18 hides the prompt in the menu and yes/no modes, and mode 2 also logs
                    // the chosen index.
                    switch (this.mode) {
                        case 2:
                            GameManager.printMessage("end index:" + this.selectedIndex);
                            this.listener.onHide();
                            break;
                        case 4:
                            this.listener.onHide();
                            break;
                        case 6:
                            this.listener.onHide();
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:
                    switch (this.mode) {
                        case 1:
                        case 5:
                        case 7:
                            // Line-by-line modes step forward and call onShow once the last line
                            // is passed.
                            if (this.advanceStep()) {
                                this.listener.onShow();
                            }
                            break;
                        case 2:
                            this.listener.onShow();
                            break;
                        case 4:
                            // The task menu reports the mapped selection value, not the raw menu
                            // index.
                            this.listener.onSelect(this.cutscene.selections[this.selectedIndex], 0);
                            break;
                        default:
                            break;
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Returns true once index passes the last line. With repeatCount 3, two calls only raise
     * repeatIndex to 1 and 2, and the third clears both and moves to the next line.
     */
    private final boolean advanceStep() {
        if (this.repeatCount > 1 && this.repeatIndex + 1 < this.repeatCount) {
            ++this.repeatIndex;
            return false;
        } else {
            this.repeatCount = 0;
            this.repeatIndex = 0;
            ++this.index;
            if (this.index >= this.count) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean keyReleased(int key) {
        return false;
    }

    /**
     * Kind 1 keeps input and keys off every frame and advances one line each duration
     * milliseconds; after the last line it calls onShow and turns input back on. With duration
     * 2000 and 3 lines, onShow comes about 6 seconds after bind.
     */
    public final void update() {
        if (this.cutscene.kind == 1) {
            ActionRunner.setInputEnabled(false);
            ActionRunner.setKeyEnabled(false);
            if (System.currentTimeMillis() - this.startTime > this.cutscene.duration) {
                this.startTime = System.currentTimeMillis();
                if (this.advanceStep()) {
                    this.listener.onShow();
                    ActionRunner.setInputEnabled(true);
                    ActionRunner.setKeyEnabled(true);
                }
            }
        }

    }

    public final void paint(Graphics g) {
        switch (this.mode) {
            case 1:
                this.paintMessage(g);
                return;
            case 2:
                this.paintOptions(g);
                return;
            case 3:
            default:
                return;
            case 4:
                this.paintTaskChoice(g);
                return;
            case 5:
                GameManager.pool.drawFilledFrame(g, 0, 0, 320, 240, 0, FrameDrawer.groundImage);
                int x = 0;
                int y = 0;

                for(int line = 0; line <= this.index; ++line) {
                    x = 300 - this.cutscene.lines[line].length() * (Font.getDefaultFont().charWidth('我') + 2) >> 1;
                    y = (190 - this.cutscene.lines.length * (Font.getDefaultFont().getHeight() + 2) >> 1) + line * (Font.getDefaultFont().getHeight() + 2);
                    UiUtil.drawWrappedText(g, this.cutscene.lines[line], x, y, 300, 190, 16777215, 1, 0);
                }

                return;
            case 6:
                this.paintYesNo(g);
                return;
            case 7:
                this.paintPressAnyKey(g);
                return;
        }
    }

    private final void paintMessage(Graphics g) {
        GameManager.pool.drawCenteredText(g, this.cutscene.lines[this.index], 160, 120, 265, 4034798);
    }

    private final void paintOptions(Graphics g) {
        GameManager.pool.drawMenu(g, null, this.cutscene.lines, 160, 120, 4034798, this.selectedIndex);
    }

    private final void paintTaskChoice(Graphics g) {
        GameManager.pool.drawMenu(g, "选择任务", this.cutscene.lines, 160, 120, 4034798, this.selectedIndex);
    }

    /**
     * Draws the current line in a framed box centered at y 120, with the two answers along its
     * foot.
     */
    private final void paintYesNo(Graphics g) {
        String text = this.cutscene.lines[this.index];
        int lineCount = 0;
        // Line count is the text width over 255, rounded up: 300 pixels give 2, and 510 give 3,
        // then 2 because the remainder is 0.
        lineCount = UiUtil.textWidth(text) / 255 + 1;
        if (UiUtil.textWidth(text) % 255 == 0) {
            --lineCount;
        }

        byte padding = 6;
        int boxHeight = 0;
        // The height holds the wrapped lines, 6 pixels of padding, and one font height plus 5 for
        // the bottom row.
        boxHeight = lineCount * UiUtil.lineHeight + padding + UiUtil.fontHeight + 5;
        int boxY = 120 - (boxHeight >> 1);
        // A single line is centered in the 265-pixel box that starts at x 28; longer text starts
        // at 33 and wraps at 255.
        int textX = lineCount == 1 ? 33 - 5 + (265 - UiUtil.textWidth(text) >> 1) : 33;
        int textY = boxY + 3;
        GameManager.pool.drawFilledFrame(g, 28, boxY, 265, boxHeight, 0, FrameDrawer.groundImage);
        UiUtil.drawWrappedText(g, text, textX, textY, 255, boxHeight, 4034798, 1, 0);
        g.setColor(4034798);
        g.drawString("是", 48, textY + boxHeight - UiUtil.fontHeight - 5, 0);
        g.drawString("否", 273 - UiUtil.charWidth, textY + boxHeight - UiUtil.fontHeight - 5, 0);
    }

    /**
     * Same box as paintYesNo, with a centered continue prompt in the dim color at its foot.
     */
    private final void paintPressAnyKey(Graphics g) {
        String text = this.cutscene.lines[this.index];
        int lineCount = 0;
        lineCount = UiUtil.textWidth(text) / 255 + 1;
        if (UiUtil.textWidth(text) % 255 == 0) {
            --lineCount;
        }

        byte padding = 6;
        int boxHeight = 0;
        boxHeight = lineCount * UiUtil.lineHeight + padding + UiUtil.fontHeight + 5;
        int boxY = 120 - (boxHeight >> 1);
        int textX = lineCount == 1 ? 33 - 5 + (265 - UiUtil.textWidth(text) >> 1) : 33;
        int textY = boxY + 3;
        GameManager.pool.drawFilledFrame(g, 28, boxY, 265, boxHeight, 0, FrameDrawer.groundImage);
        UiUtil.drawWrappedText(g, text, textX, textY, 255, boxHeight, 4034798, 1, 0);
        g.setColor(UiUtil.colorDim);
        g.drawString("按确定键继续", 28 + (265 - g.getFont().stringWidth("按确定键继续")) / 2, textY + boxHeight - UiUtil.fontHeight - 5, 0);
    }

    /**
     * Drops the cutscene and clears line, repeat and selection state; bind must follow before
     * further use.
     */
    public final void reset() {
        this.cutscene = null;
        this.index = 0;
        this.repeatCount = this.repeatIndex = 0;
        this.selectable = false;
        this.selectedIndex = 0;
    }

    /**
     * Both onChoice and pause hide the prompt through the listener.
     */
    public final void onChoice(int code) {
        this.listener.onHide();
    }

    public final void pause() {
        this.listener.onHide();
    }
}
