/*
 * Turns a start point, an end point and a speed into per-frame x and y steps, using FixedMath
 * fixed-point values. Calls must follow an order: setStart and setEnd first, then tanIndex, which
 * stores dx and dy. Next comes steerTo, whose sign choice reads those deltas through quadrant, and
 * finally getStepX and getStepY. turnFlag is set to -5 or 5 by the first steer and then kept.
 */
package unnamed;

public final class Mover {
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int speed;
    private int dx;
    private int dy;
    private int stepX;
    private int stepY;
    public  int turnFlag = 0;
    // tan of 1..89 degrees, scaled by 1000
    public static final int[] tanTable = new int[]{17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289};

    public Mover() {
    }

    public final void setStart(int x, int y) {
        this.startX = x;
        this.startY = y;
    }

    /**
     * Rounded Euclidean length of an offset, with the square root taken in fixed point; offsets 3
     * and 4 give 5.
     */
    public static final int distance(int offsetX, int offsetY) {
        return FixedMath.roundToInt(FixedMath.sqrt(FixedMath.toFixed(offsetX * offsetX + offsetY * offsetY)));
    }

    public final void setEnd(int x, int y) {
        this.endX = x;
        this.endY = y;
    }

    public final void setSpeed(int speed, int reserved) {
        this.speed = speed;
    }

    /**
     * Returns the first table index whose value is at least |1000*dy/dx|, using integer division.
     * For dx 10 and dy 10 the ratio is 1000; index 44 holds 999 and 45 holds 1035, so the result
     * is 45. A zero dx gives 90 (even when dy is also 0), a zero dy gives 0, ratios above the
     * table give 89, and ratios truncated to 0 give 1.
     */
    public final int tanIndex() {
        this.dx = this.endX - this.startX;
        this.dy = this.endY - this.startY;
        int result = 0;
        if (this.dx != 0 && this.dy != 0) {
            int ratio;
            if ((ratio = Math.abs(1000 * this.dy / this.dx)) > tanTable[88]) {
                return 89;
            } else if (ratio <= 0) {
                return 1;
            } else {
                for(int step = 0; step < 89; ++step) {
                    if (tanTable[step] >= ratio) {
                        return step;
                    }
                }

                return result;
            }
        } else {
            result = this.dx == 0 ? 90 : 0;
            return result;
        }
    }

    /**
     * Converts degrees to fixed-point radians (degrees times pi over 180), scales cosine and sine
     * by speed, then sets each step's sign from quadrant.
     */
    public final void steerTo(int degrees) {
        int fixedDegrees = FixedMath.toFixed(degrees);
        int radians = FixedMath.divide(FixedMath.multiply(fixedDegrees, FixedMath.piScaled), FixedMath.toFixed(180));
        int cosStep = FixedMath.multiply(FixedMath.toFixed(this.speed), FixedMath.cos(radians));
        int sinStep = FixedMath.multiply(FixedMath.toFixed(this.speed), FixedMath.sin(radians));
        if (cosStep == 0 && sinStep == 0) {
            this.stepY = 1;
        }

        // Quadrants 0 and 2 negate the cosine for x and set turnFlag to -5 if unset; 1 and 3 keep
        // it and set 5. Quadrants 2 and 3 negate the sine for y.
        switch (this.quadrant()) {
            case 0:
                this.stepX = -cosStep;
                this.stepY = sinStep;
                if (this.turnFlag == 0) {
                    this.turnFlag = -5;
                }
                break;
            case 1:
                this.stepX = cosStep;
                this.stepY = sinStep;
                if (this.turnFlag == 0) {
                    this.turnFlag = 5;
                }
                break;
            case 2:
                this.stepX = -cosStep;
                this.stepY = -sinStep;
                if (this.turnFlag == 0) {
                    this.turnFlag = -5;
                }
                break;
            case 3:
                this.stepX = cosStep;
                this.stepY = -sinStep;
                if (this.turnFlag == 0) {
                    this.turnFlag = 5;
                    return;
                }
        }

    }

    /**
     * Both deltas zero count as 0. With dx 0, a positive dy is 0 and a negative dy is 2; with dy
     * 0, a negative dx is 0 and a positive dx is 1. Diagonals map as shown, with dx > 0 and dy < 0
     * giving 3.
     */
    public final int quadrant() {
        if (this.dx == 0 && this.dy > 0) {
            return 0;
        } else if (this.dx == 0 && this.dy < 0) {
            return 2;
        } else if (this.dx < 0 && this.dy == 0) {
            return 0;
        } else if (this.dx > 0 && this.dy == 0) {
            return 1;
        } else if (this.dx == 0 && this.dy == 0) {
            return 0;
        } else if (this.dx < 0 && this.dy > 0) {
            return 0;
        } else if (this.dx > 0 && this.dy > 0) {
            return 1;
        } else if (this.dx < 0 && this.dy < 0) {
            return 2;
        } else {
            return this.dx > 0 && this.dy < 0 ? 3 : -1;
        }
    }

    /**
     * Rounds the fixed-point step to whole pixels.
     */
    public final int getStepX() {
        return FixedMath.roundToInt(this.stepX);
    }

    public final int getStepY() {
        return FixedMath.roundToInt(this.stepY);
    }
}
