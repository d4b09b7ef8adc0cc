/*
 * Binds the view_listview_bar layout, which has a CoordinatorLayout root and one required child, a
 * PullToRefreshListView. Both inflate overloads route through bind, which either finds that child
 * or throws.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.lt.pullrefresh.PullToRefreshListView;

public final class ViewListviewBarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The list view class comes from the imported com.lt.pullrefresh package, not the platform
   * widgets.
   */
  @NonNull
  public final PullToRefreshListView refreshListView;

  private ViewListviewBarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PullToRefreshListView refreshListView) {
    this.rootView = rootView;
    this.refreshListView = refreshListView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListviewBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListviewBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root view itself is returned. It is added to parent below
    // only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.view_listview_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListviewBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      missingView = "refreshListView";
      // The single lookup; when it returns null, the exception names refreshListView.
      PullToRefreshListView refreshListView = rootView.findViewById(R.id.refreshListView);
      if (refreshListView == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout or the cast throws.
      return new ViewListviewBarBinding((CoordinatorLayout) rootView, refreshListView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
