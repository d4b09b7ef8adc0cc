/*
 * Holds typed references to the views of the act_index layout so callers can reach them without
 * repeated lookups. The inflate overloads inflate that layout, optionally add it to a parent, and
 * then pass its root to bind; bind can also be called directly on a root that is already inflated.
 * bind looks up fifteen child views by resource ID in declaration order and stops at the first one
 * that is absent, throwing with that field's name. Only when all fifteen are found does it call
 * the private constructor, and the resulting object keeps nothing but final references.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActIndexBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy: the view handed to bind, narrowed by a cast to CoordinatorLayout,
   * and exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final ImageView ivBuy;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final ImageView ivIndex;

  @NonNull
  public final ImageView ivPersonal;

  /**
   * Found with findViewById, which also tests the root itself, so this is the root when the root
   * carries the main_layout ID, and otherwise the first descendant with that ID.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final LinearLayout menu;

  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvPersonal;

  @NonNull
  public final LinearLayout viewBuy;

  @NonNull
  public final LinearLayout viewHelp;

  @NonNull
  public final LinearLayout viewIndex;

  @NonNull
  public final LinearLayout viewPersonal;

  /**
   * Private so that instances come only from bind, which has already checked that each argument
   * was found; the constructor just stores the references.
   */
  private ActIndexBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout fragmentHolder, @NonNull ImageView ivBuy, @NonNull ImageView ivHelp,
      @NonNull ImageView ivIndex, @NonNull ImageView ivPersonal,
      @NonNull CoordinatorLayout mainLayout, @NonNull LinearLayout menu, @NonNull TextView tvBuy,
      @NonNull TextView tvHelp, @NonNull TextView tvIndex, @NonNull TextView tvPersonal,
      @NonNull LinearLayout viewBuy, @NonNull LinearLayout viewHelp,
      @NonNull LinearLayout viewIndex, @NonNull LinearLayout viewPersonal) {
    this.rootView = rootView;
    this.fragmentHolder = fragmentHolder;
    this.ivBuy = ivBuy;
    this.ivHelp = ivHelp;
    this.ivIndex = ivIndex;
    this.ivPersonal = ivPersonal;
    this.mainLayout = mainLayout;
    this.menu = menu;
    this.tvBuy = tvBuy;
    this.tvHelp = tvHelp;
    this.tvIndex = tvIndex;
    this.tvPersonal = tvPersonal;
    this.viewBuy = viewBuy;
    this.viewHelp = viewHelp;
    this.viewIndex = viewIndex;
    this.viewPersonal = viewPersonal;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): without a parent, the layout's root gets no
   * layout parameters from a container and is not attached anywhere.
   */
  @NonNull
  public static ActIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is then
   * called on it.
   */
  @NonNull
  public static ActIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the inflater uses parent only to build layout
    // parameters and returns the layout's own root rather than parent; bind needs that root.
    View root = inflater.inflate(R.layout.act_index, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps the return value on the inflated root. For example, with
      // parent P and attachToParent true, root becomes P's last child, and bind still receives
      // root, not P.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById returns the first match in the subtree, so duplicate IDs bind to whichever view
   * it meets first. If both iv_help and menu are missing, the exception names only ivHelp, because
   * menu is never looked up.
   */
  @NonNull
  public static ActIndexBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the exception can report the first missing view.
    int id;
    String name;
    missingId: {
      id = R.id.fragment_holder;
      name = "fragmentHolder";
      FrameLayout fragmentHolder = rootView.findViewById(id);
      if (fragmentHolder == null) {
        break missingId;
      }

      id = R.id.iv_buy;
      name = "ivBuy";
      ImageView ivBuy = rootView.findViewById(id);
      if (ivBuy == null) {
        break missingId;
      }

      id = R.id.iv_help;
      name = "ivHelp";
      ImageView ivHelp = rootView.findViewById(id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.iv_index;
      name = "ivIndex";
      ImageView ivIndex = rootView.findViewById(id);
      if (ivIndex == null) {
        break missingId;
      }

      id = R.id.iv_personal;
      name = "ivPersonal";
      ImageView ivPersonal = rootView.findViewById(id);
      if (ivPersonal == null) {
        break missingId;
      }

      id = R.id.main_layout;
      name = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.menu;
      name = "menu";
      LinearLayout menu = rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.tv_buy;
      name = "tvBuy";
      TextView tvBuy = rootView.findViewById(id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tv_help;
      name = "tvHelp";
      TextView tvHelp = rootView.findViewById(id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_index;
      name = "tvIndex";
      TextView tvIndex = rootView.findViewById(id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tv_personal;
      name = "tvPersonal";
      TextView tvPersonal = rootView.findViewById(id);
      if (tvPersonal == null) {
        break missingId;
      }

      id = R.id.view_buy;
      name = "viewBuy";
      LinearLayout viewBuy = rootView.findViewById(id);
      if (viewBuy == null) {
        break missingId;
      }

      id = R.id.view_help;
      name = "viewHelp";
      LinearLayout viewHelp = rootView.findViewById(id);
      if (viewHelp == null) {
        break missingId;
      }

      id = R.id.view_index;
      name = "viewIndex";
      LinearLayout viewIndex = rootView.findViewById(id);
      if (viewIndex == null) {
        break missingId;
      }

      id = R.id.view_personal;
      name = "viewPersonal";
      LinearLayout viewPersonal = rootView.findViewById(id);
      if (viewPersonal == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the cast still throws ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new ActIndexBinding((CoordinatorLayout) rootView, fragmentHolder, ivBuy, ivHelp,
          ivIndex, ivPersonal, mainLayout, menu, tvBuy, tvHelp, tvIndex, tvPersonal, viewBuy,
          viewHelp, viewIndex, viewPersonal);
    }
    // Reached only through a break, so name holds the field whose lookup returned null. The
    // message gives the Java field name, such as fragmentHolder, not the resource name
    // fragment_holder.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
