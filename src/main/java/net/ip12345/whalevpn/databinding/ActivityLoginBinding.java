/*
 * Binds the login layout: the inflate overloads build it and pass the root to bind. bind resolves
 * nine views by id in declaration order and throws naming the first absent one. The resulting
 * object holds the views in final fields for the screen to use.
 */
package net.ip12345.whalevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ip12345.whalevpn.R;

/**
 * View binding for R.layout.activity_login. Every public field is non-null once bind returns.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated login layout, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnTogglePassword;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView registerButton;

  /**
   * Both remember boxes are plain CheckBoxes; this class neither reads nor stores their checked
   * state.
   */
  @NonNull
  public final CheckBox rememberAccountCheck;

  @NonNull
  public final CheckBox rememberPasswordCheck;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final EditText usernameInput;

  @NonNull
  public final TextView versionText;

  /**
   * Only bind calls this, so every argument has already been found.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnTogglePassword, @NonNull Button loginButton, @NonNull EditText passwordInput, @NonNull TextView registerButton, @NonNull CheckBox rememberAccountCheck, @NonNull CheckBox rememberPasswordCheck, @NonNull TextView tvPrivacyPolicy, @NonNull EditText usernameInput, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.btnTogglePassword = btnTogglePassword;
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.registerButton = registerButton;
    this.rememberAccountCheck = rememberAccountCheck;
    this.rememberPasswordCheck = rememberPasswordCheck;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.usernameInput = usernameInput;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are dropped when inflating.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand below, so bind receives the inflated root and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    // A break here jumps past the return to the throw below; the block can't simply fall through,
    // because it ends in a return.
    missingId: {
      ImageView btnTogglePassword = rootView.findViewById(R.id.btnTogglePassword);
      if (btnTogglePassword == null) {
        name = "btnTogglePassword";
        break missingId;
      }

      // Each lookup is cast to its declared type on assignment, so a view of the wrong class
      // throws ClassCastException instead of being reported missing.
      Button loginButton = rootView.findViewById(R.id.loginButton);
      if (loginButton == null) {
        name = "loginButton";
        break missingId;
      }

      EditText passwordInput = rootView.findViewById(R.id.passwordInput);
      if (passwordInput == null) {
        name = "passwordInput";
        break missingId;
      }

      // Declared as TextView, so a Button under this id would also satisfy it, since Button is a
      // TextView subclass.
      TextView registerButton = rootView.findViewById(R.id.registerButton);
      if (registerButton == null) {
        name = "registerButton";
        break missingId;
      }

      CheckBox rememberAccountCheck = rootView.findViewById(R.id.rememberAccountCheck);
      if (rememberAccountCheck == null) {
        name = "rememberAccountCheck";
        break missingId;
      }

      CheckBox rememberPasswordCheck = rootView.findViewById(R.id.rememberPasswordCheck);
      if (rememberPasswordCheck == null) {
        name = "rememberPasswordCheck";
        break missingId;
      }

      TextView tvPrivacyPolicy = rootView.findViewById(R.id.tvPrivacyPolicy);
      if (tvPrivacyPolicy == null) {
        name = "tvPrivacyPolicy";
        break missingId;
      }

      EditText usernameInput = rootView.findViewById(R.id.usernameInput);
      if (usernameInput == null) {
        name = "usernameInput";
        break missingId;
      }

      TextView versionText = rootView.findViewById(R.id.versionText);
      if (versionText == null) {
        name = "versionText";
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws.
      return new ActivityLoginBinding((LinearLayout) rootView, btnTogglePassword, loginButton, passwordInput, registerButton, rememberAccountCheck, rememberPasswordCheck, tvPrivacyPolicy, usernameInput, versionText);
    }
    // name is set by whichever check broke out, e.g. an absent usernameInput gives Missing
    // required view with ID: usernameInput.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
