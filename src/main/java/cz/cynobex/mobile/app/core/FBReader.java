/*
 * Shows the book that arrives in its intent: the title goes to the action bar and to a text line,
 * and a button opens BookDetailActivity for the same book. openBookActivity is the way in. It puts
 * the book into the intent with FBReaderIntents, and onCreate reads it back with the same helper.
 */
package cz.cynobex.mobile.app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.palm.activity.BookDetailActivity;

import org.geometerplus.fbreader.book.Book;

/**
 * Stand-in for the reading view (a renderer, not rebuilt here): it names the open book and offers
 * its book info.
 */
public class FBReader extends ActionBarActivity {

    public static void openBookActivity(Context context, Book book, Object position) {
        context.startActivity(FBReaderIntents.putBookExtra(new Intent(context, FBReader.class), book));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Book is the one openBookActivity put into the intent, read back under the same
        // FBReaderIntents key.
        final Book book = FBReaderIntents.getBookExtra(getIntent());
        setTitle(book.getTitle());
        // The view is built in code as one vertical column, with the title text above the info
        // button.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(this);
        text.setText(book.getTitle());
        layout.addView(text);
        final Button info = new Button(this);
        info.setText("O knize");
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag marks that the detail screen was opened from the reading view;
                // LibraryActivity opens the same screen without it.
                startActivity(FBReaderIntents.putBookExtra(new Intent(FBReader.this, BookDetailActivity.class), book)
                        .putExtra(BookDetailActivity.FROM_READING_MODE_KEY, true));
            }
        });
        layout.addView(info);
        setContentView(layout);
    }
}
