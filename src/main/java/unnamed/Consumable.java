/*
 * An Equipment of category 0 with extra value, bonus, skillId, scope and flag fields. withCount
 * returns a new Consumable that copies every field but replaces count. getLabel appends "X" and
 * the count when count is positive, so count 3 gives description plus "X3".
 */
package unnamed;

/**
 * 背包道具
 */
public final class Consumable extends Equipment {
	public int value = 0;
	public int bonus = 0;
	public int skillId = 0;
	public int scope = 0;
	public int flag = 0;

	public Consumable () {
		kind = 0;
	}

	public final String getLabel () {
		return description + (count > 0 ? "X" + count : "");
	}

	public final Equipment withCount (int total) {
		Consumable copy = new Consumable();
		copy.power = power;
		copy.status = status;
		copy.count = total;
		copy.description = description;
		copy.scope = scope;
		copy.quality = quality;
		copy.tier = tier;
		copy.bonus = bonus;
		copy.code = code;
		copy.name = name;
		copy.skillId = skillId;
		copy.cost = cost;
		copy.value = value;
		copy.flag = flag;
		return copy;
	}
}
