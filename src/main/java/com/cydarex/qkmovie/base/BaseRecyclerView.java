/*
 * RecyclerView that swaps itself with placeholder views. An observer registered on the adapter
 * re-checks the item count on change, insert and remove events and shows either the list or the
 * empty view. A separate no-network view is added next to the list in its parent and toggled by
 * explicit show and hide calls.
 */
package com.cydarex.qkmovie.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 一个RecyclerView包装类,用于实现简单的空页面,和网络加载失败时
 *
 */
public class BaseRecyclerView extends RecyclerView {
    private final static String TAG = "BaseRecyclerView";
    private View emptyView;
    private View networkView;
    private View loadingView;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public static void onDataChanged(BaseRecyclerView recyclerView) {
        recyclerView.updateEmptyState();
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }


    /**
     * Registered by setAdapter. Only these three callbacks re-run updateEmptyState.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged(BaseRecyclerView.this);
        }       @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onDataChanged(BaseRecyclerView.this);
        }
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onDataChanged(BaseRecyclerView.this);
        }
    };

    private void updateEmptyState() {
        // Nothing changes until both an empty view and an adapter are set. With 0 items the empty
        // view becomes VISIBLE and the list GONE, and with 3 items it is the other way round.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The state is applied at once only if an adapter is already set. setAdapter does not
        // re-check, so otherwise the next adapter notification applies it.
        updateEmptyState();
    }

    /**
     * The no-network view is put beside this list in its parent, hidden until showNetworkView().
     */
    public void setNetworkView(View networkView) {
        this.networkView = networkView;
        // This list must already be attached to a ViewGroup parent. The added view reuses this
        // list's layout params and sits at the index right after it.
        ViewGroup parent = (ViewGroup) getParent();
        networkView.setVisibility(GONE);
        parent.addView(networkView, parent.indexOfChild(this) + 1, getLayoutParams());
    }

    public void hideNetworkView() {
        // Both toggles do nothing until an adapter has been set.
        if (networkView != null && getAdapter() != null) {
            networkView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    public void showNetworkView() {
        if (networkView != null && getAdapter() != null) {
            networkView.setVisibility(VISIBLE);
            setVisibility(GONE);
        }
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so a replaced adapter no longer
        // drives the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }


    public interface ActionListener {
        void onAction();
    }
}
