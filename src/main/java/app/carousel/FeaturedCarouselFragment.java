/*
 * Renders one featured app as a carousel page and reports taps to the host activity. The app
 * arrives as a parcelable argument read in onCreate; onCreateView then checks the installed
 * version and the app's type tags to decide whether an install or update button appears, and loads
 * the banner image with Picasso once the image view has been laid out. Taps on the page and on the
 * button go to separate listener callbacks.
 */
package app.carousel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import appcenter.ui.AppUtils;

@SuppressWarnings("deprecation")
public class FeaturedCarouselFragment extends Fragment implements View.OnClickListener {
  /**
   * Implemented by the host activity: onItemClick for taps on the page body, onActionClick for the
   * install or update button.
   */
  public interface FeaturedCarouselListener {
    void onItemClick(AppInfo appInfo);

    void onActionClick(AppInfo appInfo);
  }

  public static final String TAG = FeaturedCarouselFragment.class.getSimpleName();
  public AppInfo feature;
  public FeaturedCarouselListener listener;

  /**
   * Drops the activity reference so a detached fragment cannot call back into it.
   */
  @Override public final void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override public final void onClick(View v) {
    if (v.getId() != R.id.action_button) {
      if (listener != null) {
        listener.onItemClick(feature);
      }
    } else if (listener != null) {
      listener.onActionClick(feature);
    }
  }

  @Override public final void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // If the activity does not implement the listener the error is only logged, listener stays
      // null and clicks are ignored.
      listener = ((FeaturedCarouselListener) activity);
    } catch (ClassCastException e) {
      Log.e(TAG, activity.getLocalClassName() + " must implement " + FeaturedCarouselListener.class.getSimpleName());
    }
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // feature is read without a null check in onCreateView, so this argument must be set before
      // the fragment is shown.
      feature = args.getParcelable("feature");
    }
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.featured_carousel_item, container, false);
    view.setOnClickListener(this);

    final AppCenterApplication app = (AppCenterApplication) inflater.getContext().getApplicationContext();
    final int currentVersion = AppLauncher.getInstalledVersion(this.getContext(), feature);
    // A version of 0 counts as not installed; e.g. installed 3 and catalog 5 means an update is
    // available, while installed 0 and catalog 5 is not an update.
    final boolean installed = currentVersion != 0;
    final boolean updateAvailable = feature.appVersionNum > currentVersion && installed;

    // the app must be released and offered for this kind of device
    final Context context = this.getContext();
    final boolean tabletEnabled;
    // A "soon" tag hides the button on every device, whatever its tablet or phone tags.
    if (feature.types.contains("soon")) {
      tabletEnabled = false;
    } else if (context.getResources().getBoolean(R.bool.isTablet)) {
      tabletEnabled = feature.types.contains("tablet");
    } else {
      tabletEnabled = feature.types.contains("phone");
    }

    TextView tvAppName = (TextView) view.findViewById(R.id.app_name);
    tvAppName.setText(feature.name);
    tvAppName.setTypeface(app.bodyTypeface, Typeface.BOLD);

    TextView tvAppAction = (TextView) view.findViewById(R.id.app_action);
    tvAppAction.setText(app.getString(feature.types.contains("soon") ? R.string.coming_soon : R.string.learn_more));

    TextView tvCaret = (TextView) view.findViewById(R.id.caret);
    tvCaret.setTypeface(app.iconTypeface);

    final ImageView image = (ImageView) view.findViewById(R.id.image);
    // Posting defers the work until after layout so the view's size is usually known; if either
    // side is still 0 the image loads at its own size, and onlyScaleDown keeps a small image from
    // being enlarged.
    image.post(new Runnable() {
      @Override public final void run() {
        RequestCreator imageRequest;
        if (image.getWidth() > 0 && image.getHeight() > 0) {
          Picasso loader = Picasso.with(image.getContext());
          Uri uri = AppUtils.buildImageUri(image.getContext(), feature.featured);
          imageRequest = loader.load(uri);
          imageRequest.resize(image.getWidth(), image.getHeight());
          imageRequest.centerCrop();
          imageRequest.onlyScaleDown();
        } else {
          Picasso loader = Picasso.with(image.getContext());
          Uri uri = AppUtils.buildImageUri(image.getContext(), feature.featured);
          imageRequest = loader.load(uri);
        }

        imageRequest.placeholder(R.drawable.placeholder_screenshot);
        imageRequest.into(image, null);
      }
    });

    TextView btnAction = (TextView) view.findViewById(R.id.action_button);
    btnAction.setOnClickListener(this);
    // only show the button when the app is offered for this device and
    // is either not installed or needs an update
    btnAction.setVisibility(tabletEnabled && ((updateAvailable || !installed)) ? View.VISIBLE : View.GONE);

    // Update wins over install; when neither applies the button is gone and keeps its layout text.
    if (updateAvailable) {
      btnAction.setText(R.string.update_option);
    } else if (!installed && tabletEnabled) {
      btnAction.setText(R.string.install_option);
    }

    return view;
  }
}
