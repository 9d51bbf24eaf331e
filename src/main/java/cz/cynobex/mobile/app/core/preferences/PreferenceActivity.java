/*
 * Builds a settings screen in code with one account category holding two non-selectable rows,
 * customer and user name. onCreate only lays the rows out; onResume fills their summaries from
 * PreferenceUtil. Because the summaries are refreshed each time the screen resumes, a sign-in or
 * sign-out made elsewhere shows on return.
 */
package cz.cynobex.mobile.app.core.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

/**
 * Settings: what the app stores for the user, i.e. the signed-in account (read only).
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    /**
     * Kept as fields so onResume can update the summaries of the rows built in onCreate.
     */
    private Preference myCustomer;
    private Preference myUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        final PreferenceCategory account = new PreferenceCategory(this);
        account.setTitle(R.string.pref_account);
        screen.addPreference(account);

        myCustomer = new Preference(this);
        myCustomer.setTitle(R.string.pref_customer);
        myCustomer.setSelectable(false);
        account.addPreference(myCustomer);

        myUser = new Preference(this);
        myUser.setTitle(R.string.pref_username);
        myUser.setSelectable(false);
        account.addPreference(myUser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String userName = PreferenceUtil.getUsername(this);
        // With no stored user name, both rows read the nobody string; otherwise they show the
        // stored customer full name and the user name.
        if (TextUtils.isEmpty(userName)) {
            final String nobody = getString(R.string.pref_nobody);
            myCustomer.setSummary(nobody);
            myUser.setSummary(nobody);
        } else {
            myCustomer.setSummary(PreferenceUtil.getCustomerFullName(this));
            myUser.setSummary(userName);
        }
    }
}
