/*
 * Backs a list view with a mixed list of MyTicket and ShopTicket rows, and each row type shows its
 * own set of layouts. getView inflates a row or reuses one through a ViewHolder kept as the view
 * tag. It then attaches new MyOnClickListener objects that carry the row position and an action
 * type. Minus and plus clicks change a quantity for each position, kept in countMap, which
 * outlives row recycling. Buy and submit clicks go to the ShopTicketOnClickCallBack, and setData
 * replaces the list along with the count that decides where a header appears.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.ShopTicketOnClickCallBack;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.domain.ShopTicket;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopTicketAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Every element must be a MyTicket or a ShopTicket, since any other type reaches the
	 * ShopTicket cast in getView and throws ClassCastException.
	 */
	private List<Object> data = new ArrayList<Object>();// 存储MyTicket和ShopTicket
	/**
	 * Holds only the row getView is binding right now; each listener keeps its own holder
	 * reference, so clicks never read this field.
	 */
	private ViewHolder holder;
	private ShopTicketOnClickCallBack togetherOnClickCallBack;
	/**
	 * Quantities are keyed by position as text, for example "3" -> "2", and a row with no entry
	 * shows 1. The entries stay tied to positions, not to tickets.
	 */
	private Map<String, String> countMap = new HashMap<String, String>();// 存储购买数
	/**
	 * A ShopTicket row at position count - 1 also gets the "可买兑换券" header, besides position 0.
	 */
	private int count=0;

	/**
	 * @param context
	 *            上下文
	 * @param togetherOnClickCallBack
	 *            按钮点击回调
	 */
	public ShopTicketAdapter(Context context, ShopTicketOnClickCallBack togetherOnClickCallBack) {
		super();
		this.context = context;
		this.togetherOnClickCallBack = togetherOnClickCallBack;
	}
	
	/**
	 * Stores the given list itself rather than a copy, and leaves countMap as it is, so earlier
	 * quantities still apply to the same positions.
	 */
	public void setData(List<Object> data,int count) {
		this.data = data;
		this.count=count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the listeners read rows straight from data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Resets every row to the default quantity of 1 at its next bind, but triggers no redraw by
	 * itself.
	 */
	public void clear(){
		countMap.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view with no tag cannot supply a holder, so it is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(R.layout.shopticket_item, null);
			holder = new ViewHolder();
			holder.logo_imageview = (ImageView) convertView.findViewById(R.id.logo_imageview);
			holder.name_textView = (TextView) convertView.findViewById(R.id.name_textView);
			holder.salecost_textview = (TextView) convertView.findViewById(R.id.salecost_textview);
			holder.precost_textview = (TextView) convertView.findViewById(R.id.precost_textview);
			holder.amount_textview = (TextView) convertView.findViewById(R.id.amount_textview);
			holder.resource_textview = (TextView) convertView.findViewById(R.id.resource_textview);
			holder.countText = (TextView) convertView.findViewById(R.id.countText);
			holder.submit_button = (Button) convertView.findViewById(R.id.submit_button);
			holder.buy_button = (Button) convertView.findViewById(R.id.buy_button);
			holder.del_button = (Button) convertView.findViewById(R.id.del_button);
			holder.two_linearlayout=(LinearLayout) convertView.findViewById(R.id.two_linearlayout);
			holder.one_linearlayout=(LinearLayout) convertView.findViewById(R.id.one_linearlayout);
			holder.three_linearlayout=(LinearLayout) convertView.findViewById(R.id.three_linearlayout);
			holder.four_linearlayout=(LinearLayout) convertView.findViewById(R.id.four_linearlayout);
			holder.del_button = (Button) convertView.findViewById(R.id.del_button);
			holder.add_button = (Button) convertView.findViewById(R.id.add_button);
			holder.submit_button = (Button) convertView.findViewById(R.id.submit_button);
			holder.countText = (TextView) convertView.findViewById(R.id.countText);
			holder.top_textview = (TextView) convertView.findViewById(R.id.top_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets all four layout visibilities, because a recycled view may still show
		// the other row type's layouts.
		if (data.get(position) instanceof MyTicket) {
			MyTicket ticket=(MyTicket) data.get(position);
			if(position==0){
				holder.top_textview.setVisibility(View.VISIBLE);
				holder.top_textview.setText("已有兑换券");
			}else{
				holder.top_textview.setVisibility(View.GONE);
			}
			holder.three_linearlayout.setVisibility(View.VISIBLE);
			holder.four_linearlayout.setVisibility(View.GONE);
			holder.one_linearlayout.setVisibility(View.VISIBLE);
			holder.two_linearlayout.setVisibility(View.GONE);
			ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, ticket.getLogoName(), null, 1);
			holder.name_textView.setText(ticket.getName());
			holder.resource_textview.setText(ticket.getResource());
			holder.amount_textview.setText(ticket.getBalance());
			holder.submit_button.setOnClickListener(new MyOnClickListener(position, holder, 4));
		} else {
			// With count 3, ShopTicket rows at positions 0 and 2 show the header and position 1
			// hides it.
			if(position+1 == count || position==0){
				holder.top_textview.setVisibility(View.VISIBLE);
				holder.top_textview.setText("可买兑换券");
			}else{
				holder.top_textview.setVisibility(View.GONE);
			}
			// Blanked because a recycled MyTicket row may still hold its resource text.
			holder.resource_textview.setText("");
			ShopTicket ticket=(ShopTicket) data.get(position);
			holder.one_linearlayout.setVisibility(View.GONE);
			holder.two_linearlayout.setVisibility(View.VISIBLE);
			holder.three_linearlayout.setVisibility(View.GONE);
			holder.four_linearlayout.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview, ticket.getLogoName(), null, 1);
			holder.name_textView.setText(ticket.getName());
			holder.salecost_textview.setText("￥ " + ticket.getSaleCost());
			holder.precost_textview.setText("￥ " + ticket.getPreCost());
			// New listeners are made on every bind and capture this view's holder, so a click
			// updates the countText of the row that was clicked.
			holder.del_button.setOnClickListener(new MyOnClickListener(position, holder, 1));
			holder.add_button.setOnClickListener(new MyOnClickListener(position, holder, 2));
			holder.buy_button.setOnClickListener(new MyOnClickListener(position, holder, 3));
			// Restores the chosen quantity after scrolling; without this, a reused view would keep
			// the count of the row it last showed.
			if (countMap.containsKey(position + "")) {
				holder.countText.setText(countMap.get(position + ""));
			} else {
				holder.countText.setText("1");
			}
		}

		return convertView;
	}


	/**
	 * button点击事件监听类
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int position;
		/**
		 * Type 4 comes from the MyTicket submit button and sends an empty count.
		 */
		int type = 0;// 1、减1 2、加1 3、立即购买
		ViewHolder holder;

		public MyOnClickListener(int pos, ViewHolder holder, int type) {
			this.position = pos;
			this.type = type;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			try {
				if (type == 1) {
					String countNum = holder.countText.getText().toString();
					boolean parsed = true;
					int newCount = 1;
					try {
						newCount = Integer.parseInt(countNum) - 1;
						// Keeps the quantity at 1 or more: "1" becomes 0 and is then raised to 1.
						if (newCount == 0) {
							newCount = 1;
						}
					} catch (Exception e) {
						parsed = false;
					}
					if (parsed) {
						holder.countText.setText(newCount + "");
						countMap.put(position + "", newCount + "");
					} else {
						// Unparsable text stays on screen while the map stores "1", so the next
						// bind shows 1.
						countMap.put(position + "", 1 + "");
					}
				} else if (type == 2) {
					String countNum = holder.countText.getText().toString();
					int newCount = 1;
					boolean parsed = true;
					try {
						newCount = Integer.parseInt(countNum) + 1;
						// Reaches 0 only when the text was "-1".
						if (newCount == 0) {
							newCount = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						parsed = false;
					}
					if (parsed) {
						int max = 1;
						try {
							// The ShopTicket balance sets the upper limit. For example, with
							// balance "3", a plus click on "3" gives 4 > 3, so the toast appears
							// and the count stays 3.
							max = Integer.parseInt(((ShopTicket) data.get(position)).getBalance());
						} catch (Exception e) {
							// 余额无法解析时按1张处理
						}
						if (newCount <= max) {
							holder.countText.setText(newCount + "");
							countMap.put(position + "", newCount + "");
						} else {
							Toast.makeText(context, "哆主,已经是最大购买张数了!", Toast.LENGTH_LONG).show();
						}
					} else {
						countMap.put(position + "", 1 + "");
					}
				} else if (type == 3) {
					// Sends the quantity shown on screen, not the value in countMap.
					togetherOnClickCallBack.onClickView(position, type, holder.countText.getText().toString());
				} else if (type == 4) {
					togetherOnClickCallBack.onClickView(position, type, "");
				}
			} catch (Exception e) {
				// Any exception thrown while handling a click is printed and swallowed, so it
				// never reaches the click dispatcher.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 自定义ViewHodler类,用于初始化控件
	 */
	public class ViewHolder {
		public View parentview;
		public LinearLayout one_linearlayout,two_linearlayout,three_linearlayout,four_linearlayout;
		public ImageView logo_imageview;
		public TextView name_textView, countText, resource_textview, amount_textview;// item中的控件
		public TextView salecost_textview, precost_textview, top_textview;
		public TextView content_textView, clear_textView;
		public Button del_button, add_button, buy_button,submit_button;
	}
}
