/*
 * Abstract base holding a b_2 client, a value and a flag set false; subclasses supply a and b.
 */
package i2;

public abstract class a0_2 {
  public final b_2 c;
  public Object a;
  public boolean b;

  public a0_2(b_2 client, Boolean value) {
    c = client;
    a = value;
    b = false;
  }

  public abstract void a();

  public abstract void b();
}
