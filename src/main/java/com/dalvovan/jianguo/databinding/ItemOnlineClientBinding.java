/*
 * Gives typed access to the device-type image and the two text views of the item_online_client
 * layout. inflate builds the tree and passes its root to bind, which resolves the three ids in
 * order and throws on the first one missing, so a returned binding has all three fields set.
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

public final class ItemOnlineClientBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final ImageView imgDeviceType;

   @NonNull
   public final TextView tvIp;

   @NonNull
   public final TextView tvTime;

   private ItemOnlineClientBinding(@NonNull FrameLayout rootView,
                                   @NonNull ImageView imgDeviceType, @NonNull TextView tvIp,
                                   @NonNull TextView tvTime) {
      this.rootView = rootView;
      this.imgDeviceType = imgDeviceType;
      this.tvIp = tvIp;
      this.tvTime = tvTime;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemOnlineClientBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemOnlineClientBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates against the parent without attaching, then adds the root by hand only when
      // attachToParent is true; that case needs a non-null parent, or addView throws
      // NullPointerException.
      View root = inflater.inflate(R.layout.item_online_client, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemOnlineClientBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // img_device_type is checked first, so if it and tv_time are both absent the message names
      // "imgDeviceType".
      missingId: {
         missingName = "imgDeviceType";
         ImageView imgDeviceType = (ImageView) rootView.findViewById(R.id.img_device_type);
         if (imgDeviceType == null) {
            break missingId;
         }

         missingName = "tvIp";
         TextView tvIp = (TextView) rootView.findViewById(R.id.tv_ip);
         if (tvIp == null) {
            break missingId;
         }

         missingName = "tvTime";
         TextView tvTime = (TextView) rootView.findViewById(R.id.tv_time);
         if (tvTime == null) {
            break missingId;
         }

         // The root must be a FrameLayout, or this cast throws ClassCastException.
         return new ItemOnlineClientBinding((FrameLayout) rootView, imgDeviceType, tvIp, tvTime);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
