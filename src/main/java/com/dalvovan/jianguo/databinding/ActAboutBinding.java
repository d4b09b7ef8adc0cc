/*
 * Holds typed references to the views of the about screen's layout, so callers use fields instead
 * of repeated ID lookups. inflate always passes false to the inflater and adds the root to the
 * parent itself only when asked, then hands off to bind. bind looks up each required child by ID
 * and either builds the binding or throws naming the first one missing. The root is cast to
 * CoordinatorLayout, so the layout's top element has to be one.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActAboutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final FrameLayout viewCompanyName;

  @NonNull
  public final FrameLayout viewContactUs;

  @NonNull
  public final FrameLayout viewOfficialWeb;

  @NonNull
  public final FrameLayout viewUserAgreement;

  @NonNull
  public final FrameLayout viewUserPrivate;

  private ActAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView ivLogo,
      @NonNull CoordinatorLayout mainLayout, @NonNull TextView tvPhone,
      @NonNull TextView tvVersion, @NonNull FrameLayout viewCompanyName,
      @NonNull FrameLayout viewContactUs, @NonNull FrameLayout viewOfficialWeb,
      @NonNull FrameLayout viewUserAgreement, @NonNull FrameLayout viewUserPrivate) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.mainLayout = mainLayout;
    this.tvPhone = tvPhone;
    this.tvVersion = tvVersion;
    this.viewCompanyName = viewCompanyName;
    this.viewContactUs = viewContactUs;
    this.viewOfficialWeb = viewOfficialWeb;
    this.viewUserAgreement = viewUserAgreement;
    this.viewUserPrivate = viewUserPrivate;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root tag's layout attributes have no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params without attaching; the
    // addView below does the attaching, and a null parent with attachToParent true would throw a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.act_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAboutBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    // Labelled block: each break skips the return and lands on the throw, so reaching the end of
    // the block means all nine views were found.
    missingId: {
      ImageView ivLogo = rootView.findViewById(R.id.iv_logo);
      if (ivLogo == null) {
        name = "ivLogo";
        break missingId;
      }

      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        name = "mainLayout";
        break missingId;
      }

      TextView tvPhone = rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        name = "tvPhone";
        break missingId;
      }

      TextView tvVersion = rootView.findViewById(R.id.tv_version);
      if (tvVersion == null) {
        name = "tvVersion";
        break missingId;
      }

      FrameLayout viewCompanyName = rootView.findViewById(R.id.view_company_name);
      if (viewCompanyName == null) {
        name = "viewCompanyName";
        break missingId;
      }

      FrameLayout viewContactUs = rootView.findViewById(R.id.view_contact_us);
      if (viewContactUs == null) {
        name = "viewContactUs";
        break missingId;
      }

      FrameLayout viewOfficialWeb = rootView.findViewById(R.id.view_official_web);
      if (viewOfficialWeb == null) {
        name = "viewOfficialWeb";
        break missingId;
      }

      FrameLayout viewUserAgreement = rootView.findViewById(R.id.view_user_agreement);
      if (viewUserAgreement == null) {
        name = "viewUserAgreement";
        break missingId;
      }

      FrameLayout viewUserPrivate = rootView.findViewById(R.id.view_user_private);
      if (viewUserPrivate == null) {
        name = "viewUserPrivate";
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
      return new ActAboutBinding((CoordinatorLayout) rootView, ivLogo, mainLayout, tvPhone,
          tvVersion, viewCompanyName, viewContactUs, viewOfficialWeb, viewUserAgreement,
          viewUserPrivate);
    }
    // Only the first missing view is named; the lookups after it never run.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
