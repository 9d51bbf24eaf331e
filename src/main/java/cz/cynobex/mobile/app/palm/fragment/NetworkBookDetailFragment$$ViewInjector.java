/*
 * Binds each of the detail fragment's view fields to the view with the matching id inside source,
 * and wires the cover image's click to onCoverImageClicked. Every lookup goes through
 * findRequiredView, so a missing id fails during inject and does not leave a null field. reset
 * nulls the same six fields so the fragment stops holding views after they are released.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import cz.cynobex.mobile.app.R;

public class NetworkBookDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NetworkBookDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallaxScrollView, "field 'scrollView'");
    target.scrollView = (ParallaxScrollView) view;
    // The description names both the field and the click method, so a missing cover view is
    // reported against both of its uses.
    view = finder.findRequiredView(source, R.id.bookCover, "field 'bookCoverImageView' and method 'onCoverImageClicked'");
    target.bookCoverImageView = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCoverImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.book_title, "field 'bookTitle'");
    target.bookTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_authors, "field 'bookAuthors'");
    target.bookAuthors = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_tags, "field 'bookTags'");
    target.bookTags = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_description, "field 'bookDescription'");
    target.bookDescription = (TextView) view;
  }
  /**
   * It must clear exactly the fields that inject sets; a field bound in one method but not the
   * other stays bound to an old view.
   */
  public static void reset(NetworkBookDetailFragment target) {
    target.scrollView = null;
    target.bookCoverImageView = null;
    target.bookTitle = null;
    target.bookAuthors = null;
    target.bookTags = null;
    target.bookDescription = null;
  }
}
