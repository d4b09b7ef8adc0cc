/*
 * Holds typed references to the eleven views of the act_login layout that bind requires, so a
 * caller can read the two EditText fields and wire the button and image views. The inflate
 * overloads inflate the layout, attach it to the parent only through addView, and hand the root to
 * bind. bind checks each ID in a fixed order and throws on the first missing one, so the
 * constructor is reached only with every view present.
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

public final class ActLoginBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to CoordinatorLayout; getRoot returns this same reference.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btOperate;

  /**
   * Typed TextView, so the view with ID bt_reg only needs to be a TextView or a subclass; a Button
   * also qualifies, since Button extends TextView.
   */
  @NonNull
  public final TextView btReg;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivPwdCheck;

  /**
   * May be the root itself, since findViewById matches the view it is called on when that view
   * carries main_layout.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvForget;

  @NonNull
  public final LinearLayout viewCheck;

  /**
   * Only bind calls this, after every lookup has returned non-null; the constructor does no checks
   * of its own.
   */
  private ActLoginBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btOperate,
      @NonNull TextView btReg, @NonNull EditText etKey, @NonNull EditText etPhone,
      @NonNull ImageView ivEye, @NonNull ImageView ivLogo, @NonNull ImageView ivPwdCheck,
      @NonNull CoordinatorLayout mainLayout, @NonNull ScrollView scrollView,
      @NonNull TextView tvForget, @NonNull LinearLayout viewCheck) {
    this.rootView = rootView;
    this.btOperate = btOperate;
    this.btReg = btReg;
    this.etKey = etKey;
    this.etPhone = etPhone;
    this.ivEye = ivEye;
    this.ivLogo = ivLogo;
    this.ivPwdCheck = ivPwdCheck;
    this.mainLayout = mainLayout;
    this.scrollView = scrollView;
    this.tvForget = tvForget;
    this.viewCheck = viewCheck;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout parameters from a container
   * and is attached nowhere.
   */
  @NonNull
  public static ActLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true with a null parent fails inside addView, so a parent is required
   * whenever attaching.
   */
  @NonNull
  public static ActLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value; true would return parent instead,
    // and bind would then search from the wrong view.
    View root = inflater.inflate(R.layout.act_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null root fails at the first findViewById call, before any name is recorded in an exception.
   */
  @NonNull
  public static ActLoginBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the exception can report the first missing view.
    int id;
    String name;
    missingId: {
      id = R.id.bt_operate;
      name = "btOperate";
      // Each assignment casts the found view to the local's type, so a view of another class under
      // bt_operate throws ClassCastException here rather than the NullPointerException below.
      Button btOperate = rootView.findViewById(id);
      if (btOperate == null) {
        break missingId;
      }

      id = R.id.bt_reg;
      name = "btReg";
      TextView btReg = rootView.findViewById(id);
      if (btReg == null) {
        break missingId;
      }

      id = R.id.et_key;
      name = "etKey";
      EditText etKey = rootView.findViewById(id);
      if (etKey == null) {
        break missingId;
      }

      id = R.id.et_phone;
      name = "etPhone";
      EditText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_eye;
      name = "ivEye";
      ImageView ivEye = rootView.findViewById(id);
      if (ivEye == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      name = "ivLogo";
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_pwd_check;
      name = "ivPwdCheck";
      ImageView ivPwdCheck = rootView.findViewById(id);
      if (ivPwdCheck == null) {
        break missingId;
      }

      id = R.id.main_layout;
      name = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      name = "scrollView";
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_forget;
      name = "tvForget";
      TextView tvForget = rootView.findViewById(id);
      if (tvForget == null) {
        break missingId;
      }

      id = R.id.view_check;
      name = "viewCheck";
      LinearLayout viewCheck = rootView.findViewById(id);
      if (viewCheck == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast requires the root itself to be a
      // CoordinatorLayout.
      return new ActLoginBinding((CoordinatorLayout) rootView, btOperate, btReg, etKey, etPhone,
          ivEye, ivLogo, ivPwdCheck, mainLayout, scrollView, tvForget, viewCheck);
    }
    // For example, a layout lacking iv_eye produces "Missing required view with ID: ivEye", and
    // the later lookups, from ivLogo through viewCheck, are never run.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
