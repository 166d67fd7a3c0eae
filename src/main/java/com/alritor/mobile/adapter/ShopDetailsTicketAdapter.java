/*
 * Lists ShopTicket entries in shopdetails_ticket_item rows, each with a logo, name, two prices and
 * a quantity stepper with minus, plus and buy buttons. The count chosen for each row is kept in
 * countMap, keyed by the position as a string, so it survives row recycling and getView restores
 * it; clear empties the map. The minus and plus buttons update both the shown count and the map,
 * with plus capped by the ticket's balance. Buy hands the position and the current count text to
 * the ShopTicketOnClickCallBack.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.ShopTicketOnClickCallBack;
import com.alritor.mobile.domain.ShopTicket;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailsTicketAdapter extends BaseAdapter {
	private ShopTicketOnClickCallBack togetherOnClickCallBack;
	private Context context;
	private List<ShopTicket> data = new ArrayList<ShopTicket>();
	private ViewHolder holder;
	/**
	 * Maps a position, written as a decimal string, to its chosen count text; positions missing
	 * from the map show 1. setData does not clear it, so counts stay tied to positions when the
	 * list changes.
	 */
	private Map<String, String> countMap = new HashMap<String, String>();

	public ShopDetailsTicketAdapter(Context context,
									ShopTicketOnClickCallBack togetherOnClickCallBack) {
		this.context = context;
		this.togetherOnClickCallBack = togetherOnClickCallBack;
	}

	/**
	 * A null list is ignored and the previous data kept, but attached views are still told to
	 * refresh.
	 */
	public void setData(List<ShopTicket> list) {
		if (list != null)
			data = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int pos) {

		return null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public class ViewHolder {
		public View parentview;
		public TextView content_textView;
		public ImageView logo_imageview;
		public TextView name_textView;
		public TextView salecost_textview;
		public TextView precost_textview;
		public TextView clear_textView;
		public Button del_button;
		public Button add_button;
		public TextView countText;
		public Button buy_button;
	}

	public void clear() {

		countMap.clear();
	}

	public View getView(final int pos, View view, ViewGroup p) {

		if (view == null || view.getTag() == null) {
			view = Util.getLayoutInflater().inflate(
					R.layout.shopdetails_ticket_item, null);
			holder = new ViewHolder();

			holder.logo_imageview = (ImageView) view
					.findViewById(R.id.logo_imageview);

			holder.name_textView = (TextView) view
					.findViewById(R.id.name_textView);

			holder.salecost_textview = (TextView) view
					.findViewById(R.id.salecost_textview);

			holder.precost_textview = (TextView) view
					.findViewById(R.id.precost_textview);

			holder.countText = (TextView) view.findViewById(R.id.countText);

			holder.buy_button = (Button) view.findViewById(R.id.buy_button);
			holder.del_button = (Button) view.findViewById(R.id.del_button);
			holder.del_button = (Button) view.findViewById(R.id.del_button);
			holder.add_button = (Button) view.findViewById(R.id.add_button);
			holder.countText = (TextView) view.findViewById(R.id.countText);

			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		ShopTicket item = data.get(pos);

		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview,
				item.getLogoName(), null, 1);
		holder.name_textView.setText(item.getName());
		holder.salecost_textview.setText("￥ " + item.getSaleCost());
		holder.precost_textview.setText("￥ " + item.getPreCost());

		// Type codes 1, 2 and 3 select minus, plus and buy in MyOnClickListener; each listener
		// captures this row's holder and position.
		holder.del_button.setOnClickListener(new MyOnClickListener(pos, holder,
				1));
		holder.add_button.setOnClickListener(new MyOnClickListener(pos, holder,
				2));
		holder.buy_button.setOnClickListener(new MyOnClickListener(pos, holder,
				3));
		// The count is restored from the map, or defaults to 1, so a recycled row never shows
		// another position's count.
		if (countMap.containsKey(pos + "")) {
			holder.countText.setText(countMap.get(pos + ""));
		} else {
			holder.countText.setText("1");
		}

		return view;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int position;
		ViewHolder holder;
		int type;

		public MyOnClickListener(int pos, ViewHolder holder, int type) {
			position = pos;
			this.type = type;
			this.holder = holder;
		}

		public void onClick(View v) {
			try {
				if (type == 1) {
					String count = holder.countText.getText().toString();
					try {
						// The decrement floors at 1: a count of 1 drops to 0 and is reset to 1. If
						// the text is not a number, the map gets 1 but the shown text is left
						// unchanged.
						int countInt = Integer.parseInt(count);
						countInt--;
						if (countInt == 0) {
							countInt = 1;
						}
						holder.countText.setText(countInt + "");
						countMap.put(position + "", countInt + "");
					} catch (Exception e) {
						countMap.put(position + "", "1");
					}
				} else if (type == 2) {
					int countInt = 1;
					try {
						String count = holder.countText.getText().toString();
						countInt = Integer.parseInt(count);
						countInt++;
						if (countInt == 0) {
							countInt = 1;
						}
						// The cap is the ticket's balance parsed as an int, and stays 1 if that
						// parse fails. For example, a shown count of 4 with balance 4 becomes 5,
						// which is over the cap, so the toast appears and neither the text nor the
						// map changes.
						int max = 1;
						try {
							max = Integer.parseInt(data.get(position).getBalance());
						} catch (Exception e) {
						}
						if (countInt > max) {
							Toast.makeText(context, "哆主,已经是最大购买张数了!",
									Toast.LENGTH_LONG).show();
						} else {
							holder.countText.setText(countInt + "");
							countMap.put(position + "", countInt + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						countMap.put(position + "", "1");
					}
				} else if (type == 3) {// 购买回调
					// Passes the count text currently shown, so an untouched row reports 1.
					togetherOnClickCallBack.onClickView(position, type, holder.countText.getText().toString());

				} else if (type == 4) {
					togetherOnClickCallBack.onClickView(position, type, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
