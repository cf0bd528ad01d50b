/*
 * ListView whose row 0 is a refresh header. A downward drag from the top that goes past
 * PULL_DISTANCE arms a refresh, and lifting the finger fires it; tapping the header also
 * refreshes. refreshing blocks further refreshes until the owner calls onRefreshComplete, so every
 * onRefresh must be followed by that call.
 */
package com.garrotra.score.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrotra.score.R;

/**
 * 下拉刷新列表：第0行是刷新头，在顶部下拉后松开或点击刷新头时回调onRefresh
 */
public class PullToRefreshListView extends ListView {

	/** 下拉超过这个距离松开即刷新 */
	private static final int PULL_DISTANCE = 80;

	private OnRefreshListener onRefreshListener;
	private TextView refreshTextView;
	private ProgressBar refreshProgress;
	private boolean refreshing = false;
	private boolean releaseToRefresh = false;
	private float downY;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		refreshTextView = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		refreshProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// The header is added in the constructor, before any setAdapter call, and marked
		// selectable so that its click listener fires.
		addHeaderView(header, null, true);
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新结束，恢复刷新头
	 */
	public void onRefreshComplete() {
		refreshing = false;
		refreshProgress.setVisibility(View.GONE);
		refreshTextView.setText(R.string.pull_to_refresh_tap_label);
	}

	private void refresh() {
		// Without a listener nothing happens, and the header label stays as it is.
		if (refreshing || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		refreshProgress.setVisibility(View.VISIBLE);
		refreshTextView.setText(R.string.pull_to_refresh_refreshing_label);
		onRefreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is only tracked while the first row is visible and no refresh is running.
			if (!refreshing && getFirstVisiblePosition() == 0) {
				// Example: downY 100, current y 190 gives 90 > 80, so the refresh is armed. Moving
				// back to 170 gives 70, so it is disarmed again. The distance is in raw pixels and
				// is not scaled by density.
				releaseToRefresh = event.getY() - downY > PULL_DISTANCE;
				refreshTextView.setText(releaseToRefresh ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real ACTION_UP fires an armed refresh. ACTION_CANCEL just resets.
			boolean release = releaseToRefresh && event.getAction() == MotionEvent.ACTION_UP;
			releaseToRefresh = false;
			if (release) {
				refresh();
			} else if (!refreshing) {
				// The tap label is restored only outside a refresh, so a running refresh keeps its
				// "refreshing" text.
				refreshTextView.setText(R.string.pull_to_refresh_tap_label);
			}
			break;
		}
		// The event is always passed on, so normal list scrolling still works.
		return super.onTouchEvent(event);
	}
}
