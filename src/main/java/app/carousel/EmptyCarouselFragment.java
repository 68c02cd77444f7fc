/*
 * Placeholder carousel page that only inflates the empty-item layout.
 */
package app.carousel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wellatec.appcenter.R;

public class EmptyCarouselFragment extends Fragment {
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passes false for attachToRoot because the fragment's container adds the returned view
    // itself.
    return inflater.inflate(R.layout.fragment_carousel_item_empty, container, false);
  }
}
