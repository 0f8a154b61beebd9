/*
 * Map character that walks on a MapScene grid. Key releases pick one of four direction slots or an
 * idle slot, and that choice sets the facing and a state. The state drives the animation and an
 * optional face bubble above the head. Each tick plays the animation forward, then lets the
 * subclass act in onTick. Movement goes through tryMoveExact or tryMoveWithMargin, which step by
 * moveStep and take the step back when the subclass footprint reports a collision. Drawing culls
 * against a 320x240 view, puts the shared shadow under the sprite and adds the bubble in camera
 * space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapSprite extends AnimSprite implements Renderable {
    public int id;
    public MapScene scene;
    /**
     * State codes handled by setState are 4 idle, 5 walking, 6 idle with a face bubble and 7 idle;
     * the sprite starts in 4.
     */
    public byte state = 4;
    public int step = 6;
    public int direction;
    public int rows;
    public int cols;
    public boolean fixed;
    public boolean hasDirections;
    public int tileX;
    public int tileY;
    /**
     * Loaded by the first constructed instance and shared by every later one.
     */
    public static Image shadowImage = null;

    /**
     * One row per direction 0-3. Column 0 picks how the row is applied (0 means animation
     * indexes), and columns 1 and 2 hold the value for standing and walking.
     */
    public int[][] directionTable;
    /**
     * Slots 0-3 match directions and slot 4 is idle. -1 means not selected and 0 means selected;
     * after any press at most one slot holds 0.
     */
    private int[] actionSlots = {-1, -1, -1, -1, -1};
    private FrameAnimation faceBubble;
    public boolean faceVisible;

    public boolean drawShadow = true;

    public boolean blocksMovement = true;

    public MapSprite(MapScene world, String path, String name) {
        super(path, name);

        this.scene = world;
        // With this table, direction 2 gives animation 4 when standing and 5 when walking.
        this.directionTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};

        if (shadowImage == null)
            shadowImage = UiUtil.loadImage("/res/map/element/shadow01.png");
    }

    public MapSprite(MapScene world, Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);

        this.directionTable = new int[][]{{1, -1, -1}, {1, -1, -1}, {1, -1, -1}, {1, -1, -1}};
        this.scene = world;

        if (shadowImage == null)
            shadowImage = UiUtil.loadImage("/res/map/element/shadow01.png");
    }

    public final int getDrawLayer() {
        return 0;
    }

    public final void setFacing(int direction) {
        setMoveState(direction, (byte) 1);
    }

    /**
     * state is the column index into directionTable, so only 1 or 2 are used. Example: direction 3
     * with state 2 on the path-built table calls setAnimation(7).
     */
    public final void setMoveState(int direction, byte state) {
        this.direction = direction;

        if (this.directionTable[direction][0] == 0)
            setAnimState(this.directionTable[direction][state]);
        else if (this.directionTable[direction][0] == 1 && this.directionTable[direction][1] != -1)
            setFrame(this.directionTable[direction][state]);
    }

    public final void activate() {
        active = true;
        halted = false;
    }

    public final void deactivate() {
        active = false;
        halted = true;
    }

    /**
     * Each case first updates the facing through applyDirection, then shows or hides the bubble.
     * Unlisted codes only hide the bubble and leave the animation as it is.
     */
    public final void setActionType(byte value) {
        state = value;

        switch (value) {
            case 4:
                setFacing(direction);
                setFace(false, 0);
                return;
            case 5:
                setMoveState(direction, (byte) 2);
                setFace(false, 0);
                return;
            case 6:
                setFacing(direction);
                // actionCode 76 gets bubble style 9; any other code gets style 0.
                if (id != 76) {
                    setFace(true, 0);
                    return;
                }
                setFace(true, 9);
                return;
            case 7:
                setFacing(direction);
                setFace(false, 0);
                return;
        }

        setFace(false, 0);
    }

    /**
     * Pressing a slot that is already selected returns at once, so holding one direction does not
     * restart the walk animation. Otherwise the slot becomes the only selected one, the sprite
     * faces that way and enters walking state 5. Callers here pass only 0-3, which also index
     * directionTable.
     */
    public final void pressSlot(int slot) {
        if (actionSlots[slot] == 0)
            return;

        resetOtherSlots(slot);
        actionSlots[slot] = 0;
        setFacing(slot);
        setActionType((byte) 5);
    }

    private final void resetOtherSlots(int selected) {
        int len = actionSlots.length;

        for (int i = 0; i < len; i++)
            if (i != selected)
                actionSlots[i] = -1;
    }

    public void paintFace(Graphics g) {
        if (visible && faceVisible && faceBubble != null) {
            // Centres the bubble over the sprite's screen width and sets it right above the top
            // edge, both shifted by the camera. Example: screen x 100, width 32, a bubble 16 wide
            // and cameraX 40 give x 68.
            faceBubble.setPosition2(getScreenX() + (getScreenWidth() - faceBubble.getWidth()) / 2 - MapScene.cameraX, getScreenY() - MapScene.cameraY - faceBubble.getHeight());
            faceBubble.paint(g);
        }
    }

    /**
     * Centred on the frame-0 hit offset and drawn before the sprite, so it appears underneath.
     */
    private final void paintShadow(Graphics g) {
        if (drawShadow)
            g.drawImage(shadowImage, getHitOffsetX(0), getHitOffsetY(0), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * When attached, the screen position and width come from the frame-0 box queries instead of
     * posX, posY and getFrame().
     */
    public final int getScreenX() {
        return hasDirections ? getBoxLeftAt(0, 0) : x;
    }

    public final int getScreenY() {
        return hasDirections ? getBoxTopAt(0, 0) - getBoxHeightAt(0, 0) : y;
    }

    public final int getScreenWidth() {
        return hasDirections ? getBoxWidthAt(0, 0) : getWidth();
    }

    public void render(Graphics g) {
        super.render(g);
        paintFace(g);
    }

    public abstract void moveInDirection(int slot);
    public abstract void onTick();

    public final void update() {
        // Inactive sprites neither animate nor tick. The animation advances before onTick, so the
        // subclass sees the new frame.
        if (!active)
            return;

        playForward();
        onTick();
    }

    // Codes 13-16 pick a direction slot, -2 returns to the idle state.
    public final boolean keyReleased(int code) {
        if (!active)
            return false;

        // Code 14 maps to slot 0, 13 to 1, 15 to 2 and 16 to 3. The method reports every key as
        // not consumed.
        switch (code) {
            case 14:
                pressSlot(0);
                moveInDirection(0);
                break;
            case 16:
                pressSlot(3);
                moveInDirection(3);
                break;
            case 15:
                pressSlot(2);
                moveInDirection(2);
                break;
            case 13:
                pressSlot(1);
                moveInDirection(1);
                break;
            case -2:
                // The idle slot works like pressSlot: it is ignored when already selected, and
                // otherwise becomes the only selected slot and returns the state to 4.
                if (actionSlots[4] != 0) {
                    resetOtherSlots(4);
                    actionSlots[4] = 0;
                    setActionType((byte) 4);
                }
                break;
        }

        return false;
    }

    // Each tryMove step moves first and undoes the step when the footprint collides.
    private final boolean tryMoveDown(int bottom) {
        // Returns true when blocked. That is either a bottom already at or past the map height,
        // with no move made, or a step that collided and was undone. Returns false after a free
        // step.
        if (bottom < scene.getMapHeight()) {
            moveBy(0, step);

            int[] footprint = findCollision();

            if (footprint != null && blocksMovement) {
                moveBy(0, -step);

                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public final void draw(Graphics g, int x, int y) {
        // The view rectangle starts at x, y with a fixed 320x240 size; getFrame() and getLayer()
        // serve as the sprite's width and height here.
        if (visible && UiUtil.rectsOverlap(this.x, this.y, getWidth(), getHeight(), x, y, 320, 240)) {
            paintShadow(g);
            super.paint(g);
        }
    }

    private final boolean tryMoveUp(int top) {
        // The upward stop is top > 10. With the top - 10 argument from tryMoveWithMargin, the
        // sprite stops once its box top is at 20 or less.
        if (top > 10) {
            moveBy(0, -step);

            int[] footprint = findCollision();

            if (footprint != null && blocksMovement) {
                moveBy(0, step);

                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    private final boolean tryMoveLeft(int x) {
        // Blocked at x 0 or less. The check runs before the move, so a sprite at x 3 with moveStep
        // 6 still steps to -3.
        if (x > 0) {
            moveBy(-step, 0);

            int[] footprint = findCollision();

            if (footprint != null && blocksMovement) {
                moveBy(step, 0);

                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    private final boolean tryMoveRight(int right) {
        // diff is the distance from posX to the box's right edge. At the map's right edge the
        // sprite is snapped to mapWidth - diff rather than reported blocked. Example: a box right
        // edge at posX + 20 and a map width of 640 place posX at 620.
        int width = getBoxLeft(0) + getBoxWidth(0);
        int diff = width - x;
        int startX = x;

        if (right >= scene.getMapWidth())
            setPosition(scene.getMapWidth() - diff, y);
        else
            moveBy(step, 0);

        // The collision check runs after both the snap and the normal step. True means a
        // collision, and the sprite is back where it started.
        int[] footprint = findCollision();

        if (footprint != null && blocksMovement) {
            setPosition(startX, y);

            return true;
        }

        return false;
    }

    /**
     * Differs from tryMoveExact only for direction 1, where the top is lowered by 10 before the
     * edge test. Unknown directions return false without moving.
     */
    public final boolean tryMoveWithMargin(int direction) {
        switch (direction) {
            case 0:
                return tryMoveDown(getBoxTop(0) + getBoxHeight(0));
            case 1:
                return tryMoveUp(getBoxTop(0) - 10);
            case 2:
                return tryMoveLeft(getBoxLeft(0));
            case 3:
                return tryMoveRight(getBoxLeft(0) + getBoxWidth(0));
        }

        return false;
    }

    /**
     * Direction codes are 0 down, 1 up, 2 left and 3 right.
     */
    public final boolean tryMoveExact(int direction) {
        switch (direction) {
            case 0:
                return tryMoveDown(getBoxTop(0) + getBoxHeight(0));
            case 1:
                return tryMoveUp(getBoxTop(0));
            case 2:
                return tryMoveLeft(getBoxLeft(0));
            case 3:
                return tryMoveRight(getBoxLeft(0) + getBoxWidth(0));
        }

        return false;
    }

    /**
     * Non-null means the sprite overlaps something at its current position. It is called right
     * after each trial step.
     */
    public abstract int[] findCollision();

    /**
     * Each show loads /res/npc/face/<mode>.png into a new animation with delay 100. Mode 9 builds
     * it with different frame arguments from all other modes. Hiding drops the animation, so
     * paintFace draws nothing.
     */
    public final void setFace(boolean visible, int mode) {
        faceVisible = visible;

        if (visible) {
            faceBubble = null;

            if (mode != 9)
                faceBubble = new FrameAnimation(UiUtil.loadImage("/res/npc/face/" + mode + ".png"), 3, 0, -1);
            else
                faceBubble = new FrameAnimation(UiUtil.loadImage("/res/npc/face/" + mode + ".png"), 1, 1, 0);

            faceBubble.delay = 100;
            faceBubble.start();
        } else {
            faceBubble = null;
        }
    }

    /**
     * Tiles are 16 pixels. Facing right uses the right edge posX + getFrame(); the other
     * directions use posX. Example: posX 40 and getFrame() 20 give tile 3 facing right and tile 2
     * facing left.
     */
    public final int getTileX() {
        switch (direction) {
            case 0:
            case 1:
            case 2:
                return x / 16;
            case 3:
                return (x + getWidth()) / 16;
        }

        return 0;
    }

    /**
     * Facing down uses the box top plus bottom; the other directions use the top. Example: top 50
     * and bottom 20 give tile 4 facing down and tile 3 facing up.
     */
    public final int getTileY() {
        switch (direction) {
            case 0:
                return (getBoxTop(0) + getBoxHeight(0)) / 16;
            case 1:
            case 2:
            case 3:
                return getBoxTop(0) / 16;
        }

        return 0;
    }
}
