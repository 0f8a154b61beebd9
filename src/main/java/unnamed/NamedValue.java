/*
 * Plain holder pairing a name with two public integers, value and code.
 */
package unnamed;

/**
*自定义常量
*/
public final class NamedValue
 {
  public String name;
  public int value;
  public int code;

}
