package appcenter.ui;

import android.os.Bundle;

import androidx.fragment.app.g0_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.z_2;

import com.wellatec.appcenter.FullScreenshotActivity;
import com.wellatec.appcenter.FullScreenshotFragment;

public final class ScreenshotPagerAdapter extends g0_2 {
	public final FullScreenshotActivity activity;

	public ScreenshotPagerAdapter(FullScreenshotActivity activity, z_2 fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int c() {
		// Reads imagePaths on every call, so the adapter must be told when that list changes.
		return activity.imagePaths.size();
	}

	@Override
	public n_2 l(int position) {
		// position must lie between 0 and size minus 1.
		String imagePath = activity.imagePaths.get(position).toString();
		n_2 fragment = new FullScreenshotFragment();
		Bundle args = new Bundle();
		args.putString("ImagePath", imagePath);
		fragment.P(args);
		return fragment;
	}
}
