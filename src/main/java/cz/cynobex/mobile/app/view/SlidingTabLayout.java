/*
 * Horizontally scrolling row of TextView tabs kept in step with a ViewPager. setViewPager moves
 * the page listener to the new pager, rebuilds one equally weighted tab per adapter page, and
 * marks the current page. After that, page changes from swipes or tab taps go through the listener
 * to markSelected. markSelected recolours all tabs and scrolls the selected one toward the centre.
 * A new selected colour is applied immediately once a pager has been set.
 */
package cz.cynobex.mobile.app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a {@link ViewPager}, titled by the adapter's page titles. A tap
 * selects that page; the selected page's tab shows the selected colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int UNSELECTED_COLOR = Color.GRAY;

    private final LinearLayout myTabStrip;
    private ViewPager myViewPager;
    /**
     * Black until setSelectedIndicatorColors replaces it.
     */
    private int mySelectedColor = Color.BLACK;

    private final ViewPager.OnPageChangeListener myPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markSelected(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weighted tabs stretch across the full width when they fit,
        // and scroll when they do not.
        setFillViewport(true);
        myTabStrip = new LinearLayout(context);
        addView(myTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The selected tab shows the first colour.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Only colors[0] is used; calling with no colours throws ArrayIndexOutOfBoundsException.
        mySelectedColor = colors[0];
        if (myViewPager != null) {
            markSelected(myViewPager.getCurrentItem());
        }
    }

    /**
     * Rebuilds the tabs from the pager's adapter; call again after the adapter's items change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager stops it from recolouring tabs that now belong to the new
        // one.
        if (myViewPager != null) {
            myViewPager.removeOnPageChangeListener(myPageListener);
        }
        myViewPager = viewPager;
        viewPager.addOnPageChangeListener(myPageListener);

        myTabStrip.removeAllViews();
        final PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        final int count = adapter != null ? adapter.getCount() : 0;
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myViewPager.setCurrentItem(position);
                }
            });
            myTabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < myTabStrip.getChildCount(); i++) {
            final TextView tab = (TextView) myTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mySelectedColor : UNSELECTED_COLOR);
        }
        // getChildAt returns null for a position outside the tabs, for example when there are no
        // tabs, and the scroll is then skipped. A 200px tab at left 500 in a 600px view scrolls to
        // 500 - (600 - 200) / 2 = 300.
        final View selected = myTabStrip.getChildAt(position);
        if (selected != null) {
            // Brings the selected tab to the middle, as far as the row can scroll.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
