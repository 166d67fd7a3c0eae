/*
 * Shows ranked members, each with a rank number, name, total amount in 元 and head image. The rank
 * is position + 1, so ranking order is the list order as given. setData replaces the list by
 * reference and redraws.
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
import com.alritor.mobile.domain.OrganizationMember;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织圈排行页面显示
 * 
 */
public class MyOrganizationRankingListAdapter extends BaseAdapter {
	private Context context;
	private List<OrganizationMember> data = new ArrayList<OrganizationMember>();
	public MyOrganizationRankingListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<OrganizationMember> organizationMembers) {
		// The caller must pass a non-null list: there is no guard here, and getCount dereferences
		// it on the next layout.
		this.data = organizationMembers;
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
					R.layout.myorganization_rangking_item, null);
			holder = new ViewHolder();
			holder.logo_imageview=(ImageView) convertView.findViewById(R.id.logo_imageview);
			holder.index_tv   =(TextView) convertView.findViewById(R.id.index_tv);
			holder.name_tv   =(TextView) convertView.findViewById(R.id.name_tv);
			holder.totalamount_tv   =(TextView) convertView.findViewById(R.id.totalamount_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrganizationMember organizationMember = data.get(position);	
		
		// The rank is derived from the position alone, so the first entry shows "1"; concatenation
		// with "" turns the int into text.
		holder.index_tv.setText((position+1)+"");	
		holder.name_tv.setText(organizationMember.getName());
		// The amount is shown with "元" appended, so 120.5 displays as "120.5元".
		holder.totalamount_tv.setText(organizationMember.getTotalAmount()+"元");
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, organizationMember.getHeadUrl(), null, 1);
		return convertView;
	}

	public class ViewHolder {
		private ImageView  logo_imageview;
		public TextView index_tv;
		//成员名称
		public TextView name_tv;	
		//累计金额
		public TextView  totalamount_tv;
		/**
		 * getView never assigns it, so it stays null.
		 */
		public Button submit_button;
	}

}
