package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.R;

import app.catalog.AppInfo;
import n5.s_2;
import n5.x_2;

/**
 * Posted from AppListAdapter.getView on every bind of a row.
 */
public final class ItemIconLoader implements Runnable {
	public final ImageView view;
	public final AppInfo item;

	public ItemIconLoader(ImageView view, AppInfo item) {
		this.view = view;	this.item = item;
	}

	@Override
	public void run() {
		final x_2 req;
		// Both dimensions must be positive before the size is passed. The URI and placeholder are
		// the same in both branches.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = new x_2(s_2.f(view.getContext()),
				AppUtils.buildImageUri(view.getContext(), item.icon));
			req.b.a(view.getWidth(), view.getHeight());
			req.d();
		} else {
			req = new x_2(s_2.f(view.getContext()),
				AppUtils.buildImageUri(view.getContext(), item.icon));
		}
		req.e(R.drawable.ic_placeholder);
		req.c(view, null);
	}
}
