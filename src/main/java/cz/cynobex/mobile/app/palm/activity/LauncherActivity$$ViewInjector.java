package cz.cynobex.mobile.app.palm.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import cz.cynobex.mobile.app.R;

/**
 * findRequiredView throws if drawer_layout is absent. reset nulls the field so the view is
 * released.
 */
public class LauncherActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final LauncherActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
		target.drawerLayout = (DrawerLayout) view;
	}

	public static void reset(LauncherActivity target) {
		target.drawerLayout = null;
	}
}
