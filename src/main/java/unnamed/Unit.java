/*
 * An Equipment of kind 2 with default cost 10, labelled with a count suffix and copied with a new
 * count.
 */
package unnamed;

public final class Unit extends Equipment {
	public Unit() {
		kind = 2;
		cost = 10;
	}

	public final String getLabel() {
		// A count of 3 appends X3, and a count of 0 or less shows the bare description.
		return description + (count > 0 ? "X" + count : "");
	}

	public final Equipment withCount(int c) {
		// kind is set by the constructor, not copied, and the original's count stays unchanged.
		Unit nu = new Unit();
		nu.code = code;
		nu.count = c;
		nu.description = description;
		nu.cost = cost;
		nu.name = name;
		nu.status = status;
		nu.quality = quality;
		return nu;
	}
}
