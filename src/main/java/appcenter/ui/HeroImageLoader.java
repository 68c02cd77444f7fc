package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.R;

import n5.s_2;
import n5.w;
import n5.x_2;

public final class HeroImageLoader implements Runnable {
	public final AppInfoActivity activity;
	public final ImageView view;

	public HeroImageLoader(AppInfoActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		final x_2 req;
		// Width and height are 0 until the view has been laid out. Size and crop are applied only
		// when both are positive; otherwise the request is built unsized.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = new x_2(s_2.f(view.getContext()),
				AppUtils.buildImageUri(view.getContext(), activity.app.featuredDetail));
			req.b.a(view.getWidth(), view.getHeight());
			// center crop
			final w.a_2 builder = req.b;
			// The message ties flag f to centerInside. This check has to run before e is set.
			if (builder.f) {
				throw new IllegalStateException("Center crop can not be used after calling centerInside");
			}
			builder.e = true;
			req.d();
		} else {
			req = new x_2(s_2.f(view.getContext()),
				AppUtils.buildImageUri(view.getContext(), activity.app.featuredDetail));
		}
		req.e(R.drawable.placeholder_hero);
		req.c(view, null);
	}
}
