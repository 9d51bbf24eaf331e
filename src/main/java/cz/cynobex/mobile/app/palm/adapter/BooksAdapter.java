/*
 * Fills a grid with one cell per network tree, showing its name, its summary in the author line,
 * and its cover. The constructor stores pixel sizes for the grid cover in the inherited coverWidth
 * and coverHeight. getView passes true to setupCover, which adds those sizes to the image name
 * before loading it with Picasso.
 */
package cz.cynobex.mobile.app.palm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.util.ViewUtil;

import org.geometerplus.fbreader.network.NetworkTree;

/**
 * Adapter for processing download trees into GRID of CV.
 */
public class BooksAdapter extends TreeAdapterImpl {

    public BooksAdapter(LauncherActivity activity) {
        super(activity);
        // Pixel sizes read from dimension resources; setupCover turns them into a suffix such as
        // ".150x220" on the cover name.
        coverWidth = myActivity.getResources().getDimensionPixelSize(R.dimen.books_grid_item_width);
        coverHeight = myActivity.getResources().getDimensionPixelSize(R.dimen.books_grid_book_image_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns an FBTree, so this cast requires every added item to be a NetworkTree.
        final NetworkTree tree = (NetworkTree) getItem(position);
        if (tree == null) {
            throw new IllegalArgumentException("tree == null");
        }

        // Recycled cells are reused as they are; every field below is written on each call, so a
        // cell never keeps the previous book's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(myActivity).inflate(R.layout.catalog_book_item, parent, false);
        }

        ViewUtil.setSubviewText(convertView, R.id.bookName, tree.getName());
        ViewUtil.setSubviewText(convertView, R.id.bookAuthor, tree.getSummary());

        // true asks for the image at the grid's cover size.
        setupCover(ViewUtil.findImageView(convertView, R.id.bookImage), tree, true);

        return convertView;
    }

}
