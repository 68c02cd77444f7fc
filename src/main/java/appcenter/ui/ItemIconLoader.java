/*
 * Loads a list item's icon into its row ImageView; AppListAdapter posts it to the view so it runs
 * after layout, when the size is known. A measured view gets a shrink-only resize, an unmeasured
 * one the natural size, with a placeholder meanwhile.
 */
package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.R;

import app.catalog.AppInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ItemIconLoader implements Runnable {
	public final ImageView view;
	public final AppInfo item;

	public ItemIconLoader(ImageView view, AppInfo item) {
		this.view = view;	this.item = item;
	}

	@Override
	public void run() {
		final RequestCreator req;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = Picasso.with(view.getContext()).load(
				AppUtils.buildImageUri(view.getContext(), item.icon));
			req.resize(view.getWidth(), view.getHeight());
			req.onlyScaleDown();
		} else {
			req = Picasso.with(view.getContext()).load(
				AppUtils.buildImageUri(view.getContext(), item.icon));
		}
		req.placeholder(R.drawable.ic_placeholder);
		req.into(view, null);
	}
}
