/*
 * A singleton of small view utilities: a hit test in screen coordinates, setters for margins and
 * size that edit the layout params and apply them, and a text size taken from a dimension
 * resource.
 */
package com.lt.view;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHelper {
    private static final ViewHelper instance = new ViewHelper();

    public static ViewHelper Instance() {
        return instance;
    }

    /**
     * Whether the touch lies on the view, both in screen coordinates.
     */
    public boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // The left and top edges count as inside, the right and bottom edges as outside: at x 100
        // with a width of 50, a raw x of 149 hits and 150 misses.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose params carry no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Editing the params in place does not lay the view out again, so requestLayout is
            // needed.
            view.requestLayout();
        }
    }

    /**
     * Sets the view's width and height in pixels; a 0 leaves that side as it is.
     */
    public void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that is not attached may have no params, so wrap_content is the starting
            // size.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Because 0 means keep, an exact size of 0 cannot be set this way; negative constants such
        // as MATCH_PARENT pass through.
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setTextSize(TextView textView, int dimenId) {
        // getDimension already returns pixels, so the size is set in px to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(dimenId));
    }
}
