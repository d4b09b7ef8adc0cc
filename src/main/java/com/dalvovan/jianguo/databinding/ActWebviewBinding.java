/*
 * Binds the act_webview layout, a FrameLayout root holding a progress bar and a web view, to typed
 * fields. Each of the inflate and bind paths ends in bind, which resolves both ids in order and
 * throws naming the first absent one. On success, every field is non-null and is never reassigned.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 展示web页面
 */
public final class ActWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the WebView from the com.tencent.smtt.sdk package, not android.webkit.WebView. The
   * view with id tbsWebView must be that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final WebView tbsWebView;

  private ActWebviewBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull WebView tbsWebView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tbsWebView = tbsWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters. Attachment, if requested, happens just
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.act_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebviewBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // progressBar is checked before tbsWebView. A null result breaks out of the block with
    // missingId naming that view.
    missingId: {
      missingId = "progressBar";
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingId = "tbsWebView";
      WebView tbsWebView = rootView.findViewById(R.id.tbsWebView);
      if (tbsWebView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new ActWebviewBinding((FrameLayout) rootView, progressBar, tbsWebView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
