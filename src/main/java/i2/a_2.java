/*
 * Subclass of i_2.a_2 adding only a static int constant set to 0.
 */
package i2;

public final class a_2 extends i_2.a_2 {
  public static final int b;

  static {
    b = 0;
  }
}
