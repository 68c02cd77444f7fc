/*
 * Turns push events into system notifications and reacts when the user taps or dismisses them. A
 * "new" or "update" intent builds a notification whose tap and delete actions are PendingIntents
 * back to this same service, carrying the app and the original event. A later "details" intent
 * opens AppInfoActivity with its parent back stack, and a "dismiss" intent only logs. Both
 * follow-ups report to analytics through trackNotificationEvent, which keys on the original event
 * plus the follow-up action, and application and notificationManager are refreshed at the start of
 * every handled intent.
 */
package com.wellatec.appcenter.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.util.Log;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.R;

import app.catalog.AppInfo;
import app.catalog.Industry;

public class AppCenterNotificationService extends IntentService {

    public static final String TAG = "AppCenterNotificationService";
    /**
     * Set at the start of every onHandleIntent; trackNotificationEvent reads the analytics object
     * through this field.
     */
    AppCenterApplication application;
    NotificationManager notificationManager;

    public AppCenterNotificationService() {
        super(TAG);
    }

    /**
     * Maps the original event and the follow-up action to an analytics category and action,
     * labelled with the app name; any other combination records nothing. Example: event new with
     * action dismiss logs New App Notification / Dismissed.
     */
    private void trackNotificationEvent(String notificationEvent, String action, AppInfo app) {
        if ("notification.action.new".equals(notificationEvent)) {
            if ("notification.action.details".equals(action)) {
                application.analytics.track("New App Notification", "Action Taken", app.name);
            } else if ("notification.action.dismiss".equals(action)) {
                application.analytics.track("New App Notification", "Dismissed", app.name);
            }
        } else if ("notification.action.update".equals(notificationEvent)) {
            if ("notification.action.details".equals(action)) {
                application.analytics.track("App Update Available Notification", "Action Taken", app.name);
            } else if ("notification.action.dismiss".equals(action)) {
                application.analytics.track("App Update Available Notification", "Dismissed", app.name);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        application = (AppCenterApplication) getApplication();
        notificationManager = (NotificationManager) getSystemService("notification");
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // Every action reads the app from the extras; a missing bundle or app throws here or
            // in the branch and ends in the catch below.
            AppInfo app = (AppInfo) intent.getExtras().getParcelable("notification.extra.app");
            if ("notification.action.new".equals(action)) {
                PendingIntent detailsIntent = createDetailsIntent("notification.action.new", app);
                PendingIntent dismiss = createDismissIntent("notification.action.new", app);
                String message = String.format(getString(R.string.push_new), new Object[] {
                        app.name
                });
                // Auto-cancel removes the notification once it is tapped, and the big-text style
                // shows the whole message when expanded.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message).setTicker(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true);
                // tapping the notification opens the app details
                builder.setContentIntent(detailsIntent);
                // Both notification kinds use id 0, so a new notification replaces any one still
                // shown.
                notificationManager.notify(0, builder.setDeleteIntent(dismiss).build());
            } else if ("notification.action.update".equals(action)) {
                PendingIntent detailsIntent = createDetailsIntent("notification.action.update", app);
                PendingIntent dismiss = createDismissIntent("notification.action.update", app);
                String message = String.format(getString(R.string.push_update), new Object[] {
                        app.name
                });
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message).setTicker(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true);
                // tapping the notification opens the app details
                builder.setContentIntent(detailsIntent);
                notificationManager.notify(0, builder.setDeleteIntent(dismiss).build());
                return;
            } else if ("notification.action.details".equals(action)) {
                Industry appcategory;
                // The first industry is used when there is one; otherwise the extra is null.
                if (app.industries.size() > 0) {
                    appcategory = Industry.fromId(this, app.industries.get(0));
                } else {
                    appcategory = null;
                }
                Intent i = new Intent(this, com.wellatec.appcenter.AppInfoActivity.class);
                i.putExtra("wellatecApp", app);
                i.putExtra("appcenter.activity.industry", appcategory);
                // addParentStack adds the activity's declared parent, so going back from the
                // details screen returns into the app instead of leaving it.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                ComponentName componentName = new ComponentName(this, com.wellatec.appcenter.AppInfoActivity.class);
                taskStackBuilder.addParentStack(componentName);
                taskStackBuilder.addNextIntent(i);
                // The PendingIntent is sent right away, starting the activity stack from this
                // background service.
                taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT).send();
                // The event extra was set by createDetailsIntent, so the log names the kind of
                // notification that was tapped.
                trackNotificationEvent(intent.getStringExtra("notification.extra.event"), action, app);
            } else if ("notification.action.dismiss".equals(action)) {
                Log.d(TAG, "dismiss");
                trackNotificationEvent(intent.getStringExtra("notification.extra.event"), action, app);
            } else {
                Log.w(TAG, String.format("action %s not implemented", new Object[] {
                        action
                }));
            }
        } catch (Exception exception) {
            // Any failure in a branch is logged and the intent is dropped; nothing is retried.
            Log.w(TAG, "notification error!", exception);
        }
    }

    /**
     * Builds the tap action: an intent back to this service with action details, the app and the
     * originating event. Request code 0 is shared with the dismiss intent, but the differing
     * action keeps them separate PendingIntents; FLAG_UPDATE_CURRENT makes the newest
     * notification's extras replace those of an earlier matching one.
     */
    private PendingIntent createDetailsIntent(String notificationEvent, AppInfo app) {
        Intent intent = new Intent(this, com.wellatec.appcenter.push.AppCenterNotificationService.class);
        intent.setAction("notification.action.details");
        intent.putExtra("notification.extra.app", app);
        intent.putExtra("notification.extra.event", notificationEvent);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same as createDetailsIntent but with action dismiss; it fires when the user swipes the
     * notification away, because it is set as the delete intent.
     */
    private PendingIntent createDismissIntent(String notificationEvent, AppInfo app) {
    	Intent intent = new Intent(this, com.wellatec.appcenter.push.AppCenterNotificationService.class);
        intent.setAction("notification.action.dismiss");
        intent.putExtra("notification.extra.app", app);
        intent.putExtra("notification.extra.event", notificationEvent);
    	return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
