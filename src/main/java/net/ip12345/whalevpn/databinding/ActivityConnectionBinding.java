/*
 * Looks up the connection layout's views once and keeps them in final fields. inflate builds the
 * layout, optionally adds it to a parent, and hands its root to bind. bind finds each view by id
 * in field order and either builds the binding or throws, naming the first id it failed to find.
 * getRoot returns the LinearLayout that the views were searched under.
 */
package net.ip12345.whalevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ip12345.whalevpn.R;

/**
 * View binding for R.layout.activity_connection. Every public field is non-null once bind returns.
 */
public final class ActivityConnectionBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the view every lookup in bind searches from.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final TextView btnCustomerService;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final TextView btnLogout;

  /**
   * Both reconnect fields are plain EditTexts; what text they accept is set by the layout, not
   * here.
   */
  @NonNull
  public final EditText etReconnectCount;

  @NonNull
  public final EditText etReconnectSeconds;

  @NonNull
  public final LinearLayout layoutAccountInfo;

  @NonNull
  public final LinearLayout layoutRenewal;

  @NonNull
  public final LinearLayout layoutSelectArea;

  @NonNull
  public final ImageView logoImage;

  /**
   * Typed as a plain View, so only View methods such as background or visibility are reachable
   * without a cast.
   */
  @NonNull
  public final View statusDot;

  @NonNull
  public final Switch switchReconnect;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvIpInfo;

  @NonNull
  public final TextView tvSelectedArea;

  @NonNull
  public final TextView versionText;

  /**
   * Private: instances come only from bind, after every lookup has succeeded.
   */
  private ActivityConnectionBinding(@NonNull LinearLayout rootView, @NonNull Button btnConnect, @NonNull TextView btnCustomerService, @NonNull Button btnDisconnect, @NonNull TextView btnLogout, @NonNull EditText etReconnectCount, @NonNull EditText etReconnectSeconds, @NonNull LinearLayout layoutAccountInfo, @NonNull LinearLayout layoutRenewal, @NonNull LinearLayout layoutSelectArea, @NonNull ImageView logoImage, @NonNull View statusDot, @NonNull Switch switchReconnect, @NonNull TextView tvConnectionStatus, @NonNull TextView tvIpInfo, @NonNull TextView tvSelectedArea, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnCustomerService = btnCustomerService;
    this.btnDisconnect = btnDisconnect;
    this.btnLogout = btnLogout;
    this.etReconnectCount = etReconnectCount;
    this.etReconnectSeconds = etReconnectSeconds;
    this.layoutAccountInfo = layoutAccountInfo;
    this.layoutRenewal = layoutRenewal;
    this.layoutSelectArea = layoutSelectArea;
    this.logoImage = logoImage;
    this.statusDot = statusDot;
    this.switchReconnect = switchReconnect;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvIpInfo = tvIpInfo;
    this.tvSelectedArea = tvSelectedArea;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to resolve against and are
    // ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false even when a parent is given, so the returned view is the layout
    // root, not the parent; the parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_connection, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, so parent must be non-null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectionBinding bind(@NonNull View rootView) {
    // Each failed lookup records the field name reported in the exception.
    String name;
    // Each failed check breaks out of this labelled block, skipping the return and falling to the
    // throw; when every view exists, the return inside the block ends the method.
    missingId: {
      // findViewById searches rootView and all its descendants; a view of a class other than the
      // one declared fails with ClassCastException on assignment rather than reading as missing.
      Button btnConnect = rootView.findViewById(R.id.btnConnect);
      if (btnConnect == null) {
        name = "btnConnect";
        break missingId;
      }

      TextView btnCustomerService = rootView.findViewById(R.id.btnCustomerService);
      if (btnCustomerService == null) {
        name = "btnCustomerService";
        break missingId;
      }

      Button btnDisconnect = rootView.findViewById(R.id.btnDisconnect);
      if (btnDisconnect == null) {
        name = "btnDisconnect";
        break missingId;
      }

      TextView btnLogout = rootView.findViewById(R.id.btnLogout);
      if (btnLogout == null) {
        name = "btnLogout";
        break missingId;
      }

      EditText etReconnectCount = rootView.findViewById(R.id.etReconnectCount);
      if (etReconnectCount == null) {
        name = "etReconnectCount";
        break missingId;
      }

      EditText etReconnectSeconds = rootView.findViewById(R.id.etReconnectSeconds);
      if (etReconnectSeconds == null) {
        name = "etReconnectSeconds";
        break missingId;
      }

      LinearLayout layoutAccountInfo = rootView.findViewById(R.id.layoutAccountInfo);
      if (layoutAccountInfo == null) {
        name = "layoutAccountInfo";
        break missingId;
      }

      LinearLayout layoutRenewal = rootView.findViewById(R.id.layoutRenewal);
      if (layoutRenewal == null) {
        name = "layoutRenewal";
        break missingId;
      }

      LinearLayout layoutSelectArea = rootView.findViewById(R.id.layoutSelectArea);
      if (layoutSelectArea == null) {
        name = "layoutSelectArea";
        break missingId;
      }

      ImageView logoImage = rootView.findViewById(R.id.logoImage);
      if (logoImage == null) {
        name = "logoImage";
        break missingId;
      }

      // Any view type satisfies this lookup; only absence fails it.
      View statusDot = rootView.findViewById(R.id.statusDot);
      if (statusDot == null) {
        name = "statusDot";
        break missingId;
      }

      Switch switchReconnect = rootView.findViewById(R.id.switchReconnect);
      if (switchReconnect == null) {
        name = "switchReconnect";
        break missingId;
      }

      TextView tvConnectionStatus = rootView.findViewById(R.id.tvConnectionStatus);
      if (tvConnectionStatus == null) {
        name = "tvConnectionStatus";
        break missingId;
      }

      TextView tvIpInfo = rootView.findViewById(R.id.tvIpInfo);
      if (tvIpInfo == null) {
        name = "tvIpInfo";
        break missingId;
      }

      TextView tvSelectedArea = rootView.findViewById(R.id.tvSelectedArea);
      if (tvSelectedArea == null) {
        name = "tvSelectedArea";
        break missingId;
      }

      TextView versionText = rootView.findViewById(R.id.versionText);
      if (versionText == null) {
        name = "versionText";
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type throws
      // ClassCastException here.
      return new ActivityConnectionBinding((LinearLayout) rootView, btnConnect, btnCustomerService, btnDisconnect, btnLogout, etReconnectCount, etReconnectSeconds, layoutAccountInfo, layoutRenewal, layoutSelectArea, logoImage, statusDot, switchReconnect, tvConnectionStatus, tvIpInfo, tvSelectedArea, versionText);
    }
    // Reports only the first id missing in field order, e.g. if btnLogout and versionText are both
    // absent, the message names btnLogout.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
