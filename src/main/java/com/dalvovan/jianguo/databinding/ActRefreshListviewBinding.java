/*
 * Holds typed references to the act_refresh_listview layout's CoordinatorLayout and its
 * PullToRefreshListView. inflate optionally attaches the root to a parent through addView and
 * passes it to bind, which checks each ID in turn and throws naming the first one missing.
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

public final class ActRefreshListviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  /**
   * Typed as the library's PullToRefreshListView, so the view with ID refreshListView must be that
   * class or a subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final PullToRefreshListView refreshListView;

  private ActRefreshListviewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout mainLayout, @NonNull PullToRefreshListView refreshListView) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.refreshListView = refreshListView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRefreshListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRefreshListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value even when a parent is given, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.act_refresh_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRefreshListviewBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the exception can report the first missing view.
    int id;
    String name;
    missingId: {
      // Here main_layout is checked first, so when both views are missing the exception names
      // mainLayout.
      id = R.id.main_layout;
      name = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.refreshListView;
      name = "refreshListView";
      PullToRefreshListView refreshListView = rootView.findViewById(id);
      if (refreshListView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must itself be a CoordinatorLayout for
      // the cast to pass.
      return new ActRefreshListviewBinding((CoordinatorLayout) rootView, mainLayout, refreshListView);
    }
    // name holds the field of the lookup that returned null, given as the Java field name rather
    // than the resource ID.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
