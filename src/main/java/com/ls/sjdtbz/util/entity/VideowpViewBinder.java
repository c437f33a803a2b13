/*
 * Shows video wallpaper thumbnails in a RecyclerView list for items whose source is marked "url",
 * and opens the detail screen on a tap. onCreateViewHolder inflates the row, and onBindViewHolder
 * loads the thumbnail through Glide and sets a click listener for the whole row. A tap first runs
 * the optional OnItemClick callback, then writes the item to the static ZZApplication.VideowpBean,
 * then starts VideowpDetailActivity with "from" set to "url". The item goes to the detail screen
 * through the shared static field, so that write has to come before the activity starts.
 */
package com.ls.sjdtbz.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.activity.VideowpDetailActivity;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;
import com.ls.videowallpaper.VideoWallpaper;

import java.util.List;

public class VideowpViewBinder extends ItemViewBinder<VideowpBean, VideowpViewBinder.ViewHolder> {

    /**
     * Tap callback, left null unless setOnItemClick is called; a null value skips only the
     * notification.
     */
    private OnItemClick mOnItemClick;

    private VideoWallpaper mVideoWallpaper;

    public void setOnItemClick(OnItemClick onItemClick){
        this.mOnItemClick = onItemClick;
    }

    public VideowpViewBinder(VideoWallpaper videoWallpaper){
        this.mVideoWallpaper = videoWallpaper;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideowpBean item, @NonNull List<Object> payloads) {
        // Hands the call to the base binder's payload handling unchanged.
        super.onBindViewHolder(holder, item, payloads);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideowpBean item) {
        Context context = holder.itemView.getContext();
        View view = holder.itemView;
        Glide.with(context.getApplicationContext())
                .load(item.getImg()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iv_image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClick != null){
                    mOnItemClick.onItemClick();
                }
                // The static field holds a single item, so each tap overwrites what an earlier tap
                // stored before the detail screen reads it.
                ZZApplication.VideowpBean = item;

                Intent intent = new Intent(context, VideowpDetailActivity.class);
                // The "url" extra tells the shared detail screen which source this item came from,
                // while the local binder sends "local".
                intent.putExtra("from","url");
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_image;

        ViewHolder(View itemView) {
            super(itemView);
            this.iv_image = itemView.findViewById(R.id.iv_image);
        }
    }

    public interface  OnItemClick{
        void onItemClick();
    }
}
