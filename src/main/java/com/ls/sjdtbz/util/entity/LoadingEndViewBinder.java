/*
 * Renders each LoadingEndBean by inflating the item_loading_end layout. The item carries no data,
 * so binding leaves the inflated row unchanged.
 */
package com.ls.sjdtbz.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {


    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself, and parent is passed
        // so the layout params resolve against it.
        View root = inflater.inflate(R.layout.item_loading_end, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingEndBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
