/*
 * Holds one int, parsed from decimal text or given directly, and describes itself as that number's
 * decimal text.
 */
package unnamed;

public final class IntValue extends Describable {
	public int value = 0;

	public IntValue(String valueStr) {
		this.value = Integer.parseInt(valueStr);
	}

	public IntValue(int val) {
		this.value = val;
	}

	public final String describe() {
		return Integer.toString(this.value);
	}
}
