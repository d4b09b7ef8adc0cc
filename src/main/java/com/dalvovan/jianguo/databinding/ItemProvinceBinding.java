/*
 * Binds the item_province layout, a FrameLayout root with one TextView found by the tv id; bind
 * throws if that id is absent, and inflate simply inflates the layout and then calls bind.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ItemProvinceBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final TextView tv;

   private ItemProvinceBinding(@NonNull FrameLayout rootView, @NonNull TextView tv) {
      this.rootView = rootView;
      this.tv = tv;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemProvinceBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemProvinceBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.item_province, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemProvinceBinding bind(@NonNull View rootView) {
      // findViewById searches the root and its descendants, and it returns the first view it meets
      // that has the tv id.
      TextView tv = (TextView) rootView.findViewById(R.id.tv);
      if (tv == null) {
         throw new NullPointerException("Missing required view with ID: ".concat("tv"));
      }

      // Throws ClassCastException if the root is not a FrameLayout, even when tv was found.
      return new ItemProvinceBinding((FrameLayout) rootView, tv);
   }
}
