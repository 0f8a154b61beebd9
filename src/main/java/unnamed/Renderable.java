/*
 * Contract for drawable objects that also report a layer, a size and a y coordinate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{

    public abstract void draw(Graphics graphics, int i, int j);

    public abstract int getHeight();

    public abstract int getSize();

    public abstract int getY();
}
