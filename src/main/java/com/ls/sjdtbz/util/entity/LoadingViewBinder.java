/*
 * Renders each LoadingBean as the item_loading row, whose progress bar comes from the layout
 * itself. The item holds no data and binding changes nothing, so a reused row looks the same at
 * every position.
 */
package com.ls.sjdtbz.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {


    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_loading, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once when the holder is created, not on each bind, since
            // RecyclerView reuses holders across positions.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_footer);
        }

    }
}
