/*
 * Provides signed fixed-point arithmetic on plain ints, with the number of fractional bits held in
 * shared static state. setPrecision changes that state for every caller at once, so values created
 * at one precision must not be mixed with values at another. multiply and divide drop low bits
 * when operands are large, giving up precision to stay inside 31 bits. sqrt, sin and cos are built
 * on top of them.
 */
package unnamed;

public abstract class FixedMath {

  private static int shift = 12; // number of fractional bits
  private static int digits = 4; // number of decimal places in string
  private static int one = 1 << shift; // fixed point 1

  private static int mask = one - 1; // mask for fractional part = 0x00000fff
  private static int scale = 10000; // scale for string conversion
  /**
   * Kept equal to 12 minus shift, so constants written for 12 fractional bits can be right-shifted
   * to the current precision.
   */
  private static int complement = 0; // 12 minus the current shift
  private static int pi = 12868; // pi at 12 fractional bits
  private static int[] expTable = {one, 11134, 30266, 82270, 223636}; // e^0 .. e^4 in fixed point

  public static int piScaled = pi;
  
  /**
   * Out-of-range requests change nothing and return the current digit count. digits becomes the
   * count of decimal digits in one: at 12 bits one is 4096, which divides down to 409, 40, 4, 0 in
   * four steps, giving digits 4 and scale 10000.
   */
  public final static int setPrecision(int digit) {
    if (digit > 12 || digit < 0) {
      return digits;
    }
    shift = digit;
    one = 1 << shift;
    complement=12-shift;
    digits = 0;
    scale = 1;
    mask = one - 1;
    piScaled = 12868 >> complement;
    int oo = one;
    while (oo != 0) {
      oo /= 10;
      digits++;
      scale *= 10;

    }
    return digits;
  }

  /**
   * roundTo adds one half with the sign of the value, and Java division truncates toward zero, so
   * halves round away from zero. For example 1.5 (6144) becomes 8192, then 2; -1.5 becomes -2.
   */
  public final static int roundToInt(int fixed) {
    fixed = roundTo(fixed, 0);
    return fixed / one;
  }

  public final static int toFixed(int i) {
    return (i << shift);
  }

  /**
   * Takes the integer part from the text before the point and the fraction from exactly digits
   * decimal places, padding or cutting as needed. Without a point tempStr stays "-1", which the
   * increment turns into a zero fraction. With a point, the increment adds one last-place unit
   * before scaling, e.g. "0.5" at 12 bits gives (5001 << 12) / 10000 = 2048.
   */
  public final static int parse(String s) {
    int sign = 0;
    if (s.charAt(0) == '-') {
      sign = 1;

    }
    int next = s.indexOf('.');
    String tempStr = "-1";
    if (next < 0) {
      next = s.length();
    }
    else {
      tempStr = s.substring(next + 1, s.length());
      while (tempStr.length() < digits) {
        tempStr += "0";
      }
      if (tempStr.length() > digits) {
        tempStr = tempStr.substring(0, digits);
      }
    }
    int n = 0;
    if (sign != next) {
      n = Integer.parseInt(s.substring(sign, next));

    }
    int tempInt = Integer.parseInt(tempStr);
    tempInt += 1;
    tempInt = (tempInt << shift) / scale;
    tempInt += (n << shift);
    if (sign == 1) {
      tempInt = -tempInt;
    }
    return tempInt;
  }

  public final static int max(int a, int b) {
    return a >= b ? a : b;
  }

  /**
   * Adds 5 divided by 10 to the power decimal+1, signed like the input, without truncating
   * anything; decimal 0 adds 0.5 and decimal 1 adds 0.05.
   */
  public final static int roundTo(int fixed, int decimal) {
    int temp = 10;
    for (int i = 0; i < decimal; i++) {
      temp *= 10;
    }
    int s = toFixed(5);
    temp = divide(s, toFixed(temp));
    if (fixed < 0) {
      temp = -temp;
    }
    fixed += temp;
    return fixed;
  }

  /**
   * If either operand has no fractional bits, the product is a plain integer multiply. Otherwise
   * both magnitudes are shifted down one bit at a time, lowering shift1, until both are below
   * 2^(31-shift1). The product is then summed from four partial products and shifted back to full
   * precision, and a negative sum is reported as overflow.
   */
  public final static int multiply(int x, int y) {
    int sign = 0;
    int shift1 = shift;
    int mask1 = mask;
    if ((x & mask1) == 0) {
      return (x >> shift1) * y;
    }
    if ((y & mask1) == 0) {
      return x * (y >> shift1);
    }
    if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
      sign = 1;
    }
    if (x < 0) {
      x = -x;
    }
    if (y < 0) {
      y = -y;
    }
    while (max(x, y) >= (1 << (31 - shift1))) {
      y >>= 1;
      x >>= 1;
      mask1 >>= 1;
      shift1--;
    }
    int result = (((x >> shift1) * (y >> shift1)) << shift1)
            + (((x & mask1) * (y & mask1)) >> shift1)
            + (((x & ~mask1) * (y & mask1)) >> shift1)
            + (((x & mask1) * (y & ~mask1)) >> shift1);
    result <<= (shift - shift1);
    if (result < 0) {
      throw new ArithmeticException("Overflow");
    }
    if (sign == 1) {
      return -result;
    }
    else {
      return result;
    }
  }

  /**
   * Dividing by one returns x, and an integral divisor uses plain integer division. Otherwise both
   * operands lose low bits until they fit. The dividend is pre-shifted by the remaining shift1, so
   * the quotient keeps fractional bits.
   */
  public final static int divide(int x, int y) {
    int sign = 0;
    int shift1 = shift;
    if ((y) == one) {
      return x;
    }
    if ((y & mask) == 0) {
      return x / (y >> shift1);
    }
    if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
      sign = 1;
    }
    if (x < 0) {
      x = -x;
    }
    if (y < 0) {
      y = -y;
    }
    while (max(x, y) >= (1 << (31 - shift1))) {
      y >>= 1;
      x >>= 1;
      shift1--;
    }
    int result = ((x << shift1) / y) << (shift - shift1);
    if (sign == 1) {
      return -result;
    }
    else {
      return result;
    }
  }

  /**
   * Newton iteration starting from (x + one) / 2; each round averages ret with x / ret. Zero and
   * negative inputs return 0.
   */
  public final static int sqrtIterative(final int x, final int iter) {
    int ret = x;
    if (ret < 0) {
      ret = 0;
    }
    if (ret == 0) {
      return 0;
    }
    ret = (ret + one) >> 1;
    for (int i = 0; i < iter; i++) {
      ret = (ret + divide(x, ret)) >> 1;
    }
    if (ret < 0) {
      throw new ArithmeticException("Overflow");
    }
    return ret;
  }

  public final static int sqrt(int x) {
    return sqrtIterative(x, 16);
  }

  /**
   * theta is in radians. It is converted to degrees, wrapped into 0..360 and folded into -90..90
   * by sine symmetry. It is then divided by 90, so the odd polynomial works on a value in -1..1.
   */
  public final static int sin(int theta) {
    int new_theta =  multiply(theta, divide(toFixed(180), piScaled));
    new_theta %= toFixed(360);
    if (new_theta < 0) {
      new_theta = toFixed(360) + new_theta;
    }
    if (new_theta >= toFixed(90) && new_theta < toFixed(270)) {
      new_theta = toFixed(180) - new_theta;
    }
    else if (new_theta >= toFixed(270) && new_theta < toFixed(360)) {
      new_theta = -(toFixed(360) - new_theta);
    }
    int new_theta2 = divide(new_theta, toFixed(90));
    int s2 = multiply(new_theta2, new_theta2);

    // The coefficients are written for 12 fractional bits and shifted by complement to the current
    // precision, then combined by Horner's rule in the squared ratio.
    int temp = -18 >> complement;
    temp = multiply(temp, s2);
    temp += (326 >> complement);
    temp = multiply(temp, s2);
    temp -= (2646 >> complement);
    temp = multiply(temp, s2);
    temp += (6434 >> complement);
    temp = multiply(temp, new_theta2);
    return temp;
  }

  public final static int cos(int theta) {
    // Uses cos(theta) = sin(pi/2 - theta), with piScaled already at the current precision.
    return sin(piScaled / 2 - theta);
  }
}
