/*
 * Binds the catalog fragment's tab strip and view pager fields to their views by id, requiring
 * both to exist. reset clears both fields again once the fragment's view is released.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.view.SlidingTabLayout;

public class NetworkCatalogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NetworkCatalogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_tab_layout, "field 'slidingTabLayout'");
    target.slidingTabLayout = (SlidingTabLayout) view;
    view = finder.findRequiredView(source, R.id.main_view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
  }
  public static void reset(NetworkCatalogFragment target) {
    target.slidingTabLayout = null;
    target.viewPager = null;
  }
}
