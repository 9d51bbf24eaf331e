/*
 * Menu action offered only for NetworkBookTree nodes. It opens NetworkBookInfoActivity with the
 * tree's unique key under the TreeKey extra, the same key name that TreeActivity uses.
 */
package cz.cynobex.mobile.app.palm.action;

import android.app.Activity;
import android.content.Intent;

import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.palm.activity.NetworkBookInfoActivity;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;

public class ShowBookInfoAction extends Action {
    public ShowBookInfoAction(Activity activity) {
        super(activity, 4, "showBookInfo", 0);
    }

    @Override
    public boolean isVisible(NetworkTree tree) {
        return tree instanceof NetworkBookTree;
    }

    @Override
    public void run(NetworkTree tree) {
        myActivity.startActivity(new Intent(myActivity, NetworkBookInfoActivity.class)
                .putExtra("TreeKey", tree.getUniqueKey()));
    }
}
