/*
 * Binds Discover entries to rows that show a picture, a title, a count and a description. setData
 * replaces the list when it is non-null, and getItem returns the entry at the given position.
 * getView reuses views through a tagged ViewHolder and loads each picture through
 * ImageLoaderUtils.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.Discover;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现频道适配器
 * 
 *
 */
public class DiscoverListAdapter extends BaseAdapter {

	private List<Discover> data = new ArrayList<Discover>();
	ViewHolder holder=null;
	private Context context;
	/**
	 * Created on the first inflate and then shared by the image view of every row.
	 */
	private LinearLayout.LayoutParams logo_imageview_layoutParams;//显示区域logo
	private int deviceWidth; 

	public DiscoverListAdapter(Context context, int deviceWidth) {
		this.context=context;
		this.deviceWidth=deviceWidth;
	}

	public void setData(List<Discover> recordList) {
		// Null keeps the current entries, but the refresh still happens.
		if (recordList != null) {
			data=recordList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself; an out-of-range position throws from List.get.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder=(ViewHolder) convertView.getTag();
		} else {
			convertView = Util.getLayoutInflater().inflate(R.layout.discover_item, null);
			holder= new ViewHolder();
			holder.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
			holder.count_textview = (TextView) convertView.findViewById(R.id.count_textview);
			holder.desc_textview = (TextView) convertView.findViewById(R.id.desc_textview);
			holder.logo_imageview = (ImageView) convertView.findViewById(R.id.logo_imageview);
			if (logo_imageview_layoutParams==null) {
				// Full width, with height at 32% of deviceWidth; a 1080 px width gives 345 after
				// truncation.
				logo_imageview_layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (deviceWidth*0.32));//宽度，高度
				}
			holder.logo_imageview.setLayoutParams(logo_imageview_layoutParams);
			 
			convertView.setTag(holder);
		}
		Discover discover = data.get(position);
		
		// The picture is requested on every bind, including for recycled views, so each row asks
		// for its current entry's URL.
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, discover.getPicUrl(), null,3);
		
		holder.title_textview.setText(discover.getTitle());
		holder.count_textview.setText(discover.getCount());
		holder.desc_textview.setText(discover.getDesc());
				
		return convertView;
	}
	private class ViewHolder {
		public ImageView logo_imageview;
		public TextView title_textview;
		public TextView count_textview;
		public TextView desc_textview;
	}
	
}
