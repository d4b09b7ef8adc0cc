/*
 * Binds the view_bill_detail layout, a CoordinatorLayout root with eight TextViews. Callers
 * inflate through either overload or pass an existing tree to bind. In both cases bind resolves
 * all eight children in declaration order and builds the binding only when none is missing;
 * otherwise it throws, naming the first absent field.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewBillDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView tvBeginTime;

  @NonNull
  public final TextView tvBuyTime;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final TextView tvExpireTime;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRechargeMoney;

  @NonNull
  public final TextView tvSurplusTime;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private ViewBillDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView tvBeginTime, @NonNull TextView tvBuyTime,
      @NonNull TextView tvDeviceCount, @NonNull TextView tvExpireTime, @NonNull TextView tvId,
      @NonNull TextView tvName, @NonNull TextView tvRechargeMoney,
      @NonNull TextView tvSurplusTime) {
    this.rootView = rootView;
    this.tvBeginTime = tvBeginTime;
    this.tvBuyTime = tvBuyTime;
    this.tvDeviceCount = tvDeviceCount;
    this.tvExpireTime = tvExpireTime;
    this.tvId = tvId;
    this.tvName = tvName;
    this.tvRechargeMoney = tvRechargeMoney;
    this.tvSurplusTime = tvSurplusTime;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBillDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. When attachToParent is true the root is added to parent afterwards, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.view_bill_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBillDetailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      // Eight lookups follow in field order, and each sets missingView first. If tv_begin_time and
      // tv_buy_time are found but tv_device_count is not, the exception names tvDeviceCount and
      // the remaining five IDs are never looked up.
      missingView = "tvBeginTime";
      TextView tvBeginTime = rootView.findViewById(R.id.tv_begin_time);
      if (tvBeginTime == null) {
        break missingId;
      }

      missingView = "tvBuyTime";
      TextView tvBuyTime = rootView.findViewById(R.id.tv_buy_time);
      if (tvBuyTime == null) {
        break missingId;
      }

      missingView = "tvDeviceCount";
      TextView tvDeviceCount = rootView.findViewById(R.id.tv_device_count);
      if (tvDeviceCount == null) {
        break missingId;
      }

      missingView = "tvExpireTime";
      TextView tvExpireTime = rootView.findViewById(R.id.tv_expire_time);
      if (tvExpireTime == null) {
        break missingId;
      }

      missingView = "tvId";
      TextView tvId = rootView.findViewById(R.id.tv_id);
      if (tvId == null) {
        break missingId;
      }

      missingView = "tvName";
      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        break missingId;
      }

      missingView = "tvRechargeMoney";
      TextView tvRechargeMoney = rootView.findViewById(R.id.tv_recharge_money);
      if (tvRechargeMoney == null) {
        break missingId;
      }

      missingView = "tvSurplusTime";
      TextView tvSurplusTime = rootView.findViewById(R.id.tv_surplus_time);
      if (tvSurplusTime == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root passed in is a CoordinatorLayout.
      return new ViewBillDetailBinding((CoordinatorLayout) rootView, tvBeginTime, tvBuyTime,
          tvDeviceCount, tvExpireTime, tvId, tvName, tvRechargeMoney, tvSurplusTime);
    }
    // Reached only through a break, so missingView always holds the field whose lookup returned
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
