/*
 * Backs a list view with a list passed in by the caller: the count and the items come straight
 * from it, each row's id is its position, and getView is left to the subclasses.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over products; subclasses bind the rows in getView.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> products;

	public BasicAdapter(List<T> list, Context context) {
		this.products = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
