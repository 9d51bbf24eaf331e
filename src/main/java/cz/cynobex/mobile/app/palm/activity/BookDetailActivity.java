/*
 * Shows a book's details (cover, title, authors, tags and annotation) for a Book read from the
 * launching Intent, with a button to read it. onCreate inflates the layout, injects views, and
 * reads the book and a flag marking launch from reading mode. onStart fills the views, wires the
 * read button, and binds to the book collection service as a listener, which onDestroy undoes.
 * Update events for the same book refresh the shown info and clear the flag, so the button then
 * opens the book rather than just closing this screen.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.FBReader;
import cz.cynobex.mobile.app.core.OrientationUtil;
import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.core.libraryService.BookCollectionShadow;
import cz.cynobex.mobile.app.palm.utils.Analytics;

import java.util.List;

import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.book.Tag;
import org.geometerplus.fbreader.network.HtmlUtil;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLLoadableImage;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

/**
 * Book detail.
 */
public class BookDetailActivity extends ActionBarActivity implements IBookCollection.Listener {

    /**
     * Proxy to the book collection service; it is bound in onStart, unbound in onDestroy, and
     * delivers the onBookEvent callbacks.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    /**
     * Intent extra key; when true, the read button finishes this activity instead of opening the
     * book again.
     */
    public static final String FROM_READING_MODE_KEY = "fbreader.from.reading.mode";

    @InjectView(R.id.book_info_button_open) protected Button readButton;
    @InjectView(R.id.book_title) protected TextView bookTitle;
    @InjectView(R.id.book_authors) protected TextView bookAuthors;
    @InjectView(R.id.book_series) protected TextView bookTags;
    @InjectView(R.id.book_description) protected TextView bookDescription;
    @InjectView(R.id.bookCover) protected ImageView bookCoverImageView;
    @InjectView(R.id.parallaxScrollView) protected ParallaxScrollView scrollView;

    /**
     * Set from the FROM_READING_MODE_KEY extra and cleared once the shown book is updated in the
     * collection.
     */
    private boolean myDontReloadBook;

    // Book to show detail for.
    private Book myBook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // Views must be injected after setContentView, since the view ids are looked up in the
        // inflated layout.
        ButterKnife.inject(this);

        final Intent intent = getIntent();
        myDontReloadBook = intent.getBooleanExtra(FROM_READING_MODE_KEY, false);
        myBook = FBReaderIntents.getBookExtra(intent);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(myBook.getTitle());
    }

    @Override
    protected void onStart() {
        super.onStart();

        OrientationUtil.setOrientation(this, getIntent());

        if (myBook != null) {
            myBook.getEncoding();
            setupCover(myBook);
            setupBookInfo(myBook);
            setupAnnotation(myBook);
        }
        // The listener is set on each start, and each call replaces the previous one.
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDontReloadBook) {
                    finish();
                } else {
                    Analytics.downloadedBook(BookDetailActivity.this, Analytics.ACTION_READ_BOOK, myBook.getTitle());
                    FBReader.openBookActivity(BookDetailActivity.this, myBook, null);
                }
            }
        });
        myCollection.bindToService(this, null);
        myCollection.addListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        OrientationUtil.setOrientation(this, intent);
    }

    @Override
    protected void onDestroy() {
        myCollection.removeListener(this);
        myCollection.unbind();
        super.onDestroy();
    }

    private void setupCover(final Book book) {

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cover is capped at two thirds of the screen height, and its width at two thirds of
        // that. For example, a 1920-pixel-high screen gives maxHeight 1280 and, by integer
        // division, maxWidth 853.
        final int maxHeight = metrics.heightPixels * 2 / 3;
        final int maxWidth = maxHeight * 2 / 3;
        Bitmap coverBitmap = null;
        final ZLImage image = BookUtil.getCover(book);
        if (image != null) {
            ZLAndroidImageData data = null;
            final ZLAndroidImageManager mgr = ZLAndroidImageManager.Instance();
            // For loadable images, startSynchronization gets a runnable that loads the bitmap,
            // shows it and re-lays out the scroll view for its size. In this branch the outer data
            // stays null, so the view is first hidden below and only made visible by that
            // runnable.
            if (image instanceof ZLLoadableImage) {
                final ZLLoadableImage img = (ZLLoadableImage) image;
                img.startSynchronization(new Runnable() {
                    public void run() {
                        img.synchronizeFast();
                        final ZLAndroidImageData data = mgr.getImageData(img);
                        if (data != null) {
                            final Bitmap coverBitmap = data.getBitmap(maxWidth, maxHeight);
                            if (coverBitmap != null) {
                                bookCoverImageView.setImageBitmap(coverBitmap);
                                bookCoverImageView.setVisibility(View.VISIBLE);
                                scrollView.invalidate();
                                scrollView.requestLayout();
                            }
                        }
                    }
                });
            } else {
                // Non-loadable images are decoded right away and shown below.
                data = mgr.getImageData(image);
            }

            if (data != null) {
                coverBitmap = data.getBitmap(maxWidth, maxHeight);
            }
        }
        if (coverBitmap != null) {
            bookCoverImageView.setImageBitmap(coverBitmap);
            bookCoverImageView.setVisibility(View.VISIBLE);
        } else {
            // The cover is hidden when there is no image, when decoding gave no bitmap, or while a
            // loadable cover is still pending.
            bookCoverImageView.setVisibility(View.GONE);
        }
    }

    private void setupBookInfo(Book book) {
        bookTitle.setText(getString(R.string.BookTitle, book.getTitle()));

        final StringBuilder buffer = new StringBuilder();
        final List<Author> authors = book.authors();
        // Joins author display names with ", "; an empty author list puts an empty string into the
        // BookAuthor text.
        for (Author a : authors) {
            if (buffer.length() > 0) buffer.append(", ");
                buffer.append(a.DisplayName);
        }
        bookAuthors.setText(getString(R.string.BookAuthor, buffer));

        // With no tags, bookTags keeps whatever text it already had, since it is neither cleared
        // nor hidden.
        if (book.tags() != null && book.tags().size() > 0) {
            final StringBuilder tagBuffer = new StringBuilder();
            for (Tag t : book.tags()) {
                if (tagBuffer.length() > 0) tagBuffer.append(", ");
                tagBuffer.append(t.Name);
            }
            bookTags.setText(getString(R.string.BookTags, tagBuffer));
        }
    }

    private void setupAnnotation(Book book) {
        final String annot = BookUtil.getAnnotation(book);
        // A missing annotation hides the description; otherwise its HTML is rendered and its links
        // made clickable through LinkMovementMethod.
        if (annot == null) {
            bookDescription.setVisibility(View.GONE);
        } else {
            bookDescription.setText(HtmlUtil.getHtmlText(annot));
            bookDescription.setMovementMethod(new LinkMovementMethod());
        }
    }

    @Override
    public void onBookEvent(BookEvent event, Book book) {
        // Only Updated events for a book equal to the shown one are handled. The new data is
        // merged into myBook and the text info is redrawn, but the cover and annotation are not
        // refreshed.
        if (event == BookEvent.Updated && book.equals(myBook)) {
            myBook.updateFrom(book);
            setupBookInfo(book);
            // After an update, the read button opens the book instead of just finishing.
            myDontReloadBook = false;
        }
    }

    /**
     * Collection build status is not used by this screen.
     */
    @Override
    public void onBuildEvent(IBookCollection.Status status) {

    }
}
