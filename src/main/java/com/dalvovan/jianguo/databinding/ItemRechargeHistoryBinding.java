/*
 * Gives typed access to the three TextViews of the item_recharge_history layout under a
 * FrameLayout root. inflate builds the view tree and hands the root to bind, which resolves each
 * id in a fixed order and throws on the first one it cannot find, so callers never get a partly
 * filled binding.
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

public final class ItemRechargeHistoryBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final TextView tvId;

   @NonNull
   public final TextView tvName;

   @NonNull
   public final TextView tvRechargeMoney;

   private ItemRechargeHistoryBinding(@NonNull FrameLayout rootView, @NonNull TextView tvId,
                                      @NonNull TextView tvName, @NonNull TextView tvRechargeMoney) {
      this.rootView = rootView;
      this.tvId = tvId;
      this.tvName = tvName;
      this.tvRechargeMoney = tvRechargeMoney;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ItemRechargeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemRechargeHistoryBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // Attachment is kept out of inflation and done with addView below only on request; a true
      // attachToParent with a null parent throws NullPointerException.
      View root = inflater.inflate(R.layout.item_recharge_history, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ItemRechargeHistoryBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // Order decides which name is reported: if tv_id and tv_recharge_money are both missing, the
      // message ends in "tvId".
      missingId: {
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

         missingName = "tvRechargeMoney";
         TextView tvRechargeMoney = (TextView) rootView.findViewById(R.id.tv_recharge_money);
         if (tvRechargeMoney == null) {
            break missingId;
         }

         // Throws ClassCastException if the root passed in is not a FrameLayout.
         return new ItemRechargeHistoryBinding((FrameLayout) rootView, tvId, tvName,
             tvRechargeMoney);
      }
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
