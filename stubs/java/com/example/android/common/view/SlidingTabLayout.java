/* Stand-in for the Android sample widget com.example.android.common.view.SlidingTabLayout: not the sample's
 * code; a scrollable row of tabs, one per ViewPager page, with an underline under the selected tab. */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private static final int DEFAULT_INDICATOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER = 0x20000000;

    private final TabStrip strip;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private TabColorizer colorizer;
    private int tabLayoutId;
    private int tabTextId;

    private final ViewPager.OnPageChangeListener forwarder = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // The underline does not follow the drag here; the sample's strip slides it between
            // tabs by the scroll offset.
            if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (listener != null) listener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) listener.onPageScrollStateChanged(state);
        }
    };

    private final View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = strip.indexOfChild(v);
            if (pager != null && index >= 0) pager.setCurrentItem(index);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) pager.removeOnPageChangeListener(forwarder);
        pager = viewPager;
        if (pager != null) pager.addOnPageChangeListener(forwarder);
        buildTabs();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextId = textViewId;
        // Rebuilds the tabs at once, whereas the sample only stores the ids for the next
        // setViewPager call.
        buildTabs();
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        strip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    private void buildTabs() {
        strip.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
                View found = tabTextId != 0 ? tab.findViewById(tabTextId) : tab;
                title = found instanceof TextView ? (TextView) found : null;
            } else {
                int pad = dp(12);
                // A plain centred TextView; the sample's default tab is bold, 12sp and all caps,
                // with a selectable background.
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setPadding(pad, pad, pad, pad);
                tab = title;
            }
            if (title != null) title.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(tabClick);
            // Every tab gets an equal share of the width, whereas the sample does this only after
            // setDistributeEvenly(true).
            strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        strip.selected = position;
        strip.invalidate();
        View tab = strip.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The row of tabs; draws the dividers between tabs and the selected tab's underline. */
    private final class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        int selected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int line = dp(3);
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i > 0) {
                    paint.setColor(colorizer != null ? colorizer.getDividerColor(i - 1) : DEFAULT_DIVIDER);
                    canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + 1, height * 3 / 4f, paint);
                }
                if (i == selected) {
                    paint.setColor(colorizer != null ? colorizer.getIndicatorColor(i) : DEFAULT_INDICATOR);
                    canvas.drawRect(tab.getLeft(), height - line, tab.getRight(), height, paint);
                }
            }
        }
    }
}
