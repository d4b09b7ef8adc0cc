/*
 * Slide-to-verify bar: the user drags a thumb bitmap to the right while a green fill grows from
 * the left edge to the finger position. Touch handling only updates movex and invalidates. onDraw
 * clamps movex, paints the background, prompt text, fill and thumb, and treats a fill at full
 * width as complete. On completion it shows the done bitmap and text, sets over, and tells the
 * listener once per fresh touch-down; every other redraw reports uncomple.
 */
package com.lt.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lt.widget.R;

public class VerifiSeekBar extends View {

    private Paint paint;
    private RectF bgRect;
    private RectF upRect;
    /**
     * Fill width in pixels, clamped to 0..view width in onDraw; full width means verified.
     */
    private int movex;

    private Bitmap inBitmap;
    private Bitmap outBitmap;
    /**
     * Thumb size comes from the in-progress bitmap; the bar height is this height plus 6 dp.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Lets comple fire only once per press that completes the bar; ACTION_DOWN resets it.
     */
    private boolean isNewdown = true;
    public boolean over = false;

    private OnSeekbarCompleListenner onSeekbarCompleListenner;
    private Context context;

    public VerifiSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public VerifiSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VerifiSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Sets the fill directly. A value at or above the width completes the bar on the next draw,
     * and that draw fires comple only if isNewdown is still true.
     */
    public void setProgress(int width) {
        movex = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //背景
        paint.setColor(ContextCompat.getColor(context, R.color.Light_gray));
        // The bar is 3 dp taller than the thumb above and below, since the thumb is drawn at y = 3
        // dp.
        bgRect.set(0, 0, getWidth(), bitmapHeight + SizeUtils.dp2px(6));
        canvas.drawRoundRect(bgRect, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint);
        //文字
        Paint text = new Paint();
        text.setColor(Color.WHITE);
        text.setTextSize(40);
        // Text x is half of (width − 240) px, so a 600 px wide bar gives 180; the text size is 40
        // px with no density scaling.
        canvas.drawText("向右滑动验证", (bgRect.width() - 240) / 2.0f, (bgRect.height() + 30) / 2.0f, text);

        if (movex > getWidth()) {
            movex = getWidth();
        }
        if (movex <= 0) {
            movex = 0;
        }

        //进度
        upRect.set(0, 0, movex, bitmapHeight + SizeUtils.dp2px(6));
        paint.setColor(ContextCompat.getColor(context, R.color.green1));
        canvas.drawRoundRect(upRect, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint);


        if (movex == getWidth()) {
            // Hands touch interception back to the parent once verified.
            getParent().requestDisallowInterceptTouchEvent(false);
            // The done thumb sits 3 dp inside the right end: for width 600, thumb 90 and 3 dp = 9
            // px, x is 501.
            canvas.drawBitmap(outBitmap, movex - bitmapWidth < 0 ? SizeUtils.dp2px(3) : movex - (bitmapWidth + SizeUtils.dp2px(3)), SizeUtils.dp2px(3), paint);

            canvas.drawText("验证完成", (bgRect.width() - 240) / 2.0f, (bgRect.height() + 30) / 2.0f, text);

            over = true;
            if (onSeekbarCompleListenner != null && isNewdown)
            {
                onSeekbarCompleListenner.comple();
                isNewdown =false;
            }


        } else {
            // The thumb's right edge follows the fill edge; while the fill is narrower than the
            // thumb, the thumb stays at 3 dp from the left.
            canvas.drawBitmap(inBitmap, movex - bitmapWidth < 0 ? SizeUtils.dp2px(3) : movex - bitmapWidth, SizeUtils.dp2px(3), paint);
            // Called on every redraw that is not complete, not only when the state changes.
            if (onSeekbarCompleListenner != null)
                onSeekbarCompleListenner.uncomple();
        }

    }

    private void initView() {

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.Black));
        paint.setStrokeWidth(2);

        bgRect = new RectF();
        upRect = new RectF();
        // Both bitmaps are decoded once here; the in-progress one sets the thumb size used to
        // place both.
        inBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.remove_star);

        outBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.remove_ok);

        bitmapWidth = inBitmap.getWidth();
        bitmapHeight = inBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            // No break here, so a down also runs the move step and the fill jumps straight to the
            // finger.
            case MotionEvent.ACTION_DOWN: {
                if (movex < getWidth()) {
                    isNewdown = true;
                    movex = bitmapWidth + SizeUtils.dp2px(3);
                }
            }
            case MotionEvent.ACTION_MOVE: {
                // Once the fill reaches full width, moves no longer change it, so the verified
                // state lasts until setProgress.
                if (movex < getWidth()) {
                    movex = (int) event.getX();

                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Releasing before full width snaps the fill back to 0.
                if (movex < getWidth())
                    movex = 0;
                invalidate();
                return true;
            }
        }
        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }


    public void setOnSeekbarCompleListenner(OnSeekbarCompleListenner onSeekbarCompleListenner) {
        this.onSeekbarCompleListenner = onSeekbarCompleListenner;
    }

    public interface OnSeekbarCompleListenner {
        void comple();

        void uncomple();
    }

}
