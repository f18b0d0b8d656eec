/*
 * Stand-in for PagingListView: a ListView with a loading footer while more items are expected. When the last row
 * shows and it is not already loading, it asks its Pagingable listener for more (also for the first page, once
 * laid out); onFinishLoading appends the new items through the wrapped b adapter.
 */
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {
    private final FrameLayout loadingView;
    private Pagingable pagingableListener;
    private boolean hasMoreItems;
    private boolean loading;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new FrameLayout(context);
        loadingView.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                        && hasMoreItems && !loading && pagingableListener != null) {
                    loading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable listener) {
        pagingableListener = listener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) removeFooterView(loadingView);
        else if (getFooterViewsCount() == 0) addFooterView(loadingView, null, false);
    }

    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        loading = false;
        if (newItems != null && newItems.size() > 0) {
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (adapter instanceof b) ((b) adapter).a(newItems);
        }
    }

    public interface Pagingable {
        void onLoadMoreItems();
    }
}
