/*
 * Draws a repeating ripple: a ValueAnimator loops a fraction from 0 to 1 over three seconds at a
 * constant rate, and each update stores it in mFraction and invalidates the view. onDraw then
 * paints three filled circles at the view's centre, their phases a third apart, so each circle's
 * radius grows with its phase while its alpha shrinks. isRunning gates both drawing and
 * start/stop, so repeated start or stop calls do nothing.
 */
package com.belnetia.control.widget.searchView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Search ripple: a few circles grow from the centre and fade out, over and over, while running.
 */
public class RippleAnimationView extends View {
    private static final int RIPPLE_COUNT = 3;
    private Paint mPaint;
    private ValueAnimator mAnimator;
    private float mFraction;
    private boolean isRunning = false;

    public RippleAnimationView(Context context) {
        this(context, null);
    }

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mAnimator = ValueAnimator.ofFloat(0f, 1f);
        this.mAnimator.setDuration(3000);
        this.mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.mAnimator.setInterpolator(new LinearInterpolator());
        this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.isRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is capped by the shorter half-side, so a full-phase circle just touches the
        // nearer edge.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // 每个波纹错开相位，越大越淡
            float f = (this.mFraction + (float) i / RIPPLE_COUNT) % 1f;
            // Worked example: at mFraction 0.5, circle 1 has f = (0.5 + 1/3) % 1 ≈ 0.833, giving
            // alpha (int)(160 × 0.167) = 26 and a radius of about 83% of maxRadius.
            this.mPaint.setColor(Color.argb((int) (160 * (1f - f)), 0, 176, 255));
            canvas.drawCircle(cx, cy, maxRadius * f, this.mPaint);
        }
    }

    public void startRippleAnimation() {
        if (!this.isRunning) {
            this.isRunning = true;
            this.mAnimator.start();
        }
    }

    public void stopRippleAnimation() {
        if (this.isRunning) {
            this.isRunning = false;
            this.mAnimator.cancel();
            // Forces one more onDraw, which now returns before drawing, so the last frame's
            // circles disappear.
            invalidate();
        }
    }

    public boolean isRippleRunning() {
        return this.isRunning;
    }
}
