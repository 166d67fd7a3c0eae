/*
 * Shows a single-choice list of shop names with checkboxes. The public field onClikePosition holds
 * the chosen index and starts at 0, so the first row is checked before any click. A click on a
 * checkbox or on its row toggles the choice, redraws the list and reports the new index, or 1000
 * for none, through PayShopCallBack.selectPayShop.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.PayShopCallBack;
import com.alritor.mobile.domain.Shop;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PayShopAdapter extends BaseAdapter {

	PayShopHolder holder = null;
	/**
	 * Any value that is not a row index leaves every row unchecked. For example, 1000 does this
	 * for any list shorter than 1001 rows.
	 */
	public int onClikePosition = 0;
	private List<Shop> data = new ArrayList<Shop>();
	private Context context;
	private int cardType;
    PayShopCallBack payShopCallBack;
	public PayShopAdapter(Context context, int cardType,  PayShopCallBack payShopCallBack) {
		this.cardType = cardType;
		this.context = context;
		this.payShopCallBack = payShopCallBack;
	}

	public void setData(List<Shop> shopInfoList) {
		// Stores the caller's list itself. A null list would make getCount throw.
		this.data = shopInfoList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(R.layout.payshop_item, null);
			holder = new PayShopHolder();
			holder.shopname_textview = (TextView) convertView
					.findViewById(R.id.shopname_textview);
			holder.select_checkBox = (CheckBox) convertView
					.findViewById(R.id.select_checkBox);
			
			holder.parent_relativelayout = convertView
					.findViewById(R.id.parent_relativelayout);
			
			convertView.setTag(holder);
		} else {
			holder = (PayShopHolder) convertView.getTag();
		}

		Shop shop = data.get(position);

		// getShopName must not be null, since trim is called on it.
		holder.shopname_textview.setText(shop.getShopName().trim());
		// Only the row at onClikePosition is checked and blue. Every other row is reset explicitly
		// because rows are recycled.
		if (onClikePosition == position) {
			holder.select_checkBox.setChecked(true);
			holder.shopname_textview.setTextColor(Color.parseColor("#29b4eb"));
		
		} else {
			holder.select_checkBox.setChecked(false);
			holder.shopname_textview.setTextColor(Color.parseColor("#666666"));
		}

		// One listener per bind, fixed to this position and shared by the checkbox and the whole
		// row.
		MyOnClickListener onClickListener = new MyOnClickListener(position);
		holder.select_checkBox.setOnClickListener(onClickListener);
		holder.parent_relativelayout.setOnClickListener(onClickListener);
		return convertView;
	}

	private class PayShopHolder {
		public TextView shopname_textview;
		public CheckBox select_checkBox;
		public View parent_relativelayout;
	}

	public  class MyOnClickListener implements View.OnClickListener {
		private int position;

		MyOnClickListener(int pos) {
			position = pos;

		}

		public void onClick(View v) {
			try {
		    LogUtils.debug("selectPayShop", "position-------4------" + position);
						// 1000 marks that no shop is selected
						if (v instanceof CheckBox) {				
							// By the time onClick runs, a CheckBox has already toggled itself, so
							// isChecked is the new state: checked selects this row and unchecked
							// clears the choice.
							if (((CheckBox) v).isChecked()) {							
								onClikePosition = position;
							} else {								
								onClikePosition = 1000;
							}				
						} else {				
							// A click on the row does not change the checkbox, so the test is
							// inverted. An unchecked box selects the row, and a checked one clears
							// the choice.
							CheckBox ck = (CheckBox) v
									.findViewById(R.id.select_checkBox);
							if (!ck.isChecked()) {								
								onClikePosition = position;
							} else {								
								onClikePosition = 1000;
							}				
						}
				
						// The list redraws before the callback fires. The callback receives either
						// the row position or 1000.
						notifyDataSetChanged();				
						payShopCallBack.selectPayShop(onClikePosition);

					LogUtils.debug("selectPayShop", "position-------5------" + position);	
			 
		 } catch (Exception e) {
			// If an exception occurs, it is printed and logged. onClikePosition may already hold
			// its new value by then.
			e.printStackTrace();
			LogUtils.debug("selectPayShop", "position-------6------" + position);	
		}
	}
	}

}
