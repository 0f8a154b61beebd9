/*
 * The script interpreter for battle scripts (/res/boss<name>.txt), the victory rewards
 * (/res/hort.txt) and monster stat formulas, plus the static popper the command libraries read
 * their arguments with. One statement a line: "if <expr>", "else", "end", "<var> = <expr>", or an
 * expression run for its calls; "//" starts a comment. Expressions use Operator's operators
 * (| & below comparisons below + - below * /, unary ! and -), ints, true/false, "text" (a Label),
 * variables (names are lower-cased), [a, b, ...] arrays (NestedArray) with a[i] indexing, and
 * name(args) calls into BuiltinFunctions first, then the callback library.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ArgReader {
	/**
	 * Level i of binary accepts operator codes LOW[i] through HIGH[i]: 13 (|) at level 0, 12 (&)
	 * at level 1, 5 to 10 (comparisons) at level 2, 1 and 2 at level 3, 3 and 4 at level 4.
	 */
	private static final int[] LOW = { 13, 12, 5, 1, 3 };
	private static final int[] HIGH = { 13, 12, 10, 2, 4 };
	private Vector lines = new Vector();
	private CommandBase builtins = new BuiltinFunctions();
	private CommandBase callback;
	private Hashtable vars;
	private Vector tokens;
	/**
	 * Index of the next token in tokens, moved forward by every parsing method.
	 */
	private int pos;

	// Removes and returns the first argument, or null when none is left.
	public static final Object next(Vector args) {
		if (args.size() == 0)
			return null;
		Object arg = args.elementAt(0);
		args.removeElementAt(0);
		return arg;
	}

	/**
	 * Behaves exactly as next.
	 */
	public static final Object nextArg(Vector args) {
		return next(args);
	}

	public static final Object read(Vector args) {
		return next(args);
	}

	// Reads a UTF-8 script resource; a missing one leaves an empty program.
	public final void load(String path) {
		// Cleared first, so a second load replaces the program instead of appending to it.
		lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; out.write(b));
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			// The loop runs to text.length() itself so a last line with no newline is still read;
			// the empty piece between "\r" and "\n" yields no tokens and is dropped below.
			for (int i = 0; i <= text.length(); i++) {
				if (i == text.length() || text.charAt(i) == '\r' || text.charAt(i) == '\n') {
					Vector line = tokenize(text.substring(start, i));
					if (line.size() > 0)
						lines.addElement(line);
					start = i + 1;
				}
			}
		} catch (Exception e) {
			// A missing resource fails on the null stream and leaves lines empty; a tokenize error
			// here keeps only the lines read before it.
			e.printStackTrace();
		}
	}

	public final void setCallback(CommandBase lib) {
		callback = lib;
	}

	// Runs the loaded program once with these variables; an error stops the program.
	public final void run(Hashtable vars) {
		this.vars = vars;
		int pc = 0;
		try {
			while (pc < lines.size()) {
				tokens = (Vector) lines.elementAt(pc++);
				// Position 1 skips the keyword, so an "if" condition is parsed from the second
				// token.
				pos = 1;
				Object first = tokens.elementAt(0);
				if (first.equals("if")) {
					if (!isTrue(binary(0)))
						pc = skip(pc, true);
				} else if (first.equals("else")) {
					// Reaching "else" means the "if" branch ran, so control jumps past the
					// matching "end".
					pc = skip(pc, false);
				} else if (!first.equals("end")) {
					if (first instanceof String && at("=")) {
						pos = 2;
						vars.put(((String) first).toLowerCase(), binary(0));
					} else {
						pos = 0;
						binary(0);
					}
				}
			}
		} catch (RuntimeException e) {
			// pc has already moved past the failing statement, so it reports that statement's
			// 1-based position among the non-empty lines.
			GameManager.printMessage("script error at statement " + pc + ": " + e);
		}
	}

	public final Describable eval(String expr, Hashtable vars) {
		this.vars = vars;
		tokens = tokenize(expr);
		pos = 0;
		return binary(0);
	}

	// Returns the statement after the matching "end" (or "else" when elseStops).
	private final int skip(int pc, boolean elseStops) {
		// depth counts nested ifs. Skipping from after "if a" over "if b", "end", "else", "end"
		// with elseStops: depth goes 1, then 0 at the first "end", and the "else" stops the scan,
		// so the else branch runs. No match returns lines.size(), ending the program.
		int depth = 0;
		while (pc < lines.size()) {
			Object first = ((Vector) lines.elementAt(pc++)).elementAt(0);
			if (first.equals("if")) {
				depth++;
			} else if (first.equals("end")) {
				if (depth-- == 0)
					break;
			} else if (first.equals("else") && depth == 0 && elseStops) {
				break;
			}
		}
		return pc;
	}

	// Tokens: IntValue, BoolConfig, Label, Operator, and Strings for names and , [ ].
	private static final Vector tokenize(String line) {
		Vector t = new Vector();
		int n = line.length();
		for (int i = 0, j; i < n; i = j) {
			char c = line.charAt(i);
			j = i + 1;
			if (c == ' ' || c == '\t')
				continue;
			// Text after "//" is dropped, even when it sits inside what would be a quoted string
			// further on.
			if (c == '/' && j < n && line.charAt(j) == '/')
				break;
			if (c >= '0' && c <= '9') {
				while (j < n && line.charAt(j) >= '0' && line.charAt(j) <= '9')
					j++;
				t.addElement(new IntValue(line.substring(i, j)));
			} else if (isNameChar(c)) {
				while (j < n && (isNameChar(line.charAt(j)) || line.charAt(j) >= '0' && line.charAt(j) <= '9'))
					j++;
				String s = line.substring(i, j);
				t.addElement(BoolConfig.isBooleanString(s) ? (Object) new BoolConfig(s) : s);
			} else if (c == '"') {
				// A quoted string runs to the next quote, with no escapes, so it cannot contain a
				// quote.
				j = line.indexOf('"', j) + 1;
				if (j == 0)
					throw new RuntimeException("unclosed text: " + line);
				t.addElement(new Label(line.substring(i + 1, j - 1)));
			} else if (c == ',' || c == '[' || c == ']') {
				t.addElement(String.valueOf(c));
			} else {
				// Tries a two-character operator first, so ">=" becomes one token instead of ">"
				// and "=".
				if (j < n && new Operator(line.substring(i, j + 1)).opCode != 0)
					j++;
				Operator op = new Operator(line.substring(i, j));
				if (op.opCode == 0)
					throw new RuntimeException("bad character: " + line);
				t.addElement(op);
			}
		}
		return t;
	}

	private static final boolean isNameChar(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
	}

	private final boolean at(String s) {
		if (pos >= tokens.size())
			return false;
		Object t = tokens.elementAt(pos);
		// Operators compare by describe(), other tokens by equals, so at("(") matches an Operator
		// while at(",") matches a String token.
		return (t instanceof Operator ? ((Operator) t).describe() : t).equals(s);
	}

	// Binary operators by level: 0 |, 1 &, 2 comparisons, 3 + -, 4 * /.
	private final Describable binary(int level) {
		if (level == LOW.length)
			return unary();
		Describable a = binary(level + 1);
		// The loop makes operators of one level left-associative: 10-3-2 gives (10-3)-2 = 5.
		while (pos < tokens.size() && tokens.elementAt(pos) instanceof Operator) {
			int op = ((Operator) tokens.elementAt(pos)).opCode;
			if (op < LOW[level] || op > HIGH[level])
				break;
			pos++;
			a = apply(op, a, binary(level + 1));
		}
		return a;
	}

	private final Describable unary() {
		if (at("!")) {
			pos++;
			// "!" binds tighter than any binary operator, so "!a & b" negates only a.
			return new BoolConfig(!isTrue(unary()));
		}
		if (at("-")) {
			pos++;
			return new IntValue(-((IntValue) unary()).value);
		}
		Describable v = primary();
		while (at("[")) {
			pos++;
			v = ((NestedArray) v).elements[((IntValue) binary(0)).value];
			// Skips the closing "]"; repeating the loop allows a[1][0].
			pos++;
		}
		return v;
	}

	private final Describable primary() {
		if (pos >= tokens.size())
			throw new RuntimeException("missing value");
		Object t = tokens.elementAt(pos++);
		if (t instanceof Operator) {
			// The only operator that can start a value is code 14, the opening parenthesis; the
			// token after the grouped expression is skipped as its closing one.
			if (((Operator) t).opCode != 14)
				throw new RuntimeException("unexpected " + ((Operator) t).describe());
			Describable v = binary(0);
			pos++;
			return v;
		}
		if (t instanceof Describable)
			return (Describable) t;
		String name = (String) t;
		if (name.equals("[")) {
			Vector items = list("]");
			NestedArray array = new NestedArray(new int[] { items.size() });
			// Builds a one-dimensional NestedArray sized to the element count.
			items.copyInto(array.elements);
			return array;
		}
		if (at("(")) {
			pos++;
			Vector args = list(")");
			// Arguments are evaluated before lookup, and BuiltinFunctions wins over the callback
			// library for the same name.
			int id = builtins.indexOf(name);
			if (id >= 0)
				return builtins.dispatch(args, id);
			if (callback != null && (id = callback.indexOf(name)) >= 0)
				return callback.dispatch(args, id);
			throw new RuntimeException("no command " + name);
		}
		// Lower-cased to match how run stores assigned names.
		Describable v = (Describable) vars.get(name.toLowerCase());
		if (v == null)
			throw new RuntimeException("no variable " + name);
		return v;
	}

	// Comma-separated values up to and past the closing ) or ].
	private final Vector list(String close) {
		Vector items = new Vector();
		while (pos < tokens.size() && !at(close)) {
			items.addElement(binary(0));
			// The comma is optional, so "f(1 2)" also passes two arguments.
			if (at(","))
				pos++;
		}
		pos++;
		return items;
	}

	private static final boolean isTrue(Describable d) {
		// Any value that is neither BoolConfig nor IntValue throws ClassCastException, which run
		// reports as a script error.
		return d instanceof BoolConfig ? ((BoolConfig) d).value : ((IntValue) d).value != 0;
	}

	private static final Describable apply(int op, Describable a, Describable b) {
		if (op == 12 || op == 13)
			return new BoolConfig(op == 12 ? isTrue(a) && isTrue(b) : isTrue(a) || isTrue(b));
		if (op == 1 && (a instanceof Label || b instanceof Label))
			return new Label(a.describe() + b.describe());
		if ((op == 7 || op == 10) && !(a instanceof IntValue && b instanceof IntValue))
			return new BoolConfig(a.describe().equals(b.describe()) == (op == 7));
		int x = ((IntValue) a).value;
		int y = ((IntValue) b).value;
		switch (op) {
		case 1:
			return new IntValue(x + y);
		case 2:
			return new IntValue(x - y);
		case 3:
			return new IntValue(x * y);
		case 4:
			// Integer division truncates (7/2 gives 3); a zero divisor throws ArithmeticException
			// and stops run.
			return new IntValue(x / y);
		case 5:
			return new BoolConfig(x > y);
		case 6:
			return new BoolConfig(x < y);
		case 7:
			return new BoolConfig(x == y);
		case 8:
			return new BoolConfig(x >= y);
		case 9:
			return new BoolConfig(x <= y);
		default:
			// Code 10 is the remaining comparison, not equal.
			return new BoolConfig(x != y);
		}
	}
}
