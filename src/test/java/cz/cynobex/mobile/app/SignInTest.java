/*
 * Covers signing in to the store from the library screen, the menu and the login dialog, and what
 * each outcome leaves in preferences and the menu. openMyLibrary opens MyNetworkLibraryActivity.
 * Once the store asks for credentials, signIn fills and submits the AuthenticationActivity form,
 * and toast returns the next message. Accepted credentials fill the owned-books list and store the
 * customer's name, while an account without books and refused credentials end in error toasts.
 * Some tests seed PreferenceUtil with credentials before the catalog opens.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;

import cz.cynobex.mobile.app.core.network.AuthenticationActivity;
import cz.cynobex.mobile.app.core.preferences.PreferenceActivity;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.activity.MyNetworkLibraryActivity;
import cz.cynobex.mobile.app.palm.fragment.LoginDialogFragment;
import cz.cynobex.mobile.app.palm.utils.Analytics;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Clicks the library menu entry and builds the activity that the click queued.
     */
    private MyNetworkLibraryActivity openMyLibrary(LauncherActivity launcher) throws Exception {
        launcher.findViewById(R.id.btnMenuLibrary).performClick();
        return startNext(MyNetworkLibraryActivity.class).get();
    }

    /**
     * Answers the sign-in screen, once the store has asked for it.
     */
    private void signIn(String username, String password) throws Exception {
        // Waits until some activity start is queued; startNext then requires it to be the
        // authentication screen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        final Activity screen = startNext(AuthenticationActivity.class).get();
        ((TextView) screen.findViewById(R.id.authentication_username)).setText(username);
        ((TextView) screen.findViewById(R.id.authentication_password)).setText(password);
        screen.findViewById(R.id.authentication_ok).performClick();
    }

    /**
     * Returns the text of whatever toast comes next. Callers reset ShadowToast first so an older
     * message is not taken for this one.
     */
    private static String toast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInListsOwnedBooksAndShowsTheCustomer() throws Exception {
        final LauncherActivity launcher = openCatalog();
        final MyNetworkLibraryActivity library = openMyLibrary(launcher);
        signIn("jana", "heslo123");
        // Sign-in is complete once the 3 owned books are listed and the customer's full name is
        // stored.
        waitFor(() -> library.getListView().getCount() == 3 && !PreferenceUtil.getCustomerFullName(app).isEmpty());
        assertEquals("Jana Nováková", PreferenceUtil.getCustomerFullName(app));
        assertEquals("jana", PreferenceUtil.getUsername(app));

        library.onBackPressed();
        // A successful sign-in returns RESULT_OK. That result is then fed to the launcher by hand,
        // which hides login and shows logout with the customer name.
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        shadowOf(launcher).receiveResult(new Intent(launcher, MyNetworkLibraryActivity.class), Activity.RESULT_OK, null);
        assertEquals(View.GONE, launcher.findViewById(R.id.btnMenuLogin).getVisibility());
        assertTrue(((TextView) launcher.findViewById(R.id.btnMenuLogout)).getText().toString().contains("Jana Nováková"));

        // Hits are cleared so the logout event is entry 0. Logout sets the stored username to an
        // empty string and brings back the login entry.
        GoogleAnalytics.HITS.clear();
        launcher.findViewById(R.id.btnMenuLogout).performClick();
        assertEquals("", PreferenceUtil.getUsername(app));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btnMenuLogin).getVisibility());
        final Map<String, String> hit = GoogleAnalytics.HITS.get(0);
        assertEquals(Analytics.CATEGORY_MAIN_MENU, hit.get(Fields.EVENT_CATEGORY));
        assertEquals(Analytics.ACTION_LOGOUT, hit.get(Fields.EVENT_ACTION));
    }

    @Test
    public void afterSignOutTheNextCustomerIsAskedAndARefusedSignInLeavesNobody() throws Exception {
        final LauncherActivity launcher = openCatalog();
        final MyNetworkLibraryActivity library = openMyLibrary(launcher);
        signIn("jana", "heslo123");
        waitFor(() -> library.getListView().getCount() == 3 && !PreferenceUtil.getCustomerFullName(app).isEmpty());
        library.onBackPressed();
        launcher.findViewById(R.id.btnMenuLogout).performClick();
        // Run after logout so that the next library open asks for credentials again.
        forgetJvmCredentials();

        ShadowToast.reset();
        final MyNetworkLibraryActivity empty = openMyLibrary(launcher);
        signIn("eva", "prazdna789");
        // An account with no books gives the empty-library toast and an empty list.
        assertEquals(app.getString(R.string.MyNetworkLibrary_EmptyError), toast());
        assertEquals(0, empty.getListView().getCount());
        empty.onBackPressed();

        ShadowToast.reset();
        openMyLibrary(launcher);
        signIn("petr", "wrong");
        // A refused password gives the login-error toast, and settings then show no signed-in
        // user.
        assertEquals(app.getString(R.string.MyNetworkLibrary_LoginError), toast());
        launcher.findViewById(R.id.btnMenuSettings).performClick();
        assertEquals(app.getString(R.string.pref_nobody), summary(startNext(PreferenceActivity.class).get(), 1));
    }

    @Test
    public void settingsShowTheSignedInAccount() throws Exception {
        final LauncherActivity launcher = openCatalog();
        launcher.findViewById(R.id.btnMenuSettings).performClick();
        PreferenceActivity settings = startNext(PreferenceActivity.class).get();
        assertEquals(app.getString(R.string.pref_nobody), summary(settings, 1));

        PreferenceUtil.setUsername(app, "jana");
        PreferenceUtil.setCustomerFullName(app, "Jana Nováková");
        // A new settings activity is built because the open one read the account before the
        // preferences changed.
        settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        assertEquals("Jana Nováková", summary(settings, 0));
        assertEquals("jana", summary(settings, 1));
    }

    private static String summary(PreferenceActivity settings, int index) {
        // Reads entry index of the first preference group: 0 is the customer's full name, 1 the
        // username or the nobody text. String.valueOf turns a null summary into "null" instead of
        // throwing.
        return String.valueOf(((PreferenceGroup) settings.getPreferenceScreen().getPreference(0)).getPreference(index).getSummary());
    }

    @Test
    public void refusedCredentialsAskAgainThenFail() throws Exception {
        // Stored wrong credentials make the store ask again. A second refusal leaves an empty
        // list, RESULT_CANCELED on back and no stored customer name.
        PreferenceUtil.setUsername(app, "jana");
        PreferenceUtil.setPassword(app, "wrong");
        final LauncherActivity launcher = openCatalog();
        ShadowToast.reset();
        final MyNetworkLibraryActivity library = openMyLibrary(launcher);
        signIn("jana", "still wrong");
        assertEquals(app.getString(R.string.MyNetworkLibrary_LoginError), toast());
        assertEquals(0, library.getListView().getCount());
        library.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).getResultCode());
        assertEquals("", PreferenceUtil.getCustomerFullName(app));
    }

    @Test
    public void ownerOfNoBooksIsTold() throws Exception {
        // With stored credentials for an account without books, the empty-library toast appears
        // without signIn being called.
        PreferenceUtil.setUsername(app, "eva");
        PreferenceUtil.setPassword(app, "prazdna789");
        final LauncherActivity launcher = openCatalog();
        ShadowToast.reset();
        openMyLibrary(launcher);
        assertEquals(app.getString(R.string.MyNetworkLibrary_EmptyError), toast());
    }

    @Test
    public void loginDialogHandsTheCredentialsToMyLibraryAndRegisterOpensTheStore() throws Exception {
        final LauncherActivity launcher = openCatalog();
        launcher.findViewById(R.id.btnMenuLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialogFragment dialog = (LoginDialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("login_dialog");
        // Submitting the untouched dialog stores "dummyUser"; the one-second idle lets posted work
        // run first. The store then prompts, and the credentials entered there end with the
        // customer name "Petr Svoboda".
        dialog.getDialog().findViewById(R.id.btnLoginSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("dummyUser", PreferenceUtil.getUsername(app));
        startNext(MyNetworkLibraryActivity.class);
        signIn("petr", "tajne456");
        waitFor(() -> "Petr Svoboda".equals(PreferenceUtil.getCustomerFullName(app)));

        launcher.findViewById(R.id.btnMenuLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (LoginDialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("login_dialog");
        // Register starts an ACTION_VIEW intent for the store's registration page.
        dialog.getDialog().findViewById(R.id.btnLoginRegister).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://api.ebookstore.example/web/registrace", register.getDataString());
    }
}
