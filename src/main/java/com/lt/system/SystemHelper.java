package com.lt.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lt.app.AppHelper;

public class SystemHelper {
    private static final SystemHelper instance = new SystemHelper();

    public static SystemHelper Instance() {
        return instance;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void callTel(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.Instance().getContext().startActivity(intent);
    }

    /**
     * Hides the soft keyboard of the focused view; false when nothing had it open.
     */
    public boolean hideInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Opens the address in the device's browser.
     */
    public void openWebView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
