/*
 * Runs the pay home tab: it shows the user's account summary (name, organization status, balance,
 * ticket count) above a paged, cached list of shops, and drives paying at a shop. initData shows
 * cached account and shop data from files, then requests the balance; a successful balance reply
 * stores the account and starts the shop query for page 1, and each shop page reply updates the
 * list and may trigger a one-time version check. Paying goes from the adapter's pay button to
 * UseTicketDialog, then selectPayShop and creatOrder; a created order either completes at once or
 * goes through startAlipayService or startYeepayService, after which getPayResult polls with
 * retries through mHander. A receiver registered in initView reacts to location, kill, login,
 * data-change and connectivity broadcasts, and the scroll listener both pages the list and slides
 * the location bar.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.PayHomeAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.OnClickPayButtonCallBack;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.callback.UseCardCallBack;
import com.alritor.mobile.domain.AccountBalanceAndVouchers;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.domain.SIMCardInfo;
import com.alritor.mobile.domain.Version;
import com.alritor.mobile.pay.PayService;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.umeng.UmengLogin;
import com.alritor.mobile.util.FileHelper;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.UseTicketDialog;
import com.alritor.mobile.view.XListView;
import com.alritor.mobile.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The activity is its own listener for list clicks, pull-to-refresh and load-more, the adapter's
 * pay buttons, the card-use dialog and scrolling, so all of these callbacks share the paging and
 * order fields below.
 */
public class PayHomeActivity extends ParentActivity implements OnItemClickListener, OnClickListener, IXListViewListener, OnClickPayButtonCallBack, UseCardCallBack, OnScrollListener {
	private final String TAG = "CardPackageActivity";
	private UseTicketDialog useTicketDialog;
	private int consumptionCount = 0;//消费记录条数
	/**
	 * Used twice: as the reset value of the back-press counter, and as the Handler message code
	 * that performs that reset.
	 */
	private final int EXIT_COUNT = 1;
	private MainTabActivity mainTab;
	private XListView mListView;// 商家列表
	private TextView name_tv;// 姓名
	private ImageView type_iv;//类型的图标
	private ImageView slash_iv;//斜线图标
	private View location_progressBar;// 定位加载框
	private TextView typename_tv;// 文本框
	private TextView ticketblance_tv;// 余票
	private TextView blance_tv;// 余额
	private View top_layout;//顶部layout对象
	private List<IndexShop> indexShopList;//商家数据集合
	private PayHomeAdapter payHomeAdapter;//首页适配器
	private Boolean isFrist = false;
	private RequestActivityPorvider porvider;//activity中数据提供者
	private TextView location_textView;// 定位提示框
	private boolean falg = false;
	private ImageView logo_imageview;//个人图标
	private Boolean isGetData = false;//进入页面是否获取商户列表
	private View location_linearLayout;//定位对象
	private AccountBalanceAndVouchers accountBalanceAndVouchers;//账户余额和余票数据封装
	private Boolean isCheckVersion = true;//是否验证版本的标志位
	private Boolean isSetPush = false;//是否设置了推送
	private SIMCardInfo siminfo;//sim卡信息接口
	private String requestId = "";
	/**
	 * Counts back presses. It starts at 1, the first press raises it to 2, and a press while it is
	 * 2 exits the app.
	 */
	public int exit = EXIT_COUNT;
	private PayHomeListener payHomeListener = null;
	/**
	 * Serves as both an in-flight guard and an end-of-data flag. queryDlpIndexShop clears it
	 * before sending, and setListView sets it back to true only when the returned page was
	 * non-empty.
	 */
	private boolean isNext = true;// 能否下一页
	/**
	 * The page to request next. setListView increments it after every reply, and it is reset to 1
	 * on a balance reply or when the list is empty.
	 */
	private int nextPage = 1;// 页码
	/**
	 * The action names tie each porvider request to its branch in handleActionSuccess and
	 * handleActionError.
	 */
	private final String ACTION_QUERYDLPINDEXSHOP = "queryDlpIndexShop";
	private final String ACTION_MYACCOUNTBALANCE = "getMyAccountBalance";
	private final String ACTION_CARDCONSUMECREATEORDER = "cardconsumecreateorder";//创建订单
	private final String ACTION_REQUESTLOGIN = "requestLogin";
	private final String ACTION_PAYRESULT = "requestPayResult";//订单支付结果查询请求定义
	private final String ACTION_CHECKVERSION = "requestCheckVersion";//版本验证 
	
	
	private String bankOrderNo = "";//商户订单号
	private Double bankAmount = 0.00d;//支付金额
	private String frpId = "";//快捷银行类型
	private String shopNo = "";
	private String shopName = "";
	private String amount = "";
	
	private String fullAmount;
	private String accountAmount;
	private String remark;
	private String password;
	
	private Boolean isPay = false;//是否支付
	/**
	 * Retry counter shared by order creation and payment-result polling. It is reset to 0 whenever
	 * a new order or a fresh query starts.
	 */
	private int getPayCount = 0;//获取支付结果次数
	private final int GETPAY_SUCCESS = 4;//查询支付结果成功
	
	private long onResumeTime;
	/**
	 * The Handler delivers delayed messages: EXIT_COUNT resets the back counter 4 seconds after
	 * the first press, and GETPAY_SUCCESS sends another payment-result query 4 seconds after a
	 * failed one.
	 */
	public Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case EXIT_COUNT:
					exit = EXIT_COUNT;
					break;
				case GETPAY_SUCCESS:
					getPayResult();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	
	/**
	 * Time of the last kill broadcast that was acted on; 0 means none has been handled yet.
	 */
	private long killTime;//接收杀进程时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payhome);
		initViewFromXML();
	}

	@Override
	public void initView() {
		// The cast expects this activity to be hosted inside a MainTabActivity.
		mainTab = (MainTabActivity) getParent();
		payHomeAdapter = new PayHomeAdapter(this,this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(payHomeAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		location_textView = (TextView) findViewById(R.id.location_textView);
		// Shows a tap-to-retry prompt until a location address is known.
		if(MSystem.address.equals("")){
			location_textView.setText("未能获取您的位置，点击重试");
		}else{
			location_textView.setText(MSystem.address);
		}
		// The background alpha is 0xE1, which is 225 of 255, so the location strip is slightly
		// translucent.
		findViewById(R.id.locationbg_linearlayout).getBackground().setAlpha(0xE1);
		name_tv = (TextView) findViewById(R.id.name_tv);
		type_iv = (ImageView) findViewById(R.id.type_iv);
		slash_iv = (ImageView) findViewById(R.id.slash_iv);
		location_progressBar = findViewById(R.id.location_progressBar);
		typename_tv = (TextView) findViewById(R.id.typename_tv);
		ticketblance_tv = (TextView) findViewById(R.id.ticketblance_tv);
		blance_tv = (TextView) findViewById(R.id.blance_tv);
		top_layout = findViewById(R.id.top_layout);
		
		/*********
		 * 设置推送模块
		 */
		if (MSystem.phone != null
				&& MSystem.phone.equals("") && !isSetPush) {
			// When the in-memory phone number is empty, it is reloaded from preferences and
			// registered as the push tag, so pushes can target this number.
			isSetPush = false;
			MSystem.phone = SystemPreferences.getinstance().getString("phone");
			JPushInterface.init(this);
			JPushInterface.setLatestNotifactionNumber(this, 3); // 设置栏显示的推送信息个数
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			set.add(MSystem.phone);
			JPushInterface.setAliasAndTags(this, null, set);// 设置别名及标签
		}

		// The receiver is unregistered in onDestroy, or on the back-button exit, which also nulls
		// the field so that it is not unregistered twice.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alritor.getLocation");
		intentFilter.addAction("com.alritor.kill");// 杀进程广播
		intentFilter.addAction("com.alritor.login");
		intentFilter.addAction("com.alritor.datachange");
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		payHomeListener = new PayHomeListener(); 
		registerReceiver(payHomeListener, intentFilter);
		LogUtils.debug(TAG, "----------------payHomeListener------------------");
		location_linearLayout = findViewById(R.id.location_linearLayout);
		logo_imageview = (ImageView) findViewById(R.id.logo_imageview);
		ImageLoaderUtils.getinstance(this).getImage(logo_imageview,MSystem.headUrl, null, 2);
	}
		
	@Override
	public void initListener() {
		location_linearLayout.setOnClickListener(this);
		findViewById(R.id.bottom_linearlayout).setOnClickListener(this);
		findViewById(R.id.search_linearlayout).setOnClickListener(this);
		findViewById(R.id.balance_layout).setOnClickListener(this);
		findViewById(R.id.ticket_layout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		
		// This local shadows the field. The field therefore stays null until the balance request
		// succeeds, and queryDlpIndexShop keeps requesting the balance before any shop page.
		AccountBalanceAndVouchers accountBalanceAndVouchers = (AccountBalanceAndVouchers) FileHelper
				.getEntity("accountbalanceandvouchers.txt");
		setAccountView(accountBalanceAndVouchers);
		indexShopList = (List<IndexShop>) FileHelper.getEntity("indexshop.txt");
		// The cached shop list is shown right away, tagged with the cached organization type (or
		// "" when there is no cached account).
		payHomeAdapter.setData(indexShopList,accountBalanceAndVouchers==null?"":accountBalanceAndVouchers.getType());
		porvider = new RequestActivityPorvider(this,this);
		clickInterval(20000);//首次onResume不再重复加载(两份第1页会被拼接)
		getMyAccountBalance("initData");
	}

	/**
	 * Setting isGetData once an address is known stops the location-success broadcast from
	 * starting a second shop query. The argument is used only for logging.
	 */
	private void getMyAccountBalance(String form){
		if(MSystem.address!=null &&!MSystem.address.equals("")){
			isGetData = true;
		}
		LogUtils.debug(ACTION_MYACCOUNTBALANCE, form);
		porvider.requestGetMyAccountBalance(ACTION_MYACCOUNTBALANCE);
	}
	
	/**
	 * Forces a fresh login. It logs out, clears login data, finishes the tab host, pops every
	 * other activity, then opens LoginActivity marked as coming from "welcom". Each teardown step
	 * has its own try, so a failure in one step still lets the others and the login screen run.
	 */
	public void kill(){
		UmengLogin.getinstance(this).Logout(this);
		MSystem.initLoginData();
			try {
				MobclickAgent.onKillProcess(this);
				if (MainTabActivity.mainTabActivity != null){
					MainTabActivity.mainTabActivity.finish();
					MainTabActivity.mainTabActivity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ScreenManager.getScreenManager().popAllActivityExceptOne(
						PayHomeActivity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(PayHomeActivity.this,LoginActivity.class);
			intent.putExtra("from", "welcom");
			startActivity(intent);
			showToast("授权已过期,请重新登录!");
	}
	
	private void login() {
		// Re-login is throttled to once every 10 seconds. Missing credentials or a missing member
		// source fall back to kill(), and a successful login refreshes the balance.
		if(clickInterval(10000))return;
		showProgress(8);
		String memberFrom = SystemPreferences.getinstance().getString(SystemPreferences.SOURCE);
		MSystem.restData();
		if(MSystem.userId==null || MSystem.userId.equals("") || MSystem.authToken==null || MSystem.authToken.equals("") 
				|| memberFrom==null || memberFrom.equals("")){
			kill();
		}else{
			porvider.requestLogin(ACTION_REQUESTLOGIN, memberFrom);
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				Intent shopDetailsIntent = new Intent(this,ShopDetailsActivity .class);
				// List positions are one ahead of indexShopList: position 1 opens index 0. An
				// out-of-range position, such as 0, is swallowed by the catch.
				shopDetailsIntent.putExtra("shopNo", indexShopList.get(position-1).getShopNumber());
				shopDetailsIntent.putExtra("type", indexShopList.get(position-1).getShopType());
				startActivity(shopDetailsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 250 ms of the last accepted one are ignored.
		if(clickInterval(250))return;
		try {
			switch (v.getId()) {
			case R.id.title_iv_right:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				try {
					siminfo = new SIMCardInfo(this);
					siminfo.getNativePhoneNumber(); 
				} catch (Exception e) {
				}
				break;
			case R.id.bottom_linearlayout ://进认证
				// This does nothing until the account has loaded. Otherwise status BUILD opens the
				// organization page, INIT or CANCEL opens the application page, and any other
				// status opens authentication.
				if(accountBalanceAndVouchers!=null){
					String status= accountBalanceAndVouchers.getStatus();
					if(status!=null && status.equals("BUILD")){
						startActivity(new Intent(this, MyOrganizationActivity.class));
					}else if(status!=null && (status.equals("INIT") || status.equals("CANCEL"))){
						startActivity(new Intent(this, AuthenticationApplyActivity.class));
					}else{
						startActivity(new Intent(this, AuthenticationActivity.class));
					}
				}
				break;
			case R.id.ticket_layout ://进我的票列表
				startActivity(new Intent(this,MyTicketListActivity.class));
				break;
			case R.id.balance_layout://进账户余额
				startActivity(new Intent(this,AccountBalanceActivity.class));
				break;
			case R.id.search_linearlayout:// 进入搜索
				Intent searchIntent = new Intent(this,SearchActivity.class);
				// Strips the "元" suffix that setAccountView appends, so the search page receives a
				// plain number, for example "12.5元" becomes "12.5".
				searchIntent.putExtra("balance", blance_tv.getText().toString().replace("元", ""));
				startActivity(searchIntent);
				break;
			case R.id.location_linearLayout://重定位
				// Asks the location client to relocate; progress and results come back as
				// com.alritor.getLocation broadcasts.
				this.sendBroadcast(new Intent("com.alritor.main_locclient"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 另一种实现双击的方法
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 4 seconds of the first finds exit at 2 and exits. Otherwise
			// the delayed EXIT_COUNT message puts exit back to 1.
			if (exit == 2) {
				if(payHomeListener!=null)unregisterReceiver(payHomeListener);
				payHomeListener = null;
				MSystem.exit(this);
			} else {
				exit += 1;
				showToast("再按一次将退出"+getResources().getString(R.string.app_name)+"!");
				mHander.sendEmptyMessageDelayed(EXIT_COUNT, 4*1000);
			}
		}else{
			result = super.onKeyDown(keyCode, event);// 其他键保持原功能
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shop list is re-queried on resume only when clickInterval reports that the 20-second
		// window has passed, which keeps quick tab switches from requesting again.
		if(!clickInterval(20000)){//判断时间间隔20秒
			LogUtils.debug(ACTION_QUERYDLPINDEXSHOP,"20000-----------");
			queryDlpIndexShop("onResume");
		}
	}
	
	
	/**
	 * Closes the card dialog, opens the success page, then broadcasts datachange, which this
	 * activity's own receiver turns into a balance refresh.
	 */
	private void startUse( String shopNo,String requestId){
		if(useTicketDialog!=null){
			useTicketDialog.stopPayAnimal();
			useTicketDialog.dismiss();	
		}
		Intent intent = new Intent(this,UseSuccessActivity.class);
		intent.putExtra("shopNo", shopNo);
		intent.putExtra("requestId", requestId);
		startActivity(intent);
		sendBroadcast(new Intent("com.alritor.datachange"));
	}
	
	@Override
	public void onRefresh() {
		getMyAccountBalance("onRefresh");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 starts payment-result polling, with the dialog's pay animation
		// running while it waits.
		if(resultCode==1){
			if(useTicketDialog!=null){
				useTicketDialog.startPayAnimal();
			}
			getPayResult();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(payHomeListener!=null)unregisterReceiver(payHomeListener);
	}
	
	
	
	private void checkVersion(){
		porvider.requestCheckVersion(ACTION_CHECKVERSION);
	}
	
	
	/**
	 * The shop request needs the account's ticket count list. Without an account it asks for the
	 * balance instead, and the balance reply calls back here. While isNext is false, repeated
	 * calls from scroll, resume or location are dropped.
	 */
	private void queryDlpIndexShop(String from){
		if(accountBalanceAndVouchers==null){
			getMyAccountBalance("queryDlpIndexShop-----------"+from);
		}else{
			LogUtils.debug(ACTION_QUERYDLPINDEXSHOP,from);
			if (isNext) {
				isNext = false;
				// An empty or missing list always restarts at page 1, so an append on a later page
				// always has a list to add to.
				if(indexShopList==null || indexShopList.size()==0){
					nextPage = 1;
				}
				if (nextPage == 1) {
					 // Page 1 shows the full progress indicator; later pages show the list's
					 // load-more footer instead.
					 showProgress(1);
				}else{
					mListView.loadMore();	
				}
				if(MSystem.address!=null &&!MSystem.address.equals("")){
					isGetData = true;
				}
				porvider.queryDlpIndexShop(ACTION_QUERYDLPINDEXSHOP, nextPage, accountBalanceAndVouchers.getTicketCountList());
			}
		}
	}
	
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		// Error replies carry the code in args[0] and the message in args[1].
		String errorCode = args[0].toString();
		String errorMsg = args[1].toString();
		if (actionName.equals(ACTION_MYACCOUNTBALANCE)) {//账户余额查询
			showToast("哆主，您的网络不给力呀~请下拉再次获取数据!");
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}else if(actionName.equals(ACTION_QUERYDLPINDEXSHOP)){//商家查询
			mListView.stopLoadMore();
			mListView.stopRefresh();
			if(accountBalanceAndVouchers!=null){
				showToast("哆主，您的网络不给力呀~请下拉再次获取数据!");
			}
		}else if(actionName.equals(ACTION_CARDCONSUMECREATEORDER)){
			// Error code 100012 stops the animation and shows the server's message with no retry.
			// Any other failure retries order creation.
			if (errorCode.equals("100012")) {
				if(useTicketDialog!=null){
					useTicketDialog.stopPayAnimal();
				}
				new GeneralDialog(this,"温馨提示",errorMsg,null,"确定");
			} else {
				// Retry trace: failures at counts 0, 1 and 2 retry at once (count becomes 1, 2,
				// 3), and the fourth failure, at count 3, shows the continue/return prompt.
				if(getPayCount<3){
					getPayCount++;
					creatOrder();
				}else{
					showcreatOrderPrompt();
				}
			}
		}else if(actionName.equals(ACTION_CHECKVERSION)){
			// Re-arms the version check, so the next shop page reply tries it again.
			isCheckVersion = true;
		}else if(actionName.equals(ACTION_PAYRESULT)){
			// Polling trace: failures at counts 0, 1 and 2 each schedule another query 4 seconds
			// later, the fourth failure shows showPrompt, and the count keeps rising past it.
			if(getPayCount<3){
				mHander.sendEmptyMessageDelayed(GETPAY_SUCCESS, 4000);
			}else{
				showPrompt();
			}
			getPayCount++;
		}
		
	 }
	
	  /**
	   * The OK button restarts polling with a fresh counter. The other button stops and closes the
	   * card dialog as well as this one.
	   */
	  public void showPrompt() {
		  new GeneralDialog(this,"温馨提示","抱歉，未查询到您的支付结果,点击“查询”按钮将继续查询支付状态,点击“取消”按钮将返回到上一步。您也可以在“交易记录”中查看订单的支付状态。",new DialogOnClick() {
			@Override
			public void onClickListener(int btn_id, Dialog dialog) {
				if(btn_id==R.id.btn_ok){
					getPayCount=0;
					getPayResult();
					dialog.dismiss();
				}else{
					if(useTicketDialog!=null){
						useTicketDialog.stopPayAnimal();
						useTicketDialog.dismiss();		
					}
					dialog.dismiss();
				}
			}
		},"返回","查询");
	  }
	  
	  /**
	   * Same pattern as showPrompt, but OK restarts order creation using the stored order fields.
	   */
	  public void showcreatOrderPrompt() {
		  new GeneralDialog(this,"温馨提示","抱歉，创建订单失败,点击“继续”按钮将继续支付,点击“取消”按钮将返回到上一步。",new DialogOnClick() {
				@Override
				public void onClickListener(int btn_id, Dialog dialog) {
					if(btn_id==R.id.btn_ok){
						getPayCount=0;
						creatOrder();
						dialog.dismiss();
					}else{
						if(useTicketDialog!=null){
							useTicketDialog.stopPayAnimal();
							useTicketDialog.dismiss();		
						}
						dialog.dismiss();
					}
				}
			},"返回","继续");
		  }
	

	/**
	 * Resets every stored order field to its empty default and clears the retry counter.
	 */
	private void clearOrderData(){
		bankOrderNo = "";//商户订单号
		bankAmount = 0.00d;//支付金额
		frpId = "";//快捷银行类型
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

	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		if (actionName.equals(ACTION_MYACCOUNTBALANCE)) {//账户余额查询
			// A balance reply refreshes the header, caches the account, and restarts paging from
			// page 1, which is the only path that fills the field.
			accountBalanceAndVouchers = (AccountBalanceAndVouchers) args[0];
			setAccountView(accountBalanceAndVouchers);
			FileHelper.saveEntity(accountBalanceAndVouchers, "accountbalanceandvouchers.txt");
			nextPage = 1;isNext = true;
			queryDlpIndexShop("action_myaccountbalance");
		}else if(actionName.equals(ACTION_QUERYDLPINDEXSHOP)){//商家查询
			// The whole accumulated list is cached, not just this page, and the version check runs
			// after the first page.
			setListView((List<IndexShop>) args[0]);
			FileHelper.saveEntity(indexShopList, "indexshop.txt");
			if(isCheckVersion){
				checkVersion();
			}
		}else if(actionName.equals(ACTION_REQUESTLOGIN)){//登录
			getMyAccountBalance("login");
		}else if(actionName.equals(ACTION_PAYRESULT)){//订单支付
			startUse(shopNo,requestId);
		}else if(actionName.equals(ACTION_CHECKVERSION)){
			// The check is applied only once per success; an update dialog appears only when the
			// server returned a non-empty message.
			if(isCheckVersion){
				isCheckVersion = false;
				MSystem.version = (Version) args[0];
				LogUtils.debug("isCheckVersion", isCheckVersion+"--------isCheckVersion-------"+MSystem.version.getMessage());
				if(!MSystem.version.getMessage().equals("")){
					new GeneralDialog(this).showUpdateDialog();
				}
			}
		}else if(actionName.equals(ACTION_CARDCONSUMECREATEORDER)){
			// The reply's arguments are, in order: requestId, bank order number, bank amount,
			// payment type id, shop number, shop name and amount.
			getPayCount = 0;
			requestId = ((String) args[0]);
			bankOrderNo = (String) args[1];
			bankAmount = (Double) args[2];
			frpId = (String) args[3];
			shopNo = (String) args[4];
			shopName = (String) args[5];
			amount = (String) args[6];
			// A bank amount of exactly 0 needs no external payment, so the flow goes straight to
			// the success page.
			if(bankAmount.doubleValue()==0d){
				if(useTicketDialog!=null){
					useTicketDialog.stopPayAnimal();
					useTicketDialog.dismiss();
				}
				startUse(shopNo, requestId);
			}else if(frpId.equals("1002001")){
				PayService service = new PayService(this);
				service.startAlipayService(bankOrderNo, shopName,bankAmount+"", new PayCallBack() {
					@Override
					public void payResult(Boolean isPayResult) {
						if(isPayResult){//支付成功
							isPay = isPayResult;
							if(useTicketDialog!=null)
								useTicketDialog.startPayAnimal();
							getPayResult();
						}else{//支付失败
							isPay = isPayResult;
							if(useTicketDialog!=null){
								useTicketDialog.stopPayAnimal();
								useTicketDialog.dismiss();
							}
						}
					}
				});
			}else{
				// Any other payment type opens startYeepayService with a URL built from the
				// configured interface base, carrying the amount and the bank order number as
				// requestId.
				String url=AppConfig.mInterface+"purchaseByYJZFDlp.action?amount="+amount+"&requestId="+bankOrderNo;
				PayService service = new PayService(this);
				service.startYeepayService(url,null);
			}
		}
	}
	
	private void getPayResult(){
		// Queries with the requestId stored when the order was created.
		porvider.requestPayResult(ACTION_PAYRESULT, requestId);
	}
	
	/**
	 * Page 1 replaces the list and later pages append to it. An empty page ends paging, with a
	 * toast only when more than 10 items are shown. nextPage always advances: page 1 with 10 items
	 * gives nextPage 2 and isNext true, then an empty page 2 gives nextPage 3 and isNext false.
	 */
	private void setListView(List<IndexShop> tempIndexShop) {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if(nextPage == 1){
			indexShopList = tempIndexShop;
		}else{
			indexShopList.addAll(tempIndexShop);
		}
		if (tempIndexShop.size() == 0) {
			isNext = false;
			if(indexShopList.size()>10){
				showToast("哆主，已经是最后一条数据了!");
			}
		} else {
			isNext = true;
		}
		payHomeAdapter.setData(indexShopList,accountBalanceAndVouchers==null?"":accountBalanceAndVouchers.getType());
		nextPage++;
	}
	
	
	/**
	 * The name and avatar are set before the try. Any exception, such as a null account when
	 * nothing is cached, leaves the remaining views unchanged.
	 */
	private void setAccountView(AccountBalanceAndVouchers accountBalanceAndVouchers){
		name_tv.setText(MSystem.nickName);//设置姓名
		ImageLoaderUtils.getinstance(this).getImage(logo_imageview,MSystem.headUrl, null, 2);
		try {
				String status= accountBalanceAndVouchers.getStatus();
				// An empty, INIT or CANCEL status gets the not-joined look. INIT and CANCEL show
				// their review state, and an empty status shows the apply text.
				if(status==null || status.equals("") || status.equals("INIT") || status.equals("CANCEL")){
					if("INIT".equals(status)){
						typename_tv.setText("审核中");
					}else if("CANCEL".equals(status)){
						typename_tv.setText("审核失败");
					}else{
						typename_tv.setText("申请企业/校园认证");
					}
					slash_iv.setImageResource(R.drawable.slash_pressed);//设置斜线颜色
					type_iv.setVisibility(View.GONE);
					typename_tv.setTextColor(Color.parseColor("#996600"));//设置字体颜色
					top_layout.setBackgroundResource(R.drawable.not_added);
				}else{
					name_tv.setTextColor(Color.parseColor("#ffffff"));//设置字体颜色
					slash_iv.setImageResource(R.drawable.slash_normal);//设置斜线颜色
					type_iv.setVisibility(View.VISIBLE);
					// Type ENTERPRISE gets the company icon, and every other type gets the school
					// icon.
					if(accountBalanceAndVouchers.getType().equals("ENTERPRISE")){
						type_iv.setImageResource(R.drawable.company_normal);
					}else{
						type_iv.setImageResource(R.drawable.school_normal);
					}
					typename_tv.setText(accountBalanceAndVouchers.getName());
					typename_tv.setTextColor(Color.parseColor("#ffffff"));//设置字体颜色
					top_layout.setBackgroundResource(R.drawable.hasjoined);
				}
				
				ticketblance_tv.setText(accountBalanceAndVouchers.getTicketBlance()+"张");
				blance_tv.setText(accountBalanceAndVouchers.getBalance()+"元");
				// The organization type and balance are also copied into MSystem for use by other
				// screens.
				MSystem.organizationType = accountBalanceAndVouchers.getType();
				MSystem.balance = accountBalanceAndVouchers.getBalance();
		} catch (Exception e) {}
	}

	@Override
	public void selectPayShop(String fullAmount,String amount, String accountAmount, String frpId,Double bankAmount, String shopNo,String remark, String password, String requestId,String shopName) {
		getPayCount = 0;
		if(bankAmount.doubleValue()==0d){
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
		creatOrder();
	}
	
	private void creatOrder(){
		porvider.requestCardConsumeCreateOrder(ACTION_CARDCONSUMECREATEORDER,
				fullAmount, this.amount, this.accountAmount, this.frpId,
				this.bankAmount, this.shopNo, this.remark, this.password,
				this.requestId,this.shopName);
	}
	
	
	
	/**
	 * As an inner class, the receiver reads and updates this activity's fields directly.
	 */
	protected class PayHomeListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.alritor.getLocation")) {
				LogUtils.debug("getLocation", "-------收到消息------");
				// Location broadcasts carry one of three extras: "start", "stop" or "success".
				if (intent.hasExtra("start")) {
					location_progressBar.setVisibility(View.VISIBLE);
					location_textView.setText("定位中,请稍候......");
					LogUtils.debug("getLocation", "-------接收开始------");
				} else if (intent.hasExtra("stop")) {
					if(MSystem.address==null || MSystem.address.equals("")){
						location_textView.setText("未能获取您的位置，点击重试");
					}
					location_progressBar.setVisibility(View.GONE);
					LogUtils.debug("getLocation", "-------接收停止------");
				} else if (intent.hasExtra("success")) {
					if(MSystem.address!=null && !MSystem.address.equals("")){
						location_progressBar.setVisibility(View.GONE);
						location_textView.setText(MSystem.address);
					}
					LogUtils.debug("getLocation", "-------接收成功------");
					// A successful location starts a shop query only if no request has yet been
					// made with a known address.
					if(!isGetData){
						queryDlpIndexShop("isGetData");
					}
				}
			} else if (intent.getAction().equals("com.alritor.kill")) {
				LogUtils.debug(TAG, "----------------APP_KILL------------------");
				// Kill broadcasts are acted on at most once per 10 seconds: two broadcasts 3
				// seconds apart handle only the first, and one at 12 seconds is handled again.
				if(killTime==0){
					killTime = System.currentTimeMillis();
				}else{
					if((System.currentTimeMillis()-killTime)>10000){
						killTime = System.currentTimeMillis();
					}else{
						return;
					}
				}
				kill();
			} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// With no address yet, regaining the network retries location. isFrist makes the
				// first connectivity delivery do nothing.
				if(MSystem.address!=null && MSystem.address.equals("")){
					if(Util.getNetConnectState(context) && isFrist){
						location_progressBar.setVisibility(View.VISIBLE);
						sendBroadcast(new Intent("com.alritor.main_locclient"));
						LogUtils.debug("getLocation", "-------网络发送------");
					}
				}
				isFrist = true;
			} else if (intent.getAction().equals("com.alritor.datachange")) {
				getMyAccountBalance("data_change");
			}else if(intent.getAction().equals("com.alritor.login")){
				login();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
        // Reaching the last row while idle loads the next page; the isNext guard drops this while
        // a request is in flight or after the last page.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)) {
        	queryDlpIndexShop("onScroll");
        }
        
          
        // lvIndext holds the last visible position when the touch began. Scrolling further down
        // slides the location bar down by its height and hides it; scrolling back up slides it in
        // again. For example, a touch at 5 that settles at 9 hides the bar.
        switch (scrollState) {  
        case OnScrollListener.SCROLL_STATE_IDLE://控件已经停止滚动  
        	int scrolled = view.getLastVisiblePosition();  
            if (scrolled > lvIndext) {
            	if(!isOpen){
	            	isOpen = true;
		            transAnim = new TranslateAnimation(0,0,0, location_linearLayout.getHeight());
		            transAnim.setDuration(250);
		            DecelerateInterpolator defaultInterpolator = new DecelerateInterpolator();
		            transAnim.setInterpolator(defaultInterpolator);
		            // With fill-after off, the view snaps back to its layout position when the
		            // animation ends, and the listener sets its visibility instead.
		            transAnim.setFillAfter(false);
		            transAnim.setAnimationListener(new MainAnimation());
		            location_linearLayout.startAnimation(transAnim);
            	}
            } else if (scrolled <= lvIndext) {
            	if(isOpen){
            		isOpen = false;
	            	transAnim = new TranslateAnimation(0,0,location_linearLayout.getHeight(), 0) ;
		            transAnim.setDuration(250);
		            DecelerateInterpolator defaultInterpolator = new DecelerateInterpolator();
		            transAnim.setInterpolator(defaultInterpolator);
		            transAnim.setFillAfter(false);
		            transAnim.setAnimationListener(new MainAnimation());
		            location_linearLayout.startAnimation(transAnim);
            	}
            }  
            break;  
        case OnScrollListener.SCROLL_STATE_FLING://正在滚动  
            break;  
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸后滚动  
            lvIndext = view.getLastVisiblePosition();  
            break;  
        }  
    }  
    /**
     * True while the location bar is slid out or hidden.
     */
    Boolean  isOpen = false;
    private int lvIndext = 0;  
    private TranslateAnimation transAnim;  
	@Override
	public void onClickPayButtonListener(int pos, String tag, String discount,int resources) {
		try {
			IndexShop item = indexShopList.get(pos);
			if(tag.equals("ticket")){
				if(item.getMyTicketsNumebr()==0){
					if(item.getTicketRulesNumber()==1){
						Intent intent = new Intent(this,BuyTicketDetailsActivity.class);
						// Commas are stripped from the rule ids, for example "17," becomes "17".
						intent.putExtra("ruleId", item.getRuleIds().replace(",", ""));
						startActivity(intent);
					}else{
						Intent intent = new Intent(this,ShopTicketListActivity.class);
						intent.putExtra("shopId", item.getShopId());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(this,ShopTicketListActivity.class);
					intent.putExtra("shopId", item.getShopId());
					startActivity(intent);
				}	
			}else{
				item.setConsumerDiscount(discount);
				useTicketDialog =new UseTicketDialog(this);
				useTicketDialog.showUseCardDialog(item,blance_tv.getText().toString().replace("元", ""),this,resources);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callbacks read the outer isOpen and location_linearLayout at the time they fire, not at
	 * the time the listener was created.
	 */
	public class MainAnimation implements AnimationListener {
        View view;
        public MainAnimation(View view,boolean isopen){
        	this.view = view;
        }
        public MainAnimation(){

        }
        @Override
        public void onAnimationEnd(Animation animation) {
        	// Leaves the bar gone after sliding out, or visible after sliding back in.
        	if(!isOpen){
        		location_linearLayout.setVisibility(View.VISIBLE);
        	}else{
        		location_linearLayout.setVisibility(View.GONE);
        	}
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        @Override
        public void onAnimationStart(Animation animation) {
        	// Makes the bar visible as it starts sliding back in, so the slide can be seen.
        	if(!isOpen){
        		location_linearLayout.setVisibility(View.VISIBLE);
        	}
        }
	}
	
}
