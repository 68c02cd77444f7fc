/*
 * Loads the activity's app icon into a view with a placeholder, meant to run after layout. Once
 * the view has a size the icon is resized to it, only ever shrinking and without cropping; before
 * that it loads at natural size.
 */
package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class IconImageLoader implements Runnable {
	public final AppInfoActivity activity;
	public final ImageView view;

	public IconImageLoader(AppInfoActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		final RequestCreator req;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = Picasso.with(view.getContext()).load(AppUtils.buildImageUri(view.getContext(),
				activity.app.icon));
			req.resize(view.getWidth(), view.getHeight());
			req.onlyScaleDown();
		} else {
			req = Picasso.with(view.getContext()).load(AppUtils.buildImageUri(view.getContext(),
				activity.app.icon));
		}
		req.placeholder(R.drawable.ic_placeholder);
		req.into(view, null);
	}
}
