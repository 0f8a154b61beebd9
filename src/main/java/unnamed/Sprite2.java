package unnamed;

public abstract class Sprite2 implements Widget {
    public int x = 0;
    public int y = 0;
    public int frame = 0;
    public int layer = 0;
    public int group = -1;
    public boolean visible = true;
    public boolean active = true;

    public Sprite2() {
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getY() {
        return this.y;
    }

    @Override
    public int getFrame() {
        return this.frame;
    }

    @Override
    public int getLayer() {
        return this.layer;
    }

    @Override
    public int getSize() {
        return this.group;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final boolean isVisible() {
        return false;
    }
}
