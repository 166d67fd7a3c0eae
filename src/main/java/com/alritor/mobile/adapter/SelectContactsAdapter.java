/*
 * Shows a list of phone-number strings, one per row of the select_item layout. setData replaces
 * the whole list and triggers a redraw. getView reuses a recycled row when it is given one and
 * only rewrites that row's phone text.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritor.mobile.R;

import java.util.ArrayList;

/**
 * 选择联系人的手机号
 */
public class SelectContactsAdapter extends BaseAdapter {

	private ArrayList<String> phones = new ArrayList<String>();
	private LayoutInflater mInflater;

	public SelectContactsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> phones) {
		this.phones = phones;
		notifyDataSetChanged();
	}

	public int getCount() {
		return phones.size();
	}

	public Object getItem(int position) {
		return phones.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing view is inflated; a recycled one keeps its layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_item, null);
		}
		((TextView) convertView.findViewById(R.id.phone)).setText(phones.get(position));
		return convertView;
	}
}
