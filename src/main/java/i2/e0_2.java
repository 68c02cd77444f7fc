/*
 * Forwards a result to the client's i callback in c; d forwards the constant e2.b_2.n instead and
 * returns true.
 */
package i2;

public final class e0_2 extends r_2 {
  public final b_2 g;

  public e0_2(b_2 client, int id) {
    super(client, id, null);
    g = client;
  }

  @Override
  public final void c(e2.b_2 result) {
    ((b_2.d_2) g.i).a(result);
    System.currentTimeMillis();
  }

  @Override
  public final boolean d() {
    ((b_2.d_2) g.i).a(e2.b_2.n);
    return true;
  }
}
