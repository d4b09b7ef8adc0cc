/*
 * Gives typed access to the seven TextViews of the item_my_service layout under a FrameLayout
 * root. Instances come only from bind, reached either through inflate, which builds the tree from
 * the layout first, or directly with an existing root. bind checks each id in a fixed order,
 * throwing on the first miss, so every field of a returned binding is non-null.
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

public final class ItemMyServiceBinding implements ViewBinding {
   /**
    * Must be a FrameLayout, because bind casts the given root to that type.
    */
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final TextView tvDeviceCount;

   @NonNull
   public final TextView tvExpireTime;

   @NonNull
   public final TextView tvId;

   @NonNull
   public final TextView tvName;

   @NonNull
   public final TextView tvRenew;

   @NonNull
   public final TextView tvRenewDetail;

   @NonNull
   public final TextView tvSurplusTime;

   /**
    * Private and reached only from bind, after all seven lookups have returned non-null.
    */
   private ItemMyServiceBinding(@NonNull FrameLayout rootView, @NonNull TextView tvDeviceCount,
                                @NonNull TextView tvExpireTime, @NonNull TextView tvId,
                                @NonNull TextView tvName, @NonNull TextView tvRenew,
                                @NonNull TextView tvRenewDetail, @NonNull TextView tvSurplusTime) {
      this.rootView = rootView;
      this.tvDeviceCount = tvDeviceCount;
      this.tvExpireTime = tvExpireTime;
      this.tvId = tvId;
      this.tvName = tvName;
      this.tvRenew = tvRenew;
      this.tvRenewDetail = tvRenewDetail;
      this.tvSurplusTime = tvSurplusTime;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemMyServiceBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemMyServiceBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent is used only for layout params at inflation time; attaching happens below
      // through addView, and only when attachToParent is true, which then requires a non-null
      // parent.
      View root = inflater.inflate(R.layout.item_my_service, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemMyServiceBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // Lookups follow field order, and a break from any of them skips the return. For example, if
      // every view up to tv_renew is found but tv_renew_detail is not, the message ends in
      // "tvRenewDetail".
      missingId: {
         missingName = "tvDeviceCount";
         TextView tvDeviceCount = (TextView) rootView.findViewById(R.id.tv_device_count);
         if (tvDeviceCount == null) {
            break missingId;
         }

         missingName = "tvExpireTime";
         TextView tvExpireTime = (TextView) rootView.findViewById(R.id.tv_expire_time);
         if (tvExpireTime == null) {
            break missingId;
         }

         missingName = "tvId";
         TextView tvId = (TextView) rootView.findViewById(R.id.tv_id);
         if (tvId == null) {
            break missingId;
         }

         missingName = "tvName";
         TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
         if (tvName == null) {
            break missingId;
         }

         missingName = "tvRenew";
         TextView tvRenew = (TextView) rootView.findViewById(R.id.tv_renew);
         if (tvRenew == null) {
            break missingId;
         }

         missingName = "tvRenewDetail";
         TextView tvRenewDetail = (TextView) rootView.findViewById(R.id.tv_renew_detail);
         if (tvRenewDetail == null) {
            break missingId;
         }

         missingName = "tvSurplusTime";
         TextView tvSurplusTime = (TextView) rootView.findViewById(R.id.tv_surplus_time);
         if (tvSurplusTime == null) {
            break missingId;
         }

         // The root cast throws ClassCastException if the layout root is not a FrameLayout.
         return new ItemMyServiceBinding((FrameLayout) rootView, tvDeviceCount, tvExpireTime, tvId,
             tvName, tvRenew, tvRenewDetail, tvSurplusTime);
      }
      // Because each name is set just before its own lookup, this always names the lookup that
      // broke out.
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
