/*
 * Parcelable carrying a Bundle, an e2.d_2 array, a request id and a d_2; the no-argument
 * constructor leaves all four at their defaults for filling in.
 */
package i2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class f0_2 extends j2.a_2 {
  public f0_2() {}

  public f0_2(Bundle bundle,
              e2.d_2[] availableFeatures,
              int requestId,
              d_2 params) {
    this.j = bundle;
    this.k = availableFeatures;
    this.l = requestId;
    this.m = params;
  }

  public Bundle j;
  public e2.d_2[] k;
  public int l;
  public d_2 m;

  public static final Parcelable.Creator<f0_2> CREATOR = new g0_2();

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // Fields go out as indexes 1 to 4 between the header from B and its closing D.
    int header = c.a_2.B(out, 20293);
    c.a_2.t(out, 1, j);
    c.a_2.z(out, 2, k, flags);
    c.a_2.v(out, 3, l);
    c.a_2.x(out, 4, m, flags);
    c.a_2.D(out, header);
  }
}
