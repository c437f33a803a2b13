/*
 * Renders an image item as a thumbnail loaded from its thumb value and opens ImageDetailActivity
 * on tap with the item under "obj" and "url" under "from". That extra and the loaded field are the
 * only differences from PicassoImageLocalViewBinder, which loads getImg and sends "local".
 */
package com.ls.sjdtbz.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.activity.ImageDetailActivity;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;

public class PicassoImageViewBinder extends ItemViewBinder<PicassoImageBean, PicassoImageViewBinder.ViewHolder> {


    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_image, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final PicassoImageBean item) {
        final Context context = holder.itemView.getContext();
        // The application context keeps the Glide request from being tied to a single activity,
        // and the cross-fade hides the swap from the placeholder to the loaded thumbnail.
        Glide.with(context.getApplicationContext())
                .load(item.getThumb())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_image);
        // Replacing the listener on every bind keeps a recycled row from opening the item it
        // showed before.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putExtra("from", "url");
                intent.putExtra("obj", item);
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
