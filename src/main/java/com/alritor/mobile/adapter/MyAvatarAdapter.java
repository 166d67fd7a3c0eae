/*
 * Shows a grid of avatars from headUrlList followed by control cells: an add cell and a minus
 * cell, or only a minus cell when the list holds four urls. current picks the avatar drawn with a
 * highlighted frame, and isDel shows a delete badge on every avatar. Cell spacing is computed on
 * first inflation from deviceWidth and iconWidth and pushed to the GridView. setData replaces all
 * three inputs and redraws.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alritor.mobile.R;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织圈的选择圈
 * 
 */
public class MyAvatarAdapter extends BaseAdapter {
	private Context context;
	private GridView gridView;
	private LayoutInflater mInflater;
	private int iconMarginLeft;
	private int iconWidth;
	private int deviceWidth;
	public List<String> headUrlList = new ArrayList<String>();
	
	public Boolean isDel=false;
	private int current=0;
	
	public MyAvatarAdapter(Context context,int iconWidth,int deviceWidth,GridView gridView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.iconWidth = iconWidth;
		this.deviceWidth = deviceWidth;
		this.gridView=gridView;
	}

	@Override
	public int getCount() {
		// Four urls give 5 cells, the four avatars plus minus; any other size gives size + 2, so
		// two urls give avatars at 0 and 1, add at 2 and minus at 3.
		int count = 5;
		if (headUrlList.size() != 4) {
			count = headUrlList.size() + 2;
		}
		return count;
	}

	public void setData(List<String> headUrlList,Boolean isDel,int current) {
		this.headUrlList = headUrlList;
		this.isDel=isDel;
		this.current = current;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private ViewHolderShop holder = null;
	private LinearLayout.LayoutParams icon_layoutparamsTop;

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolderShop();
			convertView = mInflater.inflate(R.layout.friend_itemtwo, null);

			// 头像框
			if (icon_layoutparamsTop == null) {
				// For deviceWidth 1080 and iconWidth 150, with 30dp at 3x density (90px), the
				// spacing is (1080 - 750 - 90) / 4 = 60; it is computed only while
				// icon_layoutparamsTop is still null.
				iconMarginLeft = (deviceWidth - iconWidth
						* 5-Util.formatDipToPx(context, 30)) / 4;	
				gridView.setHorizontalSpacing(iconMarginLeft);
				icon_layoutparamsTop = new LinearLayout.LayoutParams(iconWidth,
						iconWidth);
			}
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.btn_del = (ImageView) convertView.findViewById(R.id.btn_del);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

			// 头像框
			holder.iconView = (RelativeLayout) convertView
					.findViewById(R.id.iconView);

			// Sized once at inflation to an iconWidth square; recycled views keep this size.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					iconWidth, iconWidth);
			holder.iconView.setLayoutParams(param);
			holder.btn_del.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderShop) convertView.getTag();
		}

		// 当是添加图片的时候
		if (position == headUrlList.size()) {
			if (headUrlList.size() == 4) {
				holder.icon.setBackgroundResource(R.drawable.btn_personal_minus);
			} else {
				holder.icon.setBackgroundResource(R.drawable.btn_personal_add);
			}
			// Clears any avatar bitmap a recycled cell left so the plus or minus background is
			// visible.
			holder.icon.setImageBitmap(null);
			holder.btn_del.setVisibility(View.GONE);
			holder.iconView.setBackgroundResource(0);
		} else if (position == headUrlList.size() + 1) {
			holder.icon.setBackgroundResource(R.drawable.btn_personal_minus);
			holder.btn_del.setVisibility(View.GONE);
			holder.iconView.setBackgroundResource(0);
			holder.icon.setImageBitmap(null);
		} else {
			// The badge follows isDel for every avatar cell and is hidden on both control cells.
			if (isDel) {
				holder.btn_del.setVisibility(View.VISIBLE);
			}else {
				holder.btn_del.setVisibility(View.GONE);
			}
			// A current outside the avatar range leaves no cell framed.
			if (position==current) {
				holder.iconView.setBackgroundResource(R.drawable.btn_blue2_bg);		
			}else {
				holder.iconView.setBackgroundResource(0);
			}		
			// Clears the plus or minus a recycled add or remove cell left behind the avatar.
			holder.icon.setBackgroundResource(0);
			// position is below headUrlList.size() here, because the two higher positions were
			// taken by the branches above.
			ImageLoaderUtils.getinstance(context).getImage(holder.icon,
					headUrlList.get(position), null, 2);
		}
		return convertView;
	}

	private class ViewHolderShop {
		public ImageView icon;
		public ImageView btn_del;
		public RelativeLayout iconView;
	}
}
