/*
 * Turns a RecyclerView into a pager: a PagerSnapHelper, attached when the layout manager joins a
 * RecyclerView, snaps scrolls to whole pages. When scrolling settles, the snapped view's position
 * is reported to the listener together with a flag for the last item. When a child detaches it is
 * reported as released, along with whether the latest scroll step moved forward. mDrift is the
 * state shared between the two scroll overrides, which write it, and the detach callback, which
 * reads it.
 */
package com.belnetia.control.widget.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager that snaps one page at a time and reports pages to an OnViewPagerListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PagerSnapHelper mPagerSnapHelper;
    private OnViewPagerListener mOnViewPagerListener;
    // 最近一次滚动的位移，大于0表示向下一页
    private int mDrift;

    private RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Fires only while the attached view is the sole child, as when the first page
                    // is laid out into an empty list.
                    if (mOnViewPagerListener != null && getChildCount() == 1) {
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (mOnViewPagerListener != null) {
                        // mDrift > 0 reports a forward release; it holds the delta of the latest
                        // scrollHorizontallyBy or scrollVerticallyBy call.
                        mOnViewPagerListener.onPageRelease(mDrift > 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        // reverseLayout is false, so positions grow in the scroll direction and a positive delta
        // moves toward the next page.
        super(context, orientation, false);
        this.mPagerSnapHelper = new PagerSnapHelper();
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attached on each window attach, so the snap behaviour follows whichever RecyclerView
        // currently hosts this manager.
        this.mPagerSnapHelper.attachToRecyclerView(view);
        // 重新附着时不重复添加监听
        view.removeOnChildAttachStateChangeListener(this.mChildAttachStateChangeListener);
        view.addOnChildAttachStateChangeListener(this.mChildAttachStateChangeListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Only the idle state is handled, so a fling that passes several pages reports just
            // the page it finally rests on.
            View snapView = this.mPagerSnapHelper.findSnapView(this);
            if (snapView != null && this.mOnViewPagerListener != null) {
                int position = getPosition(snapView);
                // Example: with 5 items, resting on position 4 reports isLast as true; resting on
                // 3 reports false.
                this.mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested delta rather than what the superclass actually consumed.
        this.mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
