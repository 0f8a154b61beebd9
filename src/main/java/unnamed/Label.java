package unnamed;

/**
 * Wraps one fixed string so it can be returned as a Describable.
 */
public final class Label extends Describable {
	public String text = null;

	public Label(String t) {
		text = t;
	}

	public final String describe() {
		return text;
	}
}
