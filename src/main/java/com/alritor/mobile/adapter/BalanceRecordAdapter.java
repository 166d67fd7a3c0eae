/*
 * Lists account History entries with a description, a signed amount and a time, and colours
 * incomes and outgoings differently. Binding the last row calls
 * OnScrollCallBack.onScrollBottomCallBack, which lets the owner react to the end of the list.
 * setData swaps in a list and clear empties it.
 */
package com.alritor.mobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.OnScrollCallBack;
import com.alritor.mobile.domain.History;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户记录列表适配器
 * 
 *
 */
public class BalanceRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<History> historyList= new ArrayList<History>();
	ViewHolder holder = null;
	OnScrollCallBack onScrollCallBack;
	
	public BalanceRecordAdapter(Activity context,OnScrollCallBack onScrollCallBack) {
		this.onScrollCallBack=onScrollCallBack;
		mInflater = LayoutInflater.from(context);
	}
	public void setData(ArrayList<History> historyList) {
		// The list is kept by reference, so clear() empties the caller's list as well.
		this.historyList=historyList;
		notifyDataSetChanged();
	}
	public void clear() {
		   historyList.clear();
		   notifyDataSetInvalidated();
	 }
	@Override
	public int getCount() {
			return historyList.size();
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
		
		// Fires on every bind of the last row, including redraws and scrolling back to it, so the
		// callback must tolerate repeated calls.
		if (position==(historyList.size()-1)) {
			//滚动到最后一条时通知回调
			onScrollCallBack.onScrollBottomCallBack();
		}
		if (convertView != null&& convertView.getTag()!=null) {
			holder=(ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.balance_item, null);
			holder=new ViewHolder();
			holder.name_textview=(TextView) convertView.findViewById(R.id.name_textview);
			holder.amount_textview=(TextView) convertView.findViewById(R.id.amount_textview);
			holder.time_textview=(TextView) convertView.findViewById(R.id.time_textview);
			convertView.setTag(holder);
		}
		History history = historyList.get(position);
		holder.name_textview.setText(history.getDesc()+":");
		Double amountDouble=0d;	
		// An amount that cannot be parsed stays 0 and is shown like a non-positive value.
		try {
			amountDouble=Double.parseDouble(history.getAmount());
		} catch (Exception e) {
			
		}
		// For "12.5" the text is "+12.5" in orange; "-3", "0" and unparseable text are shown
		// unchanged in blue.
		if (amountDouble>0) {
			holder.amount_textview.setTextColor(Color.parseColor("#ff6600"));
			holder.amount_textview.setText("+"+history.getAmount());
		} else {
			holder.amount_textview.setTextColor(Color.parseColor("#28b4e6"));
			holder.amount_textview.setText(history.getAmount());
		}
		holder.time_textview.setText(history.getCreateTime());
		return convertView;
	}

	private class ViewHolder {
		public TextView name_textview;
		public TextView amount_textview;
		public TextView time_textview;
	}

}
