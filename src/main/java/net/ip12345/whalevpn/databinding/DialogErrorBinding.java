/*
 * inflate creates the error dialog layout and passes its root to bind. bind finds the button and
 * the message by id and throws with the name of the first one missing.
 */
package net.ip12345.whalevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ip12345.whalevpn.R;

/**
 * View binding for R.layout.dialog_error: the message and its button.
 */
public final class DialogErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButton;

  @NonNull
  public final TextView dialogMessage;

  /**
   * Private, so a binding exists only once both lookups have succeeded.
   */
  private DialogErrorBinding(@NonNull LinearLayout rootView, @NonNull Button dialogButton, @NonNull TextView dialogMessage) {
    this.rootView = rootView;
    this.dialogButton = dialogButton;
    this.dialogMessage = dialogMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached and attached afterward, so the dialog layout's own root is
    // returned.
    View root = inflater.inflate(R.layout.dialog_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    // The labelled block lets each missing view skip straight to the single throw at the end.
    missingId: {
      Button dialogButton = rootView.findViewById(R.id.dialogButton);
      if (dialogButton == null) {
        name = "dialogButton";
        break missingId;
      }

      TextView dialogMessage = rootView.findViewById(R.id.dialogMessage);
      if (dialogMessage == null) {
        name = "dialogMessage";
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws.
      return new DialogErrorBinding((LinearLayout) rootView, dialogButton, dialogMessage);
    }
    // If both views are absent, the message names dialogButton, the first one checked.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
