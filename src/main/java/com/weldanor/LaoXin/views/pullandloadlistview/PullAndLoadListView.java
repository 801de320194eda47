package com.weldanor.LaoXin.views.pullandloadlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Adds a load-more footer to PullToRefreshListView. When a scroll by the user reaches (or starts
 * at) the last adapter row, the footer shows and onLoadMore is called, once until onLoadMoreComplete.
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private View footerContent;
	private boolean loadingMore;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public PullAndLoadListView(Context context) {
		super(context);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		TextView label = new TextView(context);
		label.setText(LOADING);
		footerContent = progressRow(context, new ProgressBar(context), label);
		footerContent.setVisibility(View.GONE);

		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rowsEnd = totalItemCount - getFooterViewsCount();
		if (onLoadMoreListener != null && !loadingMore && !refreshing
				&& scrollState != OnScrollListener.SCROLL_STATE_IDLE && rowsEnd > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= rowsEnd) {
			loadingMore = true;
			footerContent.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footerContent.setVisibility(View.GONE);
	}
}
