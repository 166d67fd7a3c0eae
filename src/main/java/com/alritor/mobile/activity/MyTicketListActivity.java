/*
 * Shows the user's exchange tickets in a pull-to-refresh list, first from a file cache and then
 * from the server, and lets the user redeem a ticket, claim tickets with an invite code, or fall
 * back to SMS when redemption keeps failing. Requests go through the provider created in initData,
 * and their results come back by action name to handleActionSuccess and handleActionError, which
 * branch on that string. The dataLock flag and the open use-ticket dialog gate list reloads so one
 * list request runs at a time, while isrefres marks that a reload is due on the next onResume. A
 * connectivity receiver toggles a warning banner and reloads when the network returns.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.MyTicketAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.OnClickitemButtonCallBack;
import com.alritor.mobile.callback.UseCallBack;
import com.alritor.mobile.domain.InviteShop;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.FileHelper;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.InviteShopListDialog;
import com.alritor.mobile.view.UseTicketDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换券页面
 * 
 */
public class MyTicketListActivity extends ParentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener,OnClickitemButtonCallBack,UseCallBack
 {

	private final String TAG = "MyTicketListActivity";
	/**
	 * Guards getMyTicket: true means a list request may start; it is cleared when one starts and
	 * set again on that request's success or error, or forced true by refresh and by a successful
	 * invite.
	 */
	private Boolean dataLock = true;
	
	private MyTicketAdapter myTicketAdapter;
	private XListView mListView;
	private View nodata_view;
	private RequestActivityPorvider porvider; 
	private TextView title_text_center,emptyText;
	private TextView invitecode_tv;//邀请码
	
	private List <MyTicket> myTicketList;
	
	private UseTicketDialog useTicketDialognew;//使用兑现券点击使用dialog
	
	private connectivityChangeListener connectivityChangeListener; // 网络监听
	private View warningView;//网络异常提示
	
	private final String ACTION_MYTICKET = "requestMyTicket";			// 查询兑换券
	private final String ACTION_USETICKET = "requestUseTicket";			// 使用兑换券
	private final String ACTION_INVITESHOPLIST = "requestInviteShopList";			// 查询被邀请的门店列表
	private final String ACTION_DLPINVITEMEMBER = "requestdlpInviteMember";			// 邀请门店
	
	/**
	 * Counts automatic retries of the use-ticket request after errors; selectPayShop resets it to
	 * 0 for each new redemption.
	 */
	private int consumptionCount = 0;//智能消费接口提审次数
	
	/**
	 * Parameters of the last redemption, kept in fields so retries and the SMS fallback resend the
	 * same values.
	 */
	private String password = "";
	private String amount = "";
	private String ticketAccountId = "";
	private String remark = "";
	private String shopNo = "";
	private String requestId = "";
	private final int SENDMESSAGEDELAYED_MESSAGE = 0x01;
	private Boolean isrefres = false;  //是否在界面加载成功后刷新
	
	// 铺抓取消息回调的handler
	public Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENDMESSAGEDELAYED_MESSAGE:
				showWarningPromptMessage();
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myticket_list);

		initViewFromXML();
	}
	@Override
	public void initView() {
		nodata_view=findViewById(R.id.nodata_view);
		myTicketAdapter = new MyTicketAdapter(this,this);
		// Shows the cached list at once, before the server answers; the cache file is rewritten on
		// each successful fetch.
		myTicketList = (List<MyTicket>) FileHelper.getEntity("ticket_cache.txt");
	    myTicketAdapter.setData(myTicketList);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(myTicketAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	
		title_text_center=(TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("兑换券");
		emptyText=(TextView) findViewById(R.id.emptyText);
		emptyText.setText("暂无兑换券");
		invitecode_tv=(TextView) findViewById(R.id.invitecode_tv);
		
		//网络监听加载
		warningView=findViewById(R.id.warningView);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; the null check keeps a repeated initView
		// from registering a second receiver.
		if (connectivityChangeListener == null) {
			connectivityChangeListener = new connectivityChangeListener();
			registerReceiver(connectivityChangeListener, intentFilter);
		}
		
	}
	@Override
	public void initListener() {

		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.submit_bt).setOnClickListener(this);
		
	}
	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getMyTicket();
	}
	/**
	 * 查询my兑换券列表
	 */
	public void getMyTicket() {
		// Skips the request while one is already in flight or while the use-ticket dialog is on
		// screen, so a reload does not disturb a redemption in progress.
		if (dataLock&&(useTicketDialognew==null||!useTicketDialognew.isShowing())) {
			dataLock = false;
			showProgress(1);
			porvider.requestMyTicket(ACTION_MYTICKET);
		}
	}
	@Override
	public void handleActionStart(String actionName, Object object) {
		super.handleActionStart(actionName, object);

		 if (ACTION_INVITESHOPLIST.equals(actionName)) {
			showProgress(30);
		}

	}
	
	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);

		/**
		 * 获取兑换券列表回调
		 */
		if (ACTION_MYTICKET.equals(actionName)) {
			
			// Success clears the refresh spinner and offline banner and reopens the lock before
			// replacing the list and the cache.
			mListView.stopRefresh();
			warningView.setVisibility(View.GONE);
			dataLock = true;
			myTicketList=(List<MyTicket>) args[0];
			myTicketAdapter.setData(myTicketList);
			FileHelper.saveEntity(myTicketList, "ticket_cache.txt");
			// A null result keeps the list view visible; only an empty non-null list switches to
			// the no-data view.
			if(myTicketList!=null&&myTicketList.size() == 0){
				nodata_view.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else{
				nodata_view.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		else if(ACTION_USETICKET.equals(actionName)){
			startUseResult();
		}
		else if(ACTION_INVITESHOPLIST.equals(actionName)){
			 // Final so the OK callback below can read the shop number chosen inside this dialog.
			 final InviteShopListDialog inviteShopListDialog=new InviteShopListDialog(this);
			LogUtils.debug("MyTicketListActivity", "----ACTION_INVITESHOPLIST----handleActionSuccess--------");
			List<InviteShop> data=(List<InviteShop>) args[0];
			if (data != null&&data.size() > 0) {
				
				inviteShopListDialog.showDialog(data, new DialogOnClick() {
					
					@Override
					public void onClickListener(int id, Dialog dialog) {
						if (R.id.btn_ok == id) {
							showProgress(31);
							porvider.requestInviteMembert(ACTION_DLPINVITEMEMBER,inviteShopListDialog.shopNo);
						}
						dialog.dismiss();
					}
				}); 
			}
			else{
				showToast("没有可领取的兑换券!");
			}
			
		}
		else if(ACTION_DLPINVITEMEMBER.equals(actionName)){
			showToast("哆主您已经成功领取兑换券!");
			// Reopens the lock so the reload that shows the newly claimed ticket is not skipped.
			dataLock = true;
			getMyTicket();
		}
	}

	/**
	 * Marks the list for reload on return, opens the result screen with the shop and request id,
	 * then clears requestId so a later SMS fallback generates a new id instead of reusing this
	 * one.
	 */
	private void startUseResult(){
		isrefres = true;
		Intent intent = new Intent(this, UseSuccessActivity.class);
		intent.putExtra("shopNo", shopNo);
		intent.putExtra("requestId", requestId);
		startActivity(intent);
		requestId = "";
		if (useTicketDialognew != null) {
			useTicketDialognew.stopPayAnimal();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads once after returning from the detail or result screen that set the flag.
		if (isrefres) {
			isrefres = false;
			getMyTicket();
		}
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		// Expects the provider to pass the error code and message as the first two arguments.
		String errorCode = args[0].toString();
		String errorMsg = args[1].toString();

		if (ACTION_MYTICKET.equals(actionName)) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			dataLock = true;
			showToast(errorMsg);
			// The offline banner is shown only when earlier data is still on screen; with nothing
			// to show, the toast alone reports the failure.
			if (myTicketList != null && myTicketList.size() != 0) {
				warningView.setVisibility(View.VISIBLE);
			} else {
				warningView.setVisibility(View.GONE);
			}
		}
		else if(ACTION_USETICKET.equals(actionName)){
			// Retries automatically: the first request runs with count 0 and each error retries
			// then increments, so the third failure (count 2) is the first to fall through, after
			// three requests in all.
			if (consumptionCount < 2) {
				requestUseTicket();
				consumptionCount++;
			} else {
				// The SMS offer appears for the specific error code checked here or while the
				// offline banner is up; any other error stops the pay animation and shows the
				// message in a dialog over the top activity.
				if(errorCode.equals("200000")||warningView.getVisibility()==View.VISIBLE){
					showWarningPrompt();
				}else {
					if (useTicketDialognew != null) {
						useTicketDialognew.stopPayAnimal();
					}
					mListView.stopRefresh();
					new GeneralDialog(ScreenManager.getScreenManager()
							.currentActivity(), null, errorMsg);
				}
			}
		}
		else {
			showToast(errorMsg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			isrefres = true;
			Intent ticketDetailsIntent = new Intent(this, DetailsActivity.class);
			// The clicked position is one more than the list index; a bad index or a null list is
			// caught and only printed.
			ticketDetailsIntent.putExtra("accountId", myTicketList.get(position-1).getId());
			startActivity(ticketDetailsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		// Clicks arriving within 250 ms of the last accepted click are dropped.
		if (clickInterval(250)) {
			return;
		}

		switch (v.getId()) {

		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.phone_textview:
			
			Util.call("010-55550100");
			break;
		case R.id.all_linearlayout:
			
			startActivity(new Intent(this, AllOrganizationActivity.class));
			break;
		case R.id.submit_bt:
			
			reqInviteShopList();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void OnClickitemButtonListener(int position,String tag) {
		try {
			useTicketDialognew=new UseTicketDialog(this);
			useTicketDialognew.showUseTicketDialog(myTicketList.get(position));
			useTicketDialognew.setUseTicketCallBack(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 加载
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh forces the lock open so a stale flag cannot block it; the reload is
		// still skipped while the use-ticket dialog is showing.
		dataLock=true;
		getMyTicket();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 取消网络监听
		if (connectivityChangeListener != null) {
			unregisterReceiver(connectivityChangeListener);
		}
	}
	// =================start 网络监听=================

	 protected class connectivityChangeListener extends BroadcastReceiver {
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
	 // On reconnect the banner hides and a reload is attempted through getMyTicket, which still
	 // honours the lock; on loss the banner shows.
	 if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	 if (Util.getNetConnectState(context)) {
		 warningView.setVisibility(View.GONE);
		 getMyTicket();
	 } else {
		 warningView.setVisibility(View.VISIBLE);
	 }
	 }
	 }
	 }
	 @Override
	 public void selectPayShop(String amount,String ticketAccountId,String password,String remark,String shopNo,String requestId) {
			
		
		 this.password = password;
		 this.amount = amount;
		 this.ticketAccountId = ticketAccountId;
		 this.remark = remark;
		 this.shopNo = shopNo;
		 this.requestId = requestId;

			// A new redemption starts with a fresh retry budget before the first request.
			consumptionCount = 0;
			requestUseTicket();
		}


		private void requestUseTicket() {
			porvider.requestUseTicket(ACTION_USETICKET, password, ticketAccountId,
					amount, shopNo,requestId);
		}
		private void reqInviteShopList(){
			// An empty invite code is rejected locally without sending any request.
			String content= invitecode_tv.getText().toString();
			if (content.equals("")) {
				showToast("请输入邀请码");
			}
			else{
				porvider.reqInviteShopList(ACTION_INVITESHOPLIST, content);
			}
			
		}
		private void showWarningPrompt() {
			new GeneralDialog(MyTicketListActivity.this, "短信消费",
					"哆主，当前网络不给力，试试点击“继续使用”吧！哆哆为您提供短信方式来确保消费体验！",
					new DialogOnClick() {

						@Override
						public void onClickListener(int id, Dialog dialog) {
							if (id == R.id.btn_ok) {
								dialog.dismiss(); 
								consumptionUseCardToMessage();
								if (useTicketDialognew != null) {
									useTicketDialognew.stopPayAnimal();
								}
							} else {
								dialog.dismiss();
								if (useTicketDialognew != null) {
									useTicketDialognew.stopPayAnimal();
								}
							}
						}
					}, "取消", "继续使用");
		}
		/**
		 * 消费短信接口
		 */
		private void consumptionUseCardToMessage() {
			// Keeps the pending request id so the SMS matches the earlier network attempts; a new
			// id is generated only when none is set.
			if (requestId == null || requestId.equals("")) {
				requestId = Util.creatRequestId();
			}
			// Fields are joined with '&' in a fixed order after a leading text part: amount, the
			// letter T, shop, ticket account, request id and the user's phone.
			String cardSms = "请直接发送" + "&" + amount + "&" + "T" + "&" + shopNo + "&"
					+ ticketAccountId + "&" + requestId + "&" + MSystem.phone;
			SmsManager manager = SmsManager.getDefault();
			// divideMessage splits a body too long for one SMS; each part opens its own SMS
			// compose screen addressed to the provider number, so several parts mean several
			// screens.
			ArrayList<String> texts = manager.divideMessage(cardSms);

			String providersPhone = SystemPreferences.getinstance().getString(
					SystemPreferences.UPSMSNUMBER);
			// Falls back to a built-in number when no upload SMS number is stored in preferences.
			if (providersPhone.equals("")) {
				providersPhone = "15500000000";
			}
			for (String text : texts) {
				Uri smsToUri = Uri.parse("smsto:" + providersPhone);
				Intent mIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", text);
				startActivity(mIntent);
			}

			// The tip dialog follows after 6000 ms, giving the compose screens time to appear
			// first.
			mHander.sendEmptyMessageDelayed(SENDMESSAGEDELAYED_MESSAGE, 6000);
		}
		/**
		 * 消费提示信息确定对话框
		 */
		private void showWarningPromptMessage() {
			new GeneralDialog(MyTicketListActivity.this, "哆哆提示",
					"如成功使用，店内会打印消费小票，哆哆也会发送短信通知。卡剩余可用额度请在联网条件下查询为准。",
					new DialogOnClick() {

						@Override
						public void onClickListener(int id, Dialog dialog) {

							if (id == R.id.btn_ok) {
								dialog.dismiss();

							} else {
								dialog.dismiss();
								showWarningPromptPhone();
							}
						}
					}, "遇到问题", " 知道啦");
		}

		private void showWarningPromptPhone() {
			new GeneralDialog(MyTicketListActivity.this, "哆哆提示",
					"哆主，不要着急！请给哆哆5分钟，如未成功使用，可再次尝试或者打哆哆热线。",
					new DialogOnClick() {

						@Override
						public void onClickListener(int id, Dialog dialog) {

							if (id == R.id.btn_ok) {
								dialog.dismiss();

							} else {
								dialog.dismiss();

								
								Util.call("010-55550100");
							}
						}
					}, "哆哆热线", " 知道啦");
		}
		
}
