/*
 * Wraps the view_online_clients layout, whose root is a CoordinatorLayout, and holds typed
 * references to its pull-to-refresh list and two text views. Both inflate overloads end in bind,
 * and bind can also be called directly on a root that is already inflated. It resolves each child
 * by id once, and the final fields then stay fixed for the object's life.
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
import com.lt.pullrefresh.PullToRefreshListView;

public final class ViewOnlineClientsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PullToRefreshListView refreshListView;

  @NonNull
  public final TextView tvDeviceMax;

  @NonNull
  public final TextView tvDeviceUse;

  private ViewOnlineClientsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PullToRefreshListView refreshListView, @NonNull TextView tvDeviceMax,
      @NonNull TextView tvDeviceUse) {
    this.rootView = rootView;
    this.refreshListView = refreshListView;
    this.tvDeviceMax = tvDeviceMax;
    this.tvDeviceUse = tvDeviceUse;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOnlineClientsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOnlineClientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs. A given parent still supplies layout parameters, and attaching is
    // done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_online_clients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOnlineClientsBinding bind(@NonNull View rootView) {
    String missingId;
    // Each step records the name of the field it is about to fill before looking it up. A failed
    // lookup breaks out of the labelled block with that name still set, so the exception names the
    // first missing view in lookup order.
    missingId: {
      missingId = "refreshListView";
      PullToRefreshListView refreshListView =
          (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
      if (refreshListView == null) {
        break missingId;
      }

      missingId = "tvDeviceMax";
      TextView tvDeviceMax = (TextView) rootView.findViewById(R.id.tv_device_max);
      if (tvDeviceMax == null) {
        break missingId;
      }

      missingId = "tvDeviceUse";
      TextView tvDeviceUse = (TextView) rootView.findViewById(R.id.tv_device_use);
      if (tvDeviceUse == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new ViewOnlineClientsBinding((CoordinatorLayout) rootView, refreshListView,
          tvDeviceMax, tvDeviceUse);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
