/*
 * Gives typed access to the image and message views of the dialog_progress layout under a
 * FrameLayout root. Both inflate overloads pass their new root to bind, and bind fails with the
 * name of the first view it cannot find.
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

public final class DialogProgressBinding implements ViewBinding {
   /**
    * Returned by getRoot; bind requires it to be a FrameLayout.
    */
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final ImageView img;

   @NonNull
   public final TextView message;

   private DialogProgressBinding(@NonNull FrameLayout rootView, @NonNull ImageView img,
                                 @NonNull TextView message) {
      this.rootView = rootView;
      this.img = img;
      this.message = message;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // false is passed so the inflater never attaches; the explicit addView below does that
      // instead, and it needs a non-null parent.
      View root = inflater.inflate(R.layout.dialog_progress, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DialogProgressBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // img is checked before message, so if both are absent the error names "img".
      missingId: {
         missingName = "img";
         ImageView img = (ImageView) rootView.findViewById(R.id.img);
         if (img == null) {
            break missingId;
         }

         missingName = "message";
         TextView message = (TextView) rootView.findViewById(R.id.message);
         if (message == null) {
            break missingId;
         }

         // Throws ClassCastException if the given root is not a FrameLayout.
         return new DialogProgressBinding((FrameLayout) rootView, img, message);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
