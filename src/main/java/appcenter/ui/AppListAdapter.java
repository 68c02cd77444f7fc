/*
 * Turns an AppListResult into list rows, either flat and sorted or grouped under category headers.
 * The constructor picks a grouping and comparator from the view title, and formatList builds the
 * row order once for ArrayAdapter to hold. A header is a plain AppInfo whose packageName is
 * "group.title"; getItemViewType, isEnabled and getView all test that marker, so they must agree.
 * Each item row gets new AppItemClickListener and LaunchButtonListener objects tied to this
 * adapter, and those act only while listener is set.
 */
package appcenter.ui;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wellatec.appcenter.R;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import app.catalog.Industry;
import app.catalog.StringListHolder;
import app.listing.AppListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends ArrayAdapter<AppInfo> {
	public final static String TAG = AppListAdapter.class.getSimpleName();

	public interface Listener {
	}

	public List<AppInfo> items;
	public final List<String> groupTitles;
	public StringListHolder grouping;
	public Comparator<AppInfo> comparator;
	public Industry industry;

	public Listener listener;

	/**
	 * Passing 0 as the layout resource works because getView inflates its own layouts for both row
	 * types.
	 */
	public AppListAdapter(FragmentActivity activity, Industry industry, String viewTag, AppListResult result, Listener listener) {
		super(activity, 0);

		this.industry = industry;
		items = result.apps;
		groupTitles = result.categories;
		this.listener = listener;

		CharSequence allAppsTitle = getContext().getString(R.string.app_list_view_all);
		CharSequence installedTitle = getContext().getString(R.string.app_list_view_installed);
		CharSequence recentlyTitle = getContext().getString(R.string.app_list_view_newest);
		CharSequence alphaTitle = getContext().getString(R.string.app_list_view_alphabetical);
		CharSequence favoritesTitle = getContext().getString(R.string.app_list_view_favorites);

		// viewTag is matched against the localized view titles; if it matches none, grouping and
		// comparator stay null and formatList keeps the loader's order. Only the all-apps view for
		// an industry whose index is not 1 is grouped, and only the newest view sorts by date.
		if (allAppsTitle.equals(viewTag)) {
			if (this.industry.index != 1) {
				this.grouping = new StringListHolder(groupTitles);
				this.comparator = new AppInfo.NameComparator();
			} else {
				this.grouping = null;
				this.comparator = new AppInfo.NameComparator();
			}
		} else if (installedTitle.equals(viewTag)) {
			this.grouping = null;
			this.comparator = new AppInfo.NameComparator();
		} else if (favoritesTitle.equals(viewTag)) {
			this.grouping = null;
			this.comparator = new AppInfo.NameComparator();
		} else if (recentlyTitle.equals(viewTag)) {
			this.grouping = null;
			this.comparator = new AppInfo.DateComparator();
		} else if (alphaTitle.equals(viewTag)) {
			this.grouping = null;
			this.comparator = new AppInfo.NameComparator();
		}

		// formatList returns a new list, so later changes to items do not reach the adapter unless
		// it is rebuilt.
		addAll(formatList(items, this.grouping, this.comparator));
	}

	/**
	 * Grouped mode walks treeCats.values twice: first it collects each category's apps, ignoring
	 * case, and keeps only non-empty groups; then it emits a header and the sorted group in
	 * category order. Apps whose category matches no value are left out.
	 */
	private List<AppInfo> formatList(final List<AppInfo> appList, final StringListHolder treeCats,
	                                 final Comparator<AppInfo> compimp) {
		final List<AppInfo> input = appList;
		final List<AppInfo> output = new ArrayList<>();

		// Category grouping
		if (treeCats != null) {
			final Map<String, List<AppInfo>> mappedByCategory = new HashMap<>();

			// Categorize apps by their category
			for (String categoryName : treeCats.values) {
				List<AppInfo> cachedInputList = new ArrayList<>();

				for (AppInfo app : input) {
					if (app.category.equalsIgnoreCase(categoryName))
						cachedInputList.add(app);
				}

				if (!cachedInputList.isEmpty())
					mappedByCategory.put(categoryName, cachedInputList);
			}

			// Rebuild the ordered input into a "grouped" folder structure
			for (final String text : treeCats.values) {
				if (mappedByCategory.containsKey(text)) {
					// dummy app info as a marker for the following group of apps
					AppInfo titleApp = new AppInfo();
					titleApp.name = text;
					titleApp.packageName = "group.title";

					final List<AppInfo> appsInThisGroup = mappedByCategory.get(text);
					if (compimp != null) {
						Collections.sort(appsInThisGroup, compimp);
					}
					// Inserting at 0 and 1 puts this group first wherever it sits in the values.
					// Example: values [Tools, Equipment operation, Maps] give Equipment operation
					// header and apps, then Tools, then Maps.
					if (text.equals("Equipment operation")) {
						output.add(0, titleApp);
						output.addAll(1, appsInThisGroup);
					} else {
						output.add(titleApp);
						output.addAll(appsInThisGroup);
					}
				}
			}
		} else if (compimp != null) {
			// The flat path sorts the caller's list in place, so result.apps, which items also
			// points to, is reordered too.
			Collections.sort(input, compimp);
			output.addAll(input);
		} else {
			output.addAll(input);
		}

		return output;
	}

	/**
	 * Type 1 marks a header; it must stay below getViewTypeCount so ListView recycles header and
	 * item views separately.
	 */
	@Override
	public int getItemViewType(final int position) {
		if ("group.title".equals(getItem(position).packageName)) {
			return 1;
		}

		return 0;
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		final AppInfo item = getItem(position);

		int viewType = getItemViewType(position);
		switch (viewType) {
			case 0:
				final boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
				final int installedVersion = AppLauncher.getInstalledVersion(getContext(), item);
				// An installed version of 0 means not installed. The badge needs both flags:
				// installed 5 with catalog 7 shows it, while an uninstalled app has hasUpdate true
				// but installed false, so the badge stays hidden.
				final boolean installed = installedVersion != 0;
				final boolean hasUpdate = item.appVersionNum > installedVersion;

				if (view == null) {
					final LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(R.layout.app_list_item, parent, false);

					ItemViewHolder holder = new ItemViewHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.released = (TextView) view.findViewById(R.id.released);
					holder.subtext = (TextView) view.findViewById(R.id.subtext);
					holder.icon = (ImageView) view.findViewById(R.id.icon);
					holder.action = (Button) view.findViewById(R.id.action);
					holder.updateBadge = (ImageView) view.findViewById(R.id.update_badge);

					view.setTag(holder);
				}

				final ItemViewHolder holder = (ItemViewHolder) view.getTag();

				// Listeners are replaced on every bind because a recycled row may have shown
				// another app before.
				view.setOnClickListener(new AppItemClickListener(this, item));

				// Load the icon once the view has been laid out
				holder.icon.post(new ItemIconLoader(holder.icon, item));

				holder.title.setText(item.name);

				final CharSequence released = android.text.format.DateUtils.formatDateTime(getContext(), item.releaseDate.getTime(), android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
				holder.released.setText(released);

				// Web apps come first, then the version line on tablets or for apps not limited to
				// tablets, else a tablet-only notice. Each branch sets the typeface because
				// recycled rows keep the old style.
				if (item.isWeb()) {
					holder.subtext.setText(getContext().getString(R.string.web_accessible));
					holder.subtext.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				} else if (isTablet || !item.isTablet()) {
					holder.subtext.setText(String.format("%s %s", getContext().getString(R.string.app_version), item.appVersion));
					holder.subtext.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				} else {
					holder.subtext.setText(getContext().getString(R.string.tablet_only));
					holder.subtext.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				}

				holder.action.setText(AppLauncher.getOptionLabel(getContext(), item));

				// INVISIBLE keeps the button's space, so rows line up when a tablet-only app is
				// listed on a phone.
				holder.action.setVisibility(isTablet || !item.isTablet() ? View.VISIBLE : View.INVISIBLE);
				holder.action.setOnClickListener(new LaunchButtonListener(this, item));
				holder.updateBadge.setVisibility(installed && hasUpdate ? View.VISIBLE : View.GONE);

				break;

			case 1:
				if (view == null) {
					final LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(R.layout.app_list_category_header, parent, false);

					HeaderViewHolder holder1 = new HeaderViewHolder();
					holder1.title = (TextView) view.findViewById(R.id.title);
					view.setTag(holder1);
				}

				final HeaderViewHolder holder1 = (HeaderViewHolder) view.getTag();
				holder1.title.setText(item.name);

				break;

			default:
				Log.wtf(TAG, "view type doesn't exist!");
				return null;
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Headers cannot be clicked or selected, only app rows.
	 */
	@Override
	public boolean isEnabled(final int position) {
		return !"group.title".equals(getItem(position).packageName);
	}

	/**
	 * Child views of one item row, kept as the row's tag so rebinding skips findViewById.
	 */
	public static final class ItemViewHolder {
		public TextView title;
		public TextView released;
		public TextView subtext;
		public ImageView icon;
		public Button action;
		public ImageView updateBadge;
	}

	public static final class HeaderViewHolder {
		public TextView title;
	}
}
