/*
 * Base adapter that inflates the same layout for every row and hands binding to bindConvert. It
 * passes the item at the position and whether the list is scrolling right now. That flag is kept
 * current by a scroll listener the constructor adds to the RecyclerView.
 */
package com.belnetia.control.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows are RecyclerViewHolders inflated from one layout. Subclasses fill each row in
 * bindConvert, which is also told whether the list is scrolling.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Held by reference, not copied, so changes made through the caller's list show after a notify
     * call.
     */
    protected List lists;
    private int mLayoutId;
    // 列表是否正在滚动
    private boolean isScrolling = false;

    public BaseRecyclerAdapter(RecyclerView recyclerView, List list, int layoutId) {
        this.lists = list;
        this.mLayoutId = layoutId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.mLayoutId, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The item is read straight from the list, so the list must hold more than position
        // elements when a row is bound.
        bindConvert(holder, position, this.lists.get(position), this.isScrolling);
    }

    @Override
    public int getItemCount() {
        return this.lists.size();
    }

    public abstract void bindConvert(RecyclerViewHolder holder, int position, Object item, boolean isScrolling);
}
