/*
 * Holds typed references to the views of the act_reg layout so that callers reach them through
 * final fields instead of repeated lookups. Both inflate overloads end in bind. bind can also be
 * handed an existing view tree directly. It finds seventeen child views by id in a fixed order and
 * only then calls the private constructor. If any id is absent, bind throws before an object
 * exists, so every field of a returned instance is non-null. The object keeps no state beyond
 * these references, which are set once and never reassigned.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.lt.widget.view.VerifiSeekBar;

public final class ActRegBinding implements ViewBinding {
  /**
   * The root of the tree, kept private and exposed only through getRoot. bind casts the incoming
   * view to CoordinatorLayout, so the layout's outermost element must be that class or a subclass.
   */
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
  public final EditText etUser;

  @NonNull
  public final EditText etVc;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvGetSms;

  @NonNull
  public final ImageView vCode;

  @NonNull
  public final LinearLayout viewCheck;

  @NonNull
  public final LinearLayout viewMain;

  /**
   * This field is typed as VerifiSeekBar from the com.lt.widget.view library. The view carrying
   * vsb_code must be that class or a subclass, because the assignment in bind casts the generic
   * findViewById result and throws ClassCastException otherwise.
   */
  @NonNull
  public final VerifiSeekBar vsbCode;

  private ActRegBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btOperate,
      @NonNull EditText etKey, @NonNull EditText etPhone, @NonNull EditText etPwd,
      @NonNull EditText etPwdC, @NonNull EditText etUser, @NonNull EditText etVc,
      @NonNull ImageView ivCheck, @NonNull ImageView ivEye, @NonNull CoordinatorLayout mainLayout,
      @NonNull ScrollView scrollView, @NonNull TextView tvAgreement, @NonNull TextView tvGetSms,
      @NonNull ImageView vCode, @NonNull LinearLayout viewCheck, @NonNull LinearLayout viewMain,
      @NonNull VerifiSeekBar vsbCode) {
    // The constructor is private, so instances come only from bind, which has already checked
    // every argument for null. The constructor itself only stores the values and checks nothing.
    this.rootView = rootView;
    this.btOperate = btOperate;
    this.etKey = etKey;
    this.etPhone = etPhone;
    this.etPwd = etPwd;
    this.etPwdC = etPwdC;
    this.etUser = etUser;
    this.etVc = etVc;
    this.ivCheck = ivCheck;
    this.ivEye = ivEye;
    this.mainLayout = mainLayout;
    this.scrollView = scrollView;
    this.tvAgreement = tvAgreement;
    this.tvGetSms = tvGetSms;
    this.vCode = vCode;
    this.viewCheck = viewCheck;
    this.viewMain = viewMain;
    this.vsbCode = vsbCode;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same object that was passed to bind, with the return type narrowed from View to
    // CoordinatorLayout.
    return rootView;
  }

  @NonNull
  public static ActRegBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build layout parameters for the
    // root's XML attributes, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRegBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so that the root gets layout parameters built from its XML
    // attributes. Attachment is always false here and is done by hand below, so root is the top of
    // the inflated layout that bind then receives.
    View root = inflater.inflate(R.layout.act_reg, parent, false);
    // A true flag needs a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRegBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Each step records a name in missingId before its lookup, and a null result breaks out of
    // this labelled block. That skips the return and lands on the throw. Because lookups run in
    // this order, only the first absent view is reported: if et_phone and et_vc were both missing,
    // the message would end in etPhone.
    missingId: {
      missingId = "btOperate";
      Button btOperate = rootView.findViewById(R.id.bt_operate);
      if (btOperate == null) {
        break missingId;
      }

      missingId = "etKey";
      EditText etKey = rootView.findViewById(R.id.et_key);
      if (etKey == null) {
        break missingId;
      }

      missingId = "etPhone";
      EditText etPhone = rootView.findViewById(R.id.et_phone);
      if (etPhone == null) {
        break missingId;
      }

      missingId = "etPwd";
      EditText etPwd = rootView.findViewById(R.id.et_pwd);
      if (etPwd == null) {
        break missingId;
      }

      missingId = "etPwdC";
      EditText etPwdC = rootView.findViewById(R.id.et_pwd_c);
      if (etPwdC == null) {
        break missingId;
      }

      missingId = "etUser";
      EditText etUser = rootView.findViewById(R.id.et_user);
      if (etUser == null) {
        break missingId;
      }

      missingId = "etVc";
      EditText etVc = rootView.findViewById(R.id.et_vc);
      if (etVc == null) {
        break missingId;
      }

      missingId = "ivCheck";
      ImageView ivCheck = rootView.findViewById(R.id.iv_check);
      if (ivCheck == null) {
        break missingId;
      }

      missingId = "ivEye";
      ImageView ivEye = rootView.findViewById(R.id.iv_eye);
      if (ivEye == null) {
        break missingId;
      }

      missingId = "mainLayout";
      // View.findViewById also tests the view it is called on. So if the root itself carries
      // main_layout, this field and rootView are the same object.
      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingId = "scrollView";
      ScrollView scrollView = rootView.findViewById(R.id.scrollView);
      if (scrollView == null) {
        break missingId;
      }

      missingId = "tvAgreement";
      TextView tvAgreement = rootView.findViewById(R.id.tv_agreement);
      if (tvAgreement == null) {
        break missingId;
      }

      missingId = "tvGetSms";
      TextView tvGetSms = rootView.findViewById(R.id.tv_get_sms);
      if (tvGetSms == null) {
        break missingId;
      }

      missingId = "vCode";
      ImageView vCode = rootView.findViewById(R.id.v_code);
      if (vCode == null) {
        break missingId;
      }

      missingId = "viewCheck";
      LinearLayout viewCheck = rootView.findViewById(R.id.view_check);
      if (viewCheck == null) {
        break missingId;
      }

      missingId = "viewMain";
      LinearLayout viewMain = rootView.findViewById(R.id.view_main);
      if (viewMain == null) {
        break missingId;
      }

      missingId = "vsbCode";
      VerifiSeekBar vsbCode = rootView.findViewById(R.id.vsb_code);
      if (vsbCode == null) {
        break missingId;
      }

      // This is reached only after all seventeen lookups succeeded. A root that is not a
      // CoordinatorLayout still throws ClassCastException at this cast.
      return new ActRegBinding((CoordinatorLayout) rootView, btOperate, etKey, etPhone, etPwd,
          etPwdC, etUser, etVc, ivCheck, ivEye, mainLayout, scrollView, tvAgreement, tvGetSms, vCode,
          viewCheck, viewMain, vsbCode);
    }
    // This line runs only after a break. The exception is a NullPointerException with the recorded
    // field name appended, although nothing was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
