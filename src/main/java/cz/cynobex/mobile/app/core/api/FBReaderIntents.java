/*
 * Carries a Book through an Intent as a Serializable extra under one private key, so putBookExtra
 * and getBookExtra only work as a pair.
 */
package cz.cynobex.mobile.app.core.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;

public abstract class FBReaderIntents {
    private static final String BOOK_KEY = "fbreader.book";

    public static Intent putBookExtra(Intent intent, Book book) {
        return intent.putExtra(BOOK_KEY, book);
    }

    public static Book getBookExtra(Intent intent) {
        return (Book) intent.getSerializableExtra(BOOK_KEY);
    }
}
