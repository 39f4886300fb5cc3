/*
 * Redeclares the three ViewPager.OnPageChangeListener callbacks unchanged: scroll-state,
 * scroll-progress and page-selection handlers.
 */
package com.alvizo.abt.myviews;

import android.support.v4.view.ViewPager;

//自定义ViewPager的监听
public interface MyPageChangeListener extends ViewPager.OnPageChangeListener {

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
