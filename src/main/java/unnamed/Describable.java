/*
 * Abstract base for objects that report a text description of themselves.
 */
package unnamed;

public abstract class Describable {
	 public abstract String describe();
}
