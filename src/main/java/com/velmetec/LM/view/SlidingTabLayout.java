/*
 * Builds one centred TextView per adapter page in a horizontal LinearLayout, with a thin View
 * between neighbours, so n pages give 2n-1 children. setViewPager rebuilds the strip, colours the
 * dividers and registers a page listener. selectTab then restyles the tabs and scrolls the chosen
 * one towards the centre. The pager must already have its adapter, because its count and titles
 * are read once, when setViewPager runs.
 */
package com.velmetec.LM.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page title, a tap on a tab selects its page, and the
 * selected tab follows swipes. Tabs stand at the even positions of the strip, dividers between
 * them.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int COLOR_SELECTED = Color.parseColor("#5C6BC0");
    private static final int COLOR_TEXT = Color.parseColor("#C5CAE9");

    private LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * Colours are cycled over the dividers, so one colour paints them all. An empty array would
     * make the modulo in setDividerColors throw ArithmeticException.
     */
    private int[] dividerColors = {Color.WHITE};

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the view's width when the tabs are narrower, and
        // the weight of 1 on each tab shares out that width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDividerColors(int... colors) {
        dividerColors = colors;
        // Dividers sit at the odd indexes, and i / 2 gives the divider's number: child 3 is
        // divider 1 and is coloured dividerColors[1 % length].
        for (int i = 1; i < tabStrip.getChildCount(); i += 2) {
            tabStrip.getChildAt(i).setBackgroundColor(dividerColors[(i / 2) % dividerColors.length]);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears the old children, so calling this again does not add a second set of tabs.
        tabStrip.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0) {
                // The divider is one density unit wide, truncated to pixels: at density 1.5 it is
                // 1 px wide, at 3.0 it is 3 px.
                tabStrip.addView(new View(getContext()), new LinearLayout.LayoutParams((int) density, LayoutParams.MATCH_PARENT));
            }
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            // Copied into a final local so that each listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        }
        // The new dividers have no background yet, so the current colours are applied to them
        // here.
        setDividerColors(dividerColors);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // No page-change event fires for the page already shown, so it is marked directly.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // Only the even indexes hold tabs, and i / 2 is the page: child 4 is page 2.
        for (int i = 0; i < tabStrip.getChildCount(); i += 2) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i / 2 == position;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.WHITE : COLOR_TEXT);
        }
        // position * 2 turns a page into a child index. getChildAt returns null for an index out
        // of range, for example when the pager has no pages.
        View selectedTab = tabStrip.getChildAt(position * 2);
        if (selectedTab != null) {
            // Centres the tab: with left 400, tab width 100 and view width 300, the target is 400
            // - (300 - 100) / 2 = 300.
            smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
        }
    }
}
