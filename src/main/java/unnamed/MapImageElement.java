/*
 * Map decoration drawn at posX, posY. Its sprite is loaded once per folder + fileName key through
 * a shared cache, and load must run before draw or getLayer.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapImageElement implements Renderable {
    public int kind;
    public String folder = "";
    public String fileName = "";
    public boolean cloned;
    public int posX;
    public int posY;
    private int height;
    private AnimSprite sprite;

    public final int getY() {
        return posY;
    }

    public final int getDrawLayer() {
        return kind;
    }

    public final void load(Hashtable cache) {
        if (fileName.equals("hudiehong.sprite"))
            System.out.println("aaaaa");

        String key = folder + fileName;
        Object data;

        if ((data = cache.get(key)) == null) {
            // Kinds 0 and 1 make a one-frame sprite from the whole image in folder. Kind 2 reads
            // the sprite file fileName with that image.
            switch (kind) {
                case 0:
                case 1:
                    Image image = UiUtil.loadImage("/res/map/image/" + folder);
                    cache.put(key, new AnimSprite(image, image.getWidth(), image.getHeight()));
                    break;
                case 2:
                    cache.put(key, new AnimSprite("/res/map/image/" +
                            fileName, UiUtil.loadImage("/res/map/image/" + folder)));
                    break;
            }
        }

        // A cloned element gets its own copy, so its playback does not move the cached sprite.
        // Flag 2 is switched off on the copy only.
        if (cloned) {
            sprite = new AnimSprite((AnimSprite) cache.get(key));
            sprite.setCurrentFlag(2, false);
        } else {
            sprite = (AnimSprite) cache.get(key);
        }

        height = sprite.getHeight();
    }

    public final void draw(Graphics g, int x, int y) {
        sprite.setPosition(posX, posY);

        // Kind 2 advances one animation step per draw call, even when the culling test below skips
        // painting.
        if (kind == 2)
            sprite.playForward();

        // Culls against a fixed 320x240 view at x, y.
        if (UiUtil.rectsOverlap(posX, posY, sprite.getWidth(), sprite.getHeight(), x, y, 320, 240))
            sprite.paint(g);
    }

    public final int getHeight() {
        return height;
    }
}
