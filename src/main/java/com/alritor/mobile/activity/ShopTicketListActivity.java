/*
 * Lists the exchange tickets of one shop, whose id comes from the launching intent, loading them
 * page by page through the request provider. Rows are either MyTicket items the user owns or
 * ShopTicket items for sale. getShopTicketList sends the list request, and both results arrive in
 * handleActionSuccess or handleActionError, which update the shared page and dataLock state. Using
 * an owned ticket goes from onClickView to UseTicketDialog, then selectPayShop, then
 * requestUseTicket. A successful use opens UseSuccessActivity and sets a flag so onResume reloads
 * the list from page 1.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.ShopTicketAdapter;
import com.alritor.mobile.callback.ShopTicketOnClickCallBack;
import com.alritor.mobile.callback.UseCallBack;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.domain.ShopTicket;
import com.alritor.mobile.domain.ShopTicketList;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.UseTicketDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class ShopTicketListActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, ShopTicketOnClickCallBack,UseCallBack {
	private final String TAG = ShopTicketListActivity.class.getSimpleName();

	private ShopTicketList shopTicketList;
	private XListView mListView;
	private View nodata_view;
	private RequestActivityPorvider porvider;

	/**
	 * Next page number to request; starts at 1 and goes up by one after each successful load.
	 */
	private int page = 1;
	/**
	 * True means a list request may be sent. It is cleared while a request is in flight and stays
	 * false after an empty page, so paging stops until a refresh reopens it.
	 */
	private Boolean dataLock = true;
	/**
	 * Set before opening a screen after which the list should be reloaded; onResume clears it and
	 * reloads from page 1.
	 */
	private boolean isrefres = false;
	private ShopTicketAdapter shopTicketAdapter;
	private TextView title_text_center;
	/**
	 * Number of automatic retries already made for the current use-ticket request.
	 */
	private int consumptionCount = 0;
	/**
	 * Parameters of the last use-ticket request, kept so a retry can resend them unchanged.
	 */
	private String password="",amount="",ticketAccountId="",remark="",shopNo="";
	private UseTicketDialog useTicketDialognew;
	private String requestId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopticket_list);
		initViewFromXML();
	}

	@Override
	public void initView() {
		nodata_view = findViewById(R.id.nodata_view);
		shopTicketAdapter = new ShopTicketAdapter(this,this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(shopTicketAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("该店兑换券");
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getShopTicketList();
	}

	public void getShopTicketList() {
		// The lock is cleared at once, so repeated calls send only one request until a result
		// reopens it.
		if (dataLock) {
			dataLock = false;
			if (page != 1)
				mListView.loadMore();
			else
				showProgress(1);
			porvider.requestShopTicketList("requestShopTicketList",
					getIntent().getStringExtra("shopId"), page);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// Use-ticket results share this callback with list results, so the action name picks the
		// branch.
		if(ACTION_USETICKET.equals(actionName)){
			startUseResult();
		}else{
			// Page 1 replaces the list, as on a first load or refresh; later pages are appended,
			// so shopTicketList must already hold page 1.
			if (page == 1)
				shopTicketList = (ShopTicketList) args[0];
			else
				shopTicketList.addShopTicketList((ShopTicketList) args[0]);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			page++;
			// An empty page means there is no more data, so the lock stays closed. The toast shows
			// only when more than 10 items are listed, e.g. 12 items followed by an empty page.
			if (((ShopTicketList) args[0]).getObjectList().size() == 0) {
				dataLock = false;
				if (shopTicketList.getObjectList().size() > 10) {
					showToast("已经是最后一条记录了!");
				}
			} else
				dataLock = true;

			if (shopTicketList.getObjectList().size() == 0)
				nodata_view.setVisibility(View.VISIBLE);
			else
				nodata_view.setVisibility(View.GONE);
			shopTicketAdapter.setData(shopTicketList.getObjectList(),shopTicketList.getMyTicketList().size());
		}
		
	}
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		super.handleActionError(actionName, args);
		String errorCode = args[0].toString();
		String errorMsg = args[1].toString();
		// Failures are retried with the stored parameters. The request is resent when the count is
		// 0 and again when it is 1, so three attempts are made before the error dialog appears.
		if (ACTION_USETICKET.equals(actionName)) {
			if(consumptionCount <2){
				requestUseTicket();
				++consumptionCount;
			}else{
				if(useTicketDialognew != null)
					useTicketDialognew.stopPayAnimal();
				mListView.stopRefresh();
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, errorMsg);
			}
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Reopens the lock so the same page can be requested again, since page is not advanced
			// on error.
			dataLock = true;
			showToast(errorMsg);
		}
	}
	private void startUseResult(){
		isrefres = true;
		Intent intent = new Intent(this, UseSuccessActivity.class);
		intent.putExtra("shopNo", shopNo);
		intent.putExtra("requestId", requestId);
		startActivity(intent);
		// Cleared after it is passed on; the next use request gets its id through selectPayShop.
		requestId = "";
		if(useTicketDialognew != null)
			useTicketDialognew.stopPayAnimal();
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
		if (isrefres) {
			isrefres = false;
			// The lock is forced open because it may still be closed after the last page was
			// reached.
			dataLock = true;
			page = 1;
			getShopTicketList();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			
			// The row position is one ahead of the list index, so position 1 opens item 0.
			Object item =shopTicketList.getObjectList().get(position-1);
			if(item instanceof MyTicket){
				// Only owned tickets set the flag, so returning from their details screen reloads
				// the list.
				isrefres = true;
				MyTicket myTicket = (MyTicket) item;
				Intent  ticketDetailsIntent = new Intent(this,DetailsActivity.class);
				ticketDetailsIntent.putExtra("accountId", myTicket.getId());
				startActivity(ticketDetailsIntent);
			}else{
				ShopTicket shopTicket = (ShopTicket)item;
				Intent intent = new Intent(this, BuyTicketDetailsActivity.class);
				intent.putExtra("ruleId", shopTicket.getRuleId());
				startActivity(intent);
			}
			
		}catch(Exception e) {
			
		}
	}

	public void onClick(View v) {
		// The switch is skipped whenever clickInterval(250) returns true.
		if (!clickInterval(250))
			switch (v.getId()) {
			case R.id.title_iv_left:
				finishAnimation(this);
				break;
			case R.id.phone_textview:
				Util.call("010-55501234");
				break;
			case R.id.all_linearlayout:
				startActivity(new Intent(this, AllOrganizationActivity.class));
				break;
			default:
				break;
			}
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the same animation as the title back button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRefresh() {
		// Restarts at page 1 and opens the lock, so the request is sent even if an earlier one has
		// not returned.
		page = 1;
		dataLock = true;
		getShopTicketList();
		
	}

	public void onClickView(int position, int type,String amout) {
		try {
		if (!clickInterval(250)) {
			// Unlike onItemClick, position here indexes the list directly.
			Object item =shopTicketList.getObjectList().get(position);
			if(item instanceof MyTicket){
				MyTicket myTicket = (MyTicket) item;
				// The dialog reports back through selectPayShop and is kept so its animation can
				// be stopped when a result arrives.
				useTicketDialognew = new UseTicketDialog(this);
				useTicketDialognew.showUseTicketDialog(myTicket);
				useTicketDialognew.setUseTicketCallBack(this);
			}else{
				ShopTicket shopTicket = (ShopTicket)item;
				Intent intent = new Intent(this, ConfirmPaymentActivity.class);
				intent.putExtra("shopName", shopTicket.getName());
				intent.putExtra("saleCost", shopTicket.getSaleCost());
				intent.putExtra("amount", amout);
				intent.putExtra("ruleId", shopTicket.getRuleId());
				intent.putExtra("preCost", shopTicket.getPreCost());
				startActivity(intent);
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
			
	}
	/**
	 * 请求使用抵用券
	 * 
	 * @see com.alritor.mobile.callback.UseCallBack#selectPayShop
	 */
	@Override
	public void selectPayShop(String amount, String ticketAccountId,
			String password, String remark, String shopNo,String requestId) {
		this.password = password;
		this.amount = amount;
		this.ticketAccountId = ticketAccountId;
		this.remark = remark;
		this.shopNo = shopNo;
		this.requestId = requestId;
		// Each submit from the dialog starts with a fresh retry count.
		consumptionCount = 0;
		requestUseTicket();
	}
	/**
	 * 使用抵用券
	 */
	private void requestUseTicket() {
		porvider.requestUseTicket(ACTION_USETICKET,
				password, ticketAccountId, amount, shopNo,requestId);
	}
	/**
	 * Tags use-ticket requests so the shared callbacks can tell them apart from list requests.
	 */
	private final String ACTION_USETICKET = "requestUseTicket";
}
