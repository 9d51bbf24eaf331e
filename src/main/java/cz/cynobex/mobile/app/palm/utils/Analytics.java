/*
 * Reports user actions and screen views to Google Analytics. The four event methods differ only in
 * the fixed category they send. Each looks up the tracker for the tracking id in resources, then
 * sends an event with that category, the caller's action and label, and no value. onScreenStart
 * goes through the EasyTracker instance instead: it sets the screen name, then sends an app view
 * that carries it. The Czech constants are the literal text that appears in the reports.
 */
package cz.cynobex.mobile.app.palm.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import cz.cynobex.mobile.app.R;

public class Analytics {

    /**
     * Event categories, one per UI area; the catalog, downloadedBook, networkLibrary and mainMenu
     * methods each hard-wire one of them.
     */
    public static final String CATEGORY_ONLINE_CATALOG = "Online Katalog";
    public static final String CATEGORY_MAIN_MENU = "Hlavní menu";
    public static final String CATEGORY_DOWNLOADED = "Stažené knížky";
    public static final String CATEGORY_NETWORK_LIBRARY = "Knihovnička";

    /**
     * Action names that callers pass as the action argument; ACTION_NETWORK_LIBRARY has the same
     * text as CATEGORY_NETWORK_LIBRARY.
     */
    public static final String ACTION_LOGIN = "Přihlásit se";
    public static final String ACTION_LOGOUT = "Odhlásit se";
    public static final String ACTION_BUY_BOOK = "Zakoupit knížku";
    public static final String ACTION_DOWNLOAD_BOOK = "Stáhnout knížku";
    public static final String ACTION_DISPLAY_BOOK = "Zobrazit detail knížky";
    public static final String ACTION_DOWNLOAD_DEMO = "Stáhnout ukázku";
    public static final String ACTION_SETTINGS = "Nastavení";
    public static final String ACTION_HELP = "Nápověda";
    public static final String ACTION_DOWNLOADED = "Stažené";
    public static final String ACTION_DELETE_BOOK = "Odstranit knížku";
    public static final String ACTION_READ_BOOK = "Číst knížku";
    public static final String ACTION_FORGOT_PASSWORD = "Zapomenuté heslo";
    public static final String ACTION_DISPLAY_GENRE = "Zobrazit žánr";
    public static final String ACTION_ONLINE_CATALOG = "Katalog knih";
    public static final String ACTION_READ_DEMO = "Číst ukázku";
    public static final String ACTION_DELETE_DEMO = "Odstranit ukázku";
    public static final String ACTION_NETWORK_LIBRARY = "Knihovnička";

    /**
     * Sends an online catalog event; the action and label come straight from the caller and the
     * value is left null.
     */
    public static void catalog(Context context, String action, String label) {
        Tracker t = getTracker(context);
        t.send(MapBuilder.createEvent(CATEGORY_ONLINE_CATALOG, //Category
                action, //Action
                label, //Label
                null).build());
    }

    public static void downloadedBook(Context context, String action, String label) {
        Tracker t = getTracker(context);
        t.send(MapBuilder.createEvent(CATEGORY_DOWNLOADED, //Category
                action, //Action
                label, //Label
                null).build());
    }

    public static void networkLibrary(Context context, String action, String label) {
        Tracker t = getTracker(context);
        t.send(MapBuilder.createEvent(CATEGORY_NETWORK_LIBRARY, //Category
                action, //Action
                label, //Label
                null).build());
    }

    public static void mainMenu(Context context, String action, String label) {
        Tracker t = getTracker(context);
        t.send(MapBuilder.createEvent(CATEGORY_MAIN_MENU, //Category
                action, //Action
                label, //Label
                null).build());
    }

    /**
     * Resolves the tracker from the shared GoogleAnalytics instance using the ga_trackingId string
     * resource, so every event method reports to the same property.
     */
    private static Tracker getTracker(Context context) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        return ga.getTracker(context.getString(R.string.ga_trackingId));
    }

    /**
     * Sets the screen name on the EasyTracker first because the app view built next carries no
     * name of its own.
     */
    public static void onScreenStart(Context context, String SCREEN_NAME) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);

        easyTracker.set(Fields.SCREEN_NAME, SCREEN_NAME);

        easyTracker.send(MapBuilder
                .createAppView()
                .build());
    }
}
