/*
 * Gives typed access to the six child views of the dialog_product layout, including a WheelView
 * from the com.contrarywind library, under a LinearLayout root. inflate creates the tree and
 * passes its root to bind; bind can also take a tree inflated elsewhere. bind looks up each id in
 * a fixed order and throws on the first one missing, so callers get either a fully populated
 * binding or an exception.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.contrarywind.view.WheelView;
import com.dalvovan.jianguo.R;

public final class DialogProductBinding implements ViewBinding {
   /**
    * The root is a LinearLayout here, so getRoot returns that type and bind casts to it.
    */
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final RelativeLayout line;

   @NonNull
   public final TextView tvLeft;

   @NonNull
   public final TextView tvRight;

   @NonNull
   public final FrameLayout viewCancel;

   @NonNull
   public final FrameLayout viewSure;

   @NonNull
   public final WheelView wheelView;

   /**
    * Private, so bind is the only route to an instance, and it runs only after all six lookups
    * have succeeded.
    */
   private DialogProductBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout line,
                                @NonNull TextView tvLeft, @NonNull TextView tvRight,
                                @NonNull FrameLayout viewCancel, @NonNull FrameLayout viewSure,
                                @NonNull WheelView wheelView) {
      this.rootView = rootView;
      this.line = line;
      this.tvLeft = tvLeft;
      this.tvRight = tvRight;
      this.viewCancel = viewCancel;
      this.viewSure = viewSure;
      this.wheelView = wheelView;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static DialogProductBinding inflate(@NonNull LayoutInflater inflater) {
      // Same as the three-argument form with no parent and no attachment.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogProductBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params during inflation; attaching is done separately
      // below, and only when asked. A true attachToParent with a null parent fails in addView with
      // NullPointerException.
      View root = inflater.inflate(R.layout.dialog_product, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DialogProductBinding bind(@NonNull View rootView) {
      // Each lookup records its view name so the exception names the first missing view.
      String missingName;
      // Lookups run in field order, and the first null breaks out to the throw; if both tv_left
      // and view_sure are missing, only "tvLeft" is reported because it is checked first.
      missingId: {
         missingName = "line";
         RelativeLayout line = (RelativeLayout) rootView.findViewById(R.id.line);
         if (line == null) {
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

         missingName = "viewCancel";
         FrameLayout viewCancel = (FrameLayout) rootView.findViewById(R.id.view_cancel);
         if (viewCancel == null) {
            break missingId;
         }

         missingName = "viewSure";
         FrameLayout viewSure = (FrameLayout) rootView.findViewById(R.id.view_sure);
         if (viewSure == null) {
            break missingId;
         }

         missingName = "wheelView";
         // If a view with this id exists but is not a WheelView, the cast throws
         // ClassCastException instead of taking the missing-view path.
         WheelView wheelView = (WheelView) rootView.findViewById(R.id.wheel_view);
         if (wheelView == null) {
            break missingId;
         }

         // Casting the root throws ClassCastException if the layout root is not a LinearLayout.
         return new DialogProductBinding((LinearLayout) rootView, line, tvLeft, tvRight, viewCancel,
             viewSure, wheelView);
      }
      // missingName always holds the name of the lookup that broke out, because each name is
      // assigned just before its own lookup.
      throw new NullPointerException("Missing required view with ID: ".concat(missingName));
   }
}
