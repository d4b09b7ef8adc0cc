/*
 * Exposes the eleven child views of the act_user_info layout, mostly TextViews, plus its
 * CoordinatorLayout root as typed final fields. Callers obtain an instance from inflate or bind;
 * both end in bind. bind resolves every id in the order the fields are declared and throws on the
 * first absent one, so a constructed binding never holds a null view. Nothing else is stored, and
 * the fields are set only once, in the constructor.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActUserInfoBinding implements ViewBinding {
  /**
   * This is the object handed to bind, narrowed to CoordinatorLayout and returned unchanged by
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final CoordinatorLayout mainLayout;

  /**
   * Nine of the fields are TextViews, all resolved the same way. Each id must name a TextView or
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvChangePwd;

  @NonNull
  public final TextView tvConUsed;

  @NonNull
  public final TextView tvLastUsedIp;

  @NonNull
  public final TextView tvMaxCon;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvRegTime;

  @NonNull
  public final TextView tvUser;

  @NonNull
  public final TextView tvVipLevel;

  /**
   * Only bind calls this constructor, after checking each argument for null. The order of the
   * parameters matches the order of the lookups.
   */
  private ActUserInfoBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView ivVip,
      @NonNull CoordinatorLayout mainLayout, @NonNull TextView tvChange,
      @NonNull TextView tvChangePwd, @NonNull TextView tvConUsed, @NonNull TextView tvLastUsedIp,
      @NonNull TextView tvMaxCon, @NonNull TextView tvPhone, @NonNull TextView tvRegTime,
      @NonNull TextView tvUser, @NonNull TextView tvVipLevel) {
    this.rootView = rootView;
    this.ivVip = ivVip;
    this.mainLayout = mainLayout;
    this.tvChange = tvChange;
    this.tvChangePwd = tvChangePwd;
    this.tvConUsed = tvConUsed;
    this.tvLastUsedIp = tvLastUsedIp;
    this.tvMaxCon = tvMaxCon;
    this.tvPhone = tvPhone;
    this.tvRegTime = tvRegTime;
    this.tvUser = tvUser;
    this.tvVipLevel = tvVipLevel;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout parameters from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false for the inflater itself. The manual addView below keeps root
    // as the layout's own top view for bind, and a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.act_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActUserInfoBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // missingId is overwritten before each lookup, and a null result breaks to the throw after
    // this block. If tv_phone is absent, for example, the message ends in tvPhone and the
    // remaining four lookups never run.
    missingId: {
      missingId = "ivVip";
      ImageView ivVip = rootView.findViewById(R.id.iv_vip);
      if (ivVip == null) {
        break missingId;
      }

      missingId = "mainLayout";
      // findViewById checks the root view too, so if the root has the id main_layout, mainLayout
      // refers to the root itself.
      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingId = "tvChange";
      TextView tvChange = rootView.findViewById(R.id.tv_change);
      if (tvChange == null) {
        break missingId;
      }

      missingId = "tvChangePwd";
      TextView tvChangePwd = rootView.findViewById(R.id.tv_change_pwd);
      if (tvChangePwd == null) {
        break missingId;
      }

      missingId = "tvConUsed";
      TextView tvConUsed = rootView.findViewById(R.id.tv_con_used);
      if (tvConUsed == null) {
        break missingId;
      }

      missingId = "tvLastUsedIp";
      TextView tvLastUsedIp = rootView.findViewById(R.id.tv_last_used_ip);
      if (tvLastUsedIp == null) {
        break missingId;
      }

      missingId = "tvMaxCon";
      TextView tvMaxCon = rootView.findViewById(R.id.tv_max_con);
      if (tvMaxCon == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvRegTime";
      TextView tvRegTime = rootView.findViewById(R.id.tv_reg_time);
      if (tvRegTime == null) {
        break missingId;
      }

      missingId = "tvUser";
      TextView tvUser = rootView.findViewById(R.id.tv_user);
      if (tvUser == null) {
        break missingId;
      }

      missingId = "tvVipLevel";
      TextView tvVipLevel = rootView.findViewById(R.id.tv_vip_level);
      if (tvVipLevel == null) {
        break missingId;
      }

      // All eleven lookups have succeeded at this point. The root must still be a
      // CoordinatorLayout, or this cast throws ClassCastException.
      return new ActUserInfoBinding((CoordinatorLayout) rootView, ivVip, mainLayout, tvChange,
          tvChangePwd, tvConUsed, tvLastUsedIp, tvMaxCon, tvPhone, tvRegTime, tvUser, tvVipLevel);
    }
    // Reached only by a break out of the labelled block, with missingId holding the name of the
    // view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
