/*
 * Warms Picasso's caches for catalog images: getInstance lazily builds one shared loader, and
 * queue resolves each URI through AppUtils.buildImageUri and calls fetch, which loads without a
 * target.
 */
package images;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import appcenter.ui.AppUtils;

/**
 * Fetches catalog assets into Picasso's caches, so they are there when offline.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    public final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // Keeping only the application context lets the shared instance outlive any Activity
            // passed in without holding on to it.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void queue(Uri uri) {
        // an app without this asset has Uri.EMPTY
        if (!Uri.EMPTY.equals(uri)) {
            Picasso.with(context).load(AppUtils.buildImageUri(context, uri)).fetch();
        }
    }
}
