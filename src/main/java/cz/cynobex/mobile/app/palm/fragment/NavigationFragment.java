/*
 * Navigation drawer fragment in which every view listed in ENTRIES gets this fragment as its click
 * listener. A click first closes the drawer, then signs in, signs out, or reports the entry's view
 * id to the host. The host must implement NavigationDrawerCallbacks and must call setUp so the
 * drawer can be closed and its open and close events refresh the host's menu. Sign-in state comes
 * from the user name stored in PreferenceUtil. toggleLoginVisibility swaps the sign-in and
 * sign-out entries; it runs when the view is created and after each sign-out.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.palm.utils.Analytics;
import cz.cynobex.mobile.app.palm.utils.PalmUtils;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;

/**
 * The navigation drawer: catalog, downloaded books, my library, sign-in or sign-out, settings and
 * help. Entries other than sign-in and sign-out go to the host as
 * {@link NavigationDrawerCallbacks#onNavigationDrawerItemSelected(int)} with the entry's view id.
 */
public class NavigationFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * position is a view id taken from ENTRIES, such as R.id.btnMenuCatalog, not a list index.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String LOGIN_DIALOG_TAG = "login_dialog";
    /**
     * Each id must exist in fragment_navigation_drawer, or findViewById returns null and setting
     * the listener throws.
     */
    private static final int[] ENTRIES = {R.id.btnMenuCatalog, R.id.btnMenuLocalLibrary,
            R.id.btnMenuLibrary, R.id.btnMenuLogin, R.id.btnMenuLogout, R.id.btnMenuSettings,
            R.id.btnMenuHelp};

    /**
     * Stays null until setUp runs, which is why onClick and isDrawerOpen check it first.
     */
    private DrawerLayout myDrawerLayout;
    private View myContainerView;
    private View myLoginEntry;
    private TextView myLogoutEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Both entries must be found before toggleLoginVisibility runs, since it dereferences
        // them.
        myLoginEntry = view.findViewById(R.id.btnMenuLogin);
        myLogoutEntry = (TextView) view.findViewById(R.id.btnMenuLogout);
        toggleLoginVisibility();
        return view;
    }

    /**
     * Hooks the drawer up; fragmentId is the id of this fragment's view in the host's layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer child view is looked up in the activity's layout because closeDrawer and
        // isDrawerOpen take that view.
        myContainerView = getActivity().findViewById(fragmentId);
        myDrawerLayout = drawerLayout;
        // The host shows its menu only while the drawer is closed.
        myDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has run instead of throwing.
        return myDrawerLayout != null && myDrawerLayout.isDrawerOpen(myContainerView);
    }

    /**
     * Shows the sign-out entry (naming the customer) when a user name is stored, else the sign-in
     * entry.
     */
    public void toggleLoginVisibility() {
        final Context context = getActivity();
        final String userName = PreferenceUtil.getUsername(context);
        final boolean signedIn = !TextUtils.isEmpty(userName);
        // Exactly one of the two entries is visible: with a stored name, sign-in is GONE and
        // sign-out is VISIBLE; with none, the reverse.
        myLoginEntry.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        myLogoutEntry.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        if (signedIn) {
            final String fullName = PreferenceUtil.getCustomerFullName(context);
            // The sign-out text is formatted with the customer's full name, or with the user name
            // when no full name is stored.
            myLogoutEntry.setText(getString(R.string.menu_logout,
                    TextUtils.isEmpty(fullName) ? userName : fullName));
        }
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        if (myDrawerLayout != null) {
            // The drawer closes for every entry, including sign-in and sign-out.
            myDrawerLayout.closeDrawer(myContainerView);
        }
        // Any id other than sign-in and sign-out goes to the host, which must implement
        // NavigationDrawerCallbacks or the cast throws.
        final int id = v.getId();
        if (id == R.id.btnMenuLogin) {
            showLoginDialog(activity);
        } else if (id == R.id.btnMenuLogout) {
            PalmUtils.logout(activity);
            NetworkLibrary.Instance().signOut();
            Analytics.mainMenu(activity, Analytics.ACTION_LOGOUT, "");
            // After PalmUtils.logout and the library's signOut, the entries are rebuilt from the
            // stored user name.
            toggleLoginVisibility();
        } else {
            ((NavigationDrawerCallbacks) activity).onNavigationDrawerItemSelected(id);
        }
    }

    private void showLoginDialog(final Activity activity) {
        final LoginDialogFragment dialog = new LoginDialogFragment();
        dialog.setDialogListener(new LoginDialogFragment.DialogListener() {
            @Override
            public void onLoginSubmit(String userName, String password) {
                // Credentials are stored before the host is asked for the library entry, so they
                // are already in place when it opens.
                PreferenceUtil.setUsername(activity, userName);
                PreferenceUtil.setPassword(activity, password);
                // My library signs in with the stored credentials.
                ((NavigationDrawerCallbacks) activity).onNavigationDrawerItemSelected(R.id.btnMenuLibrary);
            }

            @Override
            public void onRegisterSubmit() {
                // Registration opens the registration link string resource with ACTION_VIEW,
                // outside this app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.CynobexRegistrationLink))));
            }
        });
        // The tag names the dialog within the fragment manager.
        dialog.show(getFragmentManager(), LOGIN_DIALOG_TAG);
    }
}
