/*
 * Wraps the blank layout's root view: both inflate variants go through bind, which rejects null
 * and casts the view to FrameLayout.
 */
package net.ip12345.whalevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ip12345.whalevpn.R;

/**
 * View binding for R.layout.activity_blank, whose root (R.id.blank) holds the page fragment.
 */
public final class ActivityBlankBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityBlankBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the layout's own root comes back, then added by hand; with a null
    // parent the root's layout params are dropped.
    View root = inflater.inflate(R.layout.activity_blank, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlankBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null is rejected here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityBlankBinding((FrameLayout) rootView);
  }
}
