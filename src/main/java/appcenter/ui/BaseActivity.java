package appcenter.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.wellatec.appcenter.AnalyticsTracker;
import com.wellatec.appcenter.AppCenterApplication;

import app.catalog.Industry;

/**
 * Specific base activity for basic functionalities
 * like retrieving the industry state for activity from
 * Intent or SharedPreferences as well as re-storing the industry into the SharedPrefs.
 */
public abstract class BaseActivity extends AppCompatActivity {
	public Industry industry;

	public final AnalyticsTracker getAnalytics() {
		return getAppCenterApp().analytics;
	}

	public final AppCenterApplication getAppCenterApp() {
		return (AppCenterApplication) getApplication();
	}

	public final Industry loadIndustry() {
		AppCenterApplication application = getAppCenterApp();
		// Defaults to index 2 when nothing has been stored.
		return Industry.forIndex(application, application.preferences.getInt(
			"appcenter.pref.industry", 2));
	}

	public final void saveIndustry(int industryId) {
		getAppCenterApp().preferences.edit().putInt("appcenter.pref.industry", industryId).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the pref on, crash reporting is started for this activity.
		if (((AppCenterApplication) getApplication()).preferences.getBoolean("appcenter.pref.crashlytics", false)) {
			FirebaseCrashlytics.getInstance();
		}

		// Obtain the industry for the activity (from intent, or shared prefs / default)
		industry = null;
		// An industry in the intent extra takes precedence over the stored preference.
		if (getIntent() != null) {
			industry = (Industry) getIntent().getSerializableExtra("appcenter.activity.industry");
		}

		if (industry == null) {
			industry = loadIndustry();
		}

		// Set here so subclasses must call super.onCreate before inflating their content.
		setTheme(industry.styleRes);
	}
}
