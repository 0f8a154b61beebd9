/*
 * A rideable sword sprite that carries its owner sprite. The constructor deactivates the owner and
 * places the mount so its hit point 1 lands on the owner's hit point 0. Each move re-places the
 * owner over the mount. follow reverses the swap, reactivating the owner and deactivating the
 * mount.
 */
package unnamed;

public final class SwordMount extends MapSprite {
    private MapSprite owner;

    public SwordMount(MapScene parent, MapSprite owner) {
        super(parent, "/res/map/mounts/jian.sprite", "/res/map/mounts/jian.png");
        // Offset from this sprite's hit point 1 to its own x/y; adding it to the owner's hit point
        // 0 gives the mount's position.
        int x = -(this.getHitOffsetX(1) - this.x);
        int y = -(this.getHitOffsetY(1) - this.y);
        this.setPosition(owner.getHitOffsetX(0) + x, owner.getHitOffsetY(0) + y);
        owner.deactivate();
        this.directionTable = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}};
        this.setFacing(owner.direction);
        this.owner = owner;
        this.step = 8;
    }

    public final void onTick() {
    }

    /**
     * These overrides return fixed answers: no collision result, never blocked, never passable.
     */
    public final int[] findCollision() {
        return null;
    }

    public final boolean isBlocked(int direction) {
        return false;
    }

    /**
     * When tryMoveWithMargin returns true, the method returns at once and skips both the camera
     * scroll and the owner realignment. Otherwise the camera scrolls 8 pixels. Directions 0 and 3
     * scroll forward past 120 vertically or 160 horizontally from the camera. Directions 1 and 2
     * scroll back within those distances, and only while the camera coordinate is above 0.
     */
    public final void moveInDirection(int direction) {
        switch (direction) {
            case 0:
                if (this.tryMoveWithMargin(0)) {
                    return;
                }

                if (this.getY() - MapScene.cameraY > 120) {
                    this.scene.moveCamera(0, 8);
                }
                break;
            case 1:
                if (this.tryMoveWithMargin(1)) {
                    return;
                }

                if (MapScene.cameraY > 0 && this.getY() - MapScene.cameraY <= 120) {
                    this.scene.moveCamera(0, -8);
                }
                break;
            case 2:
                if (this.tryMoveWithMargin(2)) {
                    return;
                }

                if (MapScene.cameraX > 0 & this.x - MapScene.cameraX <= 160) {
                    this.scene.moveCamera(-8, 0);
                }
                break;
            case 3:
                if (this.tryMoveWithMargin(3)) {
                    return;
                }

                if (this.x - MapScene.cameraX > 160) {
                    this.scene.moveCamera(8, 0);
                }
        }

        this.alignTo(this, this.owner);
    }

    public final boolean canPass(int direction) {
        return false;
    }

    /**
     * Dismounts: puts the owner's hit point 0 on the mount's hit point 1 and reactivates the owner
     * with the mount's facing, then resets the mount to frame 0 and deactivates it.
     */
    public final void follow() {
        int dx = -(this.owner.getHitOffsetX(0) - this.owner.x);
        int dy = -(this.owner.getHitOffsetY(0) - this.owner.y);
        this.setFrame(0);
        this.owner.setPosition(this.getHitOffsetX(1) + dx, this.getHitOffsetY(1) + dy);
        this.owner.activate();
        this.owner.setFacing(this.direction);
        this.deactivate();
    }

    /**
     * Same placement as follow, without changing activation; moveInDirection passes this mount and
     * its owner.
     */
    public final void alignTo(SwordMount mount, MapSprite target) {
        int dx = -(target.getHitOffsetX(0) - target.x);
        int dy = -(target.getHitOffsetY(0) - target.y);
        target.setPosition(mount.getHitOffsetX(1) + dx, mount.getHitOffsetY(1) + dy);
        target.setFacing(mount.direction);
    }
}
