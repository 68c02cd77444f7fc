/*
 * Adds a callback that takes an event type, two coordinate pairs and an int array.
 */
package app.accessibility;

import android.view.View;

public interface ViewRegionListener extends ViewEventListener
{
   void onRegionChanged(View sender, int eventType, int x1, int y1, int x2, int y2, int[] control);
}
