/*
 * View holder that caches child views by id in a SparseArray, so findViewById runs once per id for
 * each holder. The setText and image helpers all go through getView, and getCurrentView exposes
 * the row's root view for click handling.
 */
package com.belnetia.control.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    View currentView;
    private SparseArray<View> arrayView;
    public RecyclerViewHolder(View itemView) {
        super(itemView);
        currentView=itemView;
        arrayView=new SparseArray<View>();
    }
    /**
     * The cast is unchecked, so the caller's expected type must match the real view or it fails at
     * assignment; an id not found stores null, which reads as absent and is searched again next
     * call.
     */
    public <T extends View> T getView(int itemId){
        View mView=arrayView.get(itemId);
        if(null==mView){
            mView=itemView.findViewById(itemId);
            arrayView.put(itemId,mView);
        }
        return (T)mView;
    }
    public void setText(int itemId, CharSequence text){
        // Null or empty text is ignored, leaving whatever the view already shows.
        if(!TextUtils.isEmpty(text)) {
            TextView tv = (TextView) getView(itemId);
            tv.setText(text);
        }
    }
    public void setText(int itemId,int resourceId){
        // Ids of zero or below are ignored and the view keeps its current text.
        if(resourceId>0){
            TextView tv=(TextView)getView(itemId);
            tv.setText(resourceId);
        }
    }
    public void setBitmapImage(int itemId,int imageId){
        ImageView iv=(ImageView)getView(itemId);
        iv.setImageResource(imageId);
    }
    public View getCurrentView() {
        return currentView;
    }
    public void setOnViewItemClickListener(){
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
