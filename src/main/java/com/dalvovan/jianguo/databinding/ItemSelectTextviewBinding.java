/*
 * Gives typed access to the container, check image and text view of the item_select_textview
 * layout. Both inflate overloads end in bind, which looks up the three ids in order and throws
 * NullPointerException naming the first one missing; otherwise it returns a binding with every
 * field set.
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

public final class ItemSelectTextviewBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final FrameLayout container;

   @NonNull
   public final ImageView ivCheck;

   @NonNull
   public final TextView tvContent;

   private ItemSelectTextviewBinding(@NonNull FrameLayout rootView,
                                     @NonNull FrameLayout container, @NonNull ImageView ivCheck,
                                     @NonNull TextView tvContent) {
      this.rootView = rootView;
      this.container = container;
      this.ivCheck = ivCheck;
      this.tvContent = tvContent;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemSelectTextviewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemSelectTextviewBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent is used for layout params only, and the root is attached below only when
      // attachToParent is true, which then requires a non-null parent.
      View root = inflater.inflate(R.layout.item_select_textview, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemSelectTextviewBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // A break from any lookup skips the return. For example, if container and iv_check are found
      // but tv_content is not, the message ends in "tvContent".
      missingId: {
         missingName = "container";
         FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
         if (container == null) {
            break missingId;
         }

         missingName = "ivCheck";
         ImageView ivCheck = (ImageView) rootView.findViewById(R.id.iv_check);
         if (ivCheck == null) {
            break missingId;
         }

         missingName = "tvContent";
         TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
         if (tvContent == null) {
            break missingId;
         }

         // The root must be a FrameLayout, or this cast throws ClassCastException.
         return new ItemSelectTextviewBinding((FrameLayout) rootView, container, ivCheck,
             tvContent);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
