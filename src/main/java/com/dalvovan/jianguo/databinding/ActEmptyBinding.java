/*
 * Binds a layout whose only named view is its main layout, giving callers the root and that view
 * as fields. inflate adds the root to a parent only when asked and then calls bind. bind throws if
 * the main_layout ID is absent and casts the root to CoordinatorLayout.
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

public final class ActEmptyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  private ActEmptyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActEmptyBinding bind(@NonNull View rootView) {
    // With a single view to find, no labelled block is needed; the check throws directly.
    CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
    if (mainLayout == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("mainLayout"));
    }

    // findViewById also matches the root, so mainLayout and rootView may be one object.
    return new ActEmptyBinding((CoordinatorLayout) rootView, mainLayout);
  }
}
