/*
 * The header is a text row built in code, hidden by a top padding of minus its own height. A drag
 * that starts at the top moves through DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH as the
 * header's padding follows the finger. Letting go in RELEASE_TO_REFRESH enters REFRESHING and
 * calls the refresh listener. The list stays there until onRefreshComplete returns it to DONE.
 * onScroll only caches the first visible position and the visible count, which
 * onScrollStateChanged then hands to the bottom listener.
 */
package com.alvizo.abt.myviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：只有一个下拉头部；滚动停止时把滚动状态和最近的首个可见项、可见项数交给底部监听。
 */
public class MyTopListView extends ListView implements AbsListView.OnScrollListener {
	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 3;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private TextView tvTips;
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a drag that began with the top row visible is being tracked; reset on up or
	 * cancel.
	 */
	private boolean isRecored;
	private int startY;

	private int firstItemIndex;
	private int visibleItemCount;

	private OnRefreshListener refreshListener;
	private OnAddBottomListener bottomListener;

	public MyTopListView(Context context) {
		super(context);
		init(context);
	}

	public MyTopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyTopListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		tvTips = new TextView(context);
		tvTips.setText("下拉刷新");
		tvTips.setTextColor(Color.parseColor("#666666"));
		tvTips.setPadding(0, padding, 0, padding);
		headView.addView(tvTips);
		// Measuring with both specs UNSPECIFIED gives the header's natural height before any
		// layout, which the hiding padding needs.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// The header is position 0 and cannot be selected, so firstItemIndex == 0 means the header
		// row is at the top.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (bottomListener != null) {
			bottomListener.onaBottomRefresh(firstItemIndex, scrollState,
					visibleItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that scrolls the list up to the top starts tracking from that point instead
			// of from the down event.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// Moves are ignored while refreshing, so the header stays fully open.
			if (state != REFRESHING && isRecored) {
				// Example: headHeight 50 and a 120 px pull give distance 40, which is
				// PULL_TO_REFRESH, and the header's top padding becomes -10. A pull of 150 px or
				// more reaches RELEASE_TO_REFRESH.
				int distance = (tempY - startY) / RATIO;
				if (distance <= 0) {
					state = DONE;
				} else if (distance >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else {
					state = PULL_TO_REFRESH;
				}
				changeHeaderView();
				if (state != DONE) {
					headView.setPadding(0, distance - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only after a pull past the full header height. The listener must
			// later call onRefreshComplete, or the list stays in REFRESHING and ignores further
			// pulls.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecored = false;
			break;
		}
		// Every event still goes to ListView, so scrolling works during and after a pull.
		return super.onTouchEvent(event);
	}

	// 根据状态更新头部
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tvTips.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			tvTips.setText("下拉刷新");
			break;
		case REFRESHING:
			tvTips.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			tvTips.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonaBottomListener(OnAddBottomListener bottomListener) {
		this.bottomListener = bottomListener;
	}

	// 刷新完成
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnAddBottomListener {
		void onaBottomRefresh(int firstVisibleItem, int scrollState,
				int visibleItemCount);
	}
}
