/*
 * Draws a divider drawable after each child of a LinearLayoutManager list. getItemOffsets reserves
 * a gap below each item in vertical lists, or to its right otherwise, and onDraw paints the
 * drawable into that gap. Both use getSize, so the reserved gap and the painted strip are always
 * equally thick.
 */
package com.belnetia.control.base.adapter.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between rows: below each row in a vertical list, to the right of each item in
 * a horizontal one. Its thickness is the drawable's intrinsic size, at least 1 pixel.
 */
public class BaseDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mOrientation;

    public BaseDividerItemDecoration(Context context, int orientation, int drawableId) {
        this.mDivider = ContextCompat.getDrawable(context, drawableId);
        this.mOrientation = orientation;
    }

    /**
     * A drawable with no intrinsic size reports -1; the max turns that, or 0, into a 1-pixel line.
     */
    private int getSize() {
        int size = this.mOrientation == LinearLayoutManager.VERTICAL
                ? this.mDivider.getIntrinsicHeight() : this.mDivider.getIntrinsicWidth();
        return Math.max(size, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is handled as horizontal.
        if (this.mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getSize());
        } else {
            outRect.set(0, 0, getSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = getSize();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (this.mOrientation == LinearLayoutManager.VERTICAL) {
                // Follows the child's translation so the divider moves with animating rows. For
                // example, bottom 200, margin 8 and translationY 3.4 give top 211.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                this.mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                this.mDivider.setBounds(left, parent.getPaddingTop(),
                        left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            // One drawable is re-bounded and drawn for each child, the last one included, so the
            // last row also gets a divider.
            this.mDivider.draw(c);
        }
    }
}
