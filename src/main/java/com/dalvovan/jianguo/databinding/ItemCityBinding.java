/*
 * Binds the item_city layout, whose root is a TextView, and exposes one child lookup, tv. Both
 * inflate overloads end in bind, which throws if the tv id cannot be found.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ItemCityBinding implements ViewBinding {
   /**
    * A TextView root, so getRoot returns it typed as TextView.
    */
   @NonNull
   private final TextView rootView;

   @NonNull
   public final TextView tv;

   private ItemCityBinding(@NonNull TextView rootView, @NonNull TextView tv) {
      this.rootView = rootView;
      this.tv = tv;
   }

   @Override
   @NonNull
   public TextView getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemCityBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemCityBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.item_city, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemCityBinding bind(@NonNull View rootView) {
      // View.findViewById also matches the view it is called on, so if the root TextView carries
      // the tv id itself, tv and rootView are the same object.
      TextView tv = (TextView) rootView.findViewById(R.id.tv);
      if (tv == null) {
         // With only one lookup, the name is given directly and no labeled block is needed.
         throw new NullPointerException("Missing required view with ID: ".concat("tv"));
      }

      // Throws ClassCastException if the root passed in is not a TextView.
      return new ItemCityBinding((TextView) rootView, tv);
   }
}
