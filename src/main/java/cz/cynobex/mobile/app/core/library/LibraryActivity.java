/*
 * Lists the titles of the books in the local collection and opens BookDetailActivity for a tapped
 * row. The collection is opened in onStart and closed in onStop. The list is read again on each
 * start, so books saved while the screen was hidden appear when it returns.
 */
package cz.cynobex.mobile.app.core.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.core.libraryService.BookCollectionShadow;
import cz.cynobex.mobile.app.palm.activity.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;

/**
 * The downloaded books; a tap opens the book's detail.
 */
public class LibraryActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private ListView myListView;
    private List<Book> myBooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myListView = new ListView(this);
        myListView.setOnItemClickListener(this);
        setContentView(myListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindToService opens the database before it returns, so books() can be called right
        // after; null means no callback.
        myCollection.bindToService(this, null);
        myBooks = myCollection.books();
        final List<String> titles = new ArrayList<String>();
        for (Book book : myBooks) {
            titles.add(book.getTitle());
        }
        myListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onStop() {
        myCollection.unbind();
        super.onStop();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions index myBooks directly, because the titles list was filled in the same
        // order by the loop in onStart.
        startActivity(FBReaderIntents.putBookExtra(new Intent(this, BookDetailActivity.class), myBooks.get(position)));
    }
}
