/*
 * Reports each adapter position that newly enters the visible range of a RecyclerView. Each
 * onScrolled reads the first and last visible positions from the layout manager, and
 * onItemsChanged calls the callback for positions outside the previous range, then stores the new
 * range. reset clears that range and registers a one-shot adapter observer. The observer's next
 * data change adds a one-shot layout listener, which calls onScrolled after the relayout. Items
 * shown without any scrolling are reported this way.
 */
package com.welvizo.lollipopmr.acommon.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * RecyclerView的item展示监听
 * 添加在RecyclerView上面，监听itemView的展示
 */
public class RecyclerViewItemShowListener extends RecyclerView.OnScrollListener {
    //前一次列表中第一项的位置
    private int preFirstVisiblePosition=-1;
    //前一次列表中最后一项的位置
    private int preLastVisiblePosition = -1;

    private OnItemShownListener onItemShownListener;

    public RecyclerViewItemShowListener(OnItemShownListener onItemShownListener) {
        this.onItemShownListener = onItemShownListener;
    }

    /**
     * 监听适配器数据改变
     */
    private void listenAdapterDataChange(RecyclerView recyclerView){
        if (null==recyclerView){
            return;
        }
        if (null==recyclerView.getAdapter()){
            return;
        }
        // The adapter holds the observer, and the observer holds only a weak reference, so it does
        // not keep the RecyclerView reachable.
        WeakReference<RecyclerView> reference= new WeakReference<>(recyclerView);
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                RecyclerView recyclerView1 = reference.get();
                if (null == recyclerView1) {
                    return;
                }
                RecyclerView.Adapter adapter = recyclerView1.getAdapter();
                if (null != adapter) {
                    // Unregistering makes the observer fire once per reset; each reset call
                    // registers a new one.
                    adapter.unregisterAdapterDataObserver(this);
                }
                listenLayoutChange(recyclerView1);
            }
        });
    }

    /**
     * 监听布局改变
     */
    private void listenLayoutChange(RecyclerView recyclerView){
        if (null==recyclerView){
            return;
        }
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call, so each data change triggers at most one recheck.
                v.removeOnLayoutChangeListener(this);
                if (!(v instanceof RecyclerView)){
                    return;
                }
                RecyclerView recyclerView = (RecyclerView) v;
                // The dx and dy values are not read by onScrolled, so zeros are enough to rerun
                // the range check.
                onScrolled(recyclerView, 0, 0);
            }
        });
    }

    /**
     * 可视item项改变
     *
     * @param first 第一项索引
     * @param last 最后一项索引
     */
    private void onItemsChanged(final int first, final int last) {
        // After a reset every visible position is reported. An empty list yields -1 for both, and
        // the loop from 0 to -1 reports nothing.
        if (preFirstVisiblePosition<0 || preLastVisiblePosition<0){
            for (int i=Math.max(first, 0); i<=last; i++){
                onItemShownListener.onItemShown(i);
            }
        }else if (first<preFirstVisiblePosition || last>preLastVisiblePosition){
            for (int i=Math.max(first, 0); i<=last; i++){
                if (i<preFirstVisiblePosition || i>preLastVisiblePosition){
                    onItemShownListener.onItemShown(i);
                }
            }
        }
        // The new range is stored in every branch, including -1, which leaves the next call in the
        // first-report branch.
        preFirstVisiblePosition = first;
        preLastVisiblePosition = last;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With no callback the stored range is not updated either.
        if (null==onItemShownListener){
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only linear and grid layout managers are read; with any other manager nothing is
        // reported.
        if (layoutManager instanceof LinearLayoutManager){
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            onItemsChanged(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition());
        }else if (layoutManager instanceof GridLayoutManager){
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            onItemsChanged(manager.findFirstVisibleItemPosition(),manager.findLastVisibleItemPosition());
        }
    }

    public OnItemShownListener getOnItemShownListener(){
        return this.onItemShownListener;
    }

    /**
     * The adapter must already be set, or no observer is registered and the first report waits for
     * a scroll.
     */
    public void reset(RecyclerView recyclerView){
        preFirstVisiblePosition = -1;
        preLastVisiblePosition = -1;
        listenAdapterDataChange(recyclerView);
    }

    public interface OnItemShownListener {
        void onItemShown(int position);
    }

}
