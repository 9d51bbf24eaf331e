/*
 * Binds the list of a CategoryFragment: inject finds the required view with the platform id
 * android.R.id.list and stores it in list, and reset sets that field back to null.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class CategoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.cynobex.mobile.app.palm.fragment.CategoryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = (ListView) view;
  }

  public static void reset(cz.cynobex.mobile.app.palm.fragment.CategoryFragment target) {
    target.list = null;
  }
}
