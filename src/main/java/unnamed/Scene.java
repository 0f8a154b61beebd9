/*
 * Lifecycle shared by scenes: stepwise loading, key input, per-frame update and paint, and reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    public boolean startLoading( int mode );
    
    public boolean keyPressed(int keyCode);
    
    public boolean keyReleased(int keyCode);

    public void update();
    
    public void paint( Graphics g );
    
    public void reset();
}
