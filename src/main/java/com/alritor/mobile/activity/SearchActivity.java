/*
 * Searches shops by keyword and lets the user pay at a result. Keywords go through search(), which
 * saves them to the history file and calls queryDlpIndexShop(). The provider answers through
 * handleActionSuccess or handleActionError, and setListView swaps the history adapter for the shop
 * adapter; adapterType tells onItemClick and onRefresh which one is showing. Paying opens a
 * UseTicketDialog, whose selectPayShop callback stores the order fields and calls creatOrder().
 * The order reply either finishes at once or starts an external payment, whose result is polled
 * through mHander until startUse() opens the success screen.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.adapter.OldSearchAdapter;
import com.alritor.mobile.adapter.PayHomeAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.OnClickPayButtonCallBack;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.callback.UseCardCallBack;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.pay.PayService;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.FileHelper;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.UseTicketDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商家界面类
 * 
 *
 */
public class SearchActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener,XListView.IXListViewListener,OnClickPayButtonCallBack,UseCardCallBack,AbsListView.OnScrollListener{
	/**手机当前TAG*/
	private final String TAG = "AuthenticationActivity";

	private XListView mListView;
	
	private EditText content_edittext;
	
	private Button ok_button;
	
	/**
	 * Search history read from and written back to search.txt; search() removes a keyword and
	 * appends it again, so the latest keyword is always last.
	 */
	private List<String> contentList;
	
	private PayHomeAdapter payHomeAdapter;
	/**数据服务提供类*/
	private RequestActivityPorvider porvider;
	
	/**
	 * Page number for the next request; set to 1 for a new search and incremented after each page
	 * is shown, so once page 1 arrives it holds 2.
	 */
	private int nextPage = 1;
	/**标示下一页*/
	private boolean isNext = false;
	/**按关键字查询商家*/
	private final String ACTION_QUERYDLPINDEXSHOP = "queryIndexShopByKeyword";
	
	/**
	 * Shops shown so far; page 1 replaces it and later pages append to it, and pay buttons index
	 * into it by position.
	 */
	private List<IndexShop> indexShopList;

	private OldSearchAdapter oldSearchAdapter;
	private UseTicketDialog useTicketDialog;
	
	/** 用户缓存数据*/
	private String balance;
	private String fullAmount;
	private String accountAmount;
	private String remark;
	private String password;
	private String bankOrderNo = "";
	/**银行卡支付金额*/
	private Double bankAmount = 0.0;
	/**支付渠道ID*/
	private String frpId ="";
	/**商家编号*/
	private String shopNo = "";
	/**商家名称*/
	private String shopName = "";
	/**交易金额*/
	private String amount = "";
	/**支付状态*/
	private Boolean isPay = false;
	/**状态,失败一次,可操作3次*/
	private int getPayCount = 0;
	/**
	 * Message code that makes mHander run another payment-result query.
	 */
	private final int GETPAY_SUCCESS = 4;
	/**交易ID*/
	private String requestId = "";
	/**
	 * Action names; the provider passes them back to handleActionSuccess and handleActionError,
	 * which branch on them.
	 */
	private final String ACTION_CARDCONSUMECREATEORDER = "cardconsumecreateorder";
	private final String ACTION_PAYRESULT = "requestPayResult";
	/**
	 * 0 while the history adapter is showing, 1 once a shop page has arrived; it is never set back
	 * to 0 in this class.
	 */
	private int adapterType = 0;
	
	
	/**
	 * Header above the history list; hidden when history is empty or missing, when a history entry
	 * is picked, and once results arrive.
	 */
	private View top_tv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initViewFromXML();
    }
	
	/**
	 * Made visible only when the first page comes back null or empty.
	 */
	private View loding_nodata;
	/**请求数据*/
	private void queryDlpIndexShop(){
		// isNext gates requests: it is cleared before the call so repeated scroll events cannot
		// send the same page twice, and set again only by a non-empty page or a new search.
		if (isNext) {
			isNext = false;
			// With no shops loaded yet, the request always starts from page 1.
			if (indexShopList == null || indexShopList.size() == 0) {
				nextPage = 1;
			}
			// The first page shows a full progress indicator; later pages show the list's
			// load-more footer instead.
			if (nextPage == 1) {
				showProgress(1);
			}else{
				mListView.loadMore();
			}
			// Sends the content field saved by search(), not the current text in the box.
			porvider.queryIndexShopByKeyword(ACTION_QUERYDLPINDEXSHOP,nextPage,content);
		}
	}
	
	/**清空某些数据*/
	private void clearOrderData(){
		bankOrderNo = "";
		bankAmount = 0.0;
		frpId ="";
		shopNo = "";
		shopName = "";
		amount = "";
		isPay = false;
		getPayCount = 0;
		fullAmount = "";
		accountAmount = "";
		remark = "";
		password = ""; 
	}
	
	
	
	@Override
	public void initView() {
		
		LogUtils.debug(TAG, "initView=start");
		
		loding_nodata = findViewById(R.id.loding_nodata);
		
		// Balance passed in by the starting screen; handed to UseTicketDialog when paying.
		balance = getIntent().getStringExtra("balance");
		
		
		payHomeAdapter = new PayHomeAdapter(this,this);
		
		
		mListView = (XListView)findViewById(R.id.list);
		
		top_tv = findViewById(R.id.top_tv);
		
		oldSearchAdapter = new OldSearchAdapter(this);
		// The history adapter is attached first; setListView replaces it with payHomeAdapter when
		// results arrive.
		mListView.setAdapter(oldSearchAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		
		
		content_edittext = ((EditText)findViewById(R.id.content_edittext));
		content_edittext.addTextChangedListener(mTextWatcher);
		ok_button = ((Button)findViewById(R.id.ok_button));
		
		
		// When getEntity returns null the header is hidden and the list stays empty; an empty list
		// also hides the header.
		contentList = (List)FileHelper.getEntity("search.txt");
		
		
		if (contentList != null) {
			if (contentList.size() == 0) {
				top_tv.setVisibility(View.GONE);
			}
			mListView.setAdapter(oldSearchAdapter);
			oldSearchAdapter.setData(contentList);
		}else{
			top_tv.setVisibility(View.GONE);
		}
		
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {  
        private CharSequence currentText;
        private int editStart ;  
        private int editEnd ;  
  		@Override
  		public void onTextChanged(CharSequence s, int start,
  				int before, int count) {
  			currentText = s;
  		}

  		@Override
  		public void beforeTextChanged(CharSequence s, int start, int count,
  				int after) {

  		}  
      
        @Override  
        public void afterTextChanged(Editable s) {
        	// Empty text labels the button as cancel, matching search(), which closes the screen
        	// on empty input.
        	if (currentText.length() == 0) {
        		ok_button.setText("取消");
			}else{
				ok_button.setText("确定");
			}
        }  
        
    };  

	@Override
	public void initListener() {
		ok_button.setOnClickListener(this);
		
		content_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME Go action searches; returning false for other actions leaves them
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					//回车搜索
					InputMethodManager imm = (InputMethodManager) content_edittext
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
					search();
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this,this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// adapterType decides what a row tap means: a history keyword or a shop.
			if (adapterType == 0) {
				// Row positions are one past the list index, so the row after the last entry
				// clears history: with 3 entries, position 4 empties the list and saves an empty
				// file.
				if (contentList.size() == position-1) {
					contentList.clear();
					FileHelper.saveEntity(new ArrayList<String>(), "search.txt");
					oldSearchAdapter.setData(contentList);
					top_tv.setVisibility(View.GONE);
				}else{
					
					// The chosen keyword is removed here and appended again by search(), moving it
					// to the end.
					String content = contentList.get(position-1);

					if (contentList.contains(content.trim())) {
						contentList.remove(content);
					}
					content_edittext.setText(content);
					top_tv.setVisibility(View.GONE);
					search();
				}
			}else{
				Intent shopDetailsIntent = new Intent(this,ShopDetailsActivity.class);
				// Opens the shop's details, using the same one-off position into indexShopList.
				shopDetailsIntent.putExtra("shopNo", indexShopList.get(position-1).getShopNumber());
				startActivity(shopDetailsIntent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Drops the click when clickInterval(250) reports it came too soon after the previous one.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.ok_button:
			String content = content_edittext.getText().toString();
			if (contentList != null) {
				// Drops the trimmed keyword from history before search() appends the typed text at
				// the end.
				if (contentList.contains(content.trim())) {
					contentList.remove(content.trim());
				}
			}
			search();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Keyword of the current search, reused by every page request; the local variable in search()
	 * shadows it.
	 */
	String content = "";
	
	private void search(){
		String content = content_edittext.getText().toString();
		// Empty input closes the screen instead of searching.
		if (content.equals("")) {
			finishAnimation(this);
		}else{
			if (contentList == null) {
				contentList = new ArrayList<String>();
			}
			// Remove then add keeps one copy of a repeated keyword, moved to the end.
			contentList.remove(content);
			contentList.add(content);
			FileHelper.saveEntity(contentList, "search.txt");
			
			this.content = content;
			// A new search restarts paging at page 1 and re-enables requests.
			isNext = true;
			nextPage = 1;
			queryDlpIndexShop();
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
	public void onRefresh() {
		// Pull-to-refresh only stops the indicator on history; on results it reruns the search
		// from page 1.
		if (adapterType == 0) {
			mListView.stopRefresh();
		}else{
			search();
		}
	}
	

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		if (actionName.equals(ACTION_QUERYDLPINDEXSHOP)) {
			adapterType = 1;
			setListView((List<IndexShop>)args[0]);
		}else if(actionName.equals(ACTION_PAYRESULT)){
			// A confirmed payment result ends the flow on the success screen.
			startUse(shopNo,requestId);
		}else if (actionName.equals(ACTION_CARDCONSUMECREATEORDER)) {
			// Resets the retry counter and stores the order fields in the order the provider
			// passes them.
			getPayCount = 0;
			requestId = (String)args[0];
			bankOrderNo = (String)args[1];
			bankAmount = (Double)args[2];
			frpId = (String)args[3];
			shopNo = (String)args[4];
			shopName = (String)args[5];
			amount = (String)args[6];
			// A bank amount of zero means nothing is left to pay, so the flow completes at once.
			if (bankAmount == 0) {//无需银行卡支付
				if (useTicketDialog != null) {
					useTicketDialog.stopPayAnimal();
					useTicketDialog.dismiss();
				}
				startUse(shopNo,requestId);
			}else{
				// frpId 1002001 goes through startAlipayService, whose callback polls the result
				// on success and closes the dialog on failure; any other id opens the order URL
				// with startYeepayService, and the result query then comes from onActivityResult.
				if (frpId.equals("1002001")) {
					new PayService(this).startAlipayService(bankOrderNo, shopName, bankAmount+"", new PayCallBack() {

						@Override
						public void payResult(Boolean isPay) {
							if (isPay) {
								SearchActivity.this.isPay = isPay;
								if (useTicketDialog != null) {
									useTicketDialog.startPayAnimal();
								}
								getPayResult();
							}else{
								SearchActivity.this.isPay = isPay;
								if (useTicketDialog != null) {
									useTicketDialog.stopPayAnimal();
									useTicketDialog.dismiss();
								}
							}
						}
					});
				}else{//易宝支付
					String url = AppConfig.mInterface+"purchaseByYJZFDlp.action?amount="+amount+"&requestId="+requestId;
					new PayService(this).startYeepayService(url, null);
				}
			}
		} 
	}
	
	/**
	 *   创建订单失败,提示用户:返回,继续
	 */
	public void showcreatOrderPrompt(){
		// Shown after three retried order failures; the button with id btn_ok resets the counter
		// and calls creatOrder() again, the other closes the pay dialog.
		new GeneralDialog(SearchActivity.this, "温馨提示","抱歉，创建订单失败,点击“继续”按钮将继续支付,"+"点击“取消”按钮将返回到上一步。", new DialogOnClick() {

			@Override
			public void onClickListener(int id, Dialog dialog) {
				if (id == R.id.btn_ok) {
					getPayCount = 0;
					creatOrder();
					dialog.dismiss();
				}else{
					if (useTicketDialog != null) {
						useTicketDialog.stopPayAnimal();
						useTicketDialog.dismiss();
					}
					dialog.dismiss();
				}
			}
		}, "返回","继续");
	}
	
	/**
	 *   未查询到支付结果,提示用户:返回,查询
	 */
	public void showPrompt(){
		// Shown when polling gives up; btn_ok resets the counter and restarts the query cycle, the
		// other closes the pay dialog.
		new GeneralDialog(SearchActivity.this, "温馨提示","抱歉，未查询到您的支付结果,点击“查询”按钮将继续查询支付状态,"+"点击“取消”按钮将返回到上一步。您也可以在“交易记录”中查看订单的支付状态。", new DialogOnClick() {

			@Override
			public void onClickListener(int id, Dialog dialog) {
				if (id == R.id.btn_ok) {
					getPayCount = 0;
					getPayResult();
					dialog.dismiss();
				}else{
					if (useTicketDialog != null) {
						useTicketDialog.stopPayAnimal();
						useTicketDialog.dismiss();
					}
					dialog.dismiss();
				}
			}
		}, "返回","查询");
	}
	

	/**
	 * 优惠券使用成功
	 */
	private void startUse(String shopNo,String requestId){
		// Closes the pay dialog, opens UseSuccessActivity with the shop and request ids,
		// broadcasts com.alritor.datachange and finishes this screen.
		if (useTicketDialog != null) {
			useTicketDialog.stopPayAnimal();
			useTicketDialog.dismiss();
		}
		Intent intent = new Intent(this,UseSuccessActivity.class);
		intent.putExtra("shopNo", shopNo);
		intent.putExtra("requestId", requestId);
		startActivity(intent);
		sendBroadcast(new Intent("com.alritor.datachange"));
		finish();
	}
	
	/**查询支付结果**/
	private void getPayResult() {
		porvider.requestPayResult(ACTION_PAYRESULT, requestId);
	}

	/**
	 * 显示商家列表数据
	 * @param tempIndexShop
	 */
	private void setListView(List<IndexShop> tempIndexShop){
		// The empty view appears only for a null or empty first page; an empty later page just
		// means the end of the list.
		if ((tempIndexShop != null && tempIndexShop.size() != 0) || nextPage != 1) {
			loding_nodata.setVisibility(View.GONE);
		}else{//第一页没有数据
			loding_nodata.setVisibility(View.VISIBLE);
		}
		
		top_tv.setVisibility(View.GONE);

		mListView.stopLoadMore();
		mListView.stopRefresh();
		
		// Page 1 replaces the list; later pages append to it.
		if (nextPage == 1) {
			indexShopList = tempIndexShop;
		}else{
			indexShopList.addAll(tempIndexShop);
		}
		// An empty page stops further requests; the last-item toast appears only when more than 10
		// shops are already loaded.
		if (tempIndexShop.size() == 0) {
			isNext = false;
			if (indexShopList.size()>10) {
				showToast("哆主，已经是最后一条数据了!");
			}
		}else{
			isNext = true;
		}
		
		payHomeAdapter.setData(indexShopList,MSystem.organizationType);
		// Setting the adapter on every page is what replaces the history adapter after the first
		// result.
		mListView.setAdapter(payHomeAdapter);
		// After page 1 arrives nextPage becomes 2, so the next bottom scroll asks for page 2.
		nextPage ++;
	}
	
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		
		// Every action's error is read as code in args[0] and message in args[1].
		String errorCode = args[0].toString();
		String errorMsg = args[1].toString();
		
		if (actionName.equals(ACTION_QUERYDLPINDEXSHOP)) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			showToast("哆主，您的网络不给力呀~请下拉再次获取数据!");
		}else if (actionName.equals(ACTION_CARDCONSUMECREATEORDER)) {
			// Code 100012 shows the server message and stops the animation without retrying; other
			// order errors retry creatOrder() while getPayCount is 0, 1 or 2, then ask the user.
			if (errorCode.equals("100012")) {
				if (useTicketDialog != null) {
					useTicketDialog.stopPayAnimal();
				}
				new GeneralDialog(this, "温馨提示", errorMsg, null, "确定");
			}else{
				if (getPayCount < 3) {
					getPayCount++;
					creatOrder();
				}else{
					showcreatOrderPrompt();
				}
			}
			
		} else if (actionName.equals(ACTION_PAYRESULT)) {// 轮询3次
			// Re-queries after 4 seconds while fewer than three retries have run; the counter
			// rises after each check, so counts 0, 1, 2 retry and the fourth failure in a row
			// shows the prompt.
			if (getPayCount < 3) {
				mHander.sendEmptyMessageDelayed(GETPAY_SUCCESS, 4000);
			}else{
				showPrompt();
			}
			getPayCount++;
		}
	}
	
	
	/**
	 * Runs the delayed payment-result query; onDestroy removes pending messages so no query fires
	 * after the screen is gone.
	 */
	public Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case GETPAY_SUCCESS:
				getPayResult();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 from the external payment screen restarts the animation and queries the
		// result.
		if (resultCode == 1) {
			if (useTicketDialog != null) {
				useTicketDialog.startPayAnimal();
			}
			getPayResult();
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHander.removeCallbacksAndMessages(null);
	}

	@Override
	public void selectPayShop(String fullAmount, String amount,
			String accountAmount, String frpId, Double bankAmount,
			String shopNo, String remark, String password,String requestId, String shopName) {
		getPayCount = 0;
		// With no bank payment the dialog's own animation shows; otherwise showProgress(9) is
		// used.
		if (bankAmount == 0) {
			useTicketDialog.startPayAnimal();
		}else{
			showProgress(9);
		}
		this.fullAmount = fullAmount;
		this.amount = amount;
		this.accountAmount = accountAmount;
		this.frpId = frpId;
		this.bankAmount = bankAmount;
		this.shopNo = shopNo;
		this.remark = remark;
		this.password = password;
		this.requestId = requestId;
		this.shopName = shopName;
		// Every field is stored before creatOrder(), because retries from handleActionError and
		// showcreatOrderPrompt resend these stored values.
		creatOrder();
	}
	
	/**
	 * 请求消费接口
	 */
	private void creatOrder(){
		porvider.requestCardConsumeCreateOrder(ACTION_CARDCONSUMECREATEORDER, fullAmount, amount, accountAmount, frpId, bankAmount, shopNo, remark, password,requestId,shopName);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// When scrolling stops with the last row visible, asks for the next page;
		// queryDlpIndexShop ignores it unless isNext is set.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
	        // 判断滚动到底部  
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
				queryDlpIndexShop();
			}  
	         
		} 
		
	}

	@Override
	public void onClickPayButtonListener(int pos, String tag, String discount,int resources) {
		
		try {
			// pos indexes indexShopList directly, unlike onItemClick's position-1.
			IndexShop item = indexShopList.get(pos);
			if (tag.equals("ticket")) {
				// With no tickets held and exactly one rule, opens that rule's purchase page with
				// commas removed from ruleIds; otherwise opens the shop's ticket list.
				if (item.getMyTicketsNumebr() == 0) {//不可用
					if (item.getTicketRulesNumber() == 1) {//跳转到他的规则优惠券
						Intent intent = new Intent(this,BuyTicketDetailsActivity.class);
						intent.putExtra("ruleId", item.getRuleIds().replace(",", ""));
						startActivity(intent);
					}else{//跳转到他的优惠券列表
						Intent intent = new Intent(this,ShopTicketListActivity.class);
						intent.putExtra("shopId", item.getShopId());
						startActivity(intent);
					}
				}else{//可用
					Intent intent = new Intent(this,ShopTicketListActivity.class);
					intent.putExtra("shopId", item.getShopId());
					startActivity(intent);
				}
				
				
			}else{
				// Any tag other than ticket stores the discount on the item and opens the pay
				// dialog, passing this activity as its callback.
				item.setConsumerDiscount(discount);
				useTicketDialog = new UseTicketDialog(this);
				useTicketDialog.showUseCardDialog(item, balance,this,resources);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
