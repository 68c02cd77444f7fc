package com.wellatec.appcenter;

import android.database.DataSetObserver;

import f1.a_2;

public final class AdapterRefreshRunnable implements Runnable {

    public final AppsActivity activity;

    public AdapterRefreshRunnable(final AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final a_2 adapter = activity.tabAdapter;
        // The observer is read and invoked under the adapter's lock; the null check covers an
        // adapter with no observer set.
        synchronized (adapter) {
            DataSetObserver observer = adapter.b;
            if (observer != null) {
                observer.onChanged();
            }
        }
        // Runs outside the lock, after the observer.
        adapter.a.notifyChanged();
    }
}
