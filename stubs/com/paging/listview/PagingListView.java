// Stand-in for the PagingListView library (not served by any registry here): a ListView that asks
// its listener for the next page when its end comes into view (so also for the first page while it
// is empty), with a loading footer while more items are to come.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private final ProgressBar loadingView;
    private Pagingable pagingableListener;
    private boolean hasMoreItems;
    private boolean isLoading;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addFooterView(loadingView, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasMoreItems && !isLoading
                        && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        loadingView.setVisibility(hasMoreItems ? VISIBLE : GONE);
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
