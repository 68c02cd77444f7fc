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

import n5.s_2;
import n5.x_2;

public class ScreenshotFragment extends Fragment {
    public static final String TAG = ScreenshotFragment.class.getSimpleName();

    public String imagePath;

    public boolean tablet;

    public ImageView imageView;

    public ScreenshotFragment.ScreenshotListener listener;

    public interface ScreenshotListener {
        void onScreenshotClicked(String imagePath);
    }

    @Override
    public void A() {
        M = true;

        this.listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        M = true;

        try {
            listener = (ScreenshotListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + ScreenshotFragment.ScreenshotListener.class.getSimpleName());
        }
    }

    @Override
    public void v(Bundle savedInstanceState) {
        super.v(savedInstanceState);

        final Bundle bundle = this.p;

        if (null != bundle) {
            imagePath = bundle.getString("ImagePath");
            // IsTablet defaults to false when missing, which picks the phone layout below.
            tablet = bundle.getBoolean("IsTablet");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view;

        // Both layouts must contain R.id.screenshot_view, since it is looked up by that id
        // whichever one is inflated.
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
                    // Passes the same path this fragment loads, so the listener gets null if the
                    // "ImagePath" argument was missing.
                    listener.onScreenshotClicked(imagePath);
                }
            }
        });

        final ImageView image = imageView;

        // The load waits for layout so the size check below sees measured dimensions rather than
        // 0.
        image.post(new Runnable() {
            @Override
            public void run() {
                final x_2 request;

                if (image.getWidth() > 0 && image.getHeight() > 0) {
                    s_2 loader = s_2.f(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = new x_2(loader, uri);
                    request.c = true;

                } else {
                    s_2 loader = s_2.f(image.getContext());
                    Uri uri = AppUtils.buildImageUri(image.getContext(), Uri.parse(imagePath));
                    request = new x_2(loader, uri);
                }

                // Applied in both branches, whatever the view size turned out to be.
                request.e(R.drawable.placeholder_screenshot);
                request.c(image, null);

            }
        });

        return view;
    }

}
