/*
 * Per-type view logic for MultiTypeAdapter. The adapter calls onCreateViewHolder for the binder's
 * view type and calls the three-argument onBindViewHolder on every bind. By default that method
 * ignores the payloads and delegates to the two-argument version.
 */
package com.ls.sjdtbz.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 一种数据类型（T）在 MultiTypeAdapter 里的视图：建 ViewHolder 并绑定数据。
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindViewHolder(VH holder, T item);

    protected void onBindViewHolder(VH holder, T item, List<Object> payloads) {
        onBindViewHolder(holder, item);
    }
}
