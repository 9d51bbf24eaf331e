/*
 * Small helpers for logging out and for checking a catalog tree's structure.
 */
package cz.cynobex.mobile.app.palm.utils;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import org.geometerplus.fbreader.tree.FBTree;

public class PalmUtils {

    /**
     * Logs out by overwriting the stored credentials and name with empty strings, the same value
     * the getters return when nothing is stored.
     */
    public static void logout(Context context) {
        PreferenceUtil.setUsername(context, "");
        PreferenceUtil.setPassword(context, "");
        PreferenceUtil.setCustomerFullName(context, "");
    }

    public static class TreeValidator {
        public static final String SEARCH_STRING = "Search";
        private static final int VALID_SUBTREES_COUNT = 4;

        /**
         * Returns false for null. Otherwise it removes any subtrees titled "Search" from the
         * caller's list in place and returns true only if exactly four remain; for example, five
         * subtrees with one Search among them pass.
         */
        public static boolean isSubtreesValid(List<FBTree> subtrees) {
            boolean validationOK = false;
            if (subtrees != null) {
                removeSearchTreeIfAny(subtrees);
                if (subtrees.size() == VALID_SUBTREES_COUNT) {
                    validationOK = true;
                }
            }
            return validationOK;
        }

        private static void removeSearchTreeIfAny(List<FBTree> subtrees) {
            Iterator<FBTree> iter = subtrees.iterator();
            while (iter.hasNext()) {
                String title = iter.next().getTreeTitle();
                if (SEARCH_STRING.equals(title)) iter.remove();
            }
        }
    }
}
