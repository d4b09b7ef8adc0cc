/*
 * Binds the view_change_ip layout, collecting thirteen child views under a CoordinatorLayout root:
 * a FrameLayout, an ImageView, a nested CoordinatorLayout, eight TextViews and two LinearLayouts.
 * Both inflate overloads inflate the layout detached, optionally attach it, and pass it to bind,
 * which is the only place instances are created. bind checks the thirteen IDs in order and stops
 * at the first one it cannot find.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewChangeIpBinding implements ViewBinding {
  /**
   * Private; getRoot returns it as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout flLogo;

  @NonNull
  public final ImageView ivWq;

  /**
   * Held apart from rootView even though both are CoordinatorLayouts. findViewById also matches
   * the view it is called on, so this may be the root itself if the root carries the main_layout
   * ID.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvChangeAuto;

  @NonNull
  public final TextView tvConnect;

  @NonNull
  public final TextView tvDisconnect;

  @NonNull
  public final TextView tvExpireTime;

  @NonNull
  public final TextView tvIpNow;

  @NonNull
  public final TextView tvPlaceNow;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final LinearLayout viewArea;

  @NonNull
  public final LinearLayout viewChangeAuto;

  /**
   * Private, so a binding exists only after bind has found every child.
   */
  private ViewChangeIpBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout flLogo,
      @NonNull ImageView ivWq, @NonNull CoordinatorLayout mainLayout, @NonNull TextView tvArea,
      @NonNull TextView tvChangeAuto, @NonNull TextView tvConnect,
      @NonNull TextView tvDisconnect, @NonNull TextView tvExpireTime,
      @NonNull TextView tvIpNow, @NonNull TextView tvPlaceNow, @NonNull TextView tvState,
      @NonNull LinearLayout viewArea, @NonNull LinearLayout viewChangeAuto) {
    this.rootView = rootView;
    this.flLogo = flLogo;
    this.ivWq = ivWq;
    this.mainLayout = mainLayout;
    this.tvArea = tvArea;
    this.tvChangeAuto = tvChangeAuto;
    this.tvConnect = tvConnect;
    this.tvDisconnect = tvDisconnect;
    this.tvExpireTime = tvExpireTime;
    this.tvIpNow = tvIpNow;
    this.tvPlaceNow = tvPlaceNow;
    this.tvState = tvState;
    this.viewArea = viewArea;
    this.viewChangeAuto = viewChangeAuto;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChangeIpBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChangeIpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the layout root itself. The
    // addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_change_ip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChangeIpBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      // missingView is updated before each lookup so that a break reports the view being sought.
      // With fl_logo, iv_wq and main_layout present but tv_area absent, the message ends in
      // tvArea.
      missingView = "flLogo";
      FrameLayout flLogo = rootView.findViewById(R.id.fl_logo);
      if (flLogo == null) {
        break missingId;
      }

      missingView = "ivWq";
      ImageView ivWq = rootView.findViewById(R.id.iv_wq);
      if (ivWq == null) {
        break missingId;
      }

      missingView = "mainLayout";
      // The lookup result is cast to the declared type, so if the view with main_layout is not a
      // CoordinatorLayout the assignment throws ClassCastException instead of breaking.
      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingView = "tvArea";
      TextView tvArea = rootView.findViewById(R.id.tv_area);
      if (tvArea == null) {
        break missingId;
      }

      missingView = "tvChangeAuto";
      TextView tvChangeAuto = rootView.findViewById(R.id.tv_change_auto);
      if (tvChangeAuto == null) {
        break missingId;
      }

      missingView = "tvConnect";
      TextView tvConnect = rootView.findViewById(R.id.tv_connect);
      if (tvConnect == null) {
        break missingId;
      }

      missingView = "tvDisconnect";
      TextView tvDisconnect = rootView.findViewById(R.id.tv_disconnect);
      if (tvDisconnect == null) {
        break missingId;
      }

      missingView = "tvExpireTime";
      TextView tvExpireTime = rootView.findViewById(R.id.tv_expire_time);
      if (tvExpireTime == null) {
        break missingId;
      }

      missingView = "tvIpNow";
      TextView tvIpNow = rootView.findViewById(R.id.tv_ip_now);
      if (tvIpNow == null) {
        break missingId;
      }

      missingView = "tvPlaceNow";
      TextView tvPlaceNow = rootView.findViewById(R.id.tv_place_now);
      if (tvPlaceNow == null) {
        break missingId;
      }

      missingView = "tvState";
      TextView tvState = rootView.findViewById(R.id.tv_state);
      if (tvState == null) {
        break missingId;
      }

      missingView = "viewArea";
      LinearLayout viewArea = rootView.findViewById(R.id.view_area);
      if (viewArea == null) {
        break missingId;
      }

      missingView = "viewChangeAuto";
      LinearLayout viewChangeAuto = rootView.findViewById(R.id.view_change_auto);
      if (viewChangeAuto == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups are non-null; the root cast requires a
      // CoordinatorLayout.
      return new ViewChangeIpBinding((CoordinatorLayout) rootView, flLogo, ivWq, mainLayout, tvArea,
          tvChangeAuto, tvConnect, tvDisconnect, tvExpireTime, tvIpNow, tvPlaceNow, tvState,
          viewArea, viewChangeAuto);
    }
    // Only the first missing view is reported, because the block exits at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
