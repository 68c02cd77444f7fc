package appcenter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.UpdateDialogFragment;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;

public final class AppItemClickListener implements View.OnClickListener {
	public final AppListAdapter adapter;
	public final AppInfo item;

	public AppItemClickListener(AppListAdapter adapter, AppInfo item) {
		this.adapter = adapter;	this.item = item;
	}

	@Override
	public void onClick(View view) {
		final AppListAdapter.Listener listener = adapter.listener;
		if (listener != null) {
			final AppListFragment fragment = (AppListFragment) listener;

			// On touch of a list item, first check if a new update is available, or installed
			final SharedPreferences prefs = fragment.getActivity().getSharedPreferences("appcenter.prefs_file.version", Context.MODE_PRIVATE);
			final int ignoredVersionNumber = prefs.getInt(item.packageName, 0);

			// 0 means not installed. Mapping it to MAX_VALUE keeps uninstalled apps out of the
			// update dialog; they open the info screen instead.
			int version = AppLauncher.getInstalledVersion(fragment.getActivity(), item);
			if (version == 0) {
				version = Integer.MAX_VALUE;
			}

			// Web apps never prompt. A version already stored in prefs (default 0) is not prompted
			// again.
			if (!item.isWeb() && item.appVersionNum > version && item.appVersionNum > ignoredVersionNumber) {
				// Display Alert dialog, to confirm update is wanted
				final UpdateDialogFragment dialog = new UpdateDialogFragment();
				final Bundle args = new Bundle();
				args.putParcelable("arg.app", item);

				dialog.setArguments(args);
				dialog.show(fragment.getParentFragmentManager(), null);

				fragment.app.analytics.track("Update", "Update_Popup_Displays", item.name);
			} else {
				// No update available: open full app info activity
				final Intent toAppInfoIntent = new Intent(fragment.getActivity(), AppInfoActivity.class);
				toAppInfoIntent.putExtra("wellatecApp", item);
				fragment.startActivity(toAppInfoIntent);

				fragment.app.analytics.track("App_Bar", "Detail_View", item.name);
			}

			// In any case, do not notify the user of further updates for this version
			prefs.edit().putInt(item.packageName, item.appVersionNum).apply();
		}
	}
}
