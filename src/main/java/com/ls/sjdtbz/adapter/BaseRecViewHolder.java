/*
 * A ViewHolder base that adds nothing to RecyclerView.ViewHolder.
 */
package com.ls.sjdtbz.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {

    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
