/*
 * Drawable item exposing a draw layer, painting and a finished flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {
    public int getDrawLayer();
    public void paint(Graphics g);
    public boolean isFinished();
}
