/*
 * Service connection that hands bind results to a b_2 client through its Handler e: a live binder
 * is stored in h under the lock g before a message carrying this connection's id is sent, and a
 * lost service clears h and sends another.
 */
package i2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class c0_2 implements ServiceConnection {
  public final b_2 b;
  public final int a;

  public c0_2(b_2 client, int id) {
    b = client;
    a = id;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder service) {
    b_2 client = b;

    // A null binder sends code 5 and sets s when the state read under lock f is 3, otherwise code
    // 4.
    if (service == null) {
      int state;
      synchronized (client.f) {
        state = client.m;
      }
      int what;
      if (state == 3) {
        client.s = true;
        what = 5;
      } else {
        what = 4;
      }
      Handler handler = client.e;
      handler.sendMessage(handler.obtainMessage(what, client.t.get(), 16));
      return;
    }

    synchronized (client.g) {
      IInterface localInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
      // Uses the same-process interface when it is a j_2, else wraps the remote binder in t_2.
      client.h = localInterface != null && localInterface instanceof j_2 ? (j_2) localInterface : new t_2(service);
    }

    int id = a;
    Handler handler = client.e;
    handler.sendMessage(handler.obtainMessage(7, id, -1, new e0_2(client, 0)));
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    b_2 client;
    synchronized (b.g) {
      client = b;
      client.h = null;
    }
    Handler handler = client.e;
    handler.sendMessage(handler.obtainMessage(6, a, 1));
  }
}
