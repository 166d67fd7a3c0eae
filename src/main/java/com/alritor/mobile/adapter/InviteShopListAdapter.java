/*
 * Lists shops for single selection by checkbox. The selected index lives in onClikePosition, and
 * getView checks the row whose position equals it and unchecks every other. Each checkbox click
 * updates that index, redraws the list and reports the index to the PayShopCallBack given at
 * construction.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.PayShopCallBack;
import com.alritor.mobile.domain.InviteShop;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请朋友店铺列表
 * 
 */
public class InviteShopListAdapter extends BaseAdapter {
	private Context context;
	private PayShopCallBack payShopCallBack;
	private List<InviteShop> data = new ArrayList<InviteShop>();
	public InviteShopListAdapter(Context context,PayShopCallBack payShopCallBack) {
		this.context = context;
		this.payShopCallBack=payShopCallBack;
	}

	public void setData(List<InviteShop> myShops) {
		if (myShops != null) {
			data = myShops;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ViewHolder holder = null;
	/**
	 * Public selection index; it starts at 0, so the first row is checked before any click, and it
	 * holds 1000 after the selected box is unchecked.
	 */
	public int onClikePosition=0;

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(
					R.layout.inviteshoplist_item, null);
			holder = new ViewHolder();
			holder.shopname_tv = (TextView) convertView
					.findViewById(R.id.shopname_tv);
			holder.select_checkBox = (CheckBox) convertView
					.findViewById(R.id.select_checkBox);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.logo_imageview=(ImageView) convertView.findViewById(R.id.logo_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviteShop inviteShop = data.get(position);
		holder.shopname_tv.setText(inviteShop.getShopName());
		holder.name_tv.setText(inviteShop.getName());
		String logoString = inviteShop.getLogoName();
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview,
				logoString, null, 1);
		
		// Set on every bind because a recycled row keeps the checked state of the row it showed
		// before.
		if (onClikePosition==position) {
			holder.select_checkBox.setChecked(true);
		}else {
			holder.select_checkBox.setChecked(false);
		}
		
		// A fresh listener per bind captures this row's position and replaces the one left from
		// the view's previous row.
		holder.select_checkBox.setOnClickListener(new MyOnClickListener(position));
		
		return convertView;
	}

	
	public class MyOnClickListener implements View.OnClickListener {
		

		private int position;
		MyOnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			try {
				CheckBox checkBox = (CheckBox) v;
				// The CheckBox toggles itself before onClick runs, so isChecked is the new state.
				// Checking row 2 stores 2, and unchecking stores 1000. The redraw then unchecks
				// every row whose position differs from the stored value.
				if (checkBox.isChecked()) {
					onClikePosition=position;	
				}else{
					onClikePosition=1000;
				}
				notifyDataSetChanged();
				// 点击的那条的位置
				payShopCallBack.selectPayShop(onClikePosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ViewHolder {
		//店铺名称
		public TextView shopname_tv;
		//是否被选中
		public CheckBox select_checkBox;
		public TextView name_tv;
		//logo
		public ImageView  logo_imageview;
	}

}
