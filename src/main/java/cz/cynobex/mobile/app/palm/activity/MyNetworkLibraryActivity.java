package cz.cynobex.mobile.app.palm.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.cynobex.mobile.app.core.network.AuthenticationActivity;
import cz.cynobex.mobile.app.palm.action.OnLoginSuccessAction;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;
import cz.cynobex.mobile.app.palm.xml.XMLParser;

public class MyNetworkLibraryActivity extends NetworkListActivity implements
		OnLoginSuccessAction.LoginListener {

	/**
	 * LauncherActivity matches this request code before reading the login result.
	 */
	public static final int REQUEST_LOGIN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnLoginSuccessAction loginAction = new OnLoginSuccessAction(this);
		// Stored credentials are handed to the credentials creator; loginAction reports success
		// through onLoginSuccessful.
		final String username = PreferenceUtil.getUsername(this);
		final String password = PreferenceUtil.getPassword(this);
		AuthenticationActivity.initCredentialsCreator(this, loginAction,
				username, password);
	}

	@Override
	public void onLoginSuccessful() {
		// isLogged is the only condition for returning RESULT_OK on home or back.
		isLogged  = true;
		new XMLParser(this).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:

		/*
		 * LauncherActivity.onActivityResult(int, int, Intent) is only invoked if the activity being finished and
		 * MyNetworkLibraryActivity was started from it.
		 */
				if (isLogged) {
					setResult(RESULT_OK);
				}

		}
		// The home case has no break, so after setting the result, every item still reaches the
		// superclass handler.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		/*
		 * LauncherActivity.onActivityResult(int, int, Intent) is only invoked if the activity being finished and
		 * MyNetworkLibraryActivity was started from it.
		 */
		if (isLogged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();

	}

	boolean isLogged = false;

}
