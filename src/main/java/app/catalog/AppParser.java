/*
 * Turns a JSON catalog document into AppInfo entries. parseApps walks the "apps" array and fills a
 * fresh AppInfo from each element. An entry with a missing required field or a bad date is logged
 * and skipped, so one bad entry does not stop the rest. parseUri maps empty strings to Uri.EMPTY
 * for the optional image fields and screenshots.
 */
package app.catalog;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface AppParser
{

//  Fields
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


//  Inner classes
    public final class JsonAppParser implements AppParser {
        public JsonAppParser()
        {
        }

        /**
         * Errors in the top-level structure are not caught. A missing "apps" array or a non-object
         * element ends the whole call with JSONException, while field errors inside an element
         * only drop that element.
         */
        public static ArrayList parseApps(JSONObject jsonObject) throws JSONException
        {
            ArrayList arrayList;
            arrayList = new ArrayList();
            JSONArray apps = jsonObject.getJSONArray("apps");
            int k = apps.length();
            for(int i = 0; i < k; i++)
            {
                AppInfo appInfo = new AppInfo();
                JSONObject jsonObject1 = apps.getJSONObject(i);
                String s;
                try
                {
                    appInfo.packageName = jsonObject1.getString("appId");
                    appInfo.url = Uri.parse(jsonObject1.getString("url"));
                    appInfo.name = jsonObject1.getString("name");
                    appInfo.description = jsonObject1.getString("description");
                    JSONArray jsonarray = jsonObject1.getJSONArray("type");
                    ArrayList arraylist = new ArrayList();
                    int l = jsonarray.length();
                    for(int j = 0; j < l; j++)
                        arraylist.add(jsonarray.getString(j));

                    appInfo.types = arraylist;
                    jsonarray = jsonObject1.getJSONArray("industry");
                    l = jsonarray.length();
                    arraylist = new ArrayList();
                    for(int j = 0; j < l; j++)
                        arraylist.add(jsonarray.getString(j));

                    appInfo.industries = arraylist;
                    appInfo.category = jsonObject1.getString("category");
                    // icon is required (getString throws if absent), while featured and
                    // featuredDetail use optString, so missing values become "" and then
                    // Uri.EMPTY.
                    appInfo.icon = parseUri(jsonObject1.getString("icon"));
                    appInfo.featured = parseUri(jsonObject1.optString("featured"));
                    appInfo.featuredDetail = parseUri(jsonObject1.optString("featuredDetail"));
                    jsonarray = jsonObject1.getJSONArray("regionsAvailable");
                    l = jsonarray.length();
                    arraylist = new ArrayList();
                    for(int i1 = 0; i1 < l; i1++)
                        arraylist.add(jsonarray.getString(i1));

                    appInfo.regionsAvailable = arraylist;
                    jsonarray = jsonObject1.getJSONArray("regionsFeatured");
                    l = jsonarray.length();
                    arraylist = new ArrayList();
                    for(int j1 = 0; j1 < l; j1++)
                        arraylist.add(jsonarray.getString(j1));

                    appInfo.regionsFeatured = arraylist;
                    jsonarray = jsonObject1.getJSONArray("screenshots");
                    l = jsonarray.length();
                    arraylist = new ArrayList();
                    for(int k1 = 0; k1 < l; k1++)
                        arraylist.add(parseUri(jsonarray.getString(k1)));

                    appInfo.screenshots = arraylist;
                    s = jsonObject1.getString("releaseDate");
                    // Each entry clones the shared format, so no two parses share one instance's
                    // state. Strict mode rejects out-of-range values such as month 13 instead of
                    // rolling them into the next year.
                    SimpleDateFormat simpledateformat = (SimpleDateFormat) DATE_FORMAT.clone();
                    simpledateformat.setLenient(false);
                    appInfo.releaseDate = simpledateformat.parse(s);
                    appInfo.appVersion = jsonObject1.getString("aVer");
                    appInfo.appVersionNum = jsonObject1.getInt("aVerNum");
                    appInfo.contentVersion = jsonObject1.getInt("contentVer");
                    // only fully parsed entries are returned
                    arrayList.add(appInfo);
                }
                catch(JSONException jsonexception)
                {
                    // Logs the raw element so the failing entry can be found; the entry is dropped
                    // because the add above was not reached.
                    Log.w("AppParser", "parse error!", jsonexception);
                    Log.w("AppParser", jsonObject1.toString());
                }
                catch(ParseException parseexception)
                {
                    Log.w("AppParser", "date format error!", parseexception);
                    Log.w("AppParser", jsonObject1.toString());
                }
            }

            return arrayList;
        }

        /**
         * Empty or null input gives Uri.EMPTY rather than a parsed empty string, so callers get a
         * non-null Uri either way.
         */
        public static Uri parseUri(String s)
        {
            Uri uri;
            if(TextUtils.isEmpty(s))
                uri = Uri.EMPTY;
            else
                uri = Uri.parse(s);
            return uri;
        }
    }

}
