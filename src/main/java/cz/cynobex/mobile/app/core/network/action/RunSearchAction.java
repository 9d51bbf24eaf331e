/*
 * Search action that builds an app-data bundle holding the unique key of the tree chosen by
 * getSearchTree, and prefills the last stored network search pattern. It then shows the system
 * search dialog, or on devices without one, the SearchDialogUtil dialog aimed at
 * NetworkSearchActivity.
 */
package cz.cynobex.mobile.app.core.network.action;

import android.app.Activity;
import android.os.Bundle;

import cz.cynobex.mobile.app.core.network.NetworkSearchActivity;
import cz.cynobex.mobile.app.palm.action.PalmSearchAction;
import cz.cynobex.mobile.app.util.DeviceType;
import cz.cynobex.mobile.app.util.SearchDialogUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;

/**
 * Asks for a search pattern (the system search dialog, or SearchDialogUtil); the pattern reaches
 * NetworkSearchActivity.
 */
public class RunSearchAction extends PalmSearchAction {
    public RunSearchAction(Activity activity, boolean fromContextMenu) {
        super(activity, null);
    }

    @Override
    public void run(NetworkTree tree) {
        final Bundle appData = new Bundle();
        // The TreeKey entry lets the receiving search screen know which tree the search applies
        // to.
        appData.putSerializable("TreeKey", getSearchTree(tree).getUniqueKey());
        final String pattern = NetworkLibrary.Instance().NetworkSearchPatternOption.getValue();
        if (DeviceType.Instance().hasStandardSearchDialog()) {
            // true selects the prefilled pattern so typing replaces it; the final false keeps the
            // search local to this app instead of the global search.
            myActivity.startSearch(pattern, true, appData, false);
        } else {
            SearchDialogUtil.showDialog(myActivity, NetworkSearchActivity.class, pattern, null, appData);
        }
    }
}
