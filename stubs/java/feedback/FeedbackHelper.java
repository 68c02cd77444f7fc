/* Stand-in for the maker's feedback library (its field store): not the real library; keeps the numbered
 * feedback fields in the SharedPreferences file "feedback.fields" under keys "field.<n>". */
package feedback;

import android.content.Context;
import android.content.SharedPreferences;

public final class FeedbackHelper {

    private FeedbackHelper() {
    }

    public static void setField(Context context, int field, String value) {
        prefs(context).edit().putString("field." + field, value).apply();
    }

    /** The stored value of the field, or null when it was never set. */
    public static String getField(Context context, int field) {
        return prefs(context).getString("field." + field, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("feedback.fields", Context.MODE_PRIVATE);
    }
}
