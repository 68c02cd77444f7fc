/*
 * Shows details for one catalog app. onCreate fills the title, images, release date, version,
 * platform note, description and screenshot pager, and decides which of the action, update and
 * favorite buttons to show from the installed version and device type. The tap handlers launch,
 * install, update, share, toggle a favorite or open feedback, and each one reports an analytics
 * event. Favorites live in the "favorites" shared preferences, keyed by package name, and the
 * favorite field mirrors that stored value. onStart refreshes the action label, because the
 * install state can change while the screen is away.
 */
package com.wellatec.appcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import com.wellatec.jdfeedback.FeedbackActivity;
import feedback.FeedbackHelper;
import appcenter.ui.BaseActivity;
import appcenter.ui.HeroImageLoader;
import appcenter.ui.IconImageLoader;

import java.util.List;

/**
 * Details screen for one catalog app. It must be started with an AppInfo parcelable under
 * "wellatecApp".
 */
public final class AppInfoActivity extends BaseActivity
    implements ScreenshotFragment.ScreenshotListener
{

    /**
     * A favorite gets yellow "remove" styling and anything else gets grey "add" styling; boolean1
     * must not be null, because it is unboxed.
     */
    public final void updateFavoriteButton(Boolean boolean1)
    {
        if (boolean1.booleanValue())
        {
            favoriteButton.setText(R.string.remove_from_favorites);
            favoriteButton.setBackgroundColor(getResources().getColor(R.color.john_wellatec_yellow));
            return;
        } else
        {
            favoriteButton.setText(R.string.add_to_favorites);
            favoriteButton.setBackgroundColor(getResources().getColor(R.color.grayscale10));
            return;
        }
    }

    @Override
    public final void onScreenshotClicked(String s)
    {
        // The full-screen view gets both the app and the tapped image path, and fade animations
        // replace the default transition.
        Intent intent = new Intent(getApplicationContext(), FullScreenshotActivity.class);
        intent.putExtra("wellatecApp", app);
        intent.putExtra("imagePath", s);
        startActivity(intent);
        overridePendingTransition(R.anim.wellatec_fade_in, R.anim.wellatec_fade_out);
    }

    public void actionButtonTapped(View view)
    {
        String packageName = app.packageName;
        // An installed package has a launch intent and is started directly; otherwise the URI from
        // AppLauncher is opened, and a failure shows a toast.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
        {
            try
            {
                startActivity(new Intent("android.intent.action.VIEW", AppLauncher.getAppUri(this, app)));
            }
            catch (Exception exception)
            {
                Log.w("AppInfoActivity", "cannot install/launch app!", exception);
                // Shown when no activity can handle the URI.
                Toast.makeText(this, getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG).show();
            }
        } else
        {
            startActivity(intent);
        }
        // The event label is worked out after the launch attempt and is sent even if that attempt
        // failed: web apps send "Launch", installed apps "Open" and all others "Install".
        String s;
        if (app.isWeb())
        {
            s = "Launch";
        } else
        if (AppLauncher.isInstalled(this, app.packageName))
        {
            s = "Open";
        } else
        {
            s = "Install";
        }
        getAnalytics().track("App_Bar", s, app.name);
    }

    public void addToFavoritesTapped(View view)
    {
        boolean flag;
        // The stored favorite state is flipped here.
        if (!favorite.booleanValue())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        favorite = Boolean.valueOf(flag);
        // The new state is saved under the package name in the same preferences file that onCreate
        // reads.
        getSharedPreferences("favorites", 0).edit().putBoolean(app.packageName, favorite.booleanValue()).apply();
        updateFavoriteButton(favorite);
        String s;
        if (favorite.booleanValue())
        {
            s = "Enable_Favorite";
        } else
        {
            s = "Disable_Favorite";
        }
        getAnalytics().track("Favorite", s, app.name);
    }

    public void onClickUpdate(View view)
    {
        try
        {
            // Update always opens the app's URI, even when the app is installed, instead of
            // launching it.
            startActivity(new Intent("android.intent.action.VIEW", AppLauncher.getAppUri(this, app)));
        }
        catch (Exception exception)
        {
            Log.w("AppInfoActivity", "cannot install/launch app!", exception);
            Toast.makeText(this, getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG).show();
        }
        getAnalytics().track("Update", "Tap_Update_on_Details_View", app.name);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_info);
        // If the intent has no extras, getExtras() returns null and this line throws.
        app = (AppInfo)getIntent().getExtras().getParcelable("wellatecApp");
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(app.name);
        boolean flag = getResources().getBoolean(R.bool.isTablet);
        // A result of 0 means the app is not installed. Update shows only when the app is
        // installed and the catalog version is higher: installed 5 with catalog 7 shows it, while
        // not installed (0) with catalog 7 hides it.
        int i = AppLauncher.getInstalledVersion(this, app);
        boolean flag1;
        boolean flag2;
        if (i != 0)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (app.appVersionNum > i)
        {
            flag2 = true;
        } else
        {
            flag2 = false;
        }
        Object obj = (ImageView)findViewById(R.id.header_image);
        ((ImageView) (obj)).post(new HeroImageLoader(this, ((ImageView) (obj))));
        obj = (ImageView)findViewById(R.id.icon);
        ((ImageView) (obj)).post(new IconImageLoader(this, ((ImageView) (obj))));
        ((TextView)findViewById(R.id.title)).setText(app.name);
        // Abbreviated month with year
        ((TextView)findViewById(R.id.released)).setText(DateUtils.formatDateTime(this, app.releaseDate.getTime(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR));
        ((TextView)findViewById(R.id.version)).setText(String.format("%s %s", new Object[] {
            getString(R.string.app_version), app.appVersion
        }));
        obj = (TextView)findViewById(R.id.platform);
        // Web apps always show a note. A tablet-only app on a phone gets the tablet-only note. In
        // every other case the note is INVISIBLE (4), which hides it but keeps its space.
        if (app.isWeb())
        {
            ((TextView) (obj)).setVisibility(0);
            ((TextView) (obj)).setText(getString(R.string.web_accessible));
        } else
        if (flag || !app.isTablet())
        {
            ((TextView) (obj)).setVisibility(4);
        } else
        {
            ((TextView) (obj)).setVisibility(0);
            ((TextView) (obj)).setText(getString(R.string.tablet_only));
        }
        actionButton = (Button)findViewById(R.id.action);
        actionButton.setText(AppLauncher.getOptionLabel(this, app));
        // On a phone, the action button is hidden for tablet-only apps; i is reused here to hold a
        // visibility value.
        if (!flag && app.isTablet())
        {
            i = 4;
        } else
        {
            i = 0;
        }
        actionButton.setVisibility(i);
        updateButton = (Button)findViewById(R.id.update);
        updateButton.setText(getString(R.string.update_option));
        Button button = updateButton;
        // For example, flag1 true and flag2 false, an installed app that is up to date, gives 4
        // and hides Update.
        if (flag1 && flag2)
        {
            i = 0;
        } else
        {
            i = 4;
        }
        button.setVisibility(i);
        ((TextView)findViewById(R.id.description)).setText(app.description);
        favoriteButton = (Button)findViewById(R.id.favorite_button);
        obj = getApplicationContext().getSharedPreferences("favorites", 0);
        favorite = Boolean.valueOf(((SharedPreferences) (obj)).getBoolean(app.packageName, false));
        updateFavoriteButton(favorite);
        obj = (ViewPager)findViewById(R.id.tablet_screenshots);
        ViewPager viewpager = (ViewPager)findViewById(R.id.phone_screenshots);
        // Tablet apps use the tablet pager, with a page margin and no padding clipping so
        // neighbouring pages can show; the unused pager is set to GONE (8).
        if (app.isTablet())
        {
            screenshotPager = ((ViewPager) (obj));
            ((ViewPager) (obj)).setPageMargin(getResources().getDimensionPixelSize(R.dimen.carousel_item_margin));
            screenshotPager.setClipToPadding(false);
            viewpager.setVisibility(8);
        } else
        {
            screenshotPager = viewpager;
            ((ViewPager) (obj)).setVisibility(8);
        }
        obj = app.screenshots;
        // With an empty screenshot list the chosen pager is hidden entirely and gets no adapter.
        if (((List) (obj)).size() > 0)
        {
            ScreenshotAdapter adapter = new ScreenshotAdapter(getSupportFragmentManager(), ((List) (obj)));
            screenshotPager.setAdapter(adapter);
            screenshotPager.setVisibility(0);
            return;
        } else
        {
            screenshotPager.setVisibility(8);
            return;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_app_info, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        if (menuitem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // The label is refreshed whenever the screen returns, so installing or removing the app
        // elsewhere is reflected.
        actionButton.setText(AppLauncher.getOptionLabel(this, app));
    }

    public void submitFeedbackTapped(View view)
    {
        // This overwrites the app-wide feedback fields 1 and 2, which keep this app's values until
        // something sets them again.
        FeedbackHelper.setField(getApplicationContext(), 1, app.name);
        FeedbackHelper.setField(getApplicationContext(), 2, app.appVersion);
        startActivity(new Intent(this, FeedbackActivity.class));
        getAnalytics().track("Feedback", "Tap_Submit_Feedback", app.name);
    }

    public void tellFriendsTapped(View view)
    {
        String s;
        String s1;
        String s2;
        String link;
        s2 = app.name;
        // Web apps share their URL; other apps put the package name into the share_app_link
        // format.
        if (app.isWeb())
        {
            link = app.url.toString();
        } else
        {
            link = String.format(getString(R.string.share_app_link), new Object[] {
                app.packageName
            });
        }
        s1 = String.format(getString(R.string.share_app_dialog_title), new Object[] {
            app.name
        });
        s = String.format(getString(R.string.share_app_email_body), new Object[] {
            s2, link
        });
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", s);
        intent.setType("text/plain");
        // The chooser lets the user pick the target app, and uses the formatted title.
        startActivity(Intent.createChooser(intent, s1));
        getAnalytics().track("Share", app.name, null);
    }

    public Button actionButton;
    public Button updateButton;
    public Boolean favorite;
    public AppInfo app;
    public ViewPager screenshotPager;
    public Button favoriteButton;

    /**
     * Builds one ScreenshotFragment per image URI and passes the path and tablet flag as
     * arguments; as a state pager adapter, it can recreate those fragments from their arguments.
     */
    public final class ScreenshotAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public final int getCount()
        {
            return imageUris.size();
        }

        @Override
        public final Fragment getItem(int i)
        {
            // The list is raw, so each element is cast to Uri here; an element of another type
            // throws ClassCastException.
            String s = ((Uri)imageUris.get(i)).toString();
            boolean flag = app.isTablet();
            Fragment screenshotfragment = new ScreenshotFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ImagePath", s);
            bundle.putBoolean("IsTablet", flag);
            screenshotfragment.setArguments(bundle);
            return screenshotfragment;
        }

        public List<Uri> imageUris;

        public ScreenshotAdapter(FragmentManager fragmentManager, List list)
        {
            super(fragmentManager);
            imageUris = list;
        }
    }

}
