/*
 * Contract for drawable objects that also report a height, a draw layer and a y coordinate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{

    public abstract void draw(Graphics graphics, int viewX, int viewY);

    public abstract int getHeight();

    public abstract int getDrawLayer();

    public abstract int getY();
}
