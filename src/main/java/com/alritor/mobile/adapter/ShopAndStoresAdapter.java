/*
 * Shows Shop entries in supportstore_item rows with name, distance, address and a logo fetched
 * through ImageLoaderUtils. Each row has a phone icon that calls the shop's number through
 * Util.call. A constructor flag hides the logo view when false. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.Shop;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShopAndStoresAdapter extends BaseAdapter {

	private List<Shop> data = new ArrayList<Shop>();
	Context context;
	private LayoutInflater mInflater;
	ViewHolder holder = null;
	/**
	 * Read only when a row is inflated; because recycled rows keep their holder, a logo hidden
	 * once stays hidden for every reuse.
	 */
	private Boolean isShow = true;

	public ShopAndStoresAdapter(Context context, Boolean isShow) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.isShow = isShow;
	}

	public void setData(List<Shop> list) {
		data = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int pos) {
		return data.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int pos, View view, ViewGroup parent) {

		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.supportstore_item, null);
			holder = new ViewHolder();

			holder.shopname_textview = (TextView) view
					.findViewById(R.id.shopname_textview);
			holder.distance_textView = (TextView) view
					.findViewById(R.id.distance_textView);
			holder.address_textView = (TextView) view
					.findViewById(R.id.address_textView);
			holder.phone_imageView = (ImageView) view
					.findViewById(R.id.phone_imageView);
			holder.logo_imageview = (ImageView) view
					.findViewById(R.id.logo_imageview);
			if (!isShow) {
				holder.logo_imageview.setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		Shop item = data.get(pos);
		holder.distance_textView.setText(item.getDistance());
		holder.shopname_textview.setText(item.getShopName());
		holder.address_textView.setText(item.getAddress());

		// A fresh listener is attached on each bind with the current position, so a recycled row's
		// phone icon calls the shop it shows now, not the one it showed first.
		holder.phone_imageView.setOnClickListener(new MyOnClickListener(pos));
		// A null logo name is passed as an empty string instead.
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview,
				item.getLogoName() == null ? "" : item.getLogoName(), null, 1);
		return view;

	}

	private class ViewHolder {
		public TextView shopname_textview;
		public TextView distance_textView;
		public TextView address_textView;
		public ImageView logo_imageview;
		public ImageView phone_imageView;

	}

	public class MyOnClickListener implements View.OnClickListener {
		private int position;

		MyOnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The shop is looked up by position when clicked, so the number comes from whatever
			// list setData last installed.
			Util.call(data.get(position).getPhone());
		}

	}

}
