/*
 * Binds the view_user layout, a FrameLayout root holding two image views, seven text views and
 * thirteen container views, some FrameLayout and some LinearLayout. Both inflate overloads create
 * the view tree and hand it to bind. bind looks up each child by id in declaration order and
 * throws as soon as one is missing, so a constructed instance has every field set. The object
 * holds no other state: after construction the fields are read-only references into the view tree.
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
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewUserBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivHeadimg;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final TextView tvRecharge;

  @NonNull
  public final TextView tvRenew;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUser;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVersiond;

  @NonNull
  public final TextView tvVersions;

  @NonNull
  public final FrameLayout viewAbout;

  @NonNull
  public final FrameLayout viewBuyHistory;

  /**
   * One of three containers typed as LinearLayout, along with viewMy and viewMyService. The other
   * container fields are FrameLayout, and bind casts each one to exactly the declared type.
   */
  @NonNull
  public final LinearLayout viewDevice;

  @NonNull
  public final FrameLayout viewLogout;

  @NonNull
  public final LinearLayout viewMy;

  @NonNull
  public final LinearLayout viewMyService;

  @NonNull
  public final FrameLayout viewSet;

  @NonNull
  public final FrameLayout viewSystemMsg;

  @NonNull
  public final FrameLayout viewUpgrade;

  @NonNull
  public final FrameLayout viewUseHistory;

  @NonNull
  public final FrameLayout viewUserFeedback;

  @NonNull
  public final FrameLayout viewUserKefu;

  /**
   * Private, so the only way in is bind, which passes each argument only after checking it for
   * null. The parameter order matches the lookup order in bind.
   */
  private ViewUserBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivHeadimg,
      @NonNull ImageView ivVip, @NonNull TextView tvRecharge, @NonNull TextView tvRenew,
      @NonNull TextView tvTime, @NonNull TextView tvUser, @NonNull TextView tvVersion,
      @NonNull TextView tvVersiond, @NonNull TextView tvVersions, @NonNull FrameLayout viewAbout,
      @NonNull FrameLayout viewBuyHistory, @NonNull LinearLayout viewDevice,
      @NonNull FrameLayout viewLogout, @NonNull LinearLayout viewMy,
      @NonNull LinearLayout viewMyService, @NonNull FrameLayout viewSet,
      @NonNull FrameLayout viewSystemMsg, @NonNull FrameLayout viewUpgrade,
      @NonNull FrameLayout viewUseHistory, @NonNull FrameLayout viewUserFeedback,
      @NonNull FrameLayout viewUserKefu) {
    this.rootView = rootView;
    this.ivHeadimg = ivHeadimg;
    this.ivVip = ivVip;
    this.tvRecharge = tvRecharge;
    this.tvRenew = tvRenew;
    this.tvTime = tvTime;
    this.tvUser = tvUser;
    this.tvVersion = tvVersion;
    this.tvVersiond = tvVersiond;
    this.tvVersions = tvVersions;
    this.viewAbout = viewAbout;
    this.viewBuyHistory = viewBuyHistory;
    this.viewDevice = viewDevice;
    this.viewLogout = viewLogout;
    this.viewMy = viewMy;
    this.viewMyService = viewMyService;
    this.viewSet = viewSet;
    this.viewSystemMsg = viewSystemMsg;
    this.viewUpgrade = viewUpgrade;
    this.viewUseHistory = viewUseHistory;
    this.viewUserFeedback = viewUserFeedback;
    this.viewUserKefu = viewUserKefu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout parameters from a container and is left
   * detached.
   */
  @NonNull
  public static ViewUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, which bind requires. Attaching
    // happens afterwards with addView, which needs parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUserBinding bind(@NonNull View rootView) {
    String missingId;
    // Before each lookup, missingId takes the name of the field about to be filled, and a null
    // result breaks straight to the throw. For example, if tv_time and view_logout are both
    // absent, tv_time is checked first, so the message names "tvTime" and view_logout is never
    // looked up.
    missingId: {
      missingId = "ivHeadimg";
      // findViewById searches the root and all of its descendants, so each id may sit at any depth
      // in the layout.
      ImageView ivHeadimg = (ImageView) rootView.findViewById(R.id.iv_headimg);
      if (ivHeadimg == null) {
        break missingId;
      }

      missingId = "ivVip";
      ImageView ivVip = (ImageView) rootView.findViewById(R.id.iv_vip);
      if (ivVip == null) {
        break missingId;
      }

      missingId = "tvRecharge";
      TextView tvRecharge = (TextView) rootView.findViewById(R.id.tv_recharge);
      if (tvRecharge == null) {
        break missingId;
      }

      missingId = "tvRenew";
      TextView tvRenew = (TextView) rootView.findViewById(R.id.tv_renew);
      if (tvRenew == null) {
        break missingId;
      }

      missingId = "tvTime";
      TextView tvTime = (TextView) rootView.findViewById(R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      missingId = "tvUser";
      TextView tvUser = (TextView) rootView.findViewById(R.id.tv_user);
      if (tvUser == null) {
        break missingId;
      }

      missingId = "tvVersion";
      TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
      if (tvVersion == null) {
        break missingId;
      }

      missingId = "tvVersiond";
      TextView tvVersiond = (TextView) rootView.findViewById(R.id.tv_versiond);
      if (tvVersiond == null) {
        break missingId;
      }

      missingId = "tvVersions";
      TextView tvVersions = (TextView) rootView.findViewById(R.id.tv_versions);
      if (tvVersions == null) {
        break missingId;
      }

      missingId = "viewAbout";
      FrameLayout viewAbout = (FrameLayout) rootView.findViewById(R.id.view_about);
      if (viewAbout == null) {
        break missingId;
      }

      missingId = "viewBuyHistory";
      FrameLayout viewBuyHistory = (FrameLayout) rootView.findViewById(R.id.view_buy_history);
      if (viewBuyHistory == null) {
        break missingId;
      }

      missingId = "viewDevice";
      // If the view with this id is not a LinearLayout, the cast throws ClassCastException rather
      // than the NullPointerException used for a missing view.
      LinearLayout viewDevice = (LinearLayout) rootView.findViewById(R.id.view_device);
      if (viewDevice == null) {
        break missingId;
      }

      missingId = "viewLogout";
      FrameLayout viewLogout = (FrameLayout) rootView.findViewById(R.id.view_logout);
      if (viewLogout == null) {
        break missingId;
      }

      missingId = "viewMy";
      LinearLayout viewMy = (LinearLayout) rootView.findViewById(R.id.view_my);
      if (viewMy == null) {
        break missingId;
      }

      missingId = "viewMyService";
      LinearLayout viewMyService = (LinearLayout) rootView.findViewById(R.id.view_my_service);
      if (viewMyService == null) {
        break missingId;
      }

      missingId = "viewSet";
      FrameLayout viewSet = (FrameLayout) rootView.findViewById(R.id.view_set);
      if (viewSet == null) {
        break missingId;
      }

      missingId = "viewSystemMsg";
      FrameLayout viewSystemMsg = (FrameLayout) rootView.findViewById(R.id.view_system_msg);
      if (viewSystemMsg == null) {
        break missingId;
      }

      missingId = "viewUpgrade";
      FrameLayout viewUpgrade = (FrameLayout) rootView.findViewById(R.id.view_upgrade);
      if (viewUpgrade == null) {
        break missingId;
      }

      missingId = "viewUseHistory";
      FrameLayout viewUseHistory = (FrameLayout) rootView.findViewById(R.id.view_use_history);
      if (viewUseHistory == null) {
        break missingId;
      }

      missingId = "viewUserFeedback";
      FrameLayout viewUserFeedback = (FrameLayout) rootView.findViewById(R.id.view_user_feedback);
      if (viewUserFeedback == null) {
        break missingId;
      }

      missingId = "viewUserKefu";
      FrameLayout viewUserKefu = (FrameLayout) rootView.findViewById(R.id.view_user_kefu);
      if (viewUserKefu == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups have returned views. The root cast fails with
      // ClassCastException if the layout root is not a FrameLayout.
      return new ViewUserBinding((FrameLayout) rootView, ivHeadimg, ivVip, tvRecharge, tvRenew,
          tvTime, tvUser, tvVersion, tvVersiond, tvVersions, viewAbout, viewBuyHistory, viewDevice,
          viewLogout, viewMy, viewMyService, viewSet, viewSystemMsg, viewUpgrade, viewUseHistory,
          viewUserFeedback, viewUserKefu);
    }
    // The message carries the field name, not the resource id name, for example "viewUserKefu"
    // rather than the underscored id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
