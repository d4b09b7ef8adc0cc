/*
 * Binds the view_feedback layout, giving typed access to its CoordinatorLayout root, a Button and
 * an EditText. Both inflate overloads lead to bind, which finds bt_operate and then et_des and
 * throws if either is absent.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewFeedbackBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btOperate;

  @NonNull
  public final EditText etDes;

  /**
   * Private: instances come only from bind.
   */
  private ViewFeedbackBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btOperate,
      @NonNull EditText etDes) {
    this.rootView = rootView;
    this.btOperate = btOperate;
    this.etDes = etDes;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; attachToParent true then adds the root to parent, which must be
    // non-null.
    View root = inflater.inflate(R.layout.view_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFeedbackBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      missingView = "btOperate";
      // Checked before et_des, so if both are missing only btOperate is reported.
      Button btOperate = rootView.findViewById(R.id.bt_operate);
      if (btOperate == null) {
        break missingId;
      }

      missingView = "etDes";
      EditText etDes = rootView.findViewById(R.id.et_des);
      if (etDes == null) {
        break missingId;
      }

      // Both views found; the cast needs a CoordinatorLayout root or throws ClassCastException.
      return new ViewFeedbackBinding((CoordinatorLayout) rootView, btOperate, etDes);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
