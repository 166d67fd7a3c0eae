/*
 * Binds a list of Record objects to rows of the record_item layout for an Android list view.
 * setData swaps in a new list and triggers a redraw. getView reuses a recycled row when it carries
 * a ViewHolder tag, and otherwise inflates and tags a new one. Each row's label background, amount
 * line, status icon and status text are chosen first by the record's trade type, then by its
 * product type, then by whether its transaction status equals SUCCESS. Rows alternate between two
 * background drawables by position parity.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.Record;
import com.alritor.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordsListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until setData is called; setData keeps the caller's list
	 * object itself, not a copy.
	 */
	private List<Record> recordList = new ArrayList<Record>();
	private LayoutInflater mInflater;
	/**
	 * Points at the holder of the row currently being bound; getView overwrites it on every call,
	 * so it carries nothing from one row to the next.
	 */
	ViewHolder holder = null;

	/**
	 * Caches a row's child views, looked up once at inflation and stored as the row view's tag, so
	 * a recycled row needs no findViewById lookups.
	 */
	private class ViewHolder {
		private TextView time;
		private ImageView statusIcon;
		private TextView statusText;
		private TextView typeText;
		private TextView shopName;
		private TextView quantityText;
		private ImageView orderStatusIcon;
		private TextView orderStatusText;
		private View parentView;

		public ViewHolder() {

		}

	}

	public RecordsListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * getItem and getView index straight into this list by position, so positions refer to the
	 * list passed here.
	 */
	public void setData(List<Record> list) {
		recordList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return recordList.size();
	}

	public Object getItem(int position) {
		return recordList.get(position);
	}

	/**
	 * The id is just the position, so an id names whatever record sits at that index after each
	 * setData.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A view without a tag was not built by this adapter, so it is inflated afresh rather than
		// having its tag cast to a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.record_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.typeText);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.typeText);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.shopName);
			holder.quantityText = (TextView) convertView
					.findViewById(R.id.quantityText);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.statusIcon);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.statusText);
			holder.orderStatusIcon = (ImageView) convertView
					.findViewById(R.id.orderStatusIcon);
			holder.orderStatusText = (TextView) convertView
					.findViewById(R.id.orderStatusText);
			holder.parentView = convertView.findViewById(R.id.parentView);
			// The tag lets the else branch below recover this holder when the list hands the view
			// back for reuse.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.time.setText(recordList.get(position).getCreateTime());
		// Even positions (0, 2, 4, ...) get setting_item and odd ones get setting_itemtwo; both
		// branches set a background, so a recycled row never keeps the previous row's stripe.
		if (position % 2 == 0) {
			holder.parentView
					.setBackgroundResource(R.drawable.setting_item);
		} else {
			holder.parentView
					.setBackgroundResource(R.drawable.setting_itemtwo);
		}

		Record item = recordList.get(position);


		LogUtils.debug(
				"getTradeType",
				item.getTradeType() + "------" + position + "-------"
						+ item.getProductType());
		// equals is called on the trade type, the product type and the status, so all three must
		// be non-null. Example: a SALES record with product ACCOUNT and status FAILED gets the
		// blue label, the money line, the failure icon and the non-success text.
		if (item.getTradeType().equals("FULL_PURCHASE")) {
			holder.typeText.setBackgroundResource(R.drawable.cardorange);
			// CARD records show the amount as money and the card-purchase success text; every
			// other product takes the else branch.
			if (item.getProductType().equals("CARD")) {
				holder.quantityText
						.setText("交易金额:  " + item.getAmount() + "元");
				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("购卡成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// Other products are tickets bought, shown as SPONSOR_PURCHASE shows them.
				holder.quantityText.setText("交易金额:  " + item.getAmount() + "元");
				holder.statusText.setText(item.getTrxStatus().equals("SUCCESS") ? "购券成功" : "已退款到余额");
				holder.statusIcon.setBackgroundResource(item.getTrxStatus().equals("SUCCESS") ? R.drawable.tick : R.drawable.failure);
				holder.statusIcon.setVisibility(View.VISIBLE);
			}
		} else if (item.getTradeType().equals("SUPPORTER_PURCHASE")) {
			holder.typeText.setBackgroundResource(R.drawable.cardorange);
			if (item.getProductType().equals("CARD")) {
				holder.quantityText
						.setText("交易金额:  " + item.getAmount() + "元");
				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("购卡成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// Other products are tickets bought, shown as SPONSOR_PURCHASE shows them.
				holder.quantityText.setText("交易金额:  " + item.getAmount() + "元");
				holder.statusText.setText(item.getTrxStatus().equals("SUCCESS") ? "购券成功" : "已退款到余额");
				holder.statusIcon.setBackgroundResource(item.getTrxStatus().equals("SUCCESS") ? R.drawable.tick : R.drawable.failure);
				holder.statusIcon.setVisibility(View.VISIBLE);
			}
		} else if (item.getTradeType().equals("SPONSOR_PURCHASE")) {//赞助购券
			holder.typeText.setBackgroundResource(R.drawable.cardorange);
			// The money line is set once before branching because both product kinds show the
			// amount the same way; only the success text differs between CARD and the rest.
			holder.quantityText.setText("交易金额:  " + item.getAmount() + "元");
			if (item.getProductType().equals("CARD")) {
				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("购卡成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("购券成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			}

		} else if (item.getTradeType().equals("SELF_CONSUME")
				|| item.getTradeType().equals("SALES")) {// 自主消费
			holder.typeText.setBackgroundResource(R.drawable.btn_blue_bg);
			// CARD and ACCOUNT show the amount as money. Any other product shows it as a count:
			// for example, amount 3 on a non-card product produces the count line with 3. The
			// success and failure texts are the same either way.
			if (item.getProductType().equals("CARD")
					|| item.getProductType().equals("ACCOUNT")) {
				holder.quantityText
						.setText("交易金额:  " + item.getAmount() + "元");

				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("交易成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}

			} else {
				holder.quantityText
						.setText("使用张数:  " + item.getAmount() + "张");

				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("交易成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			}
		} else if (item.getTradeType().equals("FRIEND_CONSUME")) {// 亲友消费
			holder.typeText.setBackgroundResource(R.drawable.btn_blue_bg);
			// Same as the SELF_CONSUME/SALES branch, except that only CARD gets the money line;
			// ACCOUNT falls into the count line here.
			if (item.getProductType().equals("CARD")) {
				holder.quantityText
						.setText("交易金额:  " + item.getAmount() + "元");

				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("交易成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}

			} else {
				holder.quantityText
						.setText("使用张数:  " + item.getAmount() + "张");

				if (item.getTrxStatus().equals("SUCCESS")) {
					holder.statusIcon.setBackgroundResource(R.drawable.tick);
					holder.statusText.setText("交易成功");
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText("已退款到余额");
					holder.statusIcon.setBackgroundResource(R.drawable.failure);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			}
		} else if (item.getTradeType().equals("GIVE")) {// 赠送
			// GIVE sets the icon drawable and the quantity line, and no status text.
			holder.typeText.setBackgroundResource(R.drawable.btn_blue_bg);
			holder.statusIcon.setBackgroundResource(R.drawable.tick);
			// The status text is cleared so a recycled row does not show the previous record's
			// status.
			holder.statusText.setText("");
			// CARD shows the given amount as money and any other product shows it as a count.
			if (item.getProductType().equals("CARD")) {
				holder.quantityText.setText("赠送额度:  " + item.getAmount() + "元");
			} else {
				holder.quantityText.setText("赠送张数:  " + item.getAmount() + "张");
			}
		} else {
			// Any unlisted trade type only gets the tick drawable and the orange label background,
			// with no amount or status text.
			holder.statusIcon.setBackgroundResource(R.drawable.tick);
			holder.quantityText.setText("");
			holder.statusText.setText("");
			holder.typeText.setBackgroundResource(R.drawable.cardorange);
		}
		// The label text and the name are set after the branches for every trade type, so each
		// branch only has to choose the label's background and the status parts.
		holder.typeText.setText(item.getTradeTypeDesc());
		holder.shopName.setText(item.getName());
		holder.statusIcon = (ImageView) convertView
				.findViewById(R.id.statusIcon);
		return convertView;
	}
}
