package cz.cynobex.mobile.app.core.network;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.SearchCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;

/**
 * Receives a search (pattern, and the search tree's key in the app data), keeps the pattern and
 * starts the search; the library's listeners show the results.
 */
public class NetworkSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Bundle data = intent.getBundleExtra(SearchManager.APP_DATA);
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && data != null) {
            final NetworkLibrary library = NetworkLibrary.Instance();
            final NetworkTree tree = library.getTreeByKey((FBTree.Key) data.getSerializable("TreeKey"));
            if (tree instanceof SearchCatalogTree) {
                final String pattern = intent.getStringExtra(SearchManager.QUERY);
                library.NetworkSearchPatternOption.setValue(pattern);
                ((SearchCatalogTree) tree).startItemsLoader(pattern);
            }
        }
        finish();
    }
}
