/*
 * Shows one screenshot at full size and reports any tap on it to the host activity. The image path
 * arrives in the arguments under "ImagePath" and is read in onCreate. Loading is posted to the
 * ImageView so it runs after the view has been laid out. If the view has a size by then, Picasso
 * shrinks the image to fit inside it without enlarging it; otherwise the image is loaded at its
 * own size.
 */
package com.wellatec.appcenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import appcenter.ui.AppUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullScreenshotFragment extends Fragment {
    public static final String TAG = FullScreenshotFragment.class.getSimpleName();

    /**
     * Null when no arguments were given.
     */
    public String imagePath;

    public ImageView imageView;

    /**
     * Bound in onAttach and cleared in onDetach; null when the host does not implement the
     * interface.
     */
    public FullScreenshotFragment.FullScreenshotListener listener;

    public interface FullScreenshotListener {
        void onScreenshotClicked();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (FullScreenshotListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + FullScreenshotFragment.FullScreenshotListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (null != bundle) {
            imagePath = bundle.getString("ImagePath");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_full_screenshot_view, container, false);

        // Kept in a field as well as in the local copy used by the posted task.
        imageView = view.findViewById(R.id.full_screenshot_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onScreenshotClicked();
                }
            }
        });

        final ImageView image = imageView;

        // Posting defers the load until after layout, when getWidth and getHeight can be nonzero.
        image.post(new Runnable() {
            @Override
            public void run() {
                final RequestCreator request;

                // Both sides must be positive; resize with a zero side would give no usable target
                // size.
                if (image.getWidth() > 0 && image.getHeight() > 0) {
                    Picasso loader = Picasso.with(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = loader.load(uri);
                    // For a 1080x1920 view, a 2160x3840 image is scaled to 1080x1920 and centered;
                    // a 540x960 image stays as it is because of onlyScaleDown.
                    request.resize(image.getWidth(), image.getHeight());
                    request.centerInside();
                    request.onlyScaleDown();

                } else {
                    Picasso loader = Picasso.with(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = loader.load(uri);
                }

                // No callback is given, so success or failure of the load is not reported.
                request.into(image, null);
            }
        });

        return view;
    }

}
