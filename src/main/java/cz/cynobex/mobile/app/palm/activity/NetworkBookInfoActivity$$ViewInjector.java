package cz.cynobex.mobile.app.palm.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cz.cynobex.mobile.app.R;

/**
 * findRequiredView throws if bookPager is absent. reset nulls the field so the view is released.
 */
public class NetworkBookInfoActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final NetworkBookInfoActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.bookPager, "field 'bookPager'");
		target.bookPager = (ViewPager) view;
	}

	public static void reset(NetworkBookInfoActivity target) {
		target.bookPager = null;
	}
}
