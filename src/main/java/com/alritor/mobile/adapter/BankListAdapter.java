/*
 * Shows banks as rows of an icon and a name, built from three parallel arrays given at
 * construction. The row count comes from bankNameAllString, but names and icons are read from
 * bankNameString and bankNameIcon at the same position. Those two arrays must therefore be at
 * least as long as the first. Views are reused through a tagged ViewHolderShop.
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

public class BankListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] bankNameAllString;
	private String[] bankNameString;
	private Integer[] bankNameIcon;
	ViewHolderShop holder = null;
	private Context context;

	public BankListAdapter(Context context, String[] bankNameAllString,String[] bankNameString,Integer[] bankNameIcon) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.bankNameAllString=bankNameAllString;
		this.bankNameString=bankNameString;
		this.bankNameIcon=bankNameIcon;
	}
	@Override
	public int getCount() {
		return bankNameAllString.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolderShop();
			convertView = mInflater.inflate(R.layout.bank_item, null);

			holder.bankIcon = (ImageView) convertView.findViewById(R.id.bankIcon);
			holder.bankText = (TextView) convertView.findViewById(R.id.bankText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderShop) convertView.getTag();
		}
		// Each icon entry is a drawable resource id, and it is applied as the background of the
		// row's image view rather than as its image.
		holder.bankIcon.setBackgroundResource(bankNameIcon[position]);
		holder.bankText.setText(bankNameString[position]);
		return convertView;
	}
	public class ViewHolderShop {
		public ImageView bankIcon;
		public TextView bankText;
	}

}
