/*
 * Shows a shop picker in a separate styled Dialog listing InviteShop entries. Tapping a row
 * toggles its check box and records the row index in the adapter's onClikePosition, where 1000
 * means nothing is selected. OK with no selection shows a toast. Otherwise OK stores the chosen
 * entry's rule id in the public shopNo field and passes the inner dialog to the DialogOnClick
 * callback, which can read shopNo and dismiss it. Cancel dismisses the inner dialog.
 */
package com.alritor.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.R;
import com.alritor.mobile.activity.ParentActivity;
import com.alritor.mobile.adapter.InviteShopListAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.PayShopCallBack;
import com.alritor.mobile.domain.InviteShop;

import java.util.List;

public class InviteShopListDialog extends Dialog implements
View.OnClickListener,AdapterView.OnItemClickListener,PayShopCallBack{

	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}

	};

	private static InviteShopListDialog useTicketDialog;
	private Dialog dialog;
	private Context context;
	private DialogOnClick dialogOnClick;
	private List<InviteShop> inviteShopList; 
	private final String TAG = "InviteShopListDialog";
	/**
	 * These values are copied from ParentActivity's static fields in the constructor, so those
	 * fields must be filled before this dialog is built.
	 */
	private int deviceWidth, deviceHeight;
	private InviteShopListAdapter inviteShopListAdapter;
	public String shopNo = "";
	private int position = 0;
	
	
	public InviteShopListDialog(Context context) {
		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		deviceWidth = ParentActivity.deviceWidth;
		deviceHeight = ParentActivity.deviceHeight;
	}

	/**
	 * 
	 * @Title: showDialog
	 * @Description: 显示店铺选择框
	 * @param inviteShopList
	 * @param dialogOnClick
	 * @return void 返回类型
	 */
	public void showDialog(List<InviteShop> inviteShopList,DialogOnClick dialogOnClick) {
		this.inviteShopList = inviteShopList;
		this.dialogOnClick = dialogOnClick;
		// A null list, or a missing view in the layout, throws here; the exception is printed and
		// the dialog is not shown.
		try {
			// The dialog width is 85% of the screen width, for example 1080 gives (int) 918.0 =
			// 918 px.
			int width = (int) (deviceWidth * 0.85);
			dialog = new Dialog(context, R.style.dialog);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_inviteshoplist);
			LinearLayout parentView=(LinearLayout) window.findViewById(R.id.parentView);
			// Because these are RelativeLayout params, parentView is expected to sit inside a
			// RelativeLayout, where it is centred horizontally.
			android.widget.RelativeLayout.LayoutParams layoutParamsnew=new android.widget.RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsnew.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parentView.setLayoutParams(layoutParamsnew);
			
			
			TextView view=(TextView)window.findViewById(R.id.countText);
			ListView shopList = (ListView) window.findViewById(R.id.list);
			// The adapter receives this dialog as its PayShopCallBack.
			inviteShopListAdapter = new InviteShopListAdapter(context,this);
			shopList.setAdapter(inviteShopListAdapter);
			shopList.setOnItemClickListener(this);
			

			Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);

			inviteShopListAdapter.setData(inviteShopList);
			// 店铺较多时限制列表高度
			if( inviteShopList.size()>5){
				shopList.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.4)));	
			}
			
			// Outside taps do not close the dialog, but the back key still can, because cancelable
			// is left at its default.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok: 
			// 1000 is the sentinel for no selection, set by onItemClick when a checked row is
			// tapped again.
			if(inviteShopListAdapter.onClikePosition==1000)
			{
				Toast.makeText(context, "请选择店铺", Toast.LENGTH_LONG).show();
				return;
			}

			// The stored index points into the list given to showDialog, and shopNo receives that
			// entry's getRuleId. The dialog is not dismissed here; that is left to the callback.
			shopNo=inviteShopList.get(inviteShopListAdapter.onClikePosition).getRuleId();
			dialogOnClick.onClickListener(R.id.btn_ok, dialog);
			break;
		case R.id.btn_cancel:
			if (dialog != null) { 
				dialog.dismiss();
			}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		CheckBox select_checkBox = (CheckBox) view
				.findViewById(R.id.select_checkBox);
		
		// Tapping the checked row clears the selection back to 1000, and tapping any other row
		// makes it the selection. The list is then refreshed so the adapter can redraw every row
		// from the single stored index.
		if (select_checkBox.isChecked()) {
			select_checkBox.setChecked(false);
			inviteShopListAdapter.onClikePosition=1000;
		} else {
			select_checkBox.setChecked(true);
			inviteShopListAdapter.onClikePosition=position;
		}
		inviteShopListAdapter.notifyDataSetChanged();
	}

	@Override
	public void selectPayShop(int position) {
		
		this.position=0;
		
	}

}
