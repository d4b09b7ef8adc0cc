/*
 * Wraps the act_splash layout's CoordinatorLayout root and two views found by id beneath it.
 * Inflation and binding share one path through bind, which throws naming the first absent view.
 * When it returns normally, both fields are non-null.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActSplashBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final LinearLayout viewMain;

  private ActSplashBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout mainLayout, @NonNull LinearLayout viewMain) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.viewMain = viewMain;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no layout parameters are built for the root and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater. It happens in the lines below only when requested,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.act_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSplashBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Lookups run mainLayout first, then viewMain. A missing id breaks out of this block with
    // missingId naming the view that was not found.
    missingId: {
      missingId = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        break missingId;
      }

      missingId = "viewMain";
      LinearLayout viewMain = rootView.findViewById(R.id.view_main);
      if (viewMain == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout or this cast throws ClassCastException.
      return new ActSplashBinding((CoordinatorLayout) rootView, mainLayout, viewMain);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
