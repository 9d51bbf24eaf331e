package cz.cynobex.mobile.app.palm.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.OrientationUtil;
import cz.cynobex.mobile.app.core.network.BookDownloaderServiceConnection;
import cz.cynobex.mobile.app.core.network.SQLiteNetworkDatabase;
import cz.cynobex.mobile.app.palm.adapter.BookInfoPagerAdapter;
import cz.cynobex.mobile.app.palm.fragment.NetworkBookDetailFragment;
import cz.cynobex.mobile.app.util.UIUtil;

import java.util.List;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.ui.android.network.SQLiteCookieDatabase;

/**
 * Pages through the sibling books of the selected book tree. The action bar title follows the
 * visible book.
 */
public class NetworkBookInfoActivity extends ActionBarActivity implements
        NetworkBookDetailFragment.PagerFragmentConnection, ViewPager.OnPageChangeListener {

    @InjectView(R.id.bookPager)
    protected ViewPager bookPager;

    private NetworkTree selectedTree;

    private List<FBTree> bookItems;

    private final BookDownloaderServiceConnection myConnection = new BookDownloaderServiceConnection();

    /**
     * Set once the book list loading has been started, so it runs only once.
     */
    private volatile boolean myInitializerStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteCookieDatabase.init(this);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ColorDrawable bg = new ColorDrawable(getResources().getColor(R.color.semi_transparent));
        getSupportActionBar().setBackgroundDrawable(bg);

        setContentView(R.layout.activity_book_info);
        ButterKnife.inject(this);
        bookPager.setOnPageChangeListener(this);
        bookPager.setPageMargin((int) getResources().getDimension(R.dimen.bookPager_margin));
    }

    @Override
    protected void onStart() {
        super.onStart();
        OrientationUtil.setOrientation(this, getIntent());
        // The books initializer starts only after the downloader service is bound. The flag stops
        // it from restarting on later onStart calls.
        myConnection.bindToService(this, new Runnable() {
            public void run() {
                if (!myInitializerStarted) {
                    UIUtil.wait("loadingNetworkBookInfo", booksInitializer, NetworkBookInfoActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires a model-changed event so registered listeners refresh when this screen comes back.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return onOptionsItemSelected;
    }

    @Override
    protected void onStop() {
        myConnection.unbind(this);
        super.onStop();
    }

    protected final Runnable booksInitializer = new Runnable() {
        @Override
        public void run() {
            // Here "this" is the Runnable. Checking and setting the flag under its lock lets the
            // initializer run at most once, even if started twice.
            synchronized (this) {
                if (myInitializerStarted) {
                    return;
                }
                myInitializerStarted = true;
            }
            final NetworkLibrary library = NetworkLibrary.Instance();

            // A missing network database is created before the library is initialized.
            if (!library.isInitialized()) {
                if (SQLiteNetworkDatabase.Instance() == null) {
                    new SQLiteNetworkDatabase(getApplication());
                }
                library.initialize();
            }
            if (bookItems == null) {
                selectedTree = library.getTreeByKey((FBTree.Key) getIntent().getSerializableExtra("TreeKey"));
                // The pager shows all siblings of the selected book
                if (selectedTree instanceof NetworkBookTree) {
                    // Siblings come from the book's parent. Other tree types leave bookItems
                    // unset.
                    bookItems = selectedTree.Parent.subtrees();
                }
                // The adapter and pager must be touched on the UI thread.
                runOnUiThread(pagerInitializer);
            }
        }
    };

    protected final Runnable pagerInitializer = new Runnable() {
        @Override
        public void run() {
            // With no book tree behind the key, there is nothing to show.
            if (bookItems == null) {
                finish();
                return;
            }
            BookInfoPagerAdapter bookPagerAdapter =
                    new BookInfoPagerAdapter(getSupportFragmentManager());
            bookPagerAdapter.replaceAllTreeItems(bookItems);
            // The result is -1 if the selected tree is not among the siblings; ViewPager clamps
            // that to the first page.
            int selectedItem = bookItems.indexOf(selectedTree);
            bookPager.setAdapter(bookPagerAdapter);
            bookPager.setCurrentItem(selectedItem);
        }
    };

    public FBTree getSelectedTree(int position) {
        return bookItems.get(position);
    }

    @Override
    public synchronized BookDownloaderServiceConnection getBookConnection() {
        return myConnection;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not implemented
    }

    @Override
    public void onPageSelected(int position) {
        FBTree selectedTree = bookItems.get(position);
        if (selectedTree instanceof NetworkBookTree) {
            getSupportActionBar().setTitle(((NetworkBookTree) selectedTree).Book.Title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not implemented
    }
}
