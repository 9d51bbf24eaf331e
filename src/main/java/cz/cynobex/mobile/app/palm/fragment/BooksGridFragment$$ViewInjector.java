/*
 * Binds the grid of a BooksGridFragment: inject finds the required view with id booksGrid in the
 * source and stores it in grid, and reset sets that field back to null.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import cz.cynobex.mobile.app.R;

public class BooksGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.cynobex.mobile.app.palm.fragment.BooksGridFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.booksGrid, "field 'grid'");
    target.grid = (GridView) view;
  }

  public static void reset(cz.cynobex.mobile.app.palm.fragment.BooksGridFragment target) {
    target.grid = null;
  }
}
