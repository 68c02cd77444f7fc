/*
 * Advances a view pager one page at a time on a fixed schedule: a Timer fires on its own thread,
 * each tick is posted to a Handler, and the posted step reads the host activity's pager and
 * adapter to either move forward or stop the scroller.
 */
package app.carousel;

import android.os.Handler;

import com.wellatec.appcenter.AppsActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class AutoScroller {
  public Handler handler;
  public Timer timer;
  public AutoScrollHost host;
  
  public final void start(long intervalInMillis, long periodInMillis) {
    // Cancels any earlier timer so repeated start calls never leave two timers running.
    stop();
    handler = new Handler();
    timer = new Timer();
    
    TimerTask timerTask = new TimerTask() {
      @Override
      public final void run() {
        handler.post(new Runnable() {
          @Override
          public final void run() {
            if (host != null) {
              AppsActivity activity = (AppsActivity) host;
              if (activity.carouselAdapter.features.size() < activity.carouselMinItems
                  || activity.carousel.getCurrentItem() >= activity.carousel.getAdapter().getCount() - 1) {
                activity.carouselScroller.stop();
              } else {
                // smooth-scroll to the next page
                activity.carousel.setCurrentItem(activity.carousel.getCurrentItem() + 1, true);
              }
            }
          }
        });
      }
    };
    // The first tick comes after intervalInMillis, then one every periodInMillis.
    timer.schedule(timerTask, intervalInMillis, periodInMillis);
  }
  
  public final void stop() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public interface AutoScrollHost {
  }
}
