/*
 * Binds each SsdpDevice of the list to a row showing its name and IP. A tap on a row is passed on
 * to the listener set through setOnClickListener. BaseRecyclerAdapter owns the list and calls
 * bindConvert for each position it shows.
 */
package com.belnetia.control.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnetia.control.R;
import com.belnetia.control.base.adapter.BaseRecyclerAdapter;
import com.belnetia.control.base.adapter.RecyclerViewHolder;
import com.belnetia.control.mode.SsdpDevice;

import java.util.List;

/**
 * Lists the devices found by the search, one name and IP per row, and reports a tapped row.
 */
public class SSDPAdapter extends BaseRecyclerAdapter {
    /**
     * May stay null, and taps are then ignored. It is checked at click time, so a listener set
     * after rows are bound still gets taps.
     */
    private OnClickListener onClickListener;

    public SSDPAdapter(RecyclerView recyclerView, List list, int resourceId) {
        super(recyclerView, list, resourceId);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void bindConvert(RecyclerViewHolder holder, final int position,
                            Object mItem, boolean isScrolling) {
        // Assumes every list element is an SsdpDevice; any other type throws ClassCastException
        // here.
        SsdpDevice device = (SsdpDevice) mItem;
        TextView tvName = holder.getView(R.id.name);
        TextView tvIp = holder.getView(R.id.ip);
        tvName.setText(device.name);
        tvIp.setText(device.ip);
        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // position is the value captured when this row was last bound, not looked up
                    // again at click time.
                    onClickListener.onItemClick(position, view);
                }
            }
        });
    }

    public interface OnClickListener {
        void onItemClick(int position, View view);
    }
}
