package com.wellatec.appcenter;


public final class AdapterRefreshRunnable implements Runnable {

    public final AppsActivity activity;

    public AdapterRefreshRunnable(final AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Tells the pager and its observers that the tab pages changed.
        activity.tabAdapter.notifyDataSetChanged();
    }
}
