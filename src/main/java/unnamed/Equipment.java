/*
 * Abstract item that adds tier, status, power and cost, where status alone decides field and
 * battle use.
 */
package unnamed;

public abstract class Equipment extends Item {
	 public byte  tier = 2;
     public int status = 0;
     public int power = 0;
     public int cost = 0;

    public Equipment() {
    }

    public abstract Equipment withCount(int amount);

    public abstract String getLabel();

    /**
     * Statuses 0 and 2 pass both checks, while 1 and 3 pass only this one.
     */
    public final boolean isFieldUsable() {
        return this.status == 0 || this.status == 1 || this.status == 2 || this.status == 3;
    }

    public final boolean isBattleUsable() {
        return this.status == 0 || this.status == 2 || this.status == 4 || this.status == 6;
    }
}
