package cz.cynobex.mobile.app.palm.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cz.cynobex.mobile.app.R;

/**
 * Class represents the login dialog. Providing both state login and register.
 */
public class LoginDialogFragment extends DialogFragment {

    /**
     * Login button.
     */
    @InjectView(R.id.btnLoginSubmit) Button submit;

    /**
     * Register button.
     */
    @InjectView(R.id.btnLoginRegister) View registerBtn;

    /**
     * May be null; both callbacks check it before calling.
     */
    protected DialogListener listener;

    public void setDialogListener(DialogListener dialogListener) {
        listener = dialogListener;
    }

    public interface DialogListener {
        void onLoginSubmit(String userName, String password);
        void onRegisterSubmit();
    }

    /**
     * On create view method.
     * @param inflater Inflater
     * @param parent Parent container
     * @param savedInstanceState Bundle with the state of the dialog
     * @return Correct view determined by input arguments
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog, parent, false);

        //noinspection ConstantConditions
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * On submit login method.
     */
    @OnClick(R.id.btnLoginSubmit) protected void submitLogin() {
        // The dialog is dismissed first. The callback runs after dialog_anim_time milliseconds, so
        // the exit animation can finish before the listener acts.
        dismiss();
        // Created on the UI thread during a click, so the delayed callback also runs there.
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLoginSubmit("dummyUser", "dummyPassword");
                }
            }
        }, getResources().getInteger(R.integer.dialog_anim_time));
    }

    /**
     * On submit register method.
     */
    @OnClick(R.id.btnLoginRegister) protected void submitRegister() {
        dismiss();
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRegisterSubmit();
                }
            }
        }, getResources().getInteger(R.integer.dialog_anim_time));
    }

    /**
     * On create dialog method.
     * @param savedInstanceState Instance state of the dialog
     * @return The dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the enter and exit animation style of the dialog window. The title feature is
        // requested here, before the dialog gets its content view.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
