/*
 * Colors the sliding tabs with a white selection indicator and no visible dividers, for every tab
 * position.
 */
package com.wellatec.appcenter;

import android.graphics.Color;

import com.example.android.common.view.SlidingTabLayout;

public final class AppsTabColorizer implements SlidingTabLayout.TabColorizer {
    @Override
    public final int getDividerColor(int i) {
        return Color.TRANSPARENT;
    }

    @Override
    public final int getIndicatorColor(int i) {
        return Color.WHITE;
    }
}
