/*
 * Turns an operator token into a numeric code and keeps the token text for describe; the two
 * classification methods test that code.
 */
package unnamed;

public final class Operator extends Describable {
    public byte opCode = 0;
    private String text = null;

    /**
     * Codes: + - * / are 1 to 4, > < = >= <= <> are 5 to 10, ! is 11, & is 12, | is 13, and ( )
     * are 14 and 15; any other text is 0. Tokens are matched whole, so ">=" never becomes ">".
     * text must not be null.
     */
    public Operator(String text) {
        this.text = text;
        if (text.equals("+")) {
            this.opCode = (byte) 1;
        } else if (text.equals("-")) {
            this.opCode = (byte) 2;
        } else if (text.equals("*")) {
            this.opCode = (byte) 3;
        } else if (text.equals("/")) {
            this.opCode = (byte) 4;
        } else if (text.equals(">")) {
            this.opCode = (byte) 5;
        } else if (text.equals("<")) {
            this.opCode = (byte) 6;
        } else if (text.equals("=")) {
            this.opCode = (byte) 7;
        } else if (text.equals(">=")) {
            this.opCode = (byte) 8;
        } else if (text.equals("<=")) {
            this.opCode = (byte) 9;
        } else if (text.equals("<>")) {
            this.opCode = (byte) 10;
        } else if (text.equals("!")) {
            this.opCode = (byte) 11;
        } else if (text.equals("(")) {
            this.opCode = (byte) 14;
        } else if (text.equals(")")) {
            this.opCode = (byte) 15;
        } else if (text.equals("&")) {
            this.opCode = (byte) 12;
        } else if (text.equals("|")) {
            this.opCode = (byte) 13;
        } else {
            this.opCode = (byte) 0;
        }
    }

    public final String describe() {
        return this.text;
    }

    /**
     * True for codes 5 to 13, the comparisons plus !, & and |; arithmetic operators and
     * parentheses give false.
     */
    public final boolean isLogicalOp() {
        byte b = this.opCode;
        if (b == 5 || b == 6 || b == 7 || b == 8 || b == 9 || b == 10 || b == 11 || b == 12 || b == 13) {
            return true;
        }
        return false;
    }

    /**
     * True only for the six comparisons, codes 5 to 10.
     */
    public final boolean isComparisonOp() {
        byte b = this.opCode;
        if (b == 5 || b == 6 || b == 7 || b == 8 || b == 9 || b == 10) {
            return true;
        }
        return false;
    }
}
