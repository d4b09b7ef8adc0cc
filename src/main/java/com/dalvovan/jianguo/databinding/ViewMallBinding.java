/*
 * Binds the view_mall layout, exposing its FrameLayout root along with an ImageView, a ListView
 * and two TextViews. inflate produces the tree and passes it to bind. bind builds the object only
 * after all four children are found, and otherwise reports the first missing one.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ViewMallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAd;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView tvBarTitle;

  @NonNull
  public final TextView tvRenewNow;

  private ViewMallBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAd,
      @NonNull ListView listView, @NonNull TextView tvBarTitle, @NonNull TextView tvRenewNow) {
    this.rootView = rootView;
    this.ivAd = ivAd;
    this.listView = listView;
    this.tvBarTitle = tvBarTitle;
    this.tvRenewNow = tvRenewNow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMallBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root keeps no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached here so the inflater returns the layout root. The addView below attaches it
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_mall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMallBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its field name set.
    String missingView;
    missingId: {
      // Lookups go iv_ad, listView, tv_bar_title, tv_renew_now. A missing listView, for example,
      // stops the block before either TextView is sought.
      missingView = "ivAd";
      ImageView ivAd = rootView.findViewById(R.id.iv_ad);
      if (ivAd == null) {
        break missingId;
      }

      missingView = "listView";
      ListView listView = rootView.findViewById(R.id.listView);
      if (listView == null) {
        break missingId;
      }

      missingView = "tvBarTitle";
      TextView tvBarTitle = rootView.findViewById(R.id.tv_bar_title);
      if (tvBarTitle == null) {
        break missingId;
      }

      missingView = "tvRenewNow";
      TextView tvRenewNow = rootView.findViewById(R.id.tv_renew_now);
      if (tvRenewNow == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root.
      return new ViewMallBinding((FrameLayout) rootView, ivAd, listView, tvBarTitle, tvRenewNow);
    }
    // Reached only by a break, never by falling through, since the block ends in a return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
