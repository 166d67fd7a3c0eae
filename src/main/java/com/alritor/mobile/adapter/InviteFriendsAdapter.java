/*
 * Shows invite records as a table. Row 0 is a fixed header with grey friend, status and reward
 * labels, and each later row maps to the data entry one index lower. setData ignores null and
 * keeps the previous list, but still requests a redraw.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.MyInviteList;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请记录
 * 
 */
public class InviteFriendsAdapter extends BaseAdapter {

	private List<MyInviteList> data = new ArrayList<MyInviteList>();
	public InviteFriendsAdapter(Context context) {
	}

	public void setData(List<MyInviteList> myInviteLists) {
		if (myInviteLists != null) {
			data = myInviteLists;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row is the header, so an empty list still shows one row.
		return data.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	InviteFriendsHolder holder;
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a holder tag is re-inflated rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(
					R.layout.invitefriends_item, null);
			holder = new InviteFriendsHolder();
			holder.name_textView = (TextView) convertView
					.findViewById(R.id.name_textView);
			
			holder.state_textView = (TextView) convertView
					.findViewById(R.id.state_textView);
			
			holder.reward_textView = (TextView) convertView
					.findViewById(R.id.reward_textView);
			convertView.setTag(holder);
		} else {
			holder = (InviteFriendsHolder) convertView.getTag();
		}
		if (position==0) {
			holder.name_textView.setText("朋友");
			holder.state_textView.setText("状态");
			holder.reward_textView.setText("赢得奖励");
			// The name colour is set on both branches because a recycled view can move between
			// header and data rows; only the name column changes colour.
			holder.name_textView.setTextColor(Color.parseColor("#999999"));
		}else {
			// Shifted by one for the header: position 1 reads data[0], and the last position reads
			// data[size - 1].
			MyInviteList myInviteList = data.get(position-1);
			holder.name_textView.setTextColor(Color.parseColor("#333333"));
			holder.name_textView.setText(myInviteList.getMobile());
			holder.state_textView.setText(myInviteList.getStatus());
			holder.reward_textView.setText(myInviteList.getReward());
		}
		return convertView;
	}

	public class InviteFriendsHolder {
		//朋友
		public TextView name_textView;
		
		//状态
		public TextView state_textView;
		//获得奖励
		public TextView reward_textView;
		
	}
	
	
	
}
