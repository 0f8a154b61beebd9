/*
 * Fields that every item shares: id code, texts, kind, quality, text color and stack count.
 */
package unnamed;

public abstract class Item {
    public int code     = 0;
    public String description   = null;
    public String name          = null;
    public int kind             = 0;
    public byte quality         = 0;
    public int textColor        = 0x3D90EE;
    public int count   = 0;
}
