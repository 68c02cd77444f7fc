/* Stand-in for Google Cloud Messaging: not the real library; registration hands out a token made once per
 * installation and sender id and kept in the SharedPreferences file "gcm.stub". */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleCloudMessaging(app != null ? app : context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        for (String id : senderIds) {
            if (TextUtils.isEmpty(id)) throw new IOException("MISSING_SENDER");
        }
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm.stub", Context.MODE_PRIVATE);
        String key = "token." + TextUtils.join(",", senderIds);
        // The token is read locally, or made from a random UUID, whereas the library asks the GCM
        // servers over the network for a registration id.
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
