/*
 * Binds the view_help layout, giving typed access to its FrameLayout root and five children: an
 * ImageView, a ProgressBar, a WebView, a TextView and a FrameLayout. inflate creates the tree
 * detached, optionally attaches it, and hands it to bind, which finds each child by ID in field
 * order and throws at the first one absent.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.tencent.smtt.sdk.WebView;

public final class ViewHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBarLeft;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the imported sdk WebView class rather than the platform android.webkit.WebView.
   */
  @NonNull
  public final WebView tbsWebView;

  @NonNull
  public final TextView tvHelpTitle;

  @NonNull
  public final FrameLayout viewBar;

  private ViewHelpBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBarLeft,
      @NonNull ProgressBar progressBar, @NonNull WebView tbsWebView,
      @NonNull TextView tvHelpTitle, @NonNull FrameLayout viewBar) {
    this.rootView = rootView;
    this.ivBarLeft = ivBarLeft;
    this.progressBar = progressBar;
    this.tbsWebView = tbsWebView;
    this.tvHelpTitle = tvHelpTitle;
    this.viewBar = viewBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attaching is done explicitly below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHelpBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      missingView = "ivBarLeft";
      ImageView ivBarLeft = rootView.findViewById(R.id.iv_bar_left);
      if (ivBarLeft == null) {
        break missingId;
      }

      missingView = "progressBar";
      // If iv_bar_left is found but progressBar is not, the message ends in progressBar and the
      // three later IDs are not looked up.
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingView = "tbsWebView";
      // The result is cast to the sdk WebView type, so a view of another class under this ID
      // throws ClassCastException rather than reaching the null check.
      WebView tbsWebView = rootView.findViewById(R.id.tbsWebView);
      if (tbsWebView == null) {
        break missingId;
      }

      missingView = "tvHelpTitle";
      TextView tvHelpTitle = rootView.findViewById(R.id.tv_help_title);
      if (tvHelpTitle == null) {
        break missingId;
      }

      missingView = "viewBar";
      FrameLayout viewBar = rootView.findViewById(R.id.view_bar);
      if (viewBar == null) {
        break missingId;
      }

      // Needs a FrameLayout root; any other root type throws ClassCastException.
      return new ViewHelpBinding((FrameLayout) rootView, ivBarLeft, progressBar, tbsWebView,
          tvHelpTitle, viewBar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
