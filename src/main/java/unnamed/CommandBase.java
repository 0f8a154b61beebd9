/*
 * A library of script commands: names[i] is the name a script calls, and dispatch runs command i
 * with its arguments (each command pops its own arguments through ArgReader.next). Commands with
 * no value return null. ArgReader looks names up with indexOf.
 */
package unnamed;

import java.util.Vector;

public abstract class CommandBase {
	public String[] names;

	public abstract Describable dispatch(Vector args, int id);

	public final int indexOf(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}
}
