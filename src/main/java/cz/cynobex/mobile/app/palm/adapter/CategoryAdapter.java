/*
 * List adapter for the first tab that shows categories and books in one row layout. Book rows show
 * a cover, a summary and a minimum height taken from a dimension resource. Category rows hide both
 * and use the theme's listPreferredItemHeight. Rows are recycled with a ViewHolder stored as the
 * view tag, so every visibility and height is set again on each call. A status icon is shown only
 * for books whose status lookup returns a nonzero resource.
 */
package cz.cynobex.mobile.app.palm.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.action.NetworkBookActions;
import cz.cynobex.mobile.app.core.tree.TreeActivity;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;

/**
 * Tree represents books category for first tab
 *
 */
public class CategoryAdapter extends TreeAdapterImpl {

    /**
     * minimal item height for books
     */
    int bookMinItemHeight;

    /**
     * minimal item height for categories
     */
    int categoryMinItemHeight;

    public CategoryAdapter(TreeActivity activity) {
        super(activity);

        //set minimal height of each item
        final Resources res = activity.getResources();
        // getDimension returns float pixels; the cast truncates, so 48.7 becomes 48.
        bookMinItemHeight = (int) res.getDimension(R.dimen.min_item_height);

        //make this magic, to obtain device default listPreferredItemHeight
        TypedValue value = new TypedValue();
        // With resolveRefs true, a theme attribute that points to another resource is followed to
        // the final dimension; getDimension then converts it to pixels using the display metrics.
        activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        categoryMinItemHeight = (int) value.getDimension(res.getDisplayMetrics());

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NetworkTree networkTree = (NetworkTree) getItem(position);

        // instanceof is false for null, so this line is safe before the null check that follows.
        final boolean isBook = (networkTree instanceof NetworkBookTree);

        if (networkTree == null) {
            throw new IllegalArgumentException("tree == null");
        }

        // A ViewHolder is created only when a view is inflated; a recycled view already carries
        // one in its tag.
        if (view == null) {
            //inflate new view
            view = inflater.inflate(R.layout.list_item_network_tree, parent, false);

            ImageView bookImageView = (ImageView) view.findViewById(R.id.book_icon);
            TextView primaryTextView = (TextView) view.findViewById(R.id.primaryTextView);
            TextView secondaryTextView = (TextView) view.findViewById(R.id.secondaryTextView);
            ImageView statusView = (ImageView) view.findViewById(R.id.book_status_icon);

            view.setTag(new ViewHolder(bookImageView, primaryTextView, secondaryTextView, statusView));
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.primaryTextView.setText(networkTree.getName());

        int minimalHeight;
        // Both branches set visibility explicitly because a recycled row may last have shown the
        // other kind of item.
        if (isBook) {
            holder.secondaryTextView.setVisibility(View.VISIBLE);
            holder.secondaryTextView.setText(networkTree.getSummary());

            holder.bookImageView.setVisibility(View.VISIBLE);
            setupCover(holder.bookImageView, networkTree, false);
            minimalHeight = bookMinItemHeight;
        } else {
            holder.bookImageView.setVisibility(View.GONE);
            holder.secondaryTextView.setVisibility(View.GONE);
            minimalHeight = categoryMinItemHeight;
        }

        view.setMinimumHeight(minimalHeight);
        // Non-book trees get 0, and a book whose lookup returns 0 is treated the same way: the
        // icon is hidden.
        final int bookStatusR = networkTree instanceof NetworkBookTree ? NetworkBookActions.getBookStatusHolo(((NetworkBookTree) networkTree).Book, getActivity().SERVICE_CONNECTION) : 0;
        if (bookStatusR != 0) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setImageResource(bookStatusR);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // Asks for a new layout pass after the icon's visibility or image has changed.
        holder.statusView.requestLayout();
        return view;
    }

    /**
     * helper class for caching inflated views
     */
    protected static class ViewHolder {
        /**
         * References looked up once per inflated row, so the row's children need not be searched
         * again on each bind.
         */
        final ImageView bookImageView;
        final TextView primaryTextView, secondaryTextView;
        final ImageView statusView;

        public ViewHolder(ImageView bookImageView, TextView primaryTextView, TextView secondaryTextView, ImageView statusView) {
            this.bookImageView = bookImageView;
            this.primaryTextView = primaryTextView;
            this.secondaryTextView = secondaryTextView;
            this.statusView = statusView;
        }
    }

}
