/*
 * Renders the file list rows: a 1-based index, a thumbnail loaded from the item's path, the name
 * and a NumberProgressBar showing the item's progress. One row, chosen through setSelect, is drawn
 * in the highlight colour with the selected icon and the rest in white. Row clicks are forwarded
 * to the OnItemListener set from outside, passing the bound position.
 */
package com.belnetia.control.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.belnetia.control.R;
import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.base.adapter.BaseRecyclerAdapter;
import com.belnetia.control.base.adapter.OnItemListener;
import com.belnetia.control.base.adapter.RecyclerViewHolder;
import com.belnetia.control.mode.ListItem;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseRecyclerAdapter {
    private OnItemListener onItemListener;
    /**
     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelect is called.
     */
    private int mIndex=-1;

    public FileAdapter(RecyclerView recyclerView,List list, int resourceId){
        super(recyclerView,list,resourceId);
    }
    public OnItemListener getOnItemListener() {
        return onItemListener;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }
    @Override
    public void bindConvert(RecyclerViewHolder holder, final int position,
                            Object mItem, boolean isScrolling) {
        ListItem listItem = (ListItem) mItem;
        TextView tvIndex=holder.getView(R.id.index);
        ImageView ivIcon=holder.getView(R.id.icon);
        TextView tvFileName=holder.getView(R.id.name);
        // Displayed index is one more than the position, so position 0 shows "1".
        holder.setText(R.id.index,String.valueOf(position+1));
        // Both branches set colour and icon so a recycled row never keeps a previous highlight.
        if(mIndex==position){
            tvIndex.setTextColor(Color.rgb(0,176,255));
            ivIcon.setImageResource(R.mipmap.icon_video_selected);
            tvFileName.setTextColor(Color.rgb(0,176,255));
        }else {
            tvIndex.setTextColor(Color.rgb(255,255,255));
            ivIcon.setImageResource(R.mipmap.icon_video);
            tvFileName.setTextColor(Color.rgb(255,255,255));
        }
        ImageView imageView=holder.getView(R.id.thumbnail);
        // Glide is given the static ControlActivity.mContext, so that field must be set before
        // rows are bound.
        Glide.with(ControlActivity.mContext).load(Uri.fromFile(new File(listItem.getPath()))).into(imageView);
        if (!TextUtils.isEmpty(listItem.getName())) {
            holder.setText(R.id.name, listItem.getName());
        } else {
            // holder.setText skips empty text, so the view is cleared directly to avoid showing a
            // recycled row's old name.
            tvFileName.setText("");
        }
        NumberProgressBar mProgressBar=holder.getView(R.id.progress);
        mProgressBar.setProgress(listItem.getProgress());
        // The position is captured at bind time; clicks are ignored when no listener is set.
        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.onItemClick(position, view);
                }
            }
        });

    }
    /**
     * Every row is redrawn because both the old and the new highlighted row must change.
     */
    public void setSelect(int index){
        mIndex=index;
        notifyDataSetChanged();
    }
}
