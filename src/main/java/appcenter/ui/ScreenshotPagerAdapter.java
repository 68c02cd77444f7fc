/*
 * Pages through the screenshots of a FullScreenshotActivity, one FullScreenshotFragment per page.
 * getItem builds a new fragment each time and passes the screenshot's text form under "ImagePath",
 * where the fragment reads it.
 */
package appcenter.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.wellatec.appcenter.FullScreenshotActivity;
import com.wellatec.appcenter.FullScreenshotFragment;

public final class ScreenshotPagerAdapter extends FragmentStatePagerAdapter {
	public final FullScreenshotActivity activity;

	public ScreenshotPagerAdapter(FullScreenshotActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Reads screenshots on every call, so the adapter must be told when that list changes.
		return activity.screenshots.size();
	}

	@Override
	public Fragment getItem(int position) {
		// position must lie within the screenshot list, or get throws.
		String imagePath = activity.screenshots.get(position).toString();
		Fragment fragment = new FullScreenshotFragment();
		Bundle args = new Bundle();
		args.putString("ImagePath", imagePath);
		fragment.setArguments(args);
		return fragment;
	}
}
