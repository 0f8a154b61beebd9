package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {
    public int getSize();
    public void paint(Graphics g);
    public boolean isFinished();
}
