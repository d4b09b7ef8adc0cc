/*
 * Gives typed access to six child views of the act_set layout and to its CoordinatorLayout root.
 * Both inflate overloads funnel into bind, which can also be called directly on an existing tree.
 * bind looks each child up by id in a fixed order, throws naming the first one absent, and
 * otherwise builds the instance. The view references are final, and the class holds nothing else.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActSetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvCache;

  /**
   * Four fields are FrameLayouts. bind casts whatever view carries each id to that type, so
   * replacing one of those elements with an unrelated view class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout viewClearCache;

  @NonNull
  public final FrameLayout viewConMode;

  @NonNull
  public final FrameLayout viewDisconHandle;

  @NonNull
  public final FrameLayout viewDisconRetry;

  private ActSetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout mainLayout, @NonNull TextView tvCache,
      @NonNull FrameLayout viewClearCache, @NonNull FrameLayout viewConMode,
      @NonNull FrameLayout viewDisconHandle, @NonNull FrameLayout viewDisconRetry) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.tvCache = tvCache;
    this.viewClearCache = viewClearCache;
    this.viewConMode = viewConMode;
    this.viewDisconHandle = viewDisconHandle;
    this.viewDisconRetry = viewDisconRetry;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so no layout parameters are built for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent contributes only layout parameters. When the flag is true the root is attached by
    // hand below, and a null parent then throws from addView.
    View root = inflater.inflate(R.layout.act_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSetBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Each name is stored before its lookup, and a null result breaks to the throw after the
    // block. So a tree lacking both view_con_mode and view_discon_retry reports viewConMode, the
    // first one checked.
    missingId: {
      missingId = "mainLayout";
      // The root itself is tested by findViewById too. If it carries main_layout, mainLayout and
      // rootView end up being one object.
      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingId = "tvCache";
      TextView tvCache = rootView.findViewById(R.id.tv_cache);
      if (tvCache == null) {
        break missingId;
      }

      missingId = "viewClearCache";
      FrameLayout viewClearCache = rootView.findViewById(R.id.view_clear_cache);
      if (viewClearCache == null) {
        break missingId;
      }

      missingId = "viewConMode";
      FrameLayout viewConMode = rootView.findViewById(R.id.view_con_mode);
      if (viewConMode == null) {
        break missingId;
      }

      missingId = "viewDisconHandle";
      FrameLayout viewDisconHandle = rootView.findViewById(R.id.view_discon_handle);
      if (viewDisconHandle == null) {
        break missingId;
      }

      missingId = "viewDisconRetry";
      FrameLayout viewDisconRetry = rootView.findViewById(R.id.view_discon_retry);
      if (viewDisconRetry == null) {
        break missingId;
      }

      // Casting the root to CoordinatorLayout fails with ClassCastException when the layout's
      // outer element is another type.
      return new ActSetBinding((CoordinatorLayout) rootView, mainLayout, tvCache, viewClearCache,
          viewConMode, viewDisconHandle, viewDisconRetry);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
