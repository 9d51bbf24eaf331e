/*
 * Exercises the background audio service and the analytics and crash-reporting hooks. The audio
 * test sends each AudioPlayer command through the app and passes the queued service intent to
 * PalmAudioPlayer with command. It reads the service's private MediaPlayer by reflection to follow
 * its shadow state through start, pause, stop and release. The analytics test reads
 * GoogleAnalytics.HITS, newest first via lastHit, after the catalog opens, a genre is tapped and
 * help is pressed.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.AbsListView;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;

import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.audio.AudioPlayImpl;
import cz.cynobex.mobile.app.palm.audio.AudioPlayer;
import cz.cynobex.mobile.app.palm.audio.PalmAudioPlayer;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;
import cz.cynobex.mobile.app.palm.utils.Analytics;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTest {

    /**
     * Hands the service the command that the app sent, as Android would.
     */
    private ServiceController<PalmAudioPlayer> command(ServiceController<PalmAudioPlayer> service) {
        // Takes the next queued service intent and asserts it resolves to PalmAudioPlayer. A null
        // controller creates the service on first use. Later calls reuse it, so one instance and
        // one MediaPlayer receive every command.
        final Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PalmAudioPlayer.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        if (service == null) {
            service = Robolectric.buildService(PalmAudioPlayer.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void audioPlayerPlaysPausesAndStops() throws Exception {
        // Registers media info for the app's resource data source so the shadow player can prepare
        // it: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://cz.cynobex.mobile.app/"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final AudioPlayer player = new AudioPlayImpl();
        // This pause is sent before any service exists, so command(null) builds the service from
        // that intent.
        player.pause(app);
        final ServiceController<PalmAudioPlayer> service = command(null);
        player.play(app);
        command(service);
        final Field field = PalmAudioPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        final MediaPlayer media = (MediaPlayer) field.get(service.get());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        player.pause(app);
        command(service);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
        player.play(app);
        command(service);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        player.stop(app);
        command(service);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(media).getState());
        // Stopping leaves the player STOPPED and makes the service stop itself. Only destroy moves
        // the player to END.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    private static Map<String, String> lastHit() {
        // Returns the newest recorded hit. An empty list makes get(-1) throw.
        return GoogleAnalytics.HITS.get(GoogleAnalytics.HITS.size() - 1);
    }

    @Test
    public void analyticsAndCrashReportingReachTheirServices() throws Exception {
        GoogleAnalytics.HITS.clear();
        set(Crashlytics.class, "ourStarted", false);
        final LauncherActivity launcher = openCatalog();
        assertTrue(Crashlytics.isStarted());
        final String trackingId = app.getString(R.string.ga_trackingId);
        assertEquals(app.getString(R.string.MenuCatalog), lastHit().get(Fields.SCREEN_NAME));
        assertEquals(trackingId, lastHit().get(Fields.TRACKING_ID));

        // Here the genre list is found in the catalog fragment's own view rather than through a
        // tab fragment.
        final AbsListView genres = (AbsListView) launcher.getSupportFragmentManager().findFragmentByTag(NetworkCatalogFragment.TAG)
                .getView().findViewById(android.R.id.list);
        waitFor(() -> genres.getCount() > 0);
        genres.performItemClick(null, 0, 0);
        // A genre tap records an event labelled with the genre name, under the same tracking id as
        // the screen view.
        assertEquals(Analytics.CATEGORY_ONLINE_CATALOG, lastHit().get(Fields.EVENT_CATEGORY));
        assertEquals(Analytics.ACTION_DISPLAY_GENRE, lastHit().get(Fields.EVENT_ACTION));
        assertEquals("Detektivky", lastHit().get(Fields.EVENT_LABEL));
        assertEquals(trackingId, lastHit().get(Fields.TRACKING_ID));

        launcher.findViewById(R.id.btnMenuHelp).performClick();
        assertEquals(Analytics.CATEGORY_MAIN_MENU, lastHit().get(Fields.EVENT_CATEGORY));
        assertEquals(Analytics.ACTION_HELP, lastHit().get(Fields.EVENT_ACTION));
    }
}
