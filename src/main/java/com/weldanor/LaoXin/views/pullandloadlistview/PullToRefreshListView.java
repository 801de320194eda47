package com.weldanor.LaoXin.views.pullandloadlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose first header is the refresh header, so adapter rows start at position 1. The
 * header's content is 0 px high until the list, scrolled to the top, is pulled down: it then
 * follows half the pull, and a release past the threshold keeps it open and calls onRefresh until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final String LOADING = "Loading...";

	private OnRefreshListener onRefreshListener;
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int threshold;
	private float startY = -1;
	private boolean pulled;
	boolean refreshing;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		headerProgress = new ProgressBar(context);
		headerText = new TextView(context);
		headerContent = progressRow(context, headerProgress, headerText);
		headerProgress.setVisibility(View.GONE);

		LinearLayout header = new LinearLayout(context);
		header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	/** A centred row of a ProgressBar and a label, for the header and the load-more footer. */
	static LinearLayout progressRow(Context context, ProgressBar progress, TextView label) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		row.addView(progress, new LinearLayout.LayoutParams(size, size));
		row.addView(label);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing)
				break;
			if (!pulled && !isAtTop()) {
				startY = -1;
				break;
			}
			if (startY < 0)
				startY = ev.getY();
			int pull = (int) ((ev.getY() - startY) / 2);
			if (pull > 0) {
				if (!pulled) {
					pulled = true;
					// the pull is not the list's: end its pending tap
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(pull);
				headerText.setText(pull >= threshold ? "Release to refresh" : "Pull to refresh");
				return true;
			}
			if (pulled) {
				pulled = false;
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (!pulled)
				break;
			pulled = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerContent.getLayoutParams().height >= threshold
					&& onRefreshListener != null) {
				refreshing = true;
				setHeaderHeight(threshold);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(LOADING);
				onRefreshListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
