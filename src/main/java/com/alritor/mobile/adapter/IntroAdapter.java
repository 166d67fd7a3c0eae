package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页图片, one full-screen image per drawable id.
 */
@SuppressWarnings("deprecation")
public class IntroAdapter extends BaseAdapter {

	private Context context;
	private int deviceWidth;
	private int deviceHeight;
	private int[] drawableIds;

	/**
	 * viewList is the page indicator list; LoginActivity passes null and highlights its own
	 * indicators in onItemSelected, so it is not used here.
	 */
	public IntroAdapter(Context context, int deviceWidth, int deviceHeight,
			List<View> viewList, int[] drawableIds) {
		this.context = context;
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		this.drawableIds = drawableIds;
	}

	public int getCount() {
		return drawableIds.length;
	}

	public Object getItem(int position) {
		return drawableIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView bootItemView;
		if (convertView == null) {
			bootItemView = new ImageView(context);
			bootItemView.setScaleType(ImageView.ScaleType.FIT_XY);
			bootItemView.setLayoutParams(new Gallery.LayoutParams(deviceWidth, deviceHeight));
		} else {
			bootItemView = (ImageView) convertView;
		}
		bootItemView.setImageResource(drawableIds[position]);
		return bootItemView;
	}
}
