/*
 * Binds the area screen's layout to typed fields: two list views, a main layout and four text
 * views, each found once by ID. inflate builds the layout without attaching and adds the root to
 * the parent only on request, then calls bind. bind either returns a binding holding every view or
 * throws naming the first ID it could not find. The root must be a CoordinatorLayout because bind
 * casts it.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActAreaBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ListView lvC;

  @NonNull
  public final ListView lvP;

  /**
   * findViewById also checks the root, so this field may be rootView itself when the top element
   * has the main_layout ID.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final TextView tvIpDynamic;

  @NonNull
  public final TextView tvIpStatic;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvSure;

  private ActAreaBinding(@NonNull CoordinatorLayout rootView, @NonNull ListView lvC,
      @NonNull ListView lvP, @NonNull CoordinatorLayout mainLayout,
      @NonNull TextView tvIpDynamic, @NonNull TextView tvIpStatic, @NonNull TextView tvLocation,
      @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.lvC = lvC;
    this.lvP = lvP;
    this.mainLayout = mainLayout;
    this.tvIpDynamic = tvIpDynamic;
    this.tvIpStatic = tvIpStatic;
    this.tvLocation = tvLocation;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below rather than by the inflater; with attachToParent true
    // the parent must not be null.
    View root = inflater.inflate(R.layout.act_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAreaBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    // Any failed lookup breaks out to the throw, so the return inside only runs once all seven
    // views exist.
    missingId: {
      ListView lvC = rootView.findViewById(R.id.lv_c);
      if (lvC == null) {
        name = "lvC";
        break missingId;
      }

      ListView lvP = rootView.findViewById(R.id.lv_p);
      if (lvP == null) {
        name = "lvP";
        break missingId;
      }

      CoordinatorLayout mainLayout = rootView.findViewById(R.id.main_layout);
      if (mainLayout == null) {
        name = "mainLayout";
        break missingId;
      }

      TextView tvIpDynamic = rootView.findViewById(R.id.tv_ip_dynamic);
      if (tvIpDynamic == null) {
        name = "tvIpDynamic";
        break missingId;
      }

      TextView tvIpStatic = rootView.findViewById(R.id.tv_ip_static);
      if (tvIpStatic == null) {
        name = "tvIpStatic";
        break missingId;
      }

      TextView tvLocation = rootView.findViewById(R.id.tv_location);
      if (tvLocation == null) {
        name = "tvLocation";
        break missingId;
      }

      TextView tvSure = rootView.findViewById(R.id.tv_sure);
      if (tvSure == null) {
        name = "tvSure";
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
      return new ActAreaBinding((CoordinatorLayout) rootView, lvC, lvP, mainLayout, tvIpDynamic,
          tvIpStatic, tvLocation, tvSure);
    }
    // Reports only the first missing view; the checks after it are skipped.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
