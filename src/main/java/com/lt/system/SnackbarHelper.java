/*
 * Works as a builder: make takes the view and the text, messageCenter can centre the text, and
 * show adds a TextView at the bottom of the window's content frame and removes it after DURATION.
 */
package com.lt.system;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown in a bar at the bottom of the screen the view belongs to, for two
 * seconds.
 */
public class SnackbarHelper {
    /**
     * Milliseconds the bar stays on screen before it is removed.
     */
    private static final long DURATION = 2000;
    private final View view;
    private final CharSequence text;
    /**
     * The text sits at the start edge, centred vertically, unless messageCenter is called.
     */
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;

    private SnackbarHelper(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }

    public static SnackbarHelper make(View view, CharSequence text) {
        return new SnackbarHelper(view, text);
    }

    public SnackbarHelper messageCenter() {
        gravity = Gravity.CENTER;
        return this;
    }

    public void show() {
        View content = view.getRootView().findViewById(android.R.id.content);
        // Falls back to the root view when android.R.id.content is missing or is not a ViewGroup.
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) view.getRootView();
        TextView bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setGravity(gravity);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xE0323232);
        // 14 dp in pixels, truncated: at density 3 this gives 42.
        int pad = (int) (14 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The removal is posted on the bar itself, so each show removes its own bar even when
        // several overlap.
        bar.postDelayed(() -> parent.removeView(bar), DURATION);
    }
}
