/*
 * Implements the script built-ins. The constructor lists their names, and dispatch maps a position
 * in that list to a private method. That method pulls its arguments from the vector with
 * ArgReader.nextArg and wraps the answer in IntValue or BoolConfig. The two printing built-ins
 * return null.
 */
package unnamed;

import java.util.Vector;

public final class BuiltinFunctions extends CommandBase {
    public BuiltinFunctions() {
        // Order matters: each name's index is the case number dispatch uses, so inserting a name
        // shifts every later built-in.
        this.names = new String[]{"print", "min", "max", "asize", "abs", "random", "mod", "println", "ssize", "probability", "getRand"};
    }

    /**
     * An index outside 0..10 yields null, the same result the printing built-ins give.
     */
    public final Describable dispatch(Vector args, int index) {
        switch (index) {
            case 0:
                return this.printValue(args);
            case 1:
                return this.min(args);
            case 2:
                return this.max(args);
            case 3:
                return this.asize(args);
            case 4:
                return this.abs(args);
            case 5:
                return random(args);
            case 6:
                return this.mod(args);
            case 7:
                return this.println(args);
            case 8:
                return this.ssize(args);
            case 9:
                return this.probability(args);
            case 10:
                return this.getRand(args);
            default:
                return null;
        }
    }

    /**
     * Copies every element of the array argument into an int array, so each element must be an
     * IntValue; UiUtil.pickRandom then chooses among them.
     */
    public final IntValue getRand(Vector args) {
        NestedArray array = (NestedArray) ArgReader.nextArg(args);
        int[] values = new int[array.elements.length];

        for (int i = 0; i < values.length; ++i) {
            values[i] = ((IntValue) array.elements[i]).value;
        }

        return new IntValue(UiUtil.pickRandom(values));
    }

    private final Describable printValue(Vector arg) {
        Describable value = (Describable) ArgReader.nextArg(arg);
        System.out.print(value.describe());
        return null;
    }

    /**
     * Unlike print, which writes to standard output, this sends the text to
     * GameManager.printMessage and does nothing when the argument or its description is null.
     */
    private final Describable println(Vector arg) {
        Describable value = (Describable) ArgReader.nextArg(arg);
        String text = value == null ? null : value.describe();
        if (text != null) {
            GameManager.printMessage(text);
        }

        return null;
    }

    private final IntValue min(Vector arg) {
        int first = ((IntValue) ArgReader.nextArg(arg)).value;
        int second = ((IntValue) ArgReader.nextArg(arg)).value;
        return new IntValue(first > second ? second : first);
    }

    private final IntValue max(Vector arg) {
        int first = ((IntValue) ArgReader.nextArg(arg)).value;
        int second = ((IntValue) ArgReader.nextArg(arg)).value;
        return new IntValue(first > second ? first : second);
    }

    private final IntValue asize(Vector arg) {
        NestedArray array = (NestedArray) ArgReader.nextArg(arg);
        return new IntValue(array.elements.length);
    }

    private final IntValue abs(Vector arg) {
        int value = ((IntValue) ArgReader.nextArg(arg)).value;
        return new IntValue(Math.abs(value));
    }

    /**
     * A missing or zero second argument selects UiUtil.random with one bound; otherwise
     * UiUtil.randomRange gets both, e.g. random(5) versus random(2, 6).
     */
    public static final Describable random(Vector arg) {
        int first = ((IntValue) ArgReader.nextArg(arg)).value;
        Object secondArg = ArgReader.nextArg(arg);
        int second = 0;
        if (secondArg != null) {
            second = ((IntValue) secondArg).value;
        }

        return new IntValue(second != 0 ? UiUtil.randomRange(first, second) : UiUtil.random(first));
    }

    /**
     * Java remainder keeps the dividend's sign, so mod(-7, 3) gives -1; a zero divisor throws
     * ArithmeticException.
     */
    private final IntValue mod(Vector arg) {
        int dividend = ((IntValue) ArgReader.nextArg(arg)).value;
        int divisor = ((IntValue) ArgReader.nextArg(arg)).value;
        return new IntValue(dividend % divisor);
    }

    /**
     * Counts the characters of the argument's describe text, so any Describable works, not only
     * strings.
     */
    private final IntValue ssize(Vector arg) {
        String s = ((Describable) ArgReader.nextArg(arg)).describe();
        return new IntValue(s.length());
    }
    private final BoolConfig probability(Vector arg){
        int chance = ((IntValue) ArgReader.nextArg(arg)).value;
        return new BoolConfig(UiUtil.rollChance(chance));
    }
}
