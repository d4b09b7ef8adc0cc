/*
 * Gives typed access to a FrameLayout container and a RoundImageView from com.lt.widget.view in
 * the item_order layout. inflate creates the tree and calls bind, which throws with the first
 * missing view's name or returns a binding with both fields set.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;
import com.lt.widget.view.RoundImageView;

public final class ItemOrderBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final FrameLayout container;

   @NonNull
   public final RoundImageView ivProduct;

   private ItemOrderBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
                            @NonNull RoundImageView ivProduct) {
      this.rootView = rootView;
      this.container = container;
      this.ivProduct = ivProduct;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only shapes the layout params here; attaching is a separate addView step below,
      // taken only when attachToParent is true and needing a non-null parent.
      View root = inflater.inflate(R.layout.item_order, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemOrderBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // container is checked before iv_product, so when both are absent the message names
      // "container".
      missingId: {
         missingName = "container";
         FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
         if (container == null) {
            break missingId;
         }

         missingName = "ivProduct";
         // A view with this id that is not a RoundImageView makes the cast throw
         // ClassCastException before the null check runs.
         RoundImageView ivProduct = (RoundImageView) rootView.findViewById(R.id.iv_product);
         if (ivProduct == null) {
            break missingId;
         }

         // Throws ClassCastException if the given root is not a FrameLayout.
         return new ItemOrderBinding((FrameLayout) rootView, container, ivProduct);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
