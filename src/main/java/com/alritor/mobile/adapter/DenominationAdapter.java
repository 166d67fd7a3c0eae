/*
 * Lists recharge denominations from ConfigArray items; each row shows a title and a ￥ amount, and
 * one row is marked as selected. The selection is held in index, which onItemSetview updates
 * before refreshing the list. Only the row whose position equals index gets the pressed
 * background.
 */
package com.alritor.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.ConfigArray;
import com.alritor.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 面额列表适配器
 * 
 *
 */
public class DenominationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ConfigArray> data = new ArrayList<ConfigArray>();
	ViewHolder holder=null;
	/**
	 * Selected position; it starts at 0, so the first row is marked before any choice, and a value
	 * outside the list marks no row.
	 */
	public  int index = 0;
	private int deviceHeight; 

	public DenominationAdapter(Activity context,int deviceHeight) {
		mInflater = LayoutInflater.from(context);
		this.deviceHeight=deviceHeight;
	}

	public void setData(List<ConfigArray> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clear() {
		// Clears the list object passed to setData, which is shared with the caller.
		data.clear();
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null&& convertView.getTag()!=null) {
			holder=(ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.denomination_item, null);
			holder=new ViewHolder();
			holder.parent_relativelayout=(RelativeLayout) convertView.findViewById(R.id.parent_relativelayout);
			// Row height is 15% of deviceHeight and is set only when a row is inflated; a height
			// of 1920 px gives 288.
			holder.parent_relativelayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (deviceHeight*0.15)));//卡高
			holder.rechargeamount_textview=(TextView) convertView.findViewById(R.id.rechargeamount_textview);
			holder.title_textview=(TextView) convertView.findViewById(R.id.title_textview);
			holder.select_checkBox=(LinearLayout) convertView.findViewById(R.id.select_checkBox);//方框
			convertView.setTag(holder);
		}
		ConfigArray item = data.get(position);
		holder.title_textview.setText(item.getTitle());
		// An amount of 50 is shown as "￥50".
		holder.rechargeamount_textview.setText("￥"+item.getRechargeAmount());
		// Both branches set the background because a recycled row may still show the previous
		// row's state.
		if (index== position) {
			holder.select_checkBox.setBackgroundResource(R.drawable.denomination_pressed);
		} else {
			holder.select_checkBox.setBackgroundResource(R.drawable.denomination_nromal);
		}
		LogUtils.debug("ConfigArray", index+"----index----");
		return convertView;
	}
	
	/**
	 * 设置选中项并刷新列表
	 */
	public void onItemSetview(int index){
		this.index=index;
		LogUtils.debug("ConfigArray", index+"----onItemSetview----");
	    notifyDataSetChanged();
	}
		
	private class ViewHolder {
		public RelativeLayout parent_relativelayout;
		public TextView rechargeamount_textview;
		public TextView title_textview;
		public LinearLayout select_checkBox;
	}
}
