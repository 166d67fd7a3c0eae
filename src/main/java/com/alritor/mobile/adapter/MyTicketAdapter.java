/*
 * Lists the user's tickets, each showing a logo, the customer and ticket names, the resource, the
 * balance and a button. A button click sends that row's position and the fixed tag "false" to the
 * OnClickitemButtonCallBack given at construction, and the callback decides what happens next.
 * setData ignores null, keeping the previous list, and redraws.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.OnClickitemButtonCallBack;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的票券适配器
 * 
 */
public class MyTicketAdapter extends BaseAdapter {
	private List<MyTicket> data = new ArrayList<MyTicket>();
	private Context context;
	private OnClickitemButtonCallBack onClickitemButtonCallBack;

	public MyTicketAdapter(Context context, OnClickitemButtonCallBack onClickitemButtonCallBack) {
		this.context = context;
		this.onClickitemButtonCallBack = onClickitemButtonCallBack;
	}

	public void setData(List<MyTicket> myTicketList) {
		if (myTicketList != null) {
			data = myTicketList;
		}
		notifyDataSetChanged();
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
		return position;
	}

	ViewHolder holder;

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(
					R.layout.myticket_item, null);
			holder = new ViewHolder();
			holder.logo_imageview=(ImageView) convertView.findViewById(R.id.logo_imageview);
			holder.customs_textView=(TextView) convertView.findViewById(R.id.customs_textView);
			holder.resource_textview=(TextView) convertView.findViewById(R.id.resource_textview);
			holder.amount_textview=(TextView) convertView.findViewById(R.id.amount_textview);
			holder.submit_button=(Button) convertView.findViewById(R.id.submit_button);		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyTicket myTicket = data.get(position);	
		// The customer name and ticket name are joined with no separator between them.
		holder.customs_textView.setText(myTicket.getCustomerName()+myTicket.getName());
		holder.resource_textview.setText(myTicket.getResource());
		holder.amount_textview.setText(myTicket.getBalance());
		// A new listener per bind captures this row's position, so a recycled button reports its
		// current row, not its previous one.
		holder.submit_button.setOnClickListener(new MyOnClickListener(position, "false"));
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, myTicket.getLogoName(), null, 1);
		return convertView;
	}

	/**
	 * Holds the position captured at bind time instead of reading it from the view, so it must be
	 * replaced on each rebind, as getView does.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		

		private String tag="";	
		private int position;
		public MyOnClickListener(int pos,String tag) {
			position = pos;
			this.tag=tag;
		}

		@Override
		public void onClick(View v) {
			// Forwards without checks, so the callback must be non-null by the time any button is
			// clicked.
			onClickitemButtonCallBack.OnClickitemButtonListener(position,tag);

		}
	}

	public class ViewHolder {
		private ImageView  logo_imageview;
		public TextView customs_textView;
		
		public TextView resource_textview;
		public TextView amount_textview;
		private Button submit_button;
	
	}

}
