/*
 * Shows one view of the app catalog, such as all, installed or favorite apps, for one industry.
 * onCreate reads the view title and industry from the arguments, onCreateView shows the spinner,
 * and onStart restarts loader 0 so the list is loaded again each time the fragment starts.
 * onLoadFinished wraps the result in a new AppListAdapter with this fragment as its listener; the
 * row click listeners cast that listener back to AppListFragment and use app, set in onAttach, for
 * analytics.
 */
package appcenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.R;

import app.catalog.Industry;
import app.listing.AppListLoader;
import app.listing.AppListResult;

import java.util.Locale;

public class AppListFragment extends Fragment implements LoaderManager.LoaderCallbacks<AppListResult>, AppListAdapter.Listener {
	public static final String TAG = AppListFragment.class.getSimpleName();

	public String viewName;
	public Industry industry;
	public ListView listView;
	public TextView emptyView;
	public ProgressBar progressBar;
	public AppCenterApplication app;

	@Override
	public void onStart() {
		super.onStart();
		// restartLoader drops any earlier load, so a fresh AppListLoader is built and run on every
		// start instead of reusing the last result.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.app = (AppCenterApplication) activity.getApplication();
	}

	@Override
	public void onCreate(final Bundle args) {
		super.onCreate(args);

		if (this.getArguments() != null) {
			this.viewName = getArguments().getString("view");
			this.industry = (Industry) getArguments().getSerializable("industry");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
		this.listView = (ListView) rootView.findViewById(R.id.list);
		this.emptyView = (TextView) rootView.findViewById(R.id.empty);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.loading);

		showLoading();

		return rootView;
	}

	@Override
	public Loader<AppListResult> onCreateLoader(int id, Bundle args) {
		AppListLoader loader = new AppListLoader(getActivity());
		loader.categoryFilter = Locale.getDefault().getCountry();
		loader.filter = industry;
		// Both flags come from comparing viewName with the localized titles, so a name outside
		// those titles loads with neither filter.
		loader.showFavoritesOnly = getString(R.string.app_list_view_favorites).equals(viewName);
		loader.showInstalledOnly = getString(R.string.app_list_view_installed).equals(viewName);
		loader.hideSoonApps = true;

		return loader;
	}

	@Override
	public void onLoaderReset(Loader<AppListResult> loader) { showLoading();
	}

	@Override
	public void onLoadFinished(Loader<AppListResult> loader, AppListResult data) {
		Log.d(TAG, String.format("loading new content, view: %s", viewName));

		// Display apps in list
		AppListAdapter adapter = new AppListAdapter(getActivity(), industry, viewName, data, this);
		this.listView.setAdapter(adapter);

		// Hide loading spinner & show list, or display "empty" view
		if (data.apps.size() > 0) {
			this.progressBar.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		} else {
			// With showCategories set, only the installed and favorites views get a message;
			// otherwise only industries with index 0 and 1 do. Any other case keeps whatever text
			// emptyView already holds.
			if (data.showCategories) {
				if (getString(R.string.app_list_view_installed).equals(viewName)) {
					this.emptyView.setText(getString(R.string.empty_installed));
				} else if (getString(R.string.app_list_view_favorites).equals(viewName)) {
					this.emptyView.setText(getString(R.string.empty_favorites));
				}
			} else {
				if (industry.index == 0) {
					this.emptyView.setText(getString(R.string.no_ag_apps));
				} else if (industry.index == 1) {
					this.emptyView.setText(getString(R.string.no_const_apps));
				}
			}

			this.progressBar.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs the views from onCreateView; onLoaderReset also calls it, so a reset brings the
	 * spinner back.
	 */
	public void showLoading() {
		this.progressBar.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.GONE);
		this.emptyView.setVisibility(View.GONE);
	}
}
