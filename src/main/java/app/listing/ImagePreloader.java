package app.listing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import appcenter.ui.AppUtils;

import app.setup.SetupDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Action;
import com.squareup.picasso.Callback;
import com.squareup.picasso.FetchAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Utils;

/**
 * Fetches every uri into Picasso's cache, tagged "picasso.preload" so cancel() can find them. The
 * callback must be a SetupDialogFragment because it is cast.
 */
public final class ImagePreloader implements Callback
{
    public interface PreloadCallback
    {
    }

    public Context context;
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
        // Both must be set before the loop, because memory cache hits call onSuccess() during it
        // and compare against imageUris.size().
        loadedCount = 0;
        this.imageUris = imageUris;

        for (Uri uri : imageUris)
        {
            Picasso imageLoader = Picasso.with(context);
            RequestCreator creator = new RequestCreator(imageLoader, AppUtils.buildImageUri(context, uri));

            if (creator.tag != null)
                throw new IllegalStateException("Tag already set.");
            creator.tag = "picasso.preload";

            // fetch the image into the cache, reporting back to this callback
            long started = System.nanoTime();
            if (creator.deferred)
                throw new IllegalStateException("Fit cannot be used with fetch.");

            Request.Builder data = creator.data;
            // A request with neither uri nor resource id is skipped and never reports back.
            if (data.uri != null || data.resourceId != 0)
            {
                // fetches get the low priority (1) unless one was set
                int priority = data.priority;
                if (priority == 0)
                {
                    if (priority != 0)
                        throw new IllegalStateException("Priority already set.");
                    data.priority = 1;
                }

                Request request = creator.createRequest(started);
                String key = Utils.createKey(request, new StringBuilder());

                // A memory hit counts as a success at once, and nothing is dispatched.
                if (imageLoader.quickMemoryCacheCheck(key) != null)
                {
                    if (imageLoader.loggingEnabled)
                        Utils.log("Main", "completed", request.plainId(), "from " + Picasso.LoadedFrom.MEMORY);

                    onSuccess();
                    continue;
                }

                FetchAction action = new FetchAction(imageLoader, request, creator.tag, key, this);

                // message 1 submits the action to the dispatcher
                Handler handler = imageLoader.dispatcher.handler;
                handler.sendMessage(handler.obtainMessage(1, action));
            }
        }

        Log.d(tag, String.format("starting preload: %d images...", imageUris.size()));

        // An empty list gets no callbacks, so completion is signalled here directly.
        if (imageUris.isEmpty() && null != callback)
        {
            SetupDialogFragment fragment = (SetupDialogFragment) callback;
            fragment.imagesPreloaded = true;
            fragment.preloadTimer.stop();

            if (fragment.waitingForImages)
            {
                SetupDialogFragment.Listener listener = fragment.listener;
                if (listener != null)
                    listener.onImagesReady();
            }
        }
    }

    public void cancel()
    {
        Picasso imageLoader = Picasso.with(context);

        Utils.checkMain();

        // The values are copied first because cancelExistingRequest removes entries from
        // targetToAction while the loop runs.
        List<Action> keys = new ArrayList<>(imageLoader.targetToAction.values());
        for (int i = 0, n = keys.size(); i < n; i++)
        {
            Action action = keys.get(i);
            // Only preload fetches are cancelled. Other image loads stay untouched.
            if (action.tag.equals("picasso.preload"))
                imageLoader.cancelExistingRequest(action.getTarget());
        }

        Log.d(tag, "shutting down preloader");
    }

    @Override
    public void onSuccess()
    {
        // Without a callback, loadedCount is not advanced.
        if (null != callback)
        {
            loadedCount++;

            ((SetupDialogFragment) callback).loadingView.setProgress(loadedCount, imageUris.size());

            Log.d(tag, String.format("...preloaded %d of %d images", loadedCount, imageUris.size()));

            // Fires once, when the last image arrives. For example, 3 uris finish on the third
            // success.
            if (loadedCount >= imageUris.size()) {

                SetupDialogFragment fragment = (SetupDialogFragment) callback;
                fragment.imagesPreloaded = true;
                fragment.preloadTimer.stop();

                if (fragment.waitingForImages)
                {
                    SetupDialogFragment.Listener listener = fragment.listener;
                    if (listener != null)
                        listener.onImagesReady();
                }
            }
        }
    }

    @Override
    public void onError()
    {
        // One failure ends the preload. The listener is not notified; an error is shown instead.
        if (null != callback)
        {
            Log.d(tag, "...preloading failed!");

            SetupDialogFragment fragment = (SetupDialogFragment) callback;
            fragment.imagesPreloaded = true;
            fragment.preloadTimer.stop();

            fragment.loadingView.showError();
        }
    }


    private static final String tag = "a";
}
