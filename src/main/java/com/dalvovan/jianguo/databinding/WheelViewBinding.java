/*
 * Binds the wheel_view layout, a LinearLayout root holding a single WheelViewOld. Both inflate
 * overloads create the tree and pass it to bind, which fails fast if that one child is absent.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.view.WheelViewOld;

public final class WheelViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelViewOld wheelViewWv;

  private WheelViewBinding(@NonNull LinearLayout rootView, @NonNull WheelViewOld wheelViewWv) {
    this.rootView = rootView;
    this.wheelViewWv = wheelViewWv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout root rather than the parent. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.wheel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelViewBinding bind(@NonNull View rootView) {
    // With only one child to find, the missing-view name is fixed, so no labelled block is needed.
    WheelViewOld wheelViewWv = (WheelViewOld) rootView.findViewById(R.id.wheel_view_wv);
    if (wheelViewWv == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("wheelViewWv"));
    }

    // The cast throws ClassCastException if the layout root is not a LinearLayout.
    return new WheelViewBinding((LinearLayout) rootView, wheelViewWv);
  }
}
