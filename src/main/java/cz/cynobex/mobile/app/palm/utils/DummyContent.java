/*
 * Supplies fixed sample books and categories so screens can show content without real data. A
 * static initializer fills two public lists once, when the class is first used. It does this
 * through overloaded addItem methods that pick the list by argument type. Both lists are mutable
 * and shared, so anything that adds or removes items changes what every reader sees.
 */
package cz.cynobex.mobile.app.palm.utils;

import cz.cynobex.mobile.app.R;

import java.util.ArrayList;
import java.util.List;

public class DummyContent {

    /**
     * Ten sample genre entries, kept in the order they are added below.
     */
    public static List<CategoryDummyItem> CATEGORY_ITEMS = new ArrayList<CategoryDummyItem>();

    /**
     * Twenty-four sample books: entries 1 to 12 are added twice, so ids and titles repeat and an
     * id does not identify a single item.
     */
    public static List<BookDummyItem> BOOK_ITEMS = new ArrayList<BookDummyItem>();

    static {
        // Thumbnails cycle through six drawables, so books 1 and 7 share sample_thumb01, books 2
        // and 8 share sample_thumb02, and so on; author names vary independently of the title.
        addItem(new BookDummyItem(1, "Souboj říší: Velké obléhání", "Sample author 1", R.drawable.sample_thumb01));
        addItem(new BookDummyItem(2, "Jako led", "Sample author 1", R.drawable.sample_thumb02));
        addItem(new BookDummyItem(3, "Tisíc jiskérek na noční obloze", "Sample author 2", R.drawable.sample_thumb03));
        addItem(new BookDummyItem(4, "Bohové Olympu: Hádův chrám", "Sample author 2", R.drawable.sample_thumb04));
        addItem(new BookDummyItem(5, "Paní Hemingwayová", "Sample author 1", R.drawable.sample_thumb05));
        addItem(new BookDummyItem(6, "Nudistické brambory", "Sample author 4", R.drawable.sample_thumb06));
        addItem(new BookDummyItem(7, "Souboj říší: Velké obléhání", "Sample author 4", R.drawable.sample_thumb01));
        addItem(new BookDummyItem(8, "Jako led", "Sample author 6", R.drawable.sample_thumb02));
        addItem(new BookDummyItem(9, "Tisíc jiskérek na noční obloze", "Sample author 1", R.drawable.sample_thumb03));
        addItem(new BookDummyItem(10, "Bohové Olympu: Hádův chrám", "Sample author 2", R.drawable.sample_thumb04));
        addItem(new BookDummyItem(11, "Paní Hemingwayová", "Sample author 5", R.drawable.sample_thumb05));
        addItem(new BookDummyItem(12, "Nudistické brambory", "Sample author 5", R.drawable.sample_thumb06));
        addItem(new BookDummyItem(1, "Souboj říší: Velké obléhání", "Sample author 1", R.drawable.sample_thumb01));
        addItem(new BookDummyItem(2, "Jako led", "Sample author 1", R.drawable.sample_thumb02));
        addItem(new BookDummyItem(3, "Tisíc jiskérek na noční obloze", "Sample author 2", R.drawable.sample_thumb03));
        addItem(new BookDummyItem(4, "Bohové Olympu: Hádův chrám", "Sample author 2", R.drawable.sample_thumb04));
        addItem(new BookDummyItem(5, "Paní Hemingwayová", "Sample author 1", R.drawable.sample_thumb05));
        addItem(new BookDummyItem(6, "Nudistické brambory", "Sample author 4", R.drawable.sample_thumb06));
        addItem(new BookDummyItem(7, "Souboj říší: Velké obléhání", "Sample author 4", R.drawable.sample_thumb01));
        addItem(new BookDummyItem(8, "Jako led", "Sample author 6", R.drawable.sample_thumb02));
        addItem(new BookDummyItem(9, "Tisíc jiskérek na noční obloze", "Sample author 1", R.drawable.sample_thumb03));
        addItem(new BookDummyItem(10, "Bohové Olympu: Hádův chrám", "Sample author 2", R.drawable.sample_thumb04));
        addItem(new BookDummyItem(11, "Paní Hemingwayová", "Sample author 5", R.drawable.sample_thumb05));
        addItem(new BookDummyItem(12, "Nudistické brambory", "Sample author 5", R.drawable.sample_thumb06));

        // Only the first two categories get distinct ids; the remaining eight all use "3", so code
        // must tell them apart by position or text.
        addItem(new CategoryDummyItem("1", "Romány, povídky, novely"));
        addItem(new CategoryDummyItem("2", "Krimi, Detektivky"));
        addItem(new CategoryDummyItem("3", "Thrillery, napínavá četba"));
        addItem(new CategoryDummyItem("3", "Fantasy, sci-fi"));
        addItem(new CategoryDummyItem("3", "Erotické"));
        addItem(new CategoryDummyItem("3", "Humor, satira"));
        addItem(new CategoryDummyItem("3", "Ostatní pro dospělé"));
        addItem(new CategoryDummyItem("3", "Cizí jazyky"));
        addItem(new CategoryDummyItem("3", "Zdraví a životní styl"));
        addItem(new CategoryDummyItem("3", "Naučná pro dospělé"));
    }

    /**
     * The overload is chosen at compile time by the argument's static type, which routes each item
     * to its own list.
     */
    private static void addItem(CategoryDummyItem item) {
        CATEGORY_ITEMS.add(item);
    }

    private static void addItem(BookDummyItem item) {
        BOOK_ITEMS.add(item);
    }

    /**
     * A category entry with a string id and display text.
     */
    public static class CategoryDummyItem {
        public String id;
        public String content;

        public CategoryDummyItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        /**
         * Returns just the text, so a list that renders items through toString shows the genre
         * title.
         */
        @Override
        public String toString() {
            return content;
        }
    }

    public static class BookDummyItem {
        public String id;
        public String name;
        public String author;
        public int imageResId;

        /**
         * The numeric id is stored as its decimal string, so 12 becomes "12", matching the string
         * ids that categories use.
         */
        public BookDummyItem(int id, String name, String author, int imageResId) {
            this.id = String.valueOf(id);
            this.name = name;
            this.author = author;
            this.imageResId = imageResId;
        }
    }
}
