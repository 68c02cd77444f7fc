/*
 * Builds the process's Picasso once, with an LruCache sized from the context, and installs it as
 * Picasso's singleton; a non-null memoryCache marks setup as done.
 */
package imaging;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Makes the app's Picasso instance, once per process, with a memory cache that is kept here so it
 * can be cleared.
 */
public final class PicassoSetup {
    public static LruCache memoryCache;

    public static void init(Context context) throws IOException {
        // Picasso rejects a second setSingletonInstance call, so repeat init calls must return
        // here.
        if (memoryCache != null) {
            return;
        }
        memoryCache = new LruCache(context);
        Picasso.setSingletonInstance(new Picasso.Builder(context).memoryCache(memoryCache).build());
    }
}
