/*
 * Stand-in for the WheelView picker (com.contrarywind:wheelview), which no registry reached here
 * serves: a vertical wheel of text items; dragging moves the current item, a tap above or below
 * the middle moves it by one.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int current;
    private float downY;
    private int downItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        setCurrentItem(current);
    }

    public void setCurrentItem(int index) {
        current = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int i = 0; i < items.size(); i++) {
            float y = middle + (i - current) * itemHeight();
            if (y < 0 || y > getHeight() + itemHeight()) continue;
            paint.setColor(i == current ? Color.BLACK : 0xFF757575);
            canvas.drawText(items.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }

    /**
     * There is no fling, inertia or smooth scrolling here, unlike the library's wheel, which keeps
     * turning after a fast swipe before settling on an item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = current;
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < itemHeight() / 4) {
                    setCurrentItem(current + (event.getY() < getHeight() / 2f ? -1 : 1));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
