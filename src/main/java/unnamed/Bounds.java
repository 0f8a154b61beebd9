/*
 * Base rectangle for on-screen elements, set in one call, plus alpha and flags that start visible
 * and active.
 */
package unnamed;

public abstract class Bounds {
   public int left;
   public int top;
   public int width;
   public int height;
   public int alpha = 0;
   public boolean visible = true;
   public boolean active = true;

   public void setBounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }
}
