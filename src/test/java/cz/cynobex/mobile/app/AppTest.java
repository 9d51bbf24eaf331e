package cz.cynobex.mobile.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cz.cynobex.mobile.app.core.network.BookDownloaderService;
import cz.cynobex.mobile.app.core.network.SQLiteNetworkDatabase;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.activity.WelcomeActivity;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;
import cz.cynobex.mobile.app.palm.fragment.WelcomePagerFragment;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import ebookstore.StoreServer;

import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.util.concurrent.Callable;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.zlibrary.core.network.ZLNetworkManager;
import org.geometerplus.zlibrary.ui.android.network.SQLiteCookieDatabase;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app against the store stand-in, each test from a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected ActivityController<LauncherActivity> launcherController;

    @BeforeClass
    public static void startStore() {
        StoreServer.start();
    }

    @AfterClass
    public static void stopStore() {
        StoreServer.stop();
    }

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{NetworkLibrary.class, SQLiteNetworkDatabase.class, SQLiteCookieDatabase.class}) {
            set(type, "ourInstance", null);
        }
        set(ZLNetworkManager.class, "ourCredentialsCreator", null);
        Authenticator.setDefault(null);
        CookieHandler.setDefault(null);
        forgetJvmCredentials();
    }

    /**
     * The host's part: the JVM's HTTP client (not Android's) sends credentials that once
     * succeeded on its own; forget them.
     */
    protected static void forgetJvmCredentials() throws Exception {
        final String http = "sun.net.www.protocol.http.";
        Class.forName(http + "AuthCacheValue").getMethod("setAuthCache", Class.forName(http + "AuthCache"))
                .invoke(null, Class.forName(http + "AuthCacheImpl").getConstructor().newInstance());
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds (background work goes on meanwhile).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void settle() throws Exception {
        for (int i = 0; i < 8; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Starts the activity that the app asked for last, as Android would.
     */
    protected <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the download that the app started, as Android would (bindings are recorded too).
     */
    protected void runDownload() {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getData() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(BookDownloaderService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Job 1 as a new user does it: the tour registers the store's catalog; continue opens the
     * launcher.
     */
    protected WelcomeActivity registerStore() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> PreferenceUtil.isCatalogSaved(app) && SQLiteNetworkDatabase.Instance().listLinks().get(0).getUrl(
                org.geometerplus.fbreader.network.urlInfo.UrlInfo.Type.Search) != null);
        ((WelcomePagerFragment.ClickEventsListener) welcome).continueToApp();
        return welcome;
    }

    /**
     * A welcomed user with the store registered opens the app: the catalog home.
     */
    protected LauncherActivity openCatalog() throws Exception {
        registerStore();
        launcherController = startNext(LauncherActivity.class);
        final LauncherActivity launcher = launcherController.get();
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag(NetworkCatalogFragment.TAG) != null);
        settle();
        return launcher;
    }
}
