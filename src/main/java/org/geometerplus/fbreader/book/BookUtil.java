/*
 * Reads a book's cover and annotation straight from its fields; the cover is a network image of
 * the cover URL, or null without one.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLNetworkImage;

public abstract class BookUtil {
    public static ZLImage getCover(Book book) {
        return book.myCoverUrl != null ? new ZLNetworkImage(book.myCoverUrl) : null;
    }

    public static String getAnnotation(Book book) {
        return book.myAnnotation;
    }
}
