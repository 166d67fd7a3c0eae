/*
 * Binds a list of LimitedDiscounts to rows of the limitedactivity_item layout. setData swaps the
 * whole list and asks the view to redraw; getCount and getView then read that list by position.
 * Each inflated row carries a ViewHolder in its tag, so its five TextViews are looked up once.
 * getView fills them with the discount, date, weekday and time, and picks a status label and
 * background from isInTime.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.LimitedDiscounts;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户详情的限时折扣列表
 */
public class LimitedActivityAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setData is first called. setData stores the
	 * caller's list reference and does not copy it.
	 */
	private List<LimitedDiscounts> data = new ArrayList<LimitedDiscounts>();
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of whichever row getView bound last; it is set and read within one getView
	 * call.
	 */
	ViewHolder holder = null;

	public LimitedActivityAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<LimitedDiscounts> list) {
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

	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled view without a tag is treated like a new one and reinflated, so a holder is
		// always available below.
		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.limitedactivity_item, null);
			holder = new ViewHolder();
			holder.discount_tv = (TextView) view.findViewById(R.id.discount_tv);
			holder.data_tv = (TextView) view.findViewById(R.id.data_tv);
			holder.weekday_tv = (TextView) view.findViewById(R.id.weekday_tv);
			holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
			holder.status_tv = (TextView) view.findViewById(R.id.status_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		LimitedDiscounts item = data.get(pos);
		// Text is the discount value followed by 折, e.g. 8.5 shows as 8.5折.
		holder.discount_tv.setText(item.getTimeLimitedDiscount() + "折");
		holder.data_tv.setText(item.getDate());
		holder.weekday_tv.setText(item.getWeekday());
		holder.time_tv.setText(item.getTime());
		// "1" marks the period running now, as isTimeLimited does in ShopDetails.
		if ("1".equals(item.getIsInTime())) {
			holder.status_tv.setText("进行中");
			holder.status_tv.setBackgroundResource(R.drawable.btn_limited_pressed);
		} else {
			holder.status_tv.setText("未开始");
			holder.status_tv.setBackgroundResource(R.drawable.btn_limited_normal);
		}
		return view;
	}

	private class ViewHolder {
		public TextView discount_tv;
		public TextView data_tv;
		public TextView weekday_tv;
		public TextView time_tv;
		public TextView status_tv;
	}
}
