/*
 * Pairs a b_2 reference with an integer id fixed at construction.
 */
package i2;

public final class b0_2 extends s_2 {
  public b_2 a;
  public final int b;

  public b0_2(b_2 client, int id) {
    a = client;
    b = id;
  }
}
