/*
 * Plain dialog record of text lines, values, alignment, delay and mode.
 */
package unnamed;

public final class Cutscene {
    public String[] texts;
    public int[] values;
    public byte align = 2;
    public int delay = 1000;
    public byte mode = 1;
}
