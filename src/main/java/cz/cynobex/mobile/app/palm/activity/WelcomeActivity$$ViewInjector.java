/*
 * Binds WelcomeActivity's flipper, tour pager and page indicator fields to views found by resource
 * id, with findRequiredView failing when a view is absent; reset sets those fields back to null.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import cz.cynobex.mobile.app.R;

public class WelcomeActivity$$ViewInjector {
  /**
   * The string argument names the target field for the error report.
   */
  public static void inject(ButterKnife.Finder finder, final cz.cynobex.mobile.app.palm.activity.WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageFlipper, "field 'flipper'");
    target.flipper = (ViewFlipper) view;
    view = finder.findRequiredView(source, R.id.welcomeTextPager, "field 'tourPager'");
    target.tourPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.pagerIndicator, "field 'pagerIndicator'");
    target.pagerIndicator = (CirclePageIndicator) view;
  }

  /**
   * Dropping the references lets the views be released.
   */
  public static void reset(cz.cynobex.mobile.app.palm.activity.WelcomeActivity target) {
    target.flipper = null;
    target.tourPager = null;
    target.pagerIndicator = null;
  }
}
