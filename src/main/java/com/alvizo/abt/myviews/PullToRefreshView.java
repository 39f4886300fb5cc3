/*
 * onFinishInflate finds the ScrollView child. Both touch methods then watch for a finger moving up
 * by more than the touch slop while that child is scrolled to its end. The first such move sets
 * mRefreshing and calls the footer listener. Later moves do nothing until onHeaderRefreshComplete
 * clears the flag.
 */
package com.alvizo.abt.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical layout around the list (a ScrollView child from XML). Pulling up
 * when the child shows its bottom starts a footer refresh and calls the footer listener once;
 * onHeaderRefreshComplete() ends it (header or footer), so the next pull can start another.
 */
public class PullToRefreshView extends LinearLayout {

	private ScrollView mContent;
	private int mLastMotionY;
	private boolean mRefreshing;
	/**
	 * The system's minimum drag distance, so small finger jitters do not trigger a refresh.
	 */
	private int mTouchSlop;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first ScrollView child counts. With none, mContent stays null and isBottom is
		// always true.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ScrollView) {
				mContent = (ScrollView) child;
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y is used so the measure is not shifted by the child's own scrolling.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive difference means the finger moved up. Example: slop 16, down at 800 and
			// move to 780 gives 20 > 16.
			if (mLastMotionY - y > mTouchSlop && isBottom()) {
				footerRefreshing();
				// Returning true takes the rest of the gesture away from the ScrollView.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming the down event makes the following moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mLastMotionY - y > mTouchSlop && isBottom()) {
				footerRefreshing();
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	// true when the child shows its end
	private boolean isBottom() {
		View child = mContent == null ? null : mContent.getChildAt(0);
		// Example: content 2000 px tall, scrolled by 1200 in an 800 px window gives 2000 <= 2000,
		// so it counts as the bottom.
		return child == null
				|| child.getMeasuredHeight() <= mContent.getScrollY() + mContent.getHeight();
	}

	private void footerRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
