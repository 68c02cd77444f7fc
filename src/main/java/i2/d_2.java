/*
 * Parcelable holding a n_2 config, two flags, two int arrays and an int, written by index from 1
 * to 6.
 */
package i2;

import android.os.Parcel;
import android.os.Parcelable;

public final class d_2 extends j2.a_2 {
  public final n_2 j;
  public final boolean k;
  public final boolean l;
  public final int[] m;
  public final int n;
  public final int[] o;

  public d_2(n_2 config, boolean enabled, boolean required, int[] scopes, int version, int[] extras) {
    this.j = config;
    this.k = enabled;
    this.l = required;
    this.m = scopes;
    this.n = version;
    this.o = extras;
  }

  public static final Parcelable.Creator<d_2> CREATOR = new h0_2();

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // Every field is written between the header returned by B and the closing D call on that
    // header.
    int header = c.a_2.B(out, 20293);
    c.a_2.x(out, 1, j, flags);
    c.a_2.s(out, 2, k);
    c.a_2.s(out, 3, l);
    // Null arrays are skipped, so indexes 4 and 6 may be absent; each written array gets its own B
    // and D pair.
    if (m != null) {
      int arrayHeader = c.a_2.B(out, 4);
      out.writeIntArray(m);
      c.a_2.D(out, arrayHeader);
    }
    c.a_2.v(out, 5, n);
    if (o != null) {
      int arrayHeader = c.a_2.B(out, 6);
      out.writeIntArray(o);
      c.a_2.D(out, arrayHeader);
    }
    c.a_2.D(out, header);
  }
}
