/*
 * Tests the first-run tour. On a fresh install the launcher finishes and hands over to
 * WelcomeActivity, whose text pager drives an image flipper. The tour registers the store catalog
 * once as a network link, then continues to the launcher. Opened again from help, it adds no
 * second link and starts nothing on continuing. With the store unreachable, the catalog is marked
 * saved without a search URL.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewFlipper;

import cz.cynobex.mobile.app.core.network.SQLiteNetworkDatabase;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.activity.WelcomeActivity;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import java.util.List;

import org.geometerplus.fbreader.network.ICustomNetworkLink;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTest {

    @Test
    public void freshInstallOpensTheTour() {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no welcome recorded, the launcher finishes at once and queues the tour.
        assertTrue(launcher.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tourRegistersTheStoreOnceAndContinues() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomeTextPager);
        final ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.imageFlipper);
        assertEquals(3, pager.getAdapter().getCount());
        // Pages move one at a time from 0 to 2 and back to 1, and the flipper's displayed child
        // follows the pager each time.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(2, flipper.getDisplayedChild());
        pager.setCurrentItem(1);
        assertEquals(1, flipper.getDisplayedChild());

        // The saved flag can be set before the search URL is filled in, as the unreachable-store
        // test shows, so the wait covers both.
        waitFor(() -> PreferenceUtil.isCatalogSaved(app) && SQLiteNetworkDatabase.Instance().listLinks().get(0)
                .getUrl(UrlInfo.Type.Search) != null);
        final List<ICustomNetworkLink> links = SQLiteNetworkDatabase.Instance().listLinks();
        assertEquals(1, links.size());
        assertEquals("https://api.ebookstore.example/web/opds/p/", links.get(0).getUrl(UrlInfo.Type.Catalog));
        assertEquals("https://api.ebookstore.example/web/opds/p/hledat?q={searchTerms}", links.get(0).getUrl(UrlInfo.Type.Search));
        assertEquals(welcome.getString(R.string.CynobexCatalogTitle), links.get(0).getTitle());

        pager.setCurrentItem(2);
        settle();
        // The continue button is looked for in every page view the pager holds, and only a visible
        // one is clicked, since a ViewPager's children need not be in page order.
        for (int i = 0; i < pager.getChildCount(); ++i) {
            final View button = pager.getChildAt(i).findViewById(R.id.btnContinue);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        assertTrue(PreferenceUtil.isUserWelcomed(app));
        assertTrue(welcome.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTheTourWithoutRegisteringAgain() throws Exception {
        final LauncherActivity launcher = openCatalog();
        launcher.onNavigationDrawerItemSelected(R.id.btnMenuHelp);
        final WelcomeActivity help = startNext(WelcomeActivity.class).get();
        settle();
        assertEquals(1, SQLiteNetworkDatabase.Instance().listLinks().size());
        // Continuing from help only finishes the tour; no activity start is queued.
        help.continueToApp();
        assertTrue(help.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storeUnreachableSkipsTheRegistration() throws Exception {
        stopStore();
        try {
            final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Settle, a half-second sleep and a second settle give the failing registration time
            // to finish before its result is checked.
            settle();
            Thread.sleep(500);
            settle();
            assertTrue(PreferenceUtil.isCatalogSaved(app));
            assertNull(SQLiteNetworkDatabase.Instance().listLinks().get(0).getUrl(UrlInfo.Type.Search));
        } finally {
            startStore();
        }
    }
}
