/*
 * Fills a grid of exactly five cells with friend avatars. Each cell below friendList.size() shows
 * that friend's head image, name and ticket balance, and every remaining cell shows an add-friend
 * prompt. The first time a cell is inflated, getView derives a square icon size from deviceWidth
 * and writes a horizontal spacing back onto the supplied GridView, so the grid's spacing is only
 * set once this adapter has drawn a cell. setData swaps in a new list and asks the grid to redraw.
 * One holder field is shared across calls, and each getView reassigns it before use.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 私有好友数据初始化
 * 
 */
public class FriendsAdapter extends BaseAdapter {
	private Context context;
	private GridView gridView;
	private LayoutInflater mInflater;
	private int deviceWidth;
	private int iconMarginLeft;
	private int padding;
	/**
	 * Public, and replaced by reference in setData; rows read it by index on every getView, so
	 * entries past the fifth are never shown.
	 */
	public List<Friend> friendList = new ArrayList<Friend>();

	public FriendsAdapter(Context context,int deviceWidth,GridView gridView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.deviceWidth = deviceWidth;
		this.gridView=gridView;
	}

	/**
	 * Fixed at five whatever the list holds, so positions at or beyond friendList.size() become
	 * add-friend cells.
	 */
	@Override
	public int getCount() {
		//只允许5个头像存在
		return  5; 
	}
	
 

	public void setData(List<Friend> friendList) {
		this.friendList = friendList;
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

	ViewHolderShop holder = null;

    private LinearLayout.LayoutParams icon_layoutparamsTop;
    private LinearLayout.LayoutParams icon_layoutparamsTop1;

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolderShop();
			convertView = mInflater.inflate(R.layout.details_friend_item, null);
		
			//头像
			holder.icon_imageView = (ImageView) convertView
					.findViewById(R.id.icon_imageView);
				
			//根据页面宽度算出图像的大小
			if (icon_layoutparamsTop== null) {
			// For deviceWidth 1080, squareWidth is 144 and padding is 28; with 30dp at 3x density
			// (90px), the spacing is (1080 - 720 - 90) / 4 = 67.
			int squareWidth =  (int) (deviceWidth/7.5);
			padding=(int) (squareWidth*0.2);
			
			iconMarginLeft = (deviceWidth - squareWidth * 5-Util.formatDipToPx(context, 30))/4;
		
			gridView.setHorizontalSpacing(iconMarginLeft);
			
			icon_layoutparamsTop = new LinearLayout.LayoutParams(
					squareWidth, squareWidth);	
			icon_layoutparamsTop1 = new LinearLayout.LayoutParams(
					squareWidth, squareWidth);	 
			}
			// Both param objects are the same squareWidth square, but the first cell gets its own
			// instance; they are applied only at inflation, so a recycled view keeps the params it
			// was inflated with.
			if (position==0) {	
			 holder.icon_imageView.setLayoutParams(icon_layoutparamsTop1);
			}else {
			 holder.icon_imageView.setLayoutParams(icon_layoutparamsTop);
			}
	
			//姓名
			holder.name_textview = (TextView) convertView
					.findViewById(R.id.name_textview);
			//余票
			holder.balance_textview = (TextView) convertView
					.findViewById(R.id.balance_textview);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderShop) convertView.getTag();
		}
		LogUtils.debug("logoUrl", "-------------1----------------");
		// Friends fill positions from 0 upward, and any position past the list falls to the
		// add-prompt branch.
		if (position < friendList.size()) {
			Friend friend = friendList.get(position);
			String logoUrl = friend.getHeadUrl();
			LogUtils.debug("logoUrl", logoUrl);
			// Clears the add button a recycled add cell left as the background.
			holder.icon_imageView.setBackgroundResource(0);
			ImageLoaderUtils.getinstance(context).getImage(holder.icon_imageView,
					logoUrl, null, 1);
			// An empty nickname shows the mobile masked as its first three characters, "***", then
			// its last four, so 13812345678 becomes 138***5678; a number shorter than four
			// characters throws inside the try, and the catch shows the raw mobile.
			if (friend.getNickName().equals("")) {
				String phone = friend.getMobile();
				try {
				String friendname = phone.substring(0, 3) + "***"+ phone.substring(phone.length() - 4, phone.length());
				holder.name_textview.setText("未注册"+"用户("+friendname +")");
				} catch (Exception e) {
					holder.name_textview.setText("未注册"+"用户("+friend.getMobile() +")");
				}
			} else {
				// The label "我" replaces the nickname at position 0, and only when the nickname is
				// non-empty.
				if (position==0) {
					holder.name_textview.setText("我");
				}else {
					holder.name_textview.setText(friend.getNickName());
				}
			}
			holder.balance_textview.setText(friend.getBalance() + "张");
			holder.name_textview.setVisibility(View.VISIBLE);
		} else {
			holder.balance_textview.setText("可添加");
			holder.name_textview.setVisibility(View.GONE);
			// Drops any avatar bitmap a recycled friend cell left, so the add-button background
			// shows through.
			holder.icon_imageView.setImageBitmap(null);
			holder.icon_imageView.setBackgroundResource(R.drawable.addfriend_btn);	
		}
		return convertView;
	}

	private class ViewHolderShop {
		public ImageView icon_imageView;
		public TextView name_textview;
		public TextView balance_textview;
	}
}
