/*
 * Robolectric tests of push: AppCenterPushService registers, updates and removes an SNS endpoint,
 * retrying failed registration through AlarmManager, while AppCenterPushReceiver turns incoming
 * messages into notifications whose tap and dismiss go through AppCenterNotificationService.
 * Endpoint state is read back through an AmazonSNSClient built here, and the service's stored ARN
 * and token come from the push.pref_file preferences.
 */
package com.wellatec.appcenter;

import static host.Host.install;
import static com.wellatec.appcenter.AnalyticsTest.logs;
import static com.wellatec.appcenter.AnalyticsTest.playServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import app.catalog.AppInfo;
import app.catalog.Industry;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.wellatec.appcenter.async.AppsDownloadService;
import com.wellatec.appcenter.push.AppCenterNotificationService;
import com.wellatec.appcenter.push.AppCenterPushReceiver;
import com.wellatec.appcenter.push.AppCenterPushService;

import host.Host;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final AppCenterApplication app = (AppCenterApplication) RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the service keeps push.pref.endpoint_arn and push.pref.gcm_id in
     * this file.
     */
    private final SharedPreferences stored = app.getSharedPreferences("push.pref_file", 0);
    private final AmazonSNSClient sns = new AmazonSNSClient(
            new CognitoCachingCredentialsProvider(app, "pool", Regions.US_EAST_1).getCredentials());
    private Host host;

    @Before
    public void start() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * A retry extra is added only when retry is positive, so 0 stands for a fresh request.
     */
    private void push(String action, long retry) {
        Intent intent = new Intent(app, AppCenterPushService.class).setAction(action);
        host.runService(retry > 0 ? intent.putExtra("push.extra.retry", retry) : intent);
    }

    /**
     * Delivers a RECEIVE broadcast with the JSON under the proprietary extra straight to the
     * receiver, then pumps so work it queues has run.
     */
    private void message(String json) {
        new AppCenterPushReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("proprietary", json));
        host.pump(0);
    }

    private Map<String, String> endpoint(String arn) {
        return sns.getEndpointAttributes(new GetEndpointAttributesRequest().withEndpointArn(arn)).getAttributes();
    }

    private void setEndpoint(String arn, String key, String value) {
        SetEndpointAttributesRequest request = new SetEndpointAttributesRequest();
        request.setEndpointArn(arn);
        request.setAttributes(Collections.singletonMap(key, value));
        sns.setEndpointAttributes(request);
    }

    /**
     * An empty string means no endpoint is stored.
     */
    private String arn() {
        return stored.getString("push.pref.endpoint_arn", "");
    }

    /**
     * Reads notification id 0, which is null when nothing was posted.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void optInScreenRegistersAndUnregisters() {
        playServices(12451000);
        app.analytics.setEnabled(true);
        PushOptInActivity screen = host.launch(PushOptInActivity.class, null);
        host.pump(0);
        // The opt-in page is WebView HTML; its heading and description are checked in the loaded
        // data.
        String page = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(page, page.contains("<h3>Push Notifications</h3>") && page.contains(
                "<p>Get notified when new apps or updates are available.</p>"));
        CheckBox box = screen.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());

        // The analytics_optin button turns push on: box checked, push preference true and an
        // endpoint whose Token equals the stored registration id.
        screen.findViewById(R.id.analytics_optin).performClick();
        host.pump(0);
        assertTrue(box.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appcenter.pref.push", false));
        String arn = arn();
        assertEquals(stored.getString("push.pref.gcm_id", null), endpoint(arn).get("Token"));
        assertTrue(((CheckBox) host.launch(PushOptInActivity.class, null).findViewById(R.id.checkbox)).isChecked());

        // Unchecking clears the stored ARN and id to empty and deletes the endpoint, so reading it
        // throws NotFoundException; analytics logs Checked then Unchecked under the opt-in
        // category.
        box.performClick();
        host.pump(0);
        assertFalse(app.isPushOptIn());
        assertEquals("", arn());
        assertEquals("", stored.getString("push.pref.gcm_id", null));
        try {
            endpoint(arn);
            throw new AssertionError("endpoint kept");
        } catch (NotFoundException expected) {
        }
        assertTrue(logs("FirebaseAnalytics"), logs("FirebaseAnalytics").matches(
                "(?s)Checked \\{.*category=Push Notification Opt-In.*}\nUnchecked \\{.*}\n"));
    }

    @Test
    public void failedRegistrationRetriesWithDoublingDelay() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = new Intent(app, AppCenterPushService.class).setAction("push.action.register");
        // Without Play services every run fails; with no retry extra the first delay is 120000,
        // then each saved alarm intent replays with the delay doubled to 240000 and 480000.
        for (long delay : new long[] {120000, 240000, 480000}) {
            host.runService(fired);
            fired = shadowOf(retryAfter(alarms, delay).operation).getSavedIntent();
        }
        // Delays are bounded: 50000000 doubled would be 100000000, above the 86400000 cap, and a
        // 1000 retry comes out as 60000 rather than 2000.
        push("push.action.register", 50000000);
        retryAfter(alarms, 86400000);
        push("push.action.register", 1000);
        retryAfter(alarms, 60000);
        // Once Play services is present, replaying the last saved intent registers and leaves no
        // alarm pending.
        playServices(12451000);
        host.runService(fired);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(arn().isEmpty());
    }

    /**
     * Exactly one pending alarm is allowed, so each retry must replace the previous one; it must
     * use elapsed-realtime time at now plus delay and carry that delay as push.extra.retry for the
     * next doubling.
     */
    private static ScheduledAlarm retryAfter(ShadowAlarmManager alarms, long delay) {
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + delay, alarm.getTriggerAtMs());
        assertEquals(delay, shadowOf(alarm.operation).getSavedIntent().getLongExtra("push.extra.retry", 0));
        return alarm;
    }

    @Test
    public void registrationReusesOrRepairsTheEndpoint() {
        playServices(12451000);
        push("push.action.register", 0);
        String arn = arn();
        String token = stored.getString("push.pref.gcm_id", "");
        // Registering again repairs an existing endpoint in place: a disabled one is re-enabled
        // and a changed Token is reset, keeping the same ARN.
        setEndpoint(arn, "Enabled", "false");
        push("push.action.register", 0);
        assertEquals(arn, arn());
        assertEquals("true", endpoint(arn).get("Enabled"));
        setEndpoint(arn, "Token", "old");
        push("push.action.register", 0);
        assertEquals(token, endpoint(arn).get("Token"));

        // Once the endpoint is deleted the next registration creates a new ARN carrying the same
        // token.
        DeleteEndpointRequest delete = new DeleteEndpointRequest();
        delete.setEndpointArn(arn);
        sns.deleteEndpoint(delete);
        push("push.action.register", 0);
        assertNotEquals(arn, arn());
        assertEquals(token, endpoint(arn()).get("Token"));
    }

    @Test
    public void updateSendsCustomUserDataOnlyWhenSharing() {
        host.runService(new Intent(app, AppsDownloadService.class));
        playServices(12451000);
        push("push.action.register", 0);
        install("com.wellatec.grain", 1);
        install("com.wellatec.ops", 1);
        // Analytics consent turns on sharing; industry 0 appears as seg.ag.
        app.preferences.edit().putBoolean("appcenter.pref.analytics", true).putInt("appcenter.pref.industry", 0).commit();
        push("push.action.update", 0);
        String data = endpoint(arn()).get("CustomUserData");
        // CustomUserData is pipe-separated: time in seconds, segment, region, then installed
        // catalog packages joined by commas; the time must lie within 60 s of now.
        assertTrue(data, data.matches("\\d+\\|seg\\.ag\\|region\\.US\\|com\\.wellatec\\.ops,com\\.wellatec\\.grain"));
        long time = Long.parseLong(data.substring(0, data.indexOf('|')));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);

        // Without analytics consent the update clears CustomUserData to an empty string.
        app.preferences.edit().putBoolean("appcenter.pref.analytics", false).commit();
        push("push.action.update", 0);
        assertEquals("", endpoint(arn()).get("CustomUserData"));
    }

    @Test
    public void messageNotifiesAndItsTapOpensDetails() throws Exception {
        // The catalog is downloaded first so the target package resolves to its catalog name in
        // the notification text.
        host.runService(new Intent(app, AppsDownloadService.class));
        playServices(12451000);
        app.analytics.setEnabled(true);
        message("{\"event\":\"newApp\",\"target\":\"com.wellatec.ops\"}");
        Notification shown = notification();
        assertEquals("New app available: Operations Center", shown.extras.getString(Notification.EXTRA_TEXT));

        // Tapping sends contentIntent, which starts AppCenterNotificationService with the details
        // action; running it starts AppInfoActivity with the AppInfo and industry extras and also
        // starts AppsActivity with FLAG_ACTIVITY_CLEAR_TASK.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals("notification.action.details", tap.getAction());
        assertEquals(AppCenterNotificationService.class.getName(), tap.getComponent().getClassName());
        host.runService(tap);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.wellatec.ops", ((AppInfo) details.getParcelableExtra("wellatecApp")).packageName);
        assertEquals("ag", ((Industry) details.getSerializableExtra("appcenter.activity.industry")).tag);
        Intent beneath = shadowOf(app).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), beneath.getComponent().getClassName());
        assertTrue((beneath.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Dismissing sends deleteIntent; analytics logs Action Taken then Dismissed, both labelled
        // with the app name.
        shown.deleteIntent.send();
        host.pump(0);
        assertTrue(logs("FirebaseAnalytics"), logs("FirebaseAnalytics").matches("(?s)"
                + "Operations Center \\{.*action=Action Taken.*}\nOperations Center \\{.*action=Dismissed.*}\n"));
    }

    @Test
    public void messagesForUnknownAppsOrEventsPostNothing() {
        host.runService(new Intent(app, AppsDownloadService.class));
        // None of these post: an unknown target, a removeApp event, updateApp for a package not
        // installed, and a message with no event.
        message("{\"event\":\"newApp\",\"target\":\"com.example.none\"}");
        message("{\"event\":\"removeApp\",\"target\":\"com.wellatec.ops\"}");
        message("{\"event\":\"updateApp\",\"target\":\"com.wellatec.ops\"}");
        message("{\"target\":\"com.wellatec.ops\"}");
        assertEquals(null, notification());
        install("com.wellatec.ops", 1);
        // After installing the target, the uppercase UPDATEAPP still matches, so event names are
        // compared ignoring case.
        message("{\"event\":\"UPDATEAPP\",\"target\":\"com.wellatec.ops\"}");
        assertEquals("Update available: Operations Center", notification().extras.getString(Notification.EXTRA_TEXT));
    }
}
