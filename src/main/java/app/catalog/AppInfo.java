/*
 * Holds one catalog app entry and carries it between Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, since a
 * parcel has no field names. Nullable lists are framed by a presence byte, and releaseDate is sent
 * as epoch milliseconds with -1 meaning none. isTablet and isWeb classify the entry from its types
 * list. The two nested comparators sort entries newest-first by release date or by name, ignoring
 * case.
 */
package app.catalog;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class AppInfo implements Parcelable
{

//  Fields
    public static final Creator<AppInfo> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel)
        {
            // Delegates to the Parcel constructor, which consumes the stream in writeToParcel's
            // order.
            return new AppInfo(parcel);
        }

        @Override
        public final Object[] newArray(int size)
        {
            return new AppInfo[size];
        }

    };
    public int appVersionNum;
    public int contentVersion;
    public String packageName;
    public String name;
    public String description;
    public String category;
    public String appVersion;
    public String summary;
    public Date releaseDate;
    public Uri url;
    public Uri icon;
    public Uri featured;
    public Uri featuredDetail;
    public List<String> types;
    public List<String> industries;
    public List<String> regionsAvailable;
    public List<String> regionsFeatured;
    public List<Uri> screenshots;


//  Constructors
    public AppInfo()
    {
    }

    /**
     * Each read here mirrors one write in writeToParcel; adding, removing or reordering a field on
     * one side only shifts every later read and corrupts the result.
     */
    public AppInfo(Parcel parcel)
    {
        packageName = parcel.readString();
        url = (Uri) parcel.readValue(Uri.class.getClassLoader());
        name = parcel.readString();
        description = parcel.readString();
        // A presence byte of 1 means a list follows; any other value leaves the list null,
        // matching the 0 written for a null list.
        if(parcel.readByte() == 1)
        {
            types = new ArrayList();
            parcel.readList(types, String.class.getClassLoader());
        } else
        {
            types = null;
        }
        if(parcel.readByte() == 1)
        {
            industries = new ArrayList();
            parcel.readList(industries, String.class.getClassLoader());
        } else
        {
            industries = null;
        }
        category = parcel.readString();
        icon = (Uri) parcel.readValue(Uri.class.getClassLoader());
        featuredDetail = (Uri) parcel.readValue(Uri.class.getClassLoader());
        featured = (Uri) parcel.readValue(Uri.class.getClassLoader());
        if(parcel.readByte() == 1)
        {
            regionsAvailable = new ArrayList();
            parcel.readList(regionsAvailable, String.class.getClassLoader());
        } else
        {
            regionsAvailable = null;
        }
        if(parcel.readByte() == 1)
        {
            regionsFeatured = new ArrayList();
            parcel.readList(regionsFeatured, String.class.getClassLoader());
        } else
        {
            regionsFeatured = null;
        }
        summary = parcel.readString();
        if(parcel.readByte() == 1)
        {
            screenshots = new ArrayList();
            parcel.readList(screenshots, Uri.class.getClassLoader());
        } else
        {
            screenshots = null;
        }
        // A value of -1 marks an absent date. A real date at exactly -1 ms before the epoch would
        // also come back as null.
        long time = parcel.readLong();
        Date data;
        if(time != -1L)
            data = new Date(time);
        else
            data = null;
        releaseDate = data;
        appVersion = parcel.readString();
        appVersionNum = parcel.readInt();
        contentVersion = parcel.readInt();
    }


//  Public
    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * True only when types has "tablet" but not "phone": ["tablet"] gives true, while
     * ["tablet","phone"] gives false. types must be non-null here.
     */
    public final boolean isTablet()
    {
        boolean flag;
        if(types.contains("tablet") && !types.contains("phone"))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Requires a non-null types list; matching is exact and case-sensitive.
     */
    public final boolean isWeb()
    {
        return types.contains("web");
    }

    /**
     * The write order here fixes the read order for the Parcel constructor; flag is not used.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeString(packageName);
        parcel.writeValue(url);
        parcel.writeString(name);
        parcel.writeString(description);
        // Writes 0 for a null list and 1 followed by the list, so null and empty lists stay
        // distinct after a round trip.
        if(types == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeList(types);
        }
        if(industries == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeList(industries);
        }
        parcel.writeString(category);
        parcel.writeValue(icon);
        parcel.writeValue(featuredDetail);
        parcel.writeValue(featured);
        if(regionsAvailable == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeList(regionsAvailable);
        }
        if(regionsFeatured == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeList(regionsFeatured);
        }
        parcel.writeString(summary);
        if(screenshots == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeList(screenshots);
        }
        long l;
        // A null date is written as -1, which the reader turns back into null.
        if(releaseDate != null)
            l = releaseDate.getTime();
        else
            l = -1L;
        parcel.writeLong(l);
        parcel.writeString(appVersion);
        parcel.writeInt(appVersionNum);
        parcel.writeInt(contentVersion);
    }


//  Inner classes
    public static final class DateComparator
    implements Comparator
    {
        @Override
        public final int compare(Object object, Object object1)
        {
            // Negating the natural order puts later dates first: an entry with an earlier date
            // compares positive against a later one. Both entries need a non-null releaseDate.
            return -((AppInfo) (object)).releaseDate.compareTo(((AppInfo) (object1)).releaseDate);
        }

    }
    public static final class NameComparator
    implements Comparator
    {

        @Override
        public final int compare(Object object, Object object1)
        {
            // Compares names ignoring case, so "alpha" and "Alpha" give 0. Both names must be
            // non-null.
            return ((AppInfo) (object)).name.compareToIgnoreCase(((AppInfo) (object1)).name);
        }

    }
}
