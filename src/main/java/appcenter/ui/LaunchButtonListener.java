/*
 * Handles the action button of an app row: open the installed app, else hand the app's URI to
 * whatever can view it, then record the action. It acts only while the adapter has a listener,
 * which must be an AppListFragment, since the fragment is needed to start activities and reach
 * analytics.
 */
package appcenter.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.wellatec.appcenter.R;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;

public final class LaunchButtonListener implements View.OnClickListener {
	public final AppListAdapter adapter;
	public final AppInfo item;

	public LaunchButtonListener(AppListAdapter adapter, AppInfo item) {
		this.adapter = adapter; this.item = item;
	}

	@Override
	public void onClick(View view) {
		final AppListAdapter.Listener listener = adapter.listener;
		if (listener != null) {
			final AppListFragment fragment = (AppListFragment) listener;

			// first of all, try to launch the app directly given package name
			Intent launchIntent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage(item.packageName);
			// A null launch intent means no launchable package of that name here. When no activity
			// can view the URI, startActivity throws, and the user gets a toast instead of a
			// crash.
			if (launchIntent == null) {
				// if that didn't work, either launch the store version or app URL
				try {
					fragment.startActivity(new Intent(
						Intent.ACTION_VIEW,
						AppLauncher.getAppUri(fragment.getActivity(), item)));
				} catch (Exception ex) {
					Log.w(AppListFragment.TAG, "cannot install/launch app!", ex);
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG)
						.show();
				}
			} else {
				fragment.startActivity(launchIntent);
			}

			// Decided after the launch: web apps record Launch, installed packages Open, and
			// others Install.
			String actionName = item.isWeb() ?
				"Launch" : AppLauncher.isInstalled(fragment.getActivity(), item.packageName) ? "Open" : "Install";
			fragment.app.analytics.track("App_Bar", actionName, item.name);
		}
	}
}
