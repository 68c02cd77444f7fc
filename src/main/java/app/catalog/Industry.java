/*
 * Describes an industry filter: a display label, an index, a tag string and a style resource.
 * forIndex builds the entry for a position, and fromId finds the entry whose tag matches a given
 * string.
 */
package app.catalog;

import android.content.Context;

import com.wellatec.appcenter.R;

import java.io.Serializable;

public final class Industry implements Serializable {

//  Fields
    public int index;
    public int styleRes;
    public String label;
    public String tag;


//  Constructors
    public Industry(String label, int index, String tag, int styleRes)
    {
        this.index = index;
        this.styleRes = styleRes;
        this.label = label;
        this.tag = tag;
    }


//  Public static
    public static Industry forIndex(Context context, int i)
    {
        Industry industry;
        // Indices 0 and 1 are the real industries. Every other index, negative ones included,
        // gives an unselected entry with index 2, no label and no tag.
        switch(i)
        {
        case 0:
            industry =
                    new Industry(context.getString(R.string.industry_ag), 0, "ag", R.style.Ag);
            break;

        case 1:
            industry =
                    new Industry(context.getString(R.string.industry_const), 1, "const", R.style.Const);
            break;

        default:
            industry = new Industry(null, 2, null, R.style.Unselected);
            break;
        }
        return industry;
    }

    // the Industry whose tag it is, or null for an unknown tag
    public static Industry fromId(Context context, String tag)
    {
        // Only indices 0 and 1 are searched, so the unselected entry's null tag is never
        // dereferenced. A match builds a second, equal instance to return, and a null tag argument
        // simply matches nothing.
        for(int i = 0; i < 2; i++)
            if(forIndex(context, i).tag.equals(tag))
                return forIndex(context, i);
        return null;
    }

}
