package com.alvizo.abt.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over products; subclasses bind the rows in getView.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ArrayList<T> products;

	public BasicAdapter(ArrayList<T> list, Context context) {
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
