package cz.cynobex.mobile.app.palm.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.tree.TreeActivity;
import cz.cynobex.mobile.app.core.tree.TreeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Parent for trees listed in widgets like lists etc.
 */
public abstract class TreeAdapterImpl extends BaseAdapter implements TreeAdapter {


    protected final TreeActivity myActivity;
    protected final LayoutInflater inflater;

    /**
     * Synchronized list. Iteration must still hold its lock, as getFirstSelectedItem does.
     */
    private final List<FBTree> myItems;

    /**
     * suggested dimensions of CoverView for each Network Tree
     */
    protected int coverWidth, coverHeight;

    public TreeAdapterImpl(TreeActivity activity) {
        myActivity = activity;
        myItems = Collections.synchronizedList(new ArrayList<FBTree>());
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Feed cover image view with images using Picasso.
     *
     * @param imageView image view meant to receive image from cache
     * @param tree      attribute of this tree will be obtained for image cache look up
     * @param varSize   request the image in the suggested cover dimensions
     */
    protected void setupCover(ImageView imageView, NetworkTree tree, boolean varSize) {
        // Used as the load path when the tree has no thumbnail. Placeholder and error both show
        // white_shape.
        String imageName = "unknown";
        final ZLImage thumb = tree.getThumbnail();
        if (thumb != null) {
            if (varSize) {
                imageName = thumb.getURI();
                // Replaces the extension with the cover size, e.g. "covers/42.jpg" with 150x220
                // becomes "covers/42.150x220"; a last path segment without one gets it appended.
                if (imageName.lastIndexOf(".") > imageName.lastIndexOf("/")) {
                    imageName = imageName.substring(0, imageName.lastIndexOf("."));
                }
                imageName += "." + coverWidth + "x" + coverHeight;
            } else {
                imageName = thumb.getURI();
            }
        }


        Picasso.with(getActivity())
                .load(imageName)
                .placeholder(R.drawable.white_shape)
                .error(R.drawable.white_shape)
                .into(imageView);
    }

    protected TreeActivity getActivity() {
        return myActivity;
    }

    @Override
    public void remove(final FBTree tree) {
        // The change is posted to the UI thread, so it happens after this method returns and
        // together with the notification the views read.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myItems.remove(tree);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void add(final FBTree tree) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myItems.add(tree);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public void add(final int position, final FBTree tree) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myItems.add(position, tree);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * In case of existing items, they will be replaced by {@code items} collection.
     *
     * @param items            collection of items to be created
     * @param shouldInvalidate not used yet
     */
    @Override
    public void replaceAll(Collection<FBTree> items, boolean shouldInvalidate) {
        // Unlike add and remove, this runs on the caller's thread. shouldInvalidate has no effect,
        // and the notification happens outside the lock.
        synchronized (myItems) {
            myItems.clear();
            myItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    @Override
    public FBTree getItem(int position) {
        return myItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getIndex(FBTree tree) {
        return myItems.indexOf(tree);
    }

    @Override
    public FBTree getFirstSelectedItem() {
        // Holds the list's lock for the whole loop, as synchronizedList iteration requires.
        synchronized (myItems) {
            for (FBTree tree : myItems) {
                if (myActivity.isTreeSelected(tree)) {
                    return tree;
                }
            }
            return null;
        }
    }
}
