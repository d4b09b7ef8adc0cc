/*
 * Holds typed references to the two views of the act_listview layout, a ListView and a
 * CoordinatorLayout. inflate optionally attaches the inflated root to a parent and passes it to
 * bind, which looks up each view by ID and throws naming the first one missing.
 */
package com.dalvovan.jianguo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovan.jianguo.R;

public final class ActListviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  private ActListviewBinding(@NonNull CoordinatorLayout rootView, @NonNull ListView listView,
      @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.listView = listView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; if attachment is asked for, it happens
    // through addView, so bind still receives the inflated root.
    View root = inflater.inflate(R.layout.act_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActListviewBinding bind(@NonNull View rootView) {
    // Each lookup records the field name so the exception can report the first missing view.
    int id;
    String name;
    missingId: {
      id = R.id.listView;
      name = "listView";
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      // Because findViewById also tests rootView itself, mainLayout is the root whenever the
      // root's ID is main_layout.
      id = R.id.main_layout;
      name = "mainLayout";
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, even though
      // both children were found.
      return new ActListviewBinding((CoordinatorLayout) rootView, listView, mainLayout);
    }
    // If listView is missing, the message names listView, and main_layout is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
