/*
 * Binds BookDetailActivity's view fields to views found in the given source by resource id through
 * ButterKnife's Finder, and clears them again. inject needs the layout holding these ids to be set
 * first. findRequiredView gets a field description to name in its error when a view is missing.
 * reset nulls every field that inject set, so the activity keeps no view references afterwards.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import cz.cynobex.mobile.app.R;

public class BookDetailActivity$$ViewInjector {
  public static void inject(Finder finder, final BookDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallaxScrollView, "field 'scrollView'");
    target.scrollView = (ParallaxScrollView) view;
    view = finder.findRequiredView(source, R.id.bookCover, "field 'bookCoverImageView'");
    target.bookCoverImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.book_title, "field 'bookTitle'");
    target.bookTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_authors, "field 'bookAuthors'");
    target.bookAuthors = (TextView) view;
    // The book_series view is bound to the bookTags field, which the activity fills with the
    // book's tag names.
    view = finder.findRequiredView(source, R.id.book_series, "field 'bookTags'");
    target.bookTags = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_description, "field 'bookDescription'");
    target.bookDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_info_button_open, "field 'readButton'");
    target.readButton = (Button) view;
  }

  public static void reset(BookDetailActivity target) {
    target.scrollView = null;
    target.bookCoverImageView = null;
    target.bookTitle = null;
    target.bookAuthors = null;
    target.bookTags = null;
    target.bookDescription = null;
    target.readButton = null;
  }
}
