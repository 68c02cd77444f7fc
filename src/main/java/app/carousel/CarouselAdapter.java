/*
 * Feeds featured apps to a fragment pager, building one FeaturedCarouselFragment per page with the
 * app passed in its arguments, or a single empty-state page when there are none.
 */
package app.carousel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.catalog.AppInfo;

import java.util.ArrayList;
import java.util.List;

public final class CarouselAdapter extends FragmentStatePagerAdapter {
  public List<AppInfo> features;

  public CarouselAdapter(FragmentManager fm, ArrayList<AppInfo> featured) {
    super(fm);
    features = featured;
  }

  // the features are repeated so the carousel can keep scrolling forward
  @Override
  public final int getCount() {
    // With 3 features this reports 3000 pages; with none it reports 1 so the empty page still
    // shows.
    return features.size() > 0? features.size() * 1000 : 1;
  }

  @Override
  public final Fragment getItem(int position) {
    if (features.size() > 0) {
      // Wraps the page index, e.g. position 7 with 3 features shows feature 1.
      AppInfo feature = features.get(position % features.size());
      FeaturedCarouselFragment fragment = new FeaturedCarouselFragment();
      Bundle args = new Bundle();
      args.putParcelable("feature", feature);
      fragment.setArguments(args);
      return fragment;
    } else {
      return new EmptyCarouselFragment();
    }
  }
}
