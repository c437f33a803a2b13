/*
 * A GridLayoutManager whose layout pass catches IndexOutOfBoundsException and only prints its
 * stack trace, so that pass ends without rethrowing.
 */
package com.ls.sjdtbz.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表数据在布局过程中被改动时 RecyclerView 会抛 IndexOutOfBoundsException
 * （Inconsistency detected），这里吞掉它，下一次布局会按新数据重排。
 */
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
