/*
 * Declares the callbacks a collection listener gets: one for each book event and one for each
 * build status.
 */
package org.geometerplus.fbreader.book;

public interface IBookCollection {
    enum Status {
        Succeeded
    }

    interface Listener {
        void onBookEvent(BookEvent event, Book book);

        void onBuildEvent(Status status);
    }
}
