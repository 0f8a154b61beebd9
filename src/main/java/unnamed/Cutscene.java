/*
 * Plain dialog record of text lines, values, alignment, delay and mode.
 */
package unnamed;

public final class Cutscene {
    public String[] lines;
    public int[] selections;
    public byte kind = 2;
    public int duration = 1000;
    public byte mode = 1;
}
