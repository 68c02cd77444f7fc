/*
 * Prefetches a list of images into Picasso's cache for the setup dialog and reports progress to
 * it. preload starts one tagged fetch per URI, with this object as the callback. Each success
 * raises loadedCount and the dialog's progress. Once all succeed, the dialog is marked preloaded
 * and, if the opt-in was already chosen, setup completes. A failure also marks the dialog
 * preloaded and shows a retry, and cancel stops pending fetches by their shared tag.
 */
package app.listing;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import appcenter.ui.AppUtils;

import app.setup.SetupDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class ImagePreloader implements Callback
{
    public interface PreloadCallback
    {
    }

    public Context context;
    /**
     * Must be a SetupDialogFragment, because every use casts it; when it is null, the callbacks do
     * nothing.
     */
    public PreloadCallback callback;

    public List<Uri> imageUris;
    public int loadedCount;

    public ImagePreloader(Context context, PreloadCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    public void preload(ArrayList<Uri> imageUris)
    {
        loadedCount = 0;
        // Set before fetching, because onSuccess reads its size for progress and completion.
        this.imageUris = imageUris;

        for (Uri uri : imageUris)
        {
            // fetch the image into the cache, reporting back to this callback
            Picasso.with(context).load(AppUtils.buildImageUri(context, uri)).tag("picasso.preload").fetch(this);
        }

        Log.d(tag, String.format("starting preload: %d images...", imageUris.size()));

        // With no images no fetch callback will arrive, so completion is signalled here directly.
        if (imageUris.isEmpty() && null != callback)
        {
            SetupDialogFragment fragment = (SetupDialogFragment) callback;
            fragment.imagesPreloaded = true;

            if (fragment.optInChosen)
            {
                SetupDialogFragment.SetupListener listener = fragment.listener;
                if (listener != null)
                    listener.onSetupComplete();
            }
        }
    }

    public void cancel()
    {
        Picasso.with(context).cancelTag("picasso.preload");

        Log.d(tag, "shutting down preloader");
    }

    @Override
    public void onSuccess()
    {
        if (null != callback)
        {
            loadedCount++;

            ((SetupDialogFragment) callback).loadingView.setProgress(loadedCount, imageUris.size());

            Log.d(tag, String.format("...preloaded %d of %d images", loadedCount, imageUris.size()));

            // Example: with 3 URIs, the third success makes 3 >= 3 and finishes preloading.
            if (loadedCount >= imageUris.size()) {

                SetupDialogFragment fragment = (SetupDialogFragment) callback;
                fragment.imagesPreloaded = true;

                if (fragment.optInChosen)
                {
                    SetupDialogFragment.SetupListener listener = fragment.listener;
                    if (listener != null)
                        listener.onSetupComplete();
                }
            }
        }
    }

    @Override
    public void onError()
    {
        if (null != callback)
        {
            Log.d(tag, "...preloading failed!");

            SetupDialogFragment fragment = (SetupDialogFragment) callback;
            // Marked preloaded even on failure, but setup completion is not triggered here; only
            // the retry view is shown.
            fragment.imagesPreloaded = true;

            fragment.loadingView.showRetry();
        }
    }


    private static final String tag = "ImagePreloader";
}
