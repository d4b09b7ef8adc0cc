/*
 * Binds the layout that holds a fragment container, exposing the root, the holder frame and the
 * main layout as fields. inflate builds the layout without attaching, adds the root to the parent
 * only on request and then calls bind. bind finds both views by ID and throws naming the first
 * missing one. It casts the root to CoordinatorLayout, so the layout's top element has to be one.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActFmBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The frame found by the fragment_holder ID, available to callers as the place to put fragment
   * views.
   */
  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final CoordinatorLayout mainLayout;

  private ActFmBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout fragmentHolder,
      @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.fragmentHolder = fragmentHolder;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActFmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActFmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the addView below; a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.act_fm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActFmBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    missingId: {
      FrameLayout fragmentHolder = rootView.findViewById(R.id.fragment_holder);
      if (fragmentHolder == null) {
        name = "fragmentHolder";
        break missingId;
      }

      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        name = "mainLayout";
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout.
      return new ActFmBinding((CoordinatorLayout) rootView, fragmentHolder, mainLayout);
    }
    // Only the first missing view's name reaches the message.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
