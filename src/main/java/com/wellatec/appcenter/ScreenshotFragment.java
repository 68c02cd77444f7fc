/*
 * Shows one screenshot thumbnail and reports a tap, with the image path, to the host activity. The
 * arguments give the path under "ImagePath" and choose the phone or tablet layout under
 * "IsTablet". onAttach binds the listener and onDetach clears it. The image load is posted to the
 * ImageView so it runs after layout. When the view has a size, Picasso fits the image to it, and a
 * placeholder is shown until the image arrives.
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

public class ScreenshotFragment extends Fragment {
    public static final String TAG = ScreenshotFragment.class.getSimpleName();

    /**
     * Null when no arguments were given.
     */
    public String imagePath;

    /**
     * False when the arguments are missing or lack the key, which selects the phone layout.
     */
    public boolean tablet;

    public ImageView imageView;

    /**
     * Bound in onAttach and cleared in onDetach; taps are ignored while it is null.
     */
    public ScreenshotFragment.ScreenshotListener listener;

    public interface ScreenshotListener {
        void onScreenshotClicked(String imagePath);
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
            listener = (ScreenshotListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + ScreenshotFragment.ScreenshotListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (null != bundle) {
            imagePath = bundle.getString("ImagePath");
            tablet = bundle.getBoolean("IsTablet");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view;

        // Both layouts must contain an ImageView with id screenshot_view, since it is looked up
        // the same way for either.
        if(!tablet) {
            view = inflater.inflate(R.layout.fragment_screenshot_view, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_screenshot_view_tablet, container, false);
        }

        imageView = view.findViewById(R.id.screenshot_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Passes the path this fragment was created with, so one listener can serve
                    // many screenshot pages.
                    listener.onScreenshotClicked(imagePath);
                }
            }
        });

        final ImageView image = imageView;

        // Deferred until after layout so the width and height checks below can see the measured
        // size.
        image.post(new Runnable() {
            @Override
            public void run() {
                final RequestCreator request;

                if (image.getWidth() > 0 && image.getHeight() > 0) {
                    Picasso loader = Picasso.with(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = loader.load(uri);
                    // fit() sizes the decoded image to the view's bounds; it is used only once
                    // both sides are known to be positive.
                    request.fit();

                } else {
                    Picasso loader = Picasso.with(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = loader.load(uri);
                }

                // Set after either branch, so the placeholder shows whether or not the image was
                // sized to the view.
                request.placeholder(R.drawable.placeholder_screenshot);
                request.into(image, null);

            }
        });

        return view;
    }

}
