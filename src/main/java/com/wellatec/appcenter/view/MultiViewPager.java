/*
 * Declares a ViewPager subclass that adds no behaviour; its one constructor hands the context and
 * XML attributes straight to ViewPager.
 */
package com.wellatec.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The full-screen screenshot pager.
 */
public class MultiViewPager extends ViewPager {
    public MultiViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
