package cz.cynobex.mobile.app.palm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.library.LibraryActivity;
import cz.cynobex.mobile.app.core.network.Util;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.core.network.action.OpenCatalogAction;
import cz.cynobex.mobile.app.core.network.action.RunSearchAction;
import cz.cynobex.mobile.app.core.preferences.PreferenceActivity;
import cz.cynobex.mobile.app.core.tree.TreeActivity;
import cz.cynobex.mobile.app.palm.action.ShowBookInfoAction;
import cz.cynobex.mobile.app.palm.fragment.LoadingFragment;
import cz.cynobex.mobile.app.palm.fragment.NavigationFragment;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;
import cz.cynobex.mobile.app.palm.fragment.TreeFragment;
import cz.cynobex.mobile.app.palm.utils.Analytics;
import cz.cynobex.mobile.app.palm.utils.PalmUtils;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkAuthorTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.network.tree.NetworkSeriesTree;
import org.geometerplus.fbreader.network.tree.RootTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.util.ZLBoolean3;
import org.geometerplus.zlibrary.ui.android.network.SQLiteCookieDatabase;

/**
 * Catalog launcher. It shows a loading fragment until the library is initialized. It swaps in the
 * catalog fragment once the current tree has valid subtrees.
 */
public class LauncherActivity extends TreeActivity<NetworkTree>
        implements NavigationFragment.NavigationDrawerCallbacks, NetworkLibrary.ChangeListener,
        TreeFragment.TreeItemClickListener, Util.LibraryInitCallback {
    private boolean mySingleCatalog;
    private Intent myDeferredIntent;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationFragment mNavigationFragment;

    @InjectView(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    private NetworkCatalogFragment catalogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_cynobex_catalog);
        // Must follow setContentView, because drawerLayout is looked up in the inflated layout and
        // is used just below.
        ButterKnife.inject(this);
        mNavigationFragment = (NavigationFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationFragment.setUp(R.id.navigation_drawer, drawerLayout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.cynobex_navigation_drawer_scrim_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean menuCreated;
        if (!mNavigationFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.palm_knihy_catalog, menu);
            restoreActionBar();
            menuCreated = true;
        } else {
            menuCreated = super.onCreateOptionsMenu(menu);
        }
        return menuCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected;
        if (item.getItemId() == R.id.action_search) {
            // Assumes a current tree is already set, which init() does after library
            // initialization.
            NetworkTree tree = getCurrentTree();
            startActivity(new Intent(this, SearchActivity.class)
                    .putExtra("TreeKey", tree.getUniqueKey()));
            itemSelected = true;
        } else {
            itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    @Override
    public boolean onSearchRequested() {
        boolean searchRequested = false;
        final NetworkTree tree = getCurrentTree();
        final RunSearchAction action = new RunSearchAction(this, false);
        // Returning false leaves the search request unhandled when the action is hidden or
        // disabled for this tree.
        if (action.isVisible(tree) && action.isEnabled(tree)) {
            action.run(tree);
            searchRequested = true;
        }
        return searchRequested;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MyNetworkLibraryActivity sets RESULT_OK only after a successful login. Only that case
        // refreshes the drawer's login entry.
        if (requestCode == MyNetworkLibraryActivity.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                if (mNavigationFragment != null) {
                    mNavigationFragment.toggleLoginVisibility();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The superclass handles the intent only when it is not a catalog URL this activity can
        // open.
        if (!openTreeByIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop, so each bind is paired with one unbind.
        SERVICE_CONNECTION.bindToService(this, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listener lifetime matches onResume/onPause. It is also dropped early once the catalog
        // fragment is shown.
        NetworkLibrary.Instance().addChangeListener(this);
        initOrWelcome();
    }

    /**
     * Does nothing once navigation is initialized. A user not yet welcomed is sent to the welcome
     * screen, and this activity finishes.
     */
    private void initOrWelcome() {
        if (!navigationInitialized) {
            if (PreferenceUtil.isUserWelcomed(this)) {
                // Placeholder until onLibraryChanged replaces main_content with the catalog
                // fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,
                        new LoadingFragment()).commit();
                // The cookie database is initialized before the asynchronous library
                // initialization starts.
                SQLiteCookieDatabase.init(this);
                Util.initLibraryAsync(this, this);
            } else {
                Intent welcome = new Intent(this, WelcomeActivity.class);
                startActivity(welcome);
                finish();
            }
        }
    }

    @Override
    public void onLibraryInitialized() {
        final Intent intent = getIntent();
        init(intent);
        myDeferredIntent = null;
        if (getCurrentTree() instanceof RootTree) {
            mySingleCatalog = intent.getBooleanExtra("SingleCatalog", false);
            // If the network library is not ready yet, it is initialized now. Otherwise a change
            // event is fired so onLibraryChanged can show the catalog, and then any
            // catalog-opening intent is handled.
            if (!NetworkLibrary.Instance().isInitialized()) {
                Util.initLibrary(this);
                myDeferredIntent = intent;
            } else {
                NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
                openTreeByIntent(intent);
            }
        }
    }

    @Override
    protected void init(Intent intent) {
        // A missing or unknown key falls back to the root tree through getTreeByKey.
        final FBTree.Key key = (FBTree.Key)intent.getSerializableExtra("TreeKey");
        myCurrentTree = getTreeByKey(key);
        myCurrentKey = myCurrentTree.getUniqueKey();
        myHistory = (ArrayList) intent.getSerializableExtra("HistoryKey");
        // An absent history extra becomes an empty list.
        if (myHistory == null) {
            myHistory = new ArrayList<FBTree.Key>();
        }
        // Ensures the initial catalog is opened once per activity instance. This also turns
        // initOrWelcome into a no-op afterwards.
        // Until the network library has loaded, the root has no subtrees; the catalog is then
        // opened when InitializationFinished arrives.
        final List<FBTree> childsList = getCurrentTree().subtrees();
        if (!navigationInitialized && !childsList.isEmpty()) {
            navigationInitialized = true;

            // Open the last subtree of the root as the initial catalog
            NetworkTree rootTree = (NetworkTree)childsList.get(childsList.size() - 1);
            final OpenCatalogAction openAction = new OpenCatalogAction(this);
            checkAndRun(openAction, rootTree);
        }
    }

    @Override
    protected NetworkTree getTreeByKey(FBTree.Key key) {
        final NetworkLibrary library = NetworkLibrary.Instance();
        NetworkTree tree = library.getTreeByKey(key);
        if (tree == null) {
            tree = library.getRootTree();
        }
        return tree;
    }

    @Override
    public boolean isTreeSelected(FBTree tree) {
        // No tree is ever drawn as selected on this screen.
        return false;
    }

    @Override
    protected void onCurrentTreeChanged() {
        // The event reaches onLibraryChanged only while this activity is registered as a listener.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    private boolean openTreeByIntent(Intent intent) {
        // Returns true only for this action with a data URI that maps to a known catalog tree.
        if ("android.fbreader.action.OPEN_NETWORK_CATALOG".equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final NetworkTree tree = NetworkLibrary.Instance().getCatalogTreeByUrl(uri.toString());
                if (tree != null) {
                    checkAndRun(new OpenCatalogAction(this), tree);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Catalog trees are gated by their visibility. B3_FALSE, or any unexpected value, does
     * nothing, and B3_TRUE runs the action at once. B3_UNDEFINED asks for authentication first.
     * Non-catalog trees always run.
     */
    private void checkAndRun(final Action action, final NetworkTree tree) {
        if (tree instanceof NetworkCatalogTree) {
            final NetworkCatalogTree catalogTree = (NetworkCatalogTree)tree;
            switch (catalogTree.getVisibility()) {
                default:
                case B3_FALSE:
                    break;
                case B3_TRUE:
                    action.run(tree);
                    break;
                case B3_UNDEFINED:
                    Util.runAuthenticationDialog(this, tree.getLink(), new Runnable() {
                        public void run() {
                            // Visibility is re-read after the dialog, because authentication may
                            // have changed it.
                            if (catalogTree.getVisibility() == ZLBoolean3.B3_TRUE &&
                                    action.Code != 22) {
                                action.run(tree);
                            }
                        }
                    });
                    break;
            }
        } else {
            action.run(tree);
        }
    }

    /**
     * Only logs whether an update, or loading of the loadable tree or the search tree, is in
     * progress.
     */
    public void updateLoadingProgress() {
        final NetworkLibrary library = NetworkLibrary.Instance();
        NetworkTree tree = getCurrentTree();
        final NetworkTree loadableTree = getLoadableNetworkTree(tree);
        final NetworkTree searchTree = RunSearchAction.getSearchTree(tree);
        Log.d("LOADING", "" + (library.isUpdateInProgress() || library.isLoadingInProgress(loadableTree) || library.isLoadingInProgress(searchTree)));
    }

    private boolean navigationInitialized = false;

    /**
     * Walks up from author and series trees to the nearest ancestor that is neither. For example,
     * a series under an author under a catalog yields the catalog. Returns null if a parent is not
     * a NetworkTree.
     */
    private static NetworkTree getLoadableNetworkTree(NetworkTree tree) {
        while (tree instanceof NetworkAuthorTree || tree instanceof NetworkSeriesTree) {
            if (tree.Parent instanceof NetworkTree) {
                tree = (NetworkTree) tree.Parent;
            } else {
                tree = null;
                break;
            }
        }
        return tree;
    }

    @Override
    public void onLibraryChanged(Code code, Object[] params) {
        if (code == Code.InitializationFinished && myDeferredIntent != null) {
            final Intent intent = myDeferredIntent;
            myDeferredIntent = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(intent);
                    openTreeByIntent(intent);
                }
            });
        }
        if (getCurrentTree() != null) {
            final List<FBTree> childsList = getCurrentTree().subtrees();
            if (PalmUtils.TreeValidator.isSubtreesValid(childsList)) {
                // Unregistering before posting means the fragment is set up once per registration;
                // onResume registers again.
                NetworkLibrary.Instance().removeChangeListener(this);
                // Fragment transactions must run on the UI thread, and this callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getSupportFragmentManager();
                        catalogFragment =
                                (NetworkCatalogFragment) fm.findFragmentByTag(NetworkCatalogFragment.TAG);
                        // Looking up the fragment by tag avoids stacking a second catalog fragment
                        // when one is already present.
                        if (catalogFragment == null) {
                            catalogFragment = NetworkCatalogFragment.newInstance(
                                    getCurrentTree().getUniqueKey());
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_and_show, R.anim.slide_out_and_hide);
                            ft.replace(R.id.main_content, catalogFragment, NetworkCatalogFragment.TAG).commit();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // position carries the clicked view id, not an index.
        switch (position) {
            case R.id.btnMenuCatalog:
                // The catalog entry only records analytics, because this screen already is the
                // catalog.
                Analytics.mainMenu(this, Analytics.ACTION_ONLINE_CATALOG, "");
                break;
            case R.id.btnMenuLocalLibrary:
                Analytics.mainMenu(this, Analytics.ACTION_DOWNLOADED, "");
                startActivity(new Intent(this, LibraryActivity.class));
                break;
            case R.id.btnMenuLibrary:
                Analytics.mainMenu(this, Analytics.ACTION_NETWORK_LIBRARY, "");
                if (getCurrentTree() != null) {
                    final List<FBTree> trees = getCurrentTree().subtrees();
                    if (PalmUtils.TreeValidator.isSubtreesValid(trees)) {
                        // The library opens the first root subtree. It is started for a result so
                        // a login there can update the drawer.
                        final NetworkTree tree = (NetworkTree) trees.get(0);
                        startActivityForResult(new Intent(this, MyNetworkLibraryActivity.class)
                                .putExtra("TreeKey", tree.getUniqueKey()), MyNetworkLibraryActivity.REQUEST_LOGIN);
                    }
                }
                break;
            case R.id.btnMenuHelp:
                Analytics.mainMenu(this, Analytics.ACTION_HELP, "");
                startActivity(new Intent(this, WelcomeActivity.class));
                break;
            case R.id.btnMenuSettings:
                Analytics.mainMenu(this, Analytics.ACTION_SETTINGS, "");
                startActivity(new Intent(this, PreferenceActivity.class));
                break;
        }
    }

    @Override
    public void onTreeItemClick(NetworkTree networkTree) {
        // Catalogs open a category screen. Other trees open book info through checkAndRun, so an
        // authentication prompt is handled. Analytics are recorded even when the action does not
        // run.
        if (networkTree instanceof NetworkCatalogTree) {
            startActivity(new Intent(this, BooksCategoryActivity.class)
                    .putExtra("TreeKey", networkTree.getUniqueKey()));
            Analytics.catalog(this, Analytics.ACTION_DISPLAY_GENRE, networkTree.getTreeTitle());
        } else {
            final Action action = new ShowBookInfoAction(this);
            if (action.isVisible(networkTree) && action.isEnabled(networkTree)) {
                checkAndRun(action, networkTree);
            }
            Analytics.catalog(this, Analytics.ACTION_DISPLAY_BOOK, networkTree.getTreeTitle());
        }
    }

    public void onSectionAttached(int number) {
        // Numbers other than 1–3 leave the title unchanged.
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkLibrary.Instance().removeChangeListener(this);
    }

    @Override
    protected void onStop() {
        SERVICE_CONNECTION.unbind(this);
        super.onStop();
    }
}
