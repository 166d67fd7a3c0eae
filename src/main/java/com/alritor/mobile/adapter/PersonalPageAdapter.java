/*
 * Supplies square images for a Gallery from a list of avatar URLs and shows up to four page
 * indicator views. The caller's viewList must hold at least four views, because setData reads
 * indexes 0–3. setData swaps the URLs and refreshes, and getView builds an ImageView in code and
 * reuses it through its tag.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alritor.mobile.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalPageAdapter extends BaseAdapter {


	ViewHolder holder =null;
	private Context context;
	private int deviceWidth;
	private List<String> headUrlList = new ArrayList<String>();
	 private List<View> viewList = new ArrayList<View>();
	
	

	public PersonalPageAdapter(Context context, int deviceWidth, List<View> viewList) {
		this.context = context;
		this.deviceWidth = deviceWidth;
		this.viewList = viewList;
	}

	public void setData(List<String> headUrlList) {
		this.headUrlList = headUrlList;
		// page indicators are shown only when there is more than one image
		for (int i = 0; i < 4; i++) {
			// Example: 3 URLs show indicators 0–2 and hide 3, a single URL hides all four, and 6
			// URLs show all four.
			if(headUrlList.size()>i&&headUrlList.size()!=1){
				viewList.get(i).setVisibility(View.VISIBLE);
			}else{
				viewList.get(i).setVisibility(View.GONE);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return headUrlList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			// Each cell is deviceWidth by deviceWidth, and FIT_XY stretches the image to fill that
			// square.
			ImageView bootItemView = new ImageView(context);
			bootItemView.setScaleType(ImageView.ScaleType.FIT_XY);
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					deviceWidth, deviceWidth);
			bootItemView.setLayoutParams(params);
			convertView = bootItemView;
			holder.bootItemView = bootItemView;
			convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag();
		}
		// The image is requested again on each bind, so a reused view loads the URL for its new
		// position.
		ImageLoaderUtils.getinstance(context).getImage(holder.bootItemView, headUrlList.get(position), null, 2);
		return convertView;
	}

	private class ViewHolder{
		  public ImageView bootItemView;	
	}
	}
