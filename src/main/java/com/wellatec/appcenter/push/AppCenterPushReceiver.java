/*
 * Forwards every incoming push broadcast to AppCenterPushService as a push.action.message intent
 * with all its extras, holding a wake lock that the service releases when it finishes.
 */
package com.wellatec.appcenter.push;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AppCenterPushReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "AppCenterPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.getAction());
        Intent intent1 = new Intent(context, com.wellatec.appcenter.push.AppCenterPushService.class);
        intent1.putExtras(intent.getExtras());
        intent1.setAction("push.action.message");
        startWakefulService(context, intent1);
    }
}
