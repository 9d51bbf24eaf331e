/*
 * Wires the two buttons of a LoginDialogFragment. inject stores the btnLoginSubmit view in submit
 * and the btnLoginRegister view in registerBtn. It also gives each button a click listener that
 * calls submitLogin or submitRegister on the target. reset nulls both fields but leaves the
 * listeners on the views.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import cz.cynobex.mobile.app.R;

public class LoginDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.cynobex.mobile.app.palm.fragment.LoginDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnLoginSubmit, "field 'submit' and method 'submitLogin'");
    target.submit = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.submitLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLoginRegister, "field 'registerBtn' and method 'submitRegister'");
    // registerBtn is declared as a plain View, so this assignment needs no cast.
    target.registerBtn = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.submitRegister();
        }
      });
  }

  public static void reset(cz.cynobex.mobile.app.palm.fragment.LoginDialogFragment target) {
    target.submit = null;
    target.registerBtn = null;
  }
}
