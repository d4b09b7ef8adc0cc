/*
 * Gives typed access to the dialog_common layout: a FrameLayout root and eight child views found
 * by id. Both inflate overloads end in bind, which resolves the ids in a fixed order and throws
 * naming the first one missing. Otherwise bind passes every view to the private constructor. The
 * fields are final and hold only view references, so the instance keeps no other state.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

/**
 * 调用此弹窗的地方可以设置:标题,内容,两个按钮的文本
 */
public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Despite holding a layout, this field is bound from the id line and typed RelativeLayout. The
   * view carrying that id must be that class or a subclass.
   */
  @NonNull
  public final RelativeLayout line;

  @NonNull
  public final FrameLayout llMain;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final FrameLayout viewLeft;

  @NonNull
  public final FrameLayout viewRight;

  /**
   * The constructor is reachable only through bind, so the arguments have already been checked for
   * null. It stores them without further checks.
   */
  private DialogCommonBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout line,
      @NonNull FrameLayout llMain, @NonNull TextView tvContent, @NonNull TextView tvLeft,
      @NonNull TextView tvRight, @NonNull TextView tvTitle, @NonNull FrameLayout viewLeft,
      @NonNull FrameLayout viewRight) {
    this.rootView = rootView;
    this.line = line;
    this.llMain = llMain;
    this.tvContent = tvContent;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
    this.viewLeft = viewLeft;
    this.viewRight = viewRight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no container, no layout parameters are built for the dialog's root and it is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off and attaching by hand below keeps root as the layout's own top
    // view for bind. Calling with true and a null parent throws from addView.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Lookups proceed from line through viewRight. Each lookup records its name first, so the
    // throw reports only the first id absent from the tree.
    missingId: {
      missingId = "line";
      RelativeLayout line = rootView.findViewById(R.id.line);
      if (line == null) {
        break missingId;
      }

      missingId = "llMain";
      FrameLayout llMain = rootView.findViewById(R.id.ll_main);
      if (llMain == null) {
        break missingId;
      }

      missingId = "tvContent";
      // R.id.tv_content is also looked up by the file download dialog's binding. The id value is
      // shared, but findViewById searches only beneath this root, so each binding gets its own
      // view.
      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        break missingId;
      }

      missingId = "tvLeft";
      TextView tvLeft = rootView.findViewById(R.id.tv_left);
      if (tvLeft == null) {
        break missingId;
      }

      missingId = "tvRight";
      TextView tvRight = rootView.findViewById(R.id.tv_right);
      if (tvRight == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "viewLeft";
      FrameLayout viewLeft = rootView.findViewById(R.id.view_left);
      if (viewLeft == null) {
        break missingId;
      }

      missingId = "viewRight";
      FrameLayout viewRight = rootView.findViewById(R.id.view_right);
      if (viewRight == null) {
        break missingId;
      }

      // All eight lookups have passed by this point. The root must be a FrameLayout or this cast
      // throws ClassCastException.
      return new DialogCommonBinding((FrameLayout) rootView, line, llMain, tvContent, tvLeft,
          tvRight, tvTitle, viewLeft, viewRight);
    }
    // Runs only after a break. The field name in missingId is appended to the message of the
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
