package appcenter.ui;

import android.widget.ImageView;

import com.wellatec.appcenter.AppInfoActivity;
import com.wellatec.appcenter.R;

import n5.s_2;
import n5.x_2;

public final class IconImageLoader implements Runnable {
	public final AppInfoActivity activity;
	public final ImageView view;

	public IconImageLoader(AppInfoActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		final x_2 req;
		// Sizing is skipped while either dimension is still 0. The same URI and placeholder are
		// used in both branches.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			req = new x_2(s_2.f(view.getContext()), AppUtils.buildImageUri(view.getContext(),
				activity.app.icon));
			req.b.a(view.getWidth(), view.getHeight());
			req.d();
		} else {
			req = new x_2(s_2.f(view.getContext()), AppUtils.buildImageUri(view.getContext(),
				activity.app.icon));
		}
		req.e(R.drawable.ic_placeholder);
		req.c(view, null);
	}
}
