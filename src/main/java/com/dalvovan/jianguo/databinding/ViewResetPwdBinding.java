/*
 * Binds the view_reset_pwd layout: one button, five edit texts, a nested CoordinatorLayout, a text
 * view and an image view, all under a CoordinatorLayout root. Both inflate overloads funnel into
 * bind, which looks up all nine children by id in a fixed order. Construction succeeds only when
 * every lookup returns a view, so callers can use every public field without null checks.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewResetPwdBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btOperate;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final EditText etPwdC;

  @NonNull
  public final EditText etVc;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvGetSms;

  @NonNull
  public final ImageView vCode;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private ViewResetPwdBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btOperate,
      @NonNull EditText etKey, @NonNull EditText etPhone, @NonNull EditText etPwd,
      @NonNull EditText etPwdC, @NonNull EditText etVc, @NonNull CoordinatorLayout mainLayout,
      @NonNull TextView tvGetSms, @NonNull ImageView vCode) {
    this.rootView = rootView;
    this.btOperate = btOperate;
    this.etKey = etKey;
    this.etPhone = etPhone;
    this.etPwd = etPwd;
    this.etPwdC = etPwdC;
    this.etVc = etVc;
    this.mainLayout = mainLayout;
    this.tvGetSms = tvGetSms;
    this.vCode = vCode;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewResetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewResetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, not the parent. The
    // parent, if given, only supplies layout parameters, and attaching happens explicitly
    // afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_reset_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewResetPwdBinding bind(@NonNull View rootView) {
    String missingId;
    // The name is set before each lookup so that a break leaves it pointing at the view that
    // failed. For example, if bt_operate and et_key are found but et_phone is absent, the loop
    // stops there and the message ends in "etPhone".
    missingId: {
      missingId = "btOperate";
      Button btOperate = (Button) rootView.findViewById(R.id.bt_operate);
      if (btOperate == null) {
        break missingId;
      }

      missingId = "etKey";
      EditText etKey = (EditText) rootView.findViewById(R.id.et_key);
      if (etKey == null) {
        break missingId;
      }

      missingId = "etPhone";
      EditText etPhone = (EditText) rootView.findViewById(R.id.et_phone);
      if (etPhone == null) {
        break missingId;
      }

      missingId = "etPwd";
      EditText etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
      if (etPwd == null) {
        break missingId;
      }

      missingId = "etPwdC";
      EditText etPwdC = (EditText) rootView.findViewById(R.id.et_pwd_c);
      if (etPwdC == null) {
        break missingId;
      }

      missingId = "etVc";
      EditText etVc = (EditText) rootView.findViewById(R.id.et_vc);
      if (etVc == null) {
        break missingId;
      }

      missingId = "mainLayout";
      // findViewById also checks the view it is called on, so if the root itself carries
      // main_layout, this is the same object as rootView.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingId = "tvGetSms";
      TextView tvGetSms = (TextView) rootView.findViewById(R.id.tv_get_sms);
      if (tvGetSms == null) {
        break missingId;
      }

      missingId = "vCode";
      ImageView vCode = (ImageView) rootView.findViewById(R.id.v_code);
      if (vCode == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. Casting the root throws ClassCastException
      // instead if the layout root is not a CoordinatorLayout.
      return new ViewResetPwdBinding((CoordinatorLayout) rootView, btOperate, etKey, etPhone, etPwd,
          etPwdC, etVc, mainLayout, tvGetSms, vCode);
    }
    // Reached only through a break, so missingId always holds the name of the lookup that returned
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
