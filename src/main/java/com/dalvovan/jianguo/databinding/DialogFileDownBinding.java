/*
 * Maps the dialog_file_down layout, a RelativeLayout root with a progress bar and several text
 * views, onto typed final fields. Callers use inflate or bind, and both reach bind. bind resolves
 * the five ids in declaration order and throws on the first one missing, so every field of a built
 * instance is non-null.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class DialogFileDownBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is bound from R.id.progressbar in lowercase. That is a separate id from the
   * progressBar looked up by the web view binding.
   */
  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvVersion;

  private DialogFileDownBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressbar,
      @NonNull RelativeLayout rlMain, @NonNull TextView tvContent, @NonNull TextView tvSize,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.progressbar = progressbar;
    this.rlMain = rlMain;
    this.tvContent = tvContent;
    this.tvSize = tvSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileDownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout parameters from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. A true flag triggers the manual addView below,
    // which throws if parent is null.
    View root = inflater.inflate(R.layout.dialog_file_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileDownBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Each lookup stores its name in missingId first, and a null result breaks to the throw after
    // this block. So a tree without tv_size reports tvSize, and tvVersion is not checked.
    missingId: {
      missingId = "progressbar";
      ProgressBar progressbar = rootView.findViewById(R.id.progressbar);
      if (progressbar == null) {
        break missingId;
      }

      missingId = "rlMain";
      RelativeLayout rlMain = rootView.findViewById(R.id.rl_main);
      if (rlMain == null) {
        break missingId;
      }

      missingId = "tvContent";
      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        break missingId;
      }

      missingId = "tvSize";
      TextView tvSize = rootView.findViewById(R.id.tv_size);
      if (tvSize == null) {
        break missingId;
      }

      missingId = "tvVersion";
      TextView tvVersion = rootView.findViewById(R.id.tv_version);
      if (tvVersion == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException, even though
      // every child lookup succeeded.
      return new DialogFileDownBinding((RelativeLayout) rootView, progressbar, rlMain, tvContent,
          tvSize, tvVersion);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
