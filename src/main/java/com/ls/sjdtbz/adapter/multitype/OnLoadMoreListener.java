/*
 * Each scroll step that moves down or right while the last adapter position is visible calls
 * onLoadMore again. The caller's flag is therefore what limits it to one load.
 */
package com.ls.sjdtbz.adapter.multitype;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑到列表最后一项时调用 onLoadMore。只在真正向下（或向右）滑动时检查，布局刷新不会触发；
 * 重复触发由调用方的标志（canLoadMore）挡住。
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx <= 0 && dy <= 0) {
            return;
        }
        // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager; any
        // other layout manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        if (last != RecyclerView.NO_POSITION && last == recyclerView.getAdapter().getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
