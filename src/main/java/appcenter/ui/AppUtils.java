/*
 * Small static helpers: building image addresses from the configured server, reading a stream to
 * text, and reading the app bar tint from the theme.
 */
package appcenter.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AppUtils {
	/**
	 * The base comes from the "appcenter.pref.env" preference and uri is appended as an already
	 * encoded path, so base B and uri icons/a.png give B/icons/a.png.
	 */
	public static Uri buildImageUri(Context context, Uri uri) {
		SharedPreferences prefs = ((AppCenterApplication) context.getApplicationContext()).preferences;
		String serverUrn = prefs.getString("appcenter.pref.env", "https://cdn.appcenter.example");
		return Uri.withAppendedPath(Uri.parse(serverUrn), uri.toString());
	}

	/**
	 * @return the whole stream as a string
	 */
	public static String readStream(final InputStream is) throws IOException {
		// Every line gets "\n" appended, so CRLF input comes out with LF only and an empty stream
		// gives "". Both reader and stream are closed even when reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) sb.append(line).append("\n");
			return sb.toString();
		} finally {
			reader.close();
			is.close();
		}
	}

	/**
	 * Resolves appBarIcon to a style, reads its tintColor, and falls back to white when that style
	 * sets none.
	 */
	public static int getAppBarTintColor(Context context) {
		TypedValue v = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.appBarIcon, v, true);
		final int[] a = new int[]{R.attr.tintColor};
		TypedArray ta = context.obtainStyledAttributes(v.data, a);
		int color = ta.getColor(0, Color.WHITE);
		ta.recycle();
		return color;
	}
}
