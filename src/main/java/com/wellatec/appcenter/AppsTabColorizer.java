package com.wellatec.appcenter;

import com.example.android.common.view.SlidingTabLayout;

/**
 * Fixed colors given as ARGB ints: 0 is transparent, -1 opaque white.
 */
public final class AppsTabColorizer implements SlidingTabLayout.c_2 {
    @Override
    public final int a(int i) {
        return 0;
    }

    @Override
    public final int b(int i) {
        return -1;
    }
}
