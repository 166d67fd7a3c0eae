/*
 * Builds the pay home shop rows from IndexShop records. A shop whose type is "card" shows discount
 * prices, a status label and a colored pay button, chosen by its time-limited flag and discounts.
 * Any other shop type shows ticket counts and a ticket button. setData sets the list and the type
 * string, which picks the badge used for organization discounts. Each pay button carries its
 * background drawable id in its tag, plus a listener that reports the position, the kind, the sale
 * discount text and that tag to OnClickPayButtonCallBack.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.OnClickPayButtonCallBack;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PayHomeAdapter extends BaseAdapter {

	/**
	 * Overwritten on every bind. Each click listener keeps its own holder reference instead of
	 * reading this field.
	 */
	ViewHolder holder;
	private Context context;
	private OnClickPayButtonCallBack onClickPayButtonCallBack;
	/**
	 * Starts empty, so the list shows no rows before setData is called.
	 */
	private List<IndexShop> data = new ArrayList<IndexShop>();
	private String type = "";
	private int imageId = 0;

	public PayHomeAdapter(Context context,
			OnClickPayButtonCallBack onClickPayButtonCallBack) {
		this.context = context;
		this.onClickPayButtonCallBack = onClickPayButtonCallBack;
	}

	public void setData(List<IndexShop> shopInfoList, String type) {
		// A null list keeps the previous data, while type and imageId are still updated.
		if (shopInfoList != null) {
			this.data = shopInfoList;
		}
		this.type = type;
		// "ENTERPRISE" selects the company badge, and any other value, null included, selects the
		// school badge. imageId is shown in type_iv only when a shop has a nonzero organization
		// discount and is not in an active time-limited discount.
		if (type != null && type.equals("ENTERPRISE")) {
			imageId = R.drawable.company_pressed;
		} else {
			imageId = R.drawable.school_pressed;
		}

		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater()
					.inflate(R.layout.payhome_item, null);
			holder = new ViewHolder();
			holder.logo_imageview = (ImageView) convertView
					.findViewById(R.id.logo_imageview);
			holder.favorite_iv = (ImageView) convertView
					.findViewById(R.id.favorite_iv);
			holder.shopname_tv = (TextView) convertView
					.findViewById(R.id.shopname_tv);
			holder.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			holder.myticketsnumebr_tv = (TextView) convertView
					.findViewById(R.id.myticketsnumebr_tv);
			holder.ticketrulesnumber_tv = (TextView) convertView
					.findViewById(R.id.ticketrulesnumber_tv);
			holder.ticket_layout = convertView
					.findViewById(R.id.ticket_layout);
			holder.card_layout = convertView.findViewById(R.id.card_layout);
			holder.pay_button = (Button) convertView
					.findViewById(R.id.pay_button);
			holder.type_iv = (ImageView) convertView
					.findViewById(R.id.type_iv);
			holder.salecost_tv = (TextView) convertView
					.findViewById(R.id.salecost_tv);
			holder.precost_tv = (TextView) convertView
					.findViewById(R.id.precost_tv);
			holder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IndexShop shop = data.get(position);
		// getFavorite must not be null. "0" hides the favorite icon and any other value shows it.
		if (shop.getFavorite().equals("0")) {
			holder.favorite_iv.setVisibility(View.GONE);
		} else {
			holder.favorite_iv.setVisibility(View.VISIBLE);
		}
		// setFlags replaces every flag on the price paint with strike-through alone, so precost_tv
		// always draws as a crossed-out original price.
		Paint paint = new Paint();
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.precost_tv.getPaint().setFlags(paint.getFlags());
		holder.shopname_tv.setText(shop.getShopName());
		holder.distance_tv.setText(shop.getDistance());
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview,
				shop.getLogoAddress(), null, 1);
		// Card rows start with an orange button and a matching tag. The branches below may replace
		// both, so the tag always names the final background.
		if (shop.getShopType().equals("card")) {
			holder.ticket_layout.setVisibility(View.GONE);
			holder.card_layout.setVisibility(View.VISIBLE);
			holder.pay_button.setText("买单");
			holder.pay_button.setTextColor(Color.parseColor("#ffffff"));
			holder.pay_button.setBackgroundResource(R.drawable.btn_orange);
			// 橙色按钮
			holder.pay_button.setTag(R.drawable.btn_orange);
		
			// "1" means a time-limited discount is active: the sale price shows that discount in
			// red and the button turns orange-red. The struck price prefers the organization
			// discount, then the shop discount, then empty. Example: an organization discount of 0
			// and a discount of 9 give a struck "9折". A flag other than "1", "0" or "-1" leaves
			// these price views as last bound.
			if (shop.getIsTimeLimited()
					.equals("1")) {// 限时折扣开启
				holder.type_iv.setVisibility(View.VISIBLE);
				holder.type_iv.setBackgroundResource(R.drawable.limited_normal);
				holder.salecost_tv.setText(shop
						.getTimeLimitedDiscount() + "折");
				holder.salecost_tv.setTextColor(Color.parseColor("#ff3300"));
				holder.status_tv.setText("限时折扣中");
				holder.status_tv.setTextColor(Color.parseColor("#ff3300"));
				holder.status_tv.setVisibility(View.VISIBLE);
				holder.status_tv
						.setBackgroundResource(R.drawable.btn_limited_pressed);

				holder.pay_button.setBackgroundResource(R.drawable.btn_orange_red);
							//红色按钮
				holder.pay_button.setTag(R.drawable.btn_orange_red);

				if (shop.getOrganizationDiscount() != 0) {
					holder.precost_tv
							.setText(shop.getOrganizationDiscount()
									+ "折");

				} else if (shop.getDiscount() != 0) {
					holder.precost_tv
							.setText(shop.getDiscount() + "折");
				} else {
					holder.precost_tv.setText("");
				}

			} else if (shop.getIsTimeLimited().equals(
					"0")) {// 限时折扣未开启
				// "0" means no discount is active right now, so the status shows the shop's
				// time-limited text in grey.
				holder.status_tv.setText(shop
						.getTimeLimitedText());// 不享受限时折扣的时间段
				holder.status_tv.setVisibility(View.VISIBLE);
				holder.status_tv.setTextColor(Color.parseColor("#999999"));
				holder.status_tv
						.setBackgroundResource(R.drawable.btn_limited_normal);
		
				// An organization discount wins over the shop discount. Example: organization 8
				// and discount 9 give a purple "8折" sale price, the type badge, a struck "9折" and
				// a purple button.
				if (shop.getOrganizationDiscount() != 0) {
					holder.salecost_tv.setText(shop
							.getOrganizationDiscount() + "折");
					holder.type_iv.setVisibility(View.VISIBLE);
					holder.type_iv.setBackgroundResource(imageId);
					holder.pay_button
							.setBackgroundResource(R.drawable.btn_purple);
					//淡紫色
					holder.pay_button.setTag(R.drawable.btn_purple);

					holder.precost_tv
							.setText(shop.getDiscount() != 0 ? shop.getDiscount() + "折" : "");
					holder.salecost_tv.setTextColor(Color.parseColor("#666699"));
				} else if (shop.getDiscount() != 0) {
					// With only a shop discount, the badge is hidden and the discount shows in
					// orange with no struck price.
					holder.type_iv.setVisibility(View.GONE);
					holder.salecost_tv.setText(shop.getDiscount()
							+ "折");
					holder.precost_tv.setText("");
					holder.pay_button.setBackgroundResource(R.drawable.btn_orange);
					//橙色按钮
					holder.pay_button.setTag(R.drawable.btn_orange);
					holder.salecost_tv.setTextColor(Color.parseColor("#ff9900"));
				} else {
					// With no discount at all, both prices are empty, so a click on this row
					// reports an empty discount string.
					holder.type_iv.setVisibility(View.GONE);
					holder.salecost_tv.setText("");
					holder.precost_tv.setText("");
					holder.pay_button.setBackgroundResource(R.drawable.btn_orange);
					//橙色按钮
					holder.pay_button.setTag(R.drawable.btn_orange);
				}
			} else if (shop.getIsTimeLimited().equals(
					"-1")) {// 商家没有设置 限时折扣
			
				// "-1" means the shop has no time-limited discount set. INVISIBLE hides the status
				// label but keeps its space, so the row height matches the other card rows.
				holder.precost_tv.setText(shop.getDiscount()
						+ "折");
				holder.status_tv.setVisibility(View.INVISIBLE);
				if (shop.getOrganizationDiscount() != 0) {

					holder.type_iv
							.setBackgroundResource(imageId);
					holder.type_iv.setVisibility(View.VISIBLE);
					holder.salecost_tv.setText(shop
							.getOrganizationDiscount() + "折");
					holder.precost_tv.setText(shop.getDiscount() != 0 ? shop.getDiscount()
							+ "折" : "");
					holder.pay_button
							.setBackgroundResource(R.drawable.btn_purple);
					//淡紫色
					holder.pay_button.setTag(R.drawable.btn_purple);
					holder.salecost_tv.setTextColor(Color.parseColor("#666699"));
				} else if (shop.getDiscount() != 0) {
					holder.type_iv.setVisibility(View.GONE);

					holder.salecost_tv.setText(shop.getDiscount()
							+ "折");
					holder.precost_tv.setText("");
					holder.pay_button
							.setBackgroundResource(R.drawable.btn_orange);
					//橙色按钮
					holder.pay_button.setTag(R.drawable.btn_orange);
					holder.salecost_tv.setTextColor(Color.parseColor("#ff9900"));
				} else {
					holder.type_iv.setVisibility(View.GONE);
					holder.salecost_tv.setText("");
					holder.precost_tv.setText("");
					holder.pay_button.setBackgroundResource(R.drawable.btn_orange);
					//橙色按钮
					holder.pay_button.setTag(R.drawable.btn_orange);
				}
			}
			// A new listener is made on each bind for this position and holder. It reads the sale
			// text and the tag when clicked, so it sees the values set above.
			holder.pay_button
					.setOnClickListener(new MyOnClickListener(position,
							"card", holder));
		} else {
	
			// A ticket row shows no count text when a count is 0. Example: 3 tickets read "我有3张".
			holder.pay_button.setBackgroundResource(R.drawable.btn_ticket_wireframe);
			holder.pay_button.setTextColor(Color.parseColor("#666666"));
			holder.ticket_layout.setVisibility(View.VISIBLE);
			holder.card_layout.setVisibility(View.GONE);
			if (shop.getMyTicketsNumebr() == 0) {
				holder.myticketsnumebr_tv.setText("");
			} else {
				holder.myticketsnumebr_tv.setText("我有"
						+ shop.getMyTicketsNumebr() + "张");
			}
			holder.pay_button.setText("兑换券");			
			if (shop.getTicketRulesNumber() == 0) {
				holder.ticketrulesnumber_tv.setText("");
			} else {
				holder.ticketrulesnumber_tv.setText("该店有"
						+ shop.getTicketRulesNumber() + "种兑换券");
			}
			holder.pay_button
			.setOnClickListener(new MyOnClickListener(position, "ticket",holder));
			
			// Replacing the tag with 0 overwrites any drawable id left by a card bind, so onClick
			// still finds an Integer and reports 0 for ticket rows.
			holder.pay_button.setTag(0);
		}
		return convertView;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int position;
		private String tag;
	 
	    private ViewHolder holder;

            public MyOnClickListener(int pos, String tag,ViewHolder holder) {
		position = pos;  
		this.tag = tag;
 	
		this.holder=holder;
	    }

		public void onClick(View v) {
			  			  
			// Strips "折" and trims the text, so "8.5折" is reported as "8.5" and an empty sale
			// price as "". The Integer cast relies on every bind setting an int tag.
			onClickPayButtonCallBack.onClickPayButtonListener(position, tag,holder.salecost_tv.getText().toString().replace("折", "").trim(),(Integer)holder.pay_button.getTag());
		}

	}

	private class ViewHolder {
		public ImageView logo_imageview;
		public ImageView favorite_iv;
		public TextView shopname_tv;
		public TextView distance_tv;
		public TextView myticketsnumebr_tv;
		public TextView ticketrulesnumber_tv;
		public View ticket_layout;
		public View card_layout;
		public Button pay_button;
		public TextView salecost_tv;
		public TextView precost_tv;
		public TextView status_tv;
		public ImageView type_iv;

		ViewHolder() {}
	}

}
