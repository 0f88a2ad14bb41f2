/*
 * Binds each ListItem to a row that holds a VideoView, a thumbnail, a play button and a loading
 * spinner, choosing which are visible from the item's status. The VideoView listeners drive
 * playback: the first info event hides the thumbnail, and completion hands the next or the same
 * position back to the hosting ControlActivity. The play button pauses or resumes locally and
 * mirrors the change to SocketHelper. The isComplete flag and the repeat mode are shared by every
 * row, so playback state is tracked per adapter rather than per item.
 */
package com.belnetia.control.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.belnetia.control.R;
import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.constant.Constant;
import com.belnetia.control.mode.ListItem;
import com.belnetia.control.util.socketClient.SocketHelper;

import java.io.File;
import java.util.List;

public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ViewHolder> {
    /**
     * One flag for all rows: onInfo clears it and onCompletion sets it, so the play button
     * restarts through the activity only after a video has finished.
     */
    boolean isComplete=true;
    // LIST_REPEAT_MODE advances to the next item, SINGLE_REPEAT_MODE repeats the current one
    int mRepeatMode= Constant.LIST_REPEAT_MODE;
    private List<ListItem>mVideoList;
    private Context context;
    /**
     * The context is later cast to ControlActivity in the listeners, so it must be one or those
     * callbacks throw ClassCastException.
     */
    public ControlAdapter(Context context,List mList){
        this.context=context;
        this.mVideoList=mList;
    }
    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_control,parent,false);
        return new ControlAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
      final ListItem listItem=mVideoList.get(position);
      File file=new File(listItem.getPath());
      // Status 0 shows the rotating loading image, 1 shows the failed icon centred, and 2 loads
      // the file itself as a cropped thumbnail; any other value leaves the views as a recycled row
      // had them.
      switch (listItem.getStatus()){
          case 0:
              Animation anim= AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
              holder.imgLoading.startAnimation(anim);
              holder.imgLoading.setVisibility(View.VISIBLE);
              holder.imgThumb.setVisibility(View.GONE);
              break;
          case 1:
              holder.imgThumb.setImageResource(R.mipmap.icon_load_failed);
              holder.imgThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
              holder.imgLoading.setVisibility(View.GONE);
              holder.imgThumb.setVisibility(View.VISIBLE);
              break;
          case 2:
              Glide.with(context).load(Uri.fromFile(file)).into(holder.imgThumb);
              holder.imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
              holder.imgLoading.setVisibility(View.GONE);
              holder.imgThumb.setVisibility(View.VISIBLE);
              break;
      }
      // The video source is set only for status 2 and only if the file is on disk, so other rows
      // keep no path and cannot start playback.
      if(listItem.getStatus()==2) {
          if (file.exists()) {
              holder.videoView.setVideoPath(listItem.getPath());
          }
      }
      holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
              Log.e("Socket","onPrepared");
          }
      });
      // The first info event fades the thumbnail out over 200 ms to reveal the video and marks
      // playback as not complete; returning false leaves default handling in place.
      holder.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
          @Override
          public boolean onInfo(MediaPlayer mp, int what, int extra) {
              Log.e("Socket","onInfo");
              holder.imgThumb.animate().alpha(0f).setDuration(200).start();
              isComplete=false;
              return false;
          }
      });
        // In list mode the next position is requested, wrapping to the start: with 3 items,
        // completion at position 2 gives 3 > 3 false, so item 0 follows.
        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isComplete=true;
                if (getRepeatMode() == Constant.LIST_REPEAT_MODE) {
                    ((ControlActivity) context).onItemClick(getItemCount() > position + 1 ? position + 1 : 0, null);
                } else {
                    ((ControlActivity) context).player(position);
                }
            }
        });
      // Returning true marks the error as handled, so VideoView does not go on to call the
      // completion listener and no next item is triggered.
      holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          @Override
          public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
              return true;
          }
      });
      holder.imgPlay.setOnClickListener(new View.OnClickListener() {
          boolean isPlaying=true;
          @Override
          public void onClick(View v) {
              // Clicks do nothing while the socket client is disconnected, which keeps local
              // playback in step with the remote side.
              if(!SocketHelper.getInstance().normalClient.isConnected()){
                  return;
              }
              // Pausing shows the play button again and sends pausePlay(false) so the remote side
              // pauses too.
              if(holder.videoView.isPlaying()){
                  holder.imgPlay.animate().alpha(1f).start();
                  holder.videoView.pause();
                  SocketHelper.getInstance().pausePlay(false);
                  isPlaying=false;
              }else{
                  holder.imgPlay.animate().alpha(0f).start();
                  // After a finished video the activity restarts this position from the beginning;
                  // otherwise the paused video resumes and pausePlay(true) is sent.
                  if(isComplete){
                      ((ControlActivity) context).player(position);
                  }else {
                      holder.videoView.start();
                      SocketHelper.getInstance().pausePlay(true);
                  }
                  isPlaying=true;
              }
          }
      });
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        VideoView videoView;
        ImageView imgThumb;
        ImageView imgPlay;
        ImageView imgLoading;
        public ViewHolder(View itemView) {
            super(itemView);
            imgThumb=(ImageView)itemView.findViewById(R.id.img_thumb);
            videoView=(VideoView)itemView.findViewById(R.id.video_view);
            imgPlay=(ImageView)itemView.findViewById(R.id.img_play);
            imgLoading=(ImageView)itemView.findViewById(R.id.img_loading);
        }
    }
    public void toggleRepeatMode(){
        // Flips between list and single repeat; any other value becomes list repeat.
        mRepeatMode=(getRepeatMode()==Constant.LIST_REPEAT_MODE)?Constant.SINGLE_REPEAT_MODE:Constant.LIST_REPEAT_MODE;
    }
    public int getRepeatMode(){
        return mRepeatMode;
    }
}
