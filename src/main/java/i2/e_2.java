/*
 * Dialog button handler that starts p_2's intent j for result on k with request code l; a null
 * intent does nothing, a missing activity is logged, and the dialog is always dismissed.
 */
package i2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public abstract class e_2 implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    try {
      p_2 redirect = (p_2) this;
      Intent intent = redirect.j;
      if (intent != null) {
        redirect.k.startActivityForResult(intent, redirect.l);
      }
    } catch (ActivityNotFoundException e) {
      Log.e("DialogRedirect", "Failed to start resolution intent", e);
    } finally {
      dialogInterface.dismiss();
    }

  }
}
