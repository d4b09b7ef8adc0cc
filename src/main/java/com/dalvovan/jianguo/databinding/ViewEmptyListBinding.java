/*
 * Binds the view_empty_list layout, which exposes no child views, so the binding holds only its
 * FrameLayout root.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewEmptyListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ViewEmptyListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below.
    View root = inflater.inflate(R.layout.view_empty_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyListBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so this gives a named NullPointerException for a null
    // argument. Unlike the other bindings, no child lookups follow.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new ViewEmptyListBinding((FrameLayout) rootView);
  }
}
