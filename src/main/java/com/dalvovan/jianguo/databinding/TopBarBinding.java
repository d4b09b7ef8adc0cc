/*
 * Holds typed references to the root FrameLayout and four child views of the top_bar layout. Both
 * inflate overloads end in bind, which looks up each child by ID and either builds the object or
 * throws, so a binding never exists with a null field.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class TopBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBarLeft;

  @NonNull
  public final ImageView ivBarRight;

  @NonNull
  public final TextView tvBarTitle;

  @NonNull
  public final FrameLayout viewBar;

  private TopBarBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBarLeft,
      @NonNull ImageView ivBarRight, @NonNull TextView tvBarTitle,
      @NonNull FrameLayout viewBar) {
    this.rootView = rootView;
    this.ivBarLeft = ivBarLeft;
    this.ivBarRight = ivBarRight;
    this.tvBarTitle = tvBarTitle;
    this.viewBar = viewBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here, and attaching happens below, so
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      missingView = "ivBarLeft";
      // Lookups stop at the first null in field order. With iv_bar_left present and iv_bar_right
      // absent, the message ends in ivBarRight and later IDs go unchecked.
      ImageView ivBarLeft = rootView.findViewById(R.id.iv_bar_left);
      if (ivBarLeft == null) {
        break missingId;
      }

      missingView = "ivBarRight";
      ImageView ivBarRight = rootView.findViewById(R.id.iv_bar_right);
      if (ivBarRight == null) {
        break missingId;
      }

      missingView = "tvBarTitle";
      TextView tvBarTitle = rootView.findViewById(R.id.tv_bar_title);
      if (tvBarTitle == null) {
        break missingId;
      }

      missingView = "viewBar";
      FrameLayout viewBar = rootView.findViewById(R.id.view_bar);
      if (viewBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a FrameLayout.
      return new TopBarBinding((FrameLayout) rootView, ivBarLeft, ivBarRight, tvBarTitle, viewBar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
