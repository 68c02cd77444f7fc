/*
 * Handles push work off the main thread: registering the device with GCM and an SNS platform
 * endpoint, deleting or refreshing that endpoint, and turning incoming push payloads into
 * notification requests. The endpoint ARN and GCM token persist in the push.pref_file preferences,
 * which register, unregister and update share across runs. A failed register or unregister sets an
 * alarm that sends the same action back here with a doubled delay, and each new register or
 * unregister first cancels both pending retries. Endpoint custom data comes from the cached app
 * list, the current segment and the region.
 */
package com.wellatec.appcenter.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.wellatec.appcenter.AppCenterApplication;
import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import app.catalog.AppParser;
import app.catalog.Industry;
import appcenter.ui.AppUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCenterPushService extends IntentService {

    public static final String TAG = "AppCenterPushService";
    AppCenterApplication application;
    private SharedPreferences preferences;

    public AppCenterPushService() {
        super(TAG);
    }

    /**
     * Builds an SNS client from Cognito credentials in the US East 1 region; a new client is
     * created for each request handled.
     */
    private AmazonSNSClient createSnsClient() {
        CognitoCachingCredentialsProvider cognitocachingcredentialsprovider = new CognitoCachingCredentialsProvider(this, 
                "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);
        AmazonSNSClient amazonsnsclient = new AmazonSNSClient(cognitocachingcredentialsprovider.getCredentials());
        return amazonsnsclient;
    }

    // Keeps only the apps that are installed on this device
    private static List<AppInfo> filterInstalled(Context context, List<AppInfo> list) {
        // Mutates and returns the same list. Removals are gathered first because removing from a
        // list while iterating it with for-each would throw ConcurrentModificationException.
        List remove = new ArrayList();
        for (AppInfo app : list) {
            if (!AppLauncher.isInstalled(context, app.packageName)) {
                remove.add(app);
            }
        }
        list.removeAll(remove);
        return list;
    }

    /**
     * Reads the JSON string in the proprietary extra, with its event and target fields, and finds
     * the first app in the cached list whose package name equals target. newApp (in any case)
     * becomes a new-app notification; updateApp does so only if that package is installed. Unknown
     * events, unknown targets or a missing installed app throw IllegalArgumentException, which
     * onHandleIntent logs.
     */
    private void handleProprietaryMessage(Bundle bundle) throws IOException, JSONException {
        String s = (new JSONObject(bundle.getString("proprietary"))).getString("event");
        String s1 = (new JSONObject(bundle.getString("proprietary"))).getString("target");
        FileInputStream fileinputstream = new FileInputStream(application.appsFile);
        String s2 = AppUtils.readStream(fileinputstream);
        JSONObject jsonobject = new JSONObject(s2);
        AppInfo app1 = null;
        Iterator iterator = AppParser.JsonAppParser.parseApps(jsonobject).iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            AppInfo app = (AppInfo) iterator.next();
            if (app.packageName.equals(s1)) {
                app1 = app;
                break;
            }
        } while (true);
        if(app1 == null)
            throw new IllegalArgumentException("app id does not exist in app list");
        Intent intent = null;
        String s4 = null;
        if("newApp".equalsIgnoreCase(s)) {
            intent = new Intent(this, com.wellatec.appcenter.push.AppCenterNotificationService.class);
            s4 = "notification.action.new";
            intent.setAction(s4);
        } else if("updateApp".equalsIgnoreCase(s)) {
            if(!AppLauncher.isInstalled(this, s1))
                throw new IllegalArgumentException("no app installed for 'upgrade' push command");
            intent = new Intent(this, com.wellatec.appcenter.push.AppCenterNotificationService.class);
            s4 = "notification.action.update";
            intent.setAction(s4);
        } else {
            throw new IllegalArgumentException("invalid push command");
        }
        // Forwards the matched app to AppCenterNotificationService, which builds and shows the
        // notification.
        intent.putExtra("notification.extra.event", s4);
        intent.putExtra("notification.extra.app", app1);
        startService(intent);
    }

    /**
     * Overwrites the endpoint's token, re-enables it and refreshes its custom user data in one
     * SetEndpointAttributes call. Building the custom data can throw when the app cache is
     * missing, and then nothing is sent.
     */
    private void updateEndpoint(final AmazonSNSClient client, final String endpointArn, final String gcmId)
            throws IOException, JSONException {
        Map map = new HashMap();
        map.put("Token", gcmId);
        map.put("Enabled", "true");
        map.put("CustomUserData", buildCustomUserData());
        Log.d(TAG, "updating existing endpoint");
        SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest();
        setEndpointAttributesRequest.setEndpointArn(endpointArn);
        setEndpointAttributesRequest.setAttributes(map);
        client.setEndpointAttributes(setEndpointAttributesRequest);
    }

    /**
     * Builds an intent equal to the scheduled one (same service and action; extras are not
     * compared), so AlarmManager.cancel removes any pending retry for that action.
     */
    private void cancelRetry(String s) {
        PendingIntent pendingintent = createRetryIntent(s, 0L);
        ((AlarmManager) getSystemService("alarm")).cancel(pendingintent);
    }

    // Doubles the last delay, kept between one minute and one day
    private void scheduleRetry(String s, long l) {
        // With the default 60000, the first retry waits 120000 ms.
        // Later delays run 240000, 480000 and so on until the cap is reached.
        long l1 = Math.min(AlarmManager.INTERVAL_DAY, 2L * l);
        // An interval extra of 0, as written by cancelRetry, still yields at least 60000 ms, and a
        // previous delay of 86400000 stays at the one-day cap.
        long l2 = Math.max(60000L, l1);
        Log.d(TAG, String.format("...scheduling retry after %d ms.", new Object[] { Long.valueOf(l2) }));
        AlarmManager alarmmanager = (AlarmManager) getSystemService("alarm");
        // ELAPSED_REALTIME matches the elapsedRealtime base below and does
        // not wake the device.
        long l3 = SystemClock.elapsedRealtime();
        long l4 = l3 + l2;
        // The retry intent carries the chosen delay, so the next failure doubles from it.
        PendingIntent pendingintent = createRetryIntent(s, l2);
        alarmmanager.set(AlarmManager.ELAPSED_REALTIME, l4, pendingintent);
    }

    /**
     * An empty ARN returns false with no network call; only NotFoundException counts as missing,
     * and other service errors propagate to the caller's catch.
     */
    private static boolean endpointExists(AmazonSNSClient client, String endpointArn) {
        if(!TextUtils.isEmpty(endpointArn))
            try {
                GetEndpointAttributesRequest request = new GetEndpointAttributesRequest();
                request.setEndpointArn(endpointArn);
                client.getEndpointAttributes(request);
                return true;
            } catch (NotFoundException nfe) {
                return false;
            }
        return false;
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, a second retry for the same action updates the
     * delay extra of the existing PendingIntent instead of creating another.
     */
    private PendingIntent createRetryIntent(String action, long retryInterval) {
        Intent i = new Intent(this, com.wellatec.appcenter.push.AppCenterPushService.class);
        i.setAction(action);
        i.putExtra("push.extra.retry", retryInterval);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingintent = PendingIntent.getService(this, 0, i, flag);
        return pendingintent;
    }

    /**
     * Returns empty text when data sharing is off. Otherwise formats
     * seconds|seg.tag|region.r|packages, where packages are the comma-separated installed apps
     * from the cached list; a clock of 5000 ms yields seconds 5. Throws IOException when the cache
     * file does not exist.
     */
    private String buildCustomUserData() throws IOException, JSONException {
        String s = "";
        if(!application.isDataSharingEnabled())
            return s;
        Industry appcategory;
        if(!application.appsFile.exists())
            throw new IOException("JSON cache doesn't exist!");
        FileInputStream fileinputstream = new FileInputStream(application.appsFile);
        String s2 = AppUtils.readStream(fileinputstream);
        JSONObject jsonobject = new JSONObject(s2);
        List<AppInfo> l = filterInstalled(this, AppParser.JsonAppParser.parseApps(jsonobject));
        List list = new ArrayList();
        AppInfo app;
        // Each loop step appends the current app's package name, keeping cache order.
        for(Iterator iterator = l.iterator(); iterator.hasNext(); list.add(app.packageName))
            app = (AppInfo)iterator.next();
        appcategory = application.getCurrentCategory();
        s = String.format("%s|seg.%s|region.%s|%s", new Object[] { Integer.valueOf(
                (int)(System.currentTimeMillis() / 1000L)),
                appcategory.tag, AppCenterApplication.getRegion(), TextUtils.join(",", list) });
        return s;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.application = (AppCenterApplication) getApplication();
        // Refreshed on every intent; MODE_PRIVATE limits the file to this app.
        this.preferences = getSharedPreferences("push.pref_file", Context.MODE_PRIVATE);
        if (intent == null) {
            AppCenterPushReceiver.completeWakefulIntent(intent);
            return;
        }
        String action = intent.getAction();
        if ("push.action.register".equals(action)) {
            // Both pending retries are cancelled so that a newer register or unregister request
            // supersedes any scheduled one.
            cancelRetry("push.action.register");
            cancelRetry("push.action.unregister");
            try {
                Log.d(TAG, "registering for push services...");
                Log.d(TAG, "registering with GCM");
                // 0 is ConnectionResult.SUCCESS; any other status aborts into the retry path.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)!= 0) {
                    throw new IllegalStateException("google play services unavailable");
                }
                GoogleCloudMessaging registrar = GoogleCloudMessaging.getInstance(this);
                String s = registrar.register("YOUR_GCM_SENDER_ID");
                if (TextUtils.isEmpty(s)) {
                    throw new IOException("empty GCM registration ID!");
                }
                AmazonSNSClient client = createSnsClient();
                String endpointArn = preferences.getString("push.pref.endpoint_arn", "");
                // An empty stored ARN, or an endpoint that the server no longer has, leads to
                // creating a new endpoint with the fresh token.
                if (!endpointExists(client, endpointArn)) {
                    Log.d(TAG, "creating new endpoint");
                    CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
                    request.setPlatformApplicationArn("YOUR_SNS_PLATFORM_APPLICATION_ARN");
                    request.setToken(s);
                    String customData = buildCustomUserData();
                    request.setCustomUserData(customData);
                    CreatePlatformEndpointResult result = client.createPlatformEndpoint(request);
                    endpointArn = result.getEndpointArn();
                }
                GetEndpointAttributesResult attr = client.getEndpointAttributes(
                        new GetEndpointAttributesRequest().withEndpointArn(endpointArn));
                // Covers both an existing endpoint holding a stale token and one whose Enabled
                // attribute is not true.
                boolean update = !((String) attr.getAttributes().get("Token")).equals(s)
                        || !((String) attr.getAttributes().get("Enabled")).equalsIgnoreCase("true");
                if (update) {
                    updateEndpoint(client, endpointArn, s);
                }
                // Saved only after every server step succeeds, so a failure keeps the previous
                // values.
                preferences.edit().putString("push.pref.endpoint_arn", endpointArn).putString("push.pref.gcm_id",
                        s).apply();
            } catch (Exception e) {
                Log.w(TAG, "registration failed!", e);
                // Any failure, including missing Play services or an empty token, schedules a
                // retry; the first attempt has no retry extra and so starts from 60000.
                scheduleRetry(action, intent.getLongExtra("push.extra.retry", 60000L));
            }
        } else if ("push.action.unregister".equals(action)) {
            cancelRetry("push.action.register");
            cancelRetry("push.action.unregister");
            try {
                Log.d(TAG, "unregistering for push services...");
                AmazonSNSClient client = createSnsClient();
                String endpointArn = preferences.getString("push.pref.endpoint_arn", "");
                if (endpointExists(client, endpointArn)) {
                    Log.d(TAG, "removing endpoint");
                    DeleteEndpointRequest request = new DeleteEndpointRequest();
                    request.setEndpointArn(endpointArn);
                    client.deleteEndpoint(request);
                }
                // Both stored values are cleared even when no endpoint existed, so a later
                // register creates a fresh endpoint.
                preferences.edit().putString("push.pref.endpoint_arn", "").putString("push.pref.gcm_id", "").apply();
            } catch (Exception e) {
                Log.w(TAG, "unregistration failed!", e);
                scheduleRetry(action, intent.getLongExtra("push.extra.retry", 60000L));
            }
        } else {
            // Refreshes the custom user data of an existing endpoint using the stored token;
            // failures are only logged, not retried.
            if ("push.action.update".equals(action)) {
                try {
                    AmazonSNSClient client = createSnsClient();
                    String endpointArn = preferences.getString("push.pref.endpoint_arn", "");
                    String s1 = preferences.getString("push.pref.gcm_id", "");
                    if (endpointExists(client, endpointArn)) {
                        updateEndpoint(client, endpointArn, s1);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "could not update endpoint!", e);
                }
            } else {
                if ("push.action.message".equals(action)) {
                    try {
                        // Incoming pushes from AppCenterPushReceiver arrive here with the
                        // broadcast's extras.
                        handleProprietaryMessage(intent.getExtras());
                    } catch (Exception e) {
                        Log.w(TAG, "could not process push message", e);
                    }
                }
            }
        }
        // Releases the wake lock taken by AppCenterPushReceiver; intents started in other ways
        // carry no wake lock to release.
        AppCenterPushReceiver.completeWakefulIntent(intent);
    }
}
