/*
 * Holds the position, frame size, draw layer and visible and active flags shared by drawable
 * widgets, all public so subclasses and callers set them directly. isFinished is final and always
 * returns false, so no subclass can report itself finished.
 */
package unnamed;

public abstract class BaseSprite implements Widget {
    public int x = 0;
    public int y = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int drawLayer = -1;
    public boolean visible = true;
    public boolean active = true;

    public BaseSprite() {
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.frameWidth;
    }

    public int getHeight() {
        return this.frameHeight;
    }

    @Override
    public int getDrawLayer() {
        return this.drawLayer;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final boolean isFinished() {
        return false;
    }
}
