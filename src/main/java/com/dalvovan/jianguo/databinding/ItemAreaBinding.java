/*
 * Gives typed access to the four child views of the item_area layout, one of them a
 * ListViewNoScroll from com.lt.widget.view. inflate builds the tree and passes its root to bind,
 * which resolves each id in turn and throws on the first one it cannot find, so a returned binding
 * has every field set.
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
import com.lt.widget.view.ListViewNoScroll;

public final class ItemAreaBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final FrameLayout container;

   @NonNull
   public final ImageView imgJt;

   @NonNull
   public final ListViewNoScroll listView;

   @NonNull
   public final TextView tvProvince;

   private ItemAreaBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
                           @NonNull ImageView imgJt, @NonNull ListViewNoScroll listView,
                           @NonNull TextView tvProvince) {
      this.rootView = rootView;
      this.container = container;
      this.imgJt = imgJt;
      this.listView = listView;
      this.tvProvince = tvProvince;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemAreaBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemAreaBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates against the parent without attaching, then attaches only when attachToParent is
      // true; that path needs a non-null parent, or addView throws NullPointerException.
      View root = inflater.inflate(R.layout.item_area, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemAreaBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // Order matters only for the error message: with both container and tv_province missing, the
      // message names "container".
      missingId: {
         missingName = "container";
         FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
         if (container == null) {
            break missingId;
         }

         missingName = "imgJt";
         ImageView imgJt = (ImageView) rootView.findViewById(R.id.img_jt);
         if (imgJt == null) {
            break missingId;
         }

         missingName = "listView";
         // A view with this id that is not a ListViewNoScroll makes the cast throw
         // ClassCastException instead of reaching the null check.
         ListViewNoScroll listView = (ListViewNoScroll) rootView.findViewById(R.id.listView);
         if (listView == null) {
            break missingId;
         }

         missingName = "tvProvince";
         TextView tvProvince = (TextView) rootView.findViewById(R.id.tv_province);
         if (tvProvince == null) {
            break missingId;
         }

         // The root must be a FrameLayout, or this cast throws ClassCastException.
         return new ItemAreaBinding((FrameLayout) rootView, container, imgJt, listView, tvProvince);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
