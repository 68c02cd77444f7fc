/*
 * Drives the app under Robolectric so that tests and the start can run it end to end. start()
 * clears process-wide singletons, stops the previous run's carousel timers, and starts a
 * ContentServer whose base URL is stored as the app's environment preference. launch() and
 * follow() record every opened activity in screens, and top() relies on that order. pump() moves
 * the main looper clock and then keeps draining it, running each queued service in place and
 * opening each queued activity, until forty passes in a row find nothing to do. screen() and
 * texts() render an activity and its showing dialog fragments as indented text.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.appcenter.AppsActivity;

import contentserver.ContentServer;

import images.ImageLoader;
import imaging.PicassoSetup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does Android's part for the start and the tests: serves the stand-in catalog, points the app at
 * it, runs the main looper, runs each service the app starts and opens each activity it starts.
 */
public final class Host {
    public final ContentServer server;
    public final Application app;
    /**
     * Every activity opened through launch(), oldest first, with finishing ones kept; top() walks
     * it from the end.
     */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * Started intents that name no component, so follow() has no class to open; they are collected
     * here instead of being opened.
     */
    public final List<Intent> unresolved = new ArrayList<>();
    /**
     * When true, follow() prints each screen it opens and each intent it leaves unresolved.
     */
    public boolean print;
    /**
     * The Host made by the previous start(), kept so that its home screens' carousel timers can be
     * stopped.
     */
    private static Host last;

    private Host(ContentServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        // Committed synchronously, before any activity is launched, so the server's address is
        // already under this key when the app first reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("appcenter.pref.env", server.baseUrl()).commit();
    }

    public static Host start() throws Exception {
        // Runs before the new Host is built, so the app does not reuse a broadcast manager or
        // image loader bound to an earlier test's application.
        freshSingletons();
        // Earlier tests' home screens are never stopped: their carousel timers would draw frames,
        // and so move the clock, during this test.
        if (last != null) {
            for (Activity screen : last.screens) {
                if (screen instanceof AppsActivity) ((AppsActivity) screen).carouselScroller.stop();
            }
        }
        return last = new Host(ContentServer.start());
    }

    /** The app's process singletons outlive Robolectric's per-test application: start them afresh. */
    private static void freshSingletons() throws Exception {
        if (PicassoSetup.memoryCache != null) PicassoSetup.memoryCache.evictAll();
        // Each listed class holds its instance in a static field of its own type; finding such
        // fields by type and setting them to null makes the next use build a fresh instance.
        for (Class<?> type : new Class<?>[] {LocalBroadcastManager.class, ImageLoader.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is recorded as a screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller.get());
        return controller.get();
    }

    /** Installs a package of that name and version on the device. */
    public static void install(String name, int version) {
        // Only a name and version code are set. For example, install("com.google.android.gms", 1)
        // makes the Play services check in this build report 0.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return null;
    }

    /** Lets the given time pass, then works until the app is quiet. */
    public void pump(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Moves the looper clock forward by millis and runs every task that falls due on the way,
        // so delayed posts such as timers fire.
        main.idleFor(Duration.ofMillis(millis));
        // The loop ends only after 40 passes in a row saw no looper work, service or activity, and
        // any busy pass resets the count to 0. With the 5 ms sleeps, other threads therefore get
        // at least 200 ms of real time to post back.
        for (int quiet = 0; quiet < 40; ) {
            // Read before idle(), since idle() empties the queue and would always leave it looking
            // idle.
            boolean busy = !main.isIdle();
            main.idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                runService(intent);
                busy = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                follow(intent);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                // A real-time pause lets work on other threads finish and post back to the main
                // looper before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // A copy of the intent is handed over, and the service is created, handles it on this
            // thread and is destroyed at once. Services or activities it starts stay queued for
            // the next pass of pump().
            Robolectric.buildIntentService((Class<IntentService>) type, new Intent(intent)).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void follow(Intent intent) {
        // An implicit intent names no class to open, so it is only recorded.
        if (intent.getComponent() == null) {
            unresolved.add(intent);
            if (print) System.out.println("(outside the app: " + intent + ")");
            return;
        }
        try {
            Activity activity = launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            // Runs what the new activity posted during setup, so the printed screen shows its
            // first state.
            shadowOf(Looper.getMainLooper()).idle();
            if (print) System.out.println(screen(activity));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's name, its title, and the texts shown in it and in its dialogs. */
    public static String screen(Activity activity) {
        CharSequence title = activity.getTitle();
        // When an AppCompat action bar exists, its title is used instead of the window title,
        // since that is the one shown.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        // The header line has the form == ClassName "title"; each visible text follows on its own
        // line, indented by two spaces, in view-tree order.
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " \"" + title + "\"\n");
        texts(activity.getWindow().getDecorView(), out);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only DialogFragments with a showing dialog add a section; other fragments' views
                // are already inside the activity's decor view.
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    out.append("-- dialog ").append(fragment.getClass().getSimpleName()).append('\n');
                    texts(dialog.getWindow().getDecorView(), out);
                }
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops here; TextViews
        // with empty text add no line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
