/*
 * Lists an organisation's shops, each with its logo, name, sale discount and struck-through
 * original discount. The type passed to setData picks a single type icon for all rows. setData
 * keeps the old list when given null, but always replaces type and redraws.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.OrganizationShop;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织圈营销页面显示
 * 
 */
public class MyOrganizationListAdapter extends BaseAdapter {
	private Context context;
	private List<OrganizationShop> data = new ArrayList<OrganizationShop>();
	/**
	 * Empty until setData, which draws the school icon.
	 */
	private String type="";
	public MyOrganizationListAdapter(Context context) {
		this.context = context;
	}
	
	public void setData(List<OrganizationShop>  organizationShops,String type) {  
		if (organizationShops != null) {
			data = organizationShops;
		}
		this.type=type;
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
					R.layout.myorganization_item, null);
			holder = new ViewHolder();
			holder.logo_imageview=(ImageView) convertView.findViewById(R.id.logo_imageview);
			holder.type_iv=(ImageView) convertView.findViewById(R.id.type_iv);		
			holder.salecost_tv   =(TextView) convertView.findViewById(R.id.salecost_tv);
			holder.precost_tv   =(TextView) convertView.findViewById(R.id.precost_tv);
			holder.name_tv   =(TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrganizationShop organizationShop = data.get(position);
		
		// Only the exact string "ENTERPRISE" selects the company icon; any other value, including
		// empty, selects the school icon, and the choice is the same for every row.
		if (type.equals("ENTERPRISE")) {
			holder.type_iv.setImageResource(R.drawable.company_pressed);
		}else {
			holder.type_iv.setImageResource(R.drawable.school_pressed);
		}
		holder.name_tv.setText(organizationShop.getName());
		// The value is shown as returned with "折" appended, so 8.5 displays as "8.5折".
		holder.salecost_tv.setText(organizationShop.getSaleCost()+"折");
		holder.precost_tv.setText(organizationShop.getPreCost()+"折");
		// Applied on every bind. Strike-through is added to the paint's flags, anti-aliasing kept.
		holder.precost_tv.getPaint().setFlags(holder.precost_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 

		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, organizationShop.getLogoName(), null, 1);
		
		return convertView;
	}

	private class ViewHolder {	
		private ImageView  logo_imageview;
		//组织类型
		public ImageView type_iv;
		//店铺名称
		public TextView name_tv;	
		//优惠折扣
		public TextView  salecost_tv;
		//原价
	 	public TextView precost_tv;
	 	

		/**
		 * getView never assigns it, so it stays null in every holder.
		 */
		private Button submit_button;
	}

}
