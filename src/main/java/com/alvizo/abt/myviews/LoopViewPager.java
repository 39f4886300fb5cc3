/*
 * Looping works by handing ViewPager a LoopAdapter whose count is the real count times LOOP_TIMES.
 * Every page callback is forwarded to the real adapter with the position taken modulo the real
 * count. The pager starts in the middle so it can be swiped far either way. toLoopItem and the
 * listener wrapper translate between real and wrapped page numbers in both directions.
 */
package com.alvizo.abt.myviews;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环的ViewPager：把适配器包成很多页，页码按真实页数取模；
 * setCurrentItem 接受任意页码（取模后翻到最近的该页），监听收到的是真实页码 0..count-1。
 */
public class LoopViewPager extends ViewPager {
	// 包装后的页数是真实页数的倍数
	private static final int LOOP_TIMES = 100000;

	/**
	 * Null until setAdapter runs; the listener wrapper divides by its count, so setAdapter must
	 * come before any page callback.
	 */
	private PagerAdapter realAdapter;

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		realAdapter = adapter;
		super.setAdapter(new LoopAdapter());
		int count = realAdapter.getCount();
		// Example: 3 real pages start at 150000, which is 0 mod 3, so the first real page shows
		// with 50000 laps of room on each side.
		super.setCurrentItem(count * (LOOP_TIMES / 2), false);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toLoopItem(item));
	}

	// 从当前页找到离它最近、与 item 取模相同的页
	private int toLoopItem(int item) {
		int count = realAdapter == null ? 0 : realAdapter.getCount();
		if (count == 0) {
			return item;
		}
		int current = super.getCurrentItem();
		// Java's % keeps the dividend's sign, so the value is shifted into 0..count-1. Example:
		// count 5, current 150002, item 0: -150002 % 5 = -2, and (-2 + 5) % 5 = 3.
		int delta = ((item - current) % count + count) % count;
		// Moves backward when that is shorter; 3 > 5/2 gives -2, so the result is 150000, real
		// page 0. A tie, such as delta 2 of 4, goes forward.
		if (delta > count / 2) {
			delta -= count;
		}
		return current + delta;
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				listener.onPageScrolled(position % realAdapter.getCount(),
						positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position % realAdapter.getCount());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	// 把页码取模后交给真实的适配器
	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The product fits in an int only for real counts up to 21474.
			return realAdapter.getCount() * LOOP_TIMES;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return realAdapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return realAdapter.instantiateItem(container,
					position % realAdapter.getCount());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			realAdapter.destroyItem(container,
					position % realAdapter.getCount(), object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			realAdapter.setPrimaryItem(container,
					position % realAdapter.getCount(), object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			realAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			realAdapter.finishUpdate(container);
		}

		@Override
		public Parcelable saveState() {
			return realAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			realAdapter.restoreState(state, loader);
		}
	}
}
