/*
 * Feeds a list with earlier search strings plus one trailing row that shows the clear label
 * instead of content. setData copies the list and refreshes. getCount adds the extra row only for
 * a non-empty list, and getView picks the row kind by comparing the position with the list size. A
 * separate helper shows a two-button dialog whose OK button opens BalanceRecordActivity.
 */
package com.alritor.mobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.activity.BalanceRecordActivity;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;

import java.util.ArrayList;
import java.util.List;

public class OldSearchAdapter extends BaseAdapter {

	OldSearchHolder holder;
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setData is first called.
	 */
	private List<String> contentList = new ArrayList<String>();
	
	public OldSearchAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> contentList){
		// The copy means that changes the caller later makes to its own list do not reach the rows
		// until setData is called again.
		this.contentList = new ArrayList<String>(contentList);	
		notifyDataSetChanged();
	}
	
	// one extra row at the end holds the "clear" entry
	public int getCount() {
		// Example: three strings give 4 rows, with positions 0–2 as content and 3 as the clear
		// row. An empty list gives 0 rows, so the clear row never appears alone.
		int count=0;
		if(contentList.size()!=0){
			count=contentList.size()+1;
		}
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A view with no tag is inflated afresh. Otherwise its cached holder is reused, so
		// findViewById runs once per inflated row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater()
					.inflate(R.layout.oldsearch_item, null);
			holder = new OldSearchHolder();
			holder.clear_textView = (TextView) convertView
					.findViewById(R.id.clear_textView);
			holder.content_textView = (TextView) convertView
					.findViewById(R.id.content_textView);
			convertView.setTag(holder);
		} else {
			holder = (OldSearchHolder) convertView.getTag();
		} 
		// Each branch sets both visibilities because a recycled row may carry the other kind's
		// state. INVISIBLE keeps the hidden view's space, so both row kinds keep the same height.
		if(position==contentList.size()){
			holder.clear_textView.setVisibility(View.VISIBLE);
			holder.content_textView.setVisibility(View.INVISIBLE);
		}else{
			holder.clear_textView.setVisibility(View.INVISIBLE);
			holder.content_textView.setVisibility(View.VISIBLE);
			holder.content_textView.setText(contentList.get(position));
		}

		return convertView;
	}
	public class OldSearchHolder  {
		public TextView clear_textView;
		public TextView content_textView;

		OldSearchHolder() {}
	}

	/**
	 * Builds a GeneralDialog from the two texts and two button labels. btn_ok dismisses it and
	 * starts BalanceRecordActivity from the stored context, and any other view id only dismisses
	 * it.
	 */
	protected void refundAndfirstDialog(String content, String content2) {
			new GeneralDialog(context, content,content2, new DialogOnClick() {
				@Override
				public void onClickListener(int viewId, Dialog dialog) {
					if (viewId == R.id.btn_ok) {
						dialog.dismiss();						
						context.startActivity(new Intent(context,
								BalanceRecordActivity.class));	
						
					} else {
						dialog.dismiss();						
					}					
				}
			}, "知道了", "去看看");
		} 
}
