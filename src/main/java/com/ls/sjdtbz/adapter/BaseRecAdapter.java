/*
 * A base RecyclerView adapter over a list held by reference. onCreateViewHolder records the parent
 * and its context, then asks the subclass for a holder; the subclass builds it by inflating its
 * item layout through getViewByRes. onBindViewHolder passes each position's element to onHolder.
 */
package com.ls.sjdtbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器基类：子类在 onCreateHolder 里用 getViewByRes 建 item 视图，在 onHolder 里绑定数据。
 */
public abstract class BaseRecAdapter<T, VH extends BaseRecViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> list;
    protected Context context;
    private ViewGroup parent;

    public BaseRecAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.parent = parent;
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract void onHolder(VH holder, T bean, int position);

    public abstract VH onCreateHolder();

    /**
     * 按布局资源建 item 视图（只在 onCreateHolder 里调用，此时 parent 已知）
     */
    public View getViewByRes(int res) {
        // With attachToRoot set to false, the view takes the parent's layout params but is left
        // for RecyclerView to attach.
        return LayoutInflater.from(context).inflate(res, parent, false);
    }
}
