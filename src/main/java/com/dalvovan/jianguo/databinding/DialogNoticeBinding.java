/*
 * Gives typed access to the nine child views of the dialog_notice layout, so callers never look
 * them up by id themselves. An instance comes only from bind: the inflate overloads create the
 * view tree and pass its root to bind, or a caller passes an already inflated root to bind
 * directly. bind resolves every child by id, throws on the first one it cannot find, and otherwise
 * builds the binding. All fields are final and set once in the private constructor, so a binding
 * always refers to the exact tree it was built from.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class DialogNoticeBinding implements ViewBinding {
   /**
    * The inflated root, which must be a FrameLayout because bind casts it; it stays private and is
    * exposed only through getRoot.
    */
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final ImageView ivCheck;

   @NonNull
   public final RelativeLayout line;

   @NonNull
   public final FrameLayout llMain;

   @NonNull
   public final TextView tvCheck;

   @NonNull
   public final TextView tvContent;

   @NonNull
   public final TextView tvLeft;

   @NonNull
   public final TextView tvRight;

   @NonNull
   public final FrameLayout viewLeft;

   @NonNull
   public final FrameLayout viewRight;

   /**
    * Private, so the only instances are those bind builds after every lookup has returned
    * non-null.
    */
   private DialogNoticeBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivCheck,
                               @NonNull RelativeLayout line, @NonNull FrameLayout llMain, @NonNull TextView tvCheck,
                               @NonNull TextView tvContent, @NonNull TextView tvLeft, @NonNull TextView tvRight,
                               @NonNull FrameLayout viewLeft, @NonNull FrameLayout viewRight) {
      this.rootView = rootView;
      this.ivCheck = ivCheck;
      this.line = line;
      this.llMain = llMain;
      this.tvCheck = tvCheck;
      this.tvContent = tvContent;
      this.tvLeft = tvLeft;
      this.tvRight = tvRight;
      this.viewLeft = viewLeft;
      this.viewRight = viewRight;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent the inflater has no container to create layout params from, so layout
      // attributes on the XML root are not applied and nothing is attached.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // false is always passed here and the root is attached by hand below; a non-null parent
      // still lets the inflater build the root's layout params. When attachToParent is true the
      // parent must be non-null, or addView throws NullPointerException.
      View root = inflater.inflate(R.layout.dialog_notice, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DialogNoticeBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // Any break jumps past the return to the throw, so reaching the return means all nine views
      // were found. For example, if iv_check is present but the line id is not, missingName holds
      // "line" and the message ends in "line".
      missingId: {
         missingName = "ivCheck";
         ImageView ivCheck = (ImageView) rootView.findViewById(R.id.iv_check);
         if (ivCheck == null) {
            break missingId;
         }

         missingName = "line";
         RelativeLayout line = (RelativeLayout) rootView.findViewById(R.id.line);
         if (line == null) {
            break missingId;
         }

         missingName = "llMain";
         FrameLayout llMain = (FrameLayout) rootView.findViewById(R.id.ll_main);
         if (llMain == null) {
            break missingId;
         }

         missingName = "tvCheck";
         TextView tvCheck = (TextView) rootView.findViewById(R.id.tv_check);
         if (tvCheck == null) {
            break missingId;
         }

         missingName = "tvContent";
         TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
         if (tvContent == null) {
            break missingId;
         }

         missingName = "tvLeft";
         TextView tvLeft = (TextView) rootView.findViewById(R.id.tv_left);
         if (tvLeft == null) {
            break missingId;
         }

         missingName = "tvRight";
         TextView tvRight = (TextView) rootView.findViewById(R.id.tv_right);
         if (tvRight == null) {
            break missingId;
         }

         missingName = "viewLeft";
         FrameLayout viewLeft = (FrameLayout) rootView.findViewById(R.id.view_left);
         if (viewLeft == null) {
            break missingId;
         }

         missingName = "viewRight";
         FrameLayout viewRight = (FrameLayout) rootView.findViewById(R.id.view_right);
         if (viewRight == null) {
            break missingId;
         }

         // Throws ClassCastException if the root passed in is not a FrameLayout.
         return new DialogNoticeBinding((FrameLayout) rootView, ivCheck, line, llMain, tvCheck,
             tvContent, tvLeft, tvRight, viewLeft, viewRight);
      }
      // Failing here, instead of returning null, means a caller never gets a binding with some
      // fields unset.
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
