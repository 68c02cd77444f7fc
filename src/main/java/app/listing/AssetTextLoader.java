package app.listing;

import android.content.Context;
import android.util.Log;

import appcenter.ui.AppUtils;

/**
 * Reads a text asset on each start. The text is not cached between starts.
 */
public final class AssetTextLoader extends androidx.loader.content.AsyncTaskLoader<String>
{
    public String assetName;

    public AssetTextLoader(Context context, String assetName)
    {
        super(context);
        this.assetName = assetName;
    }

    @Override
    public String loadInBackground()
    {
        // Any failure returns an empty string, never null. A missing asset looks the same as an
        // empty one.
        String text = "";

        try {

            text = AppUtils.readStream(getContext().getAssets().open(assetName));

        } catch (Exception e) {

            Log.e(tag, String.format("error loading asset %s", assetName), e);
        }

        return text;
    }

    /** Handles a request to completely reset the loader. */
    @Override protected void onReset()
    {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
    }

    /**
     * Loads the asset again each time the loader is started.
     */
    @Override protected void onStartLoading()
    {
        forceLoad();
    }

    /** Handles a request to stop the loader. */
    @Override
    protected void onStopLoading()
    {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    private final static String tag = "AssetTextLoader";

}
