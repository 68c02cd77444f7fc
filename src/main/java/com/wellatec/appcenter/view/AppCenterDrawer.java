/*
 * Builds the app drawer's menu from the app_drawer layout and routes taps on its rows to screens
 * of the hosting activity. The constructor inflates the layout, then fills each row's label and
 * icon and registers this drawer as the click listener. onClick branches on the tapped view's id
 * and acts only after setListener has supplied a listener. Each branch casts that listener to
 * AppsActivity to close the drawer, start a screen and record analytics. setActiveIndustry moves
 * the check mark between the two industry rows.
 */
package com.wellatec.appcenter.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.appcenter.AnalyticsOptInActivity;
import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.AppsActivity;
import com.wellatec.appcenter.EnvironmentDialogFragment;
import com.wellatec.appcenter.LegalActivity;
import com.wellatec.appcenter.R;
import com.wellatec.isg.legal.eula.EulaActivity;
import com.wellatec.jdfeedback.FeedbackActivity;

import app.catalog.Industry;

import listeners.DrawerLongClickListener;

import feedback.FeedbackHelper;

public class AppCenterDrawer extends RelativeLayout implements View.OnClickListener {
    /**
     * Stays null until setListener is called, and every onClick branch does nothing while it is
     * null. Each branch casts it to AppsActivity, so it must be an AppsActivity instance.
     */
    public Listener listener;

    /**
     * Row views found in the inflated layout. The two industry rows are read again after
     * construction, by setActiveIndustry.
     */
    public View industryAgView;
    public View industryConstView;
    public View eulaView;
    public View softwareView;
    public View feedbackView;
    public View locatorView;
    public View shareView;
    public View informationView;
    public View analyticsOptinView;
    public View versionView;

    public AppCenterDrawer(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this RelativeLayout, so the findViewById calls below can find
        // the rows. It must run before any of those lookups.
        View.inflate(context, R.layout.app_drawer, this);

        // Supplies the icon typeface used by the icon glyphs and the version string shown in the
        // last row.
        final AppCenterApplication application = (AppCenterApplication)context.getApplicationContext();

        // Configure the data for these items using our layout.

        this.industryAgView = findViewById(R.id.industry_ag);
        this.industryAgView.setOnClickListener(this);

        TextView textView = (TextView)industryAgView.findViewById(R.id.text);
        textView.setText(R.string.industry_ag);

        // Both industry rows get the same check glyph. Which of the two is shown is decided later
        // by setActiveIndustry.
        TextView iconView = (TextView)industryAgView.findViewById(R.id.icon);
        iconView.setTypeface(application.iconTypeface);
        iconView.setText(R.string.icon_check);

        this.industryConstView = findViewById(R.id.industry_const);
        this.industryConstView.setOnClickListener(this);

        textView = (TextView)industryConstView.findViewById(R.id.text);
        textView.setText(R.string.industry_const);

        iconView = (TextView)industryConstView.findViewById(R.id.icon);
        iconView.setTypeface(application.iconTypeface);
        iconView.setText(R.string.icon_check);

        this.eulaView = findViewById(R.id.eula);
        this.eulaView.setOnClickListener(this);

        textView = (TextView)this.eulaView.findViewById(R.id.text);
        textView.setText(R.string.menu_button_eula);

        this.softwareView = findViewById(R.id.software);
        this.softwareView.setOnClickListener(this);

        textView = (TextView)this.softwareView.findViewById(R.id.text);
        textView.setText(R.string.menu_button_software);

        this.feedbackView = findViewById(R.id.feedback);
        this.feedbackView.setOnClickListener(this);

        textView = (TextView)this.feedbackView.findViewById(R.id.text);
        textView.setText(R.string.submit_feedback);

        this.locatorView = findViewById(R.id.locator);
        this.locatorView.setOnClickListener(this);

        textView = (TextView)this.locatorView.findViewById(R.id.text);
        textView.setText(R.string.menu_button_locator);

        this.shareView = findViewById(R.id.share);
        this.shareView.setOnClickListener(this);

        textView = (TextView)this.shareView.findViewById(R.id.text);
        textView.setText(R.string.menu_button_share);
        // Share is the only row here whose icon is explicitly set VISIBLE and given its own glyph.
        iconView = (TextView)this.shareView.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setTypeface(application.iconTypeface);
        iconView.setText(R.string.icon_share);

        // The information row and its label are both hidden, and no click listener is registered
        // for this row.
        this.informationView = findViewById(R.id.informationdeclarations);
        this.informationView.setVisibility(View.GONE);

        textView = (TextView)this.informationView.findViewById(R.id.text);
        textView.setVisibility(View.GONE);

        this.analyticsOptinView = findViewById(R.id.analytics_optin);
        this.analyticsOptinView.setOnClickListener(this);

        textView = (TextView)this.analyticsOptinView.findViewById(R.id.text);
        textView.setText(R.string.menu_button_optin);


        // The version row only gets a long-click listener, which is handed this drawer. No click
        // listener is registered for it here.
        this.versionView = findViewById(R.id.version);
        textView = (TextView)this.versionView.findViewById(R.id.text);
        this.versionView.setOnLongClickListener(new DrawerLongClickListener(this));
        textView.setText(application.version);
    }

    @Override
    public final void onClick(View v) {
        // Any view id without a matching case falls through the switch, and the tap has no effect.
        switch (v.getId()) {
            case R.id.industry_ag:
            case R.id.industry_const:
                if (this.listener != null) {
                    final Industry industry;

                    // The agriculture row maps to industry index 0 and the construction row to
                    // index 1. setActiveIndustry uses the same two indices.
                    if (v.getId() == R.id.industry_ag) {
                        industry = Industry.forIndex(getContext(), 0);
                    }
                    else {
                        industry = Industry.forIndex(getContext(), 1);
                    }

                    ((AppsActivity)this.listener).switchIndustry(industry);
                }

                break;

            // Closes the drawer before starting the license screen, then records the menu
            // analytics event.
            case R.id.eula: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();
                    activity.startActivity(new Intent(activity, EulaActivity.class));
                    activity.getAnalytics().track("Menu", "End_User_License", null);
                }
                break;
            }
            case R.id.software: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();
                    // LegalActivity receives the licenses.html document name and a localized title
                    // as extras.
                    final Intent intent = new Intent(activity, LegalActivity.class);
                    intent.putExtra("document", "licenses.html");
                    intent.putExtra("title", activity.getString(R.string.title_activity_legal_licenses));
                    activity.startActivity(intent);
                    activity.getAnalytics().track("Menu", "Third_Party_Software", null);
                }
                break;
            }
            case R.id.feedback: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();

                    // package up application details for the submission
                    FeedbackHelper.setField(activity.getApplicationContext(), 1,
                            activity.getString(R.string.app_name));
                    FeedbackHelper.setField(activity.getApplicationContext(), 2,
                            activity.getAppCenterApp().version);

                    // open the feedback screen
                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
                    activity.getAnalytics().track("Menu", "Tap_Submit_Feedback", "App_Center");
                }

                break;
            }
            case R.id.locator: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();
                    // startActivity throws when no app can handle the web URL. The catch logs the
                    // error and shows a toast, and the analytics event below is recorded in both
                    // cases.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://find.example")));
                    }
                    catch(final Exception e) {
                        Log.wtf("AppsActivity", "no application installed to view web urls", e);
                        Toast.makeText(activity, activity.getString(R.string.no_web_browser), Toast.LENGTH_SHORT).show();
                    }

                    activity.getAnalytics().track("Menu", "Dealer_Locator", null);
                }
                break;
            }
            case R.id.share: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();

                    final String appName = activity.getString(R.string.app_name);
                    // The share link is built from the share_app_link format with the package name
                    // inserted. The email body then takes the app name and that link, in that
                    // order.
                    final String shareLink = String.format(activity.getString(R.string.share_app_link), "com.wellatec.appcenter");

                    final String intentTitle = String.format(activity.getString(R.string.share_app_dialog_title), appName);
                    final String emailBody = String.format(activity.getString(R.string.share_app_email_body), appName, shareLink);

                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    intent.setType("text/plain");
                    // Wraps the send intent in a chooser so the user picks the app that shares the
                    // plain-text body.
                    activity.startActivity(Intent.createChooser(intent, intentTitle));
                }
                break;
            }
            // Closes the drawer and opens the analytics opt-in screen. Unlike the other menu
            // actions, this one records no analytics event.
            case R.id.analytics_optin: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    activity.closeDrawer();
                    activity.startActivity(new Intent(activity, AnalyticsOptInActivity.class));
                }

                break;
            }

            // Shows an EnvironmentDialogFragment without a tag, using the activity's support
            // fragment manager. The drawer is not closed for this action.
            case R.id.version: {
                if (this.listener != null) {
                    AppsActivity activity = (AppsActivity) this.listener;
                    new EnvironmentDialogFragment().show(activity.getSupportFragmentManager(), null);
                }
             break;
            }
        }
    }

    /**
     * Passing null turns every drawer action back into a no-op, because each onClick branch checks
     * this field first.
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void setActiveIndustry(final Industry industry) {
        // Only indices 0 and 1 are handled. Any other index leaves both check icons as they were.
        switch (industry.index) {
            case 0:
                this.industryAgView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                this.industryConstView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                break;

            case 1:
                this.industryAgView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                this.industryConstView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Declares no methods. The drawer relies on its instance being an AppsActivity, to which every
     * click branch casts it.
     */
    public interface Listener {
    }
}
