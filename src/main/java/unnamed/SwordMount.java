package unnamed;

public final class SwordMount extends Sprite3 {
    private Sprite3 owner;

    public SwordMount(MapScene parent, Sprite3 owner) {
        super(parent, "/res/map/mounts/jian.sprite", "/res/map/mounts/jian.png");
        int x = -(this.getPointX(1) - this.offsetX);
        int y = -(this.getPointY(1) - this.offsetY);
        this.setPosition(owner.getPointX(0) + x, owner.getPointY(0) + y);
        owner.updateFrame();
        this.frameOffsets = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}};
        this.setFrameData(owner.frameData);
        this.owner = owner;
        this.speed = 8;
    }

    public final void reset() {
    }

    public final int[] getHitBox() {
        return null;
    }

    public final boolean isBlocked(int direction) {
        return false;
    }

    public final void moveDirection(int direction) {
        switch (direction) {
            case 0:
                if (this.isBlockedDirection(0)) {
                    return;
                }

                if (this.getY() - MapScene.cameraY > 120) {
                    this.mover.moveBy(0, 8);
                }
                break;
            case 1:
                if (this.isBlockedDirection(1)) {
                    return;
                }

                if (MapScene.cameraY > 0 && this.getY() - MapScene.cameraY <= 120) {
                    this.mover.moveBy(0, -8);
                }
                break;
            case 2:
                if (this.isBlockedDirection(2)) {
                    return;
                }

                if (MapScene.cameraX > 0 & this.getX() - MapScene.cameraX <= 160) {
                    this.mover.moveBy(-8, 0);
                }
                break;
            case 3:
                if (this.isBlockedDirection(3)) {
                    return;
                }

                if (this.getX() - MapScene.cameraX > 160) {
                    this.mover.moveBy(8, 0);
                }
        }

        this.alignTo(this, this.owner);
    }

    public final boolean canPass(int direction) {
        return false;
    }

    public final void follow() {
        int dx = -(this.owner.getPointX(0) - this.owner.offsetX);
        int dy = -(this.owner.getPointY(0) - this.owner.offsetY);
        this.setAction(0);
        this.owner.setPosition(this.getPointX(1) + dx, this.getPointY(1) + dy);
        this.owner.applyFrame();
        this.owner.setFrameData(this.frameData);
        this.updateFrame();
    }

    public final void alignTo(SwordMount mount, Sprite3 target) {
        int dx = -(target.getPointX(0) - target.offsetX);
        int dy = -(target.getPointY(0) - target.offsetY);
        target.setPosition(mount.getPointX(1) + dx, mount.getPointY(1) + dy);
        target.setFrameData(mount.frameData);
    }
}
