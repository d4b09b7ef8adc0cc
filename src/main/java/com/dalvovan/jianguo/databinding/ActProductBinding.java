/*
 * Holds typed references to the twenty-one views of the act_product layout, which the caller reads
 * and updates in one place. Either inflate overload inflates the layout, optionally adds it to a
 * parent, and passes the inflated root to bind. bind looks up each ID in declaration order and
 * throws on the first one missing, naming that field. Once bind returns, every field is non-null
 * and final, so the object can be kept for as long as the hierarchy it refers to.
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

public final class ActProductBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to CoordinatorLayout; getRoot hands back this same reference.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView ivCheckPoints;

  @NonNull
  public final ImageView ivCheckWx;

  @NonNull
  public final ImageView ivCheckZfb;

  @NonNull
  public final ImageView ivDeviceCountJia;

  @NonNull
  public final ImageView ivDeviceCountJian;

  @NonNull
  public final ImageView ivTimeJia;

  @NonNull
  public final ImageView ivTimeJian;

  /**
   * findViewById also tests the root, so this field and rootView refer to the same view when the
   * root's ID is main_layout.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvDes;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvPay;

  @NonNull
  public final TextView tvPayPoints;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUserAccount;

  @NonNull
  public final FrameLayout viewPayPoints;

  @NonNull
  public final FrameLayout viewPayWx;

  @NonNull
  public final FrameLayout viewPayZfb;

  @NonNull
  public final FrameLayout viewTime;

  /**
   * Private, so every instance passes through bind's null checks; the constructor only copies its
   * twenty-two arguments into fields.
   */
  private ActProductBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView ivCheckPoints,
      @NonNull ImageView ivCheckWx, @NonNull ImageView ivCheckZfb,
      @NonNull ImageView ivDeviceCountJia, @NonNull ImageView ivDeviceCountJian,
      @NonNull ImageView ivTimeJia, @NonNull ImageView ivTimeJian,
      @NonNull CoordinatorLayout mainLayout, @NonNull TextView tvChange, @NonNull TextView tvDes,
      @NonNull TextView tvDeviceCount, @NonNull TextView tvMoney, @NonNull TextView tvPay,
      @NonNull TextView tvPayPoints, @NonNull TextView tvProductName, @NonNull TextView tvTime,
      @NonNull TextView tvUserAccount, @NonNull FrameLayout viewPayPoints,
      @NonNull FrameLayout viewPayWx, @NonNull FrameLayout viewPayZfb,
      @NonNull FrameLayout viewTime) {
    this.rootView = rootView;
    this.ivCheckPoints = ivCheckPoints;
    this.ivCheckWx = ivCheckWx;
    this.ivCheckZfb = ivCheckZfb;
    this.ivDeviceCountJia = ivDeviceCountJia;
    this.ivDeviceCountJian = ivDeviceCountJian;
    this.ivTimeJia = ivTimeJia;
    this.ivTimeJian = ivTimeJian;
    this.mainLayout = mainLayout;
    this.tvChange = tvChange;
    this.tvDes = tvDes;
    this.tvDeviceCount = tvDeviceCount;
    this.tvMoney = tvMoney;
    this.tvPay = tvPay;
    this.tvPayPoints = tvPayPoints;
    this.tvProductName = tvProductName;
    this.tvTime = tvTime;
    this.tvUserAccount = tvUserAccount;
    this.viewPayPoints = viewPayPoints;
    this.viewPayWx = viewPayWx;
    this.viewPayZfb = viewPayZfb;
    this.viewTime = viewTime;
  }

  /**
   * Narrows ViewBinding's return type to CoordinatorLayout, so callers get the concrete type
   * without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent supplies layout parameters and nothing
   * is attached.
   */
  @NonNull
  public static ActProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is then called on it.
   */
  @NonNull
  public static ActProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's root instead of
    // parent, and bind searches from that root.
    View root = inflater.inflate(R.layout.act_product, parent, false);
    if (attachToParent) {
      // The root is added as parent's last child; bind still receives the root, so the returned
      // object describes only the inflated layout.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null rootView fails at the first findViewById call, before any name is recorded in an
   * exception.
   */
  @NonNull
  public static ActProductBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the exception can report the first missing view.
    int id;
    String name;
    missingId: {
      id = R.id.iv_check_points;
      name = "ivCheckPoints";
      // The found view is cast to the local's type on assignment, so a view of another class under
      // iv_check_points throws ClassCastException instead of reaching the null check.
      ImageView ivCheckPoints = rootView.findViewById(id);
      if (ivCheckPoints == null) {
        break missingId;
      }

      id = R.id.iv_check_wx;
      name = "ivCheckWx";
      ImageView ivCheckWx = rootView.findViewById(id);
      if (ivCheckWx == null) {
        break missingId;
      }

      id = R.id.iv_check_zfb;
      name = "ivCheckZfb";
      ImageView ivCheckZfb = rootView.findViewById(id);
      if (ivCheckZfb == null) {
        break missingId;
      }

      id = R.id.iv_device_count_jia;
      name = "ivDeviceCountJia";
      ImageView ivDeviceCountJia = rootView.findViewById(id);
      if (ivDeviceCountJia == null) {
        break missingId;
      }

      id = R.id.iv_device_count_jian;
      name = "ivDeviceCountJian";
      ImageView ivDeviceCountJian = rootView.findViewById(id);
      if (ivDeviceCountJian == null) {
        break missingId;
      }

      id = R.id.iv_time_jia;
      name = "ivTimeJia";
      ImageView ivTimeJia = rootView.findViewById(id);
      if (ivTimeJia == null) {
        break missingId;
      }

      id = R.id.iv_time_jian;
      name = "ivTimeJian";
      ImageView ivTimeJian = rootView.findViewById(id);
      if (ivTimeJian == null) {
        break missingId;
      }

      // The lookups are independent, so reordering them changes only which field a failure names
      // when several views are missing.
      id = R.id.main_layout;
      name = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tv_change;
      name = "tvChange";
      TextView tvChange = rootView.findViewById(id);
      if (tvChange == null) {
        break missingId;
      }

      id = R.id.tv_des;
      name = "tvDes";
      TextView tvDes = rootView.findViewById(id);
      if (tvDes == null) {
        break missingId;
      }

      id = R.id.tv_device_count;
      name = "tvDeviceCount";
      TextView tvDeviceCount = rootView.findViewById(id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tv_money;
      name = "tvMoney";
      TextView tvMoney = rootView.findViewById(id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_pay;
      name = "tvPay";
      TextView tvPay = rootView.findViewById(id);
      if (tvPay == null) {
        break missingId;
      }

      id = R.id.tv_pay_points;
      name = "tvPayPoints";
      TextView tvPayPoints = rootView.findViewById(id);
      if (tvPayPoints == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      name = "tvProductName";
      TextView tvProductName = rootView.findViewById(id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      name = "tvTime";
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_user_account;
      name = "tvUserAccount";
      TextView tvUserAccount = rootView.findViewById(id);
      if (tvUserAccount == null) {
        break missingId;
      }

      // The four views from view_pay_points to view_time are typed FrameLayout, so the views with
      // those IDs must be FrameLayout or a subclass.
      id = R.id.view_pay_points;
      name = "viewPayPoints";
      FrameLayout viewPayPoints = rootView.findViewById(id);
      if (viewPayPoints == null) {
        break missingId;
      }

      id = R.id.view_pay_wx;
      name = "viewPayWx";
      FrameLayout viewPayWx = rootView.findViewById(id);
      if (viewPayWx == null) {
        break missingId;
      }

      id = R.id.view_pay_zfb;
      name = "viewPayZfb";
      FrameLayout viewPayZfb = rootView.findViewById(id);
      if (viewPayZfb == null) {
        break missingId;
      }

      id = R.id.view_time;
      name = "viewTime";
      FrameLayout viewTime = rootView.findViewById(id);
      if (viewTime == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeed; the cast throws ClassCastException if
      // the root is not a CoordinatorLayout.
      return new ActProductBinding((CoordinatorLayout) rootView, ivCheckPoints, ivCheckWx,
          ivCheckZfb, ivDeviceCountJia, ivDeviceCountJian, ivTimeJia, ivTimeJian, mainLayout,
          tvChange, tvDes, tvDeviceCount, tvMoney, tvPay, tvPayPoints, tvProductName, tvTime,
          tvUserAccount, viewPayPoints, viewPayWx, viewPayZfb, viewTime);
    }
    // For example, if tv_money and tv_pay are both missing, the message reads "Missing required
    // view with ID: tvMoney", and tv_pay is never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
