/*
 * Loads the featured detail image of the activity's app into a view, meant to run after layout. A
 * measured view gets the image resized to its size, center cropped and only ever shrunk; an
 * unmeasured one gets it at natural size. The placeholder shows until loading ends.
 */
package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class HeroImageLoader implements Runnable {
	public final AppInfoActivity activity;
	public final ImageView view;

	public HeroImageLoader(AppInfoActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		final RequestCreator req;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = Picasso.with(view.getContext()).load(
				AppUtils.buildImageUri(view.getContext(), activity.app.featuredDetail));
			req.resize(view.getWidth(), view.getHeight());
			// center crop
			req.centerCrop();
			req.onlyScaleDown();
		} else {
			req = Picasso.with(view.getContext()).load(
				AppUtils.buildImageUri(view.getContext(), activity.app.featuredDetail));
		}
		req.placeholder(R.drawable.placeholder_hero);
		req.into(view, null);
	}
}
