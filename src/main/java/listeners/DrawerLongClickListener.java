/*
 * Forwards a long press on a view to AppCenterDrawer.onClick, then returns true so the press
 * counts as consumed and no ordinary click follows.
 */
package listeners;

import android.view.View;

import com.wellatec.appcenter.view.AppCenterDrawer;

/**
 * A long click on a drawer row runs the drawer's click handling for it.
 */
public final class DrawerLongClickListener implements View.OnLongClickListener {
    public final AppCenterDrawer drawer;

    public DrawerLongClickListener(AppCenterDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public boolean onLongClick(View view) {
        drawer.onClick(view);
        return true;
    }
}
