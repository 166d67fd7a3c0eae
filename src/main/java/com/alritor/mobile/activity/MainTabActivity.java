/*
 * Hosts the three main screens as TabHost tabs switched by bottom radio buttons, and runs a
 * location lookup that publishes results through MSystem and broadcasts. onCreate builds the tab
 * intents before setupIntent adds them, configures analytics, shows an optional alert, opens a
 * one-time link from MSystem.link, then calls startService. startService broadcasts a start
 * action, starts a fresh LocationClient and registers MainListener once. MyLocationListenner
 * stores each usable fix and stops the client after a few callbacks, broadcasting success and
 * stop. A main_locclient broadcast tears the client down and starts it again.
 */
package com.alritor.mobile.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private final String TAG = "MainTabActivity";

	/**
	 * Set in onCreate to the latest instance so other code can reach the tab screen statically.
	 */
	public static MainTabActivity mainTabActivity;

	public TabHost mHost;

	public RadioButton main_tab_home = null;

	public RadioButton main_tab_togeTherBuy = null;

	public RadioButton main_tab_settings = null;

	public List<RadioButton> radioButtons;

	private Intent payHomeIntent;

	private Intent findActivityIntent;

	private Intent settingsIntent;

	private MainListener mainListener;

	/**
	 * Height of the radio group, measured at the first window focus; zero until then.
	 */
	public int main_tab_groupHeight;
	
	private LocationClient mLocClient;
	
	/**
	 * Location callbacks seen in the current run; reset when MainListener restarts the lookup, and
	 * used to decide when to stop.
	 */
	private int locationCount = 0;
	
	private MyLocationListenner myLocationListenner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		// The flag is written every time this screen is created.
		SystemPreferences.getinstance().save("initCardpackage4.0", true);
		
		LogUtils.debug("freeStart", "已用内存"+Runtime.getRuntime().totalMemory()+"--最大内存"+Runtime.getRuntime().maxMemory()+"--可用内存"+Runtime.getRuntime().freeMemory()+"------开始--3-----");
		mainTabActivity = this;
		// The intents must exist before setupIntent, which attaches them as tab contents.
		payHomeIntent = new Intent(MainTabActivity.this, PayHomeActivity.class);
		findActivityIntent = new Intent(MainTabActivity.this,DiscoverActivity.class);
		settingsIntent = new Intent(MainTabActivity.this, SettingsActivity.class);
		initRadios();
		setupIntent();

		MobclickAgent.setDebugMode(true);
		MobclickAgent.setSessionContinueMillis(1000 * 30);
		MobclickAgent.updateOnlineConfig(MainTabActivity.this);
		MobclickAgent.setCatchUncaughtExceptions(true);
		MobclickAgent.setAutoLocation(false);

		// Logging in the social SDK follows the test flag.
		if(AppConfig.isTest){
			com.umeng.socialize.utils.Log.LOG = true;
		}else{
			com.umeng.socialize.utils.Log.LOG = false;
		}

		// An "alert" extra is shown through a GeneralDialog built on whichever activity
		// ScreenManager reports as current; the dialog object is not kept.
		if (this.getIntent().hasExtra("alert")) {
			String alert = this.getIntent().getStringExtra("alert");
			GeneralDialog generalDialog = new GeneralDialog(ScreenManager
					.getScreenManager().currentActivity(), "温馨提示", alert, null,
					"知道了");
		}
		
		// A pending link opens one extra screen on top of the tabs, and other values are ignored.
		// The link is then set to empty, even if it was null, so a later onCreate does not open it
		// again.
		if (MSystem.link != null) {
			if (MSystem.link.equals("recharge")) {
				startActivity(new Intent(this, AccountBalanceActivity.class));
			} else if (MSystem.link.equals("inviteFriend")) {
				startActivity(new Intent(this, InviteFriendsActivity.class));
			}
		}
		MSystem.link = "";
		startService("onCreate");
	}
	/**
	 * Starts no Android service: it broadcasts "start", then creates and starts a new
	 * LocationClient. The listener is created once and reused, and MainListener is registered only
	 * on the first call, so restarts do not add receivers.
	 */
	public void startService(String from){
		Intent intent = new Intent("com.alritor.getLocation");
		intent.putExtra("start", "");
		sendBroadcast(intent);
		LogUtils.debug("getLocation", "-------发送开始------"+from);
		
		MobclickAgent.updateOnlineConfig(MainTabActivity.this);
		
		mLocClient= new LocationClient(this);
		if(myLocationListenner == null){
			myLocationListenner = new MyLocationListenner();
		}
		mLocClient.registerLocationListener(myLocationListenner);
		
		// Asks for a fix every 5000 ms with GPS on, bd09ll coordinates, no cached fixes and
		// address text; the address matters because the listener rejects fixes without one.
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        option.disableCache(true);//禁止启用缓存定位
        option.setAddrType("all");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
		
        // Requests a fix right after start instead of waiting for the first scan interval.
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.requestLocation();
        else {
            android.util.Log.d("LocSDK3", "locClient is null or not started");
        }
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.alritor.main_locclient");
		if(mainListener == null){
			mainListener = new MainListener();
			registerReceiver(mainListener, filter);
		}
	}
	
	/** 初始化底部radio */
	private void initRadios() {
		radioButtons = new ArrayList<RadioButton>();
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_togeTherBuy = (RadioButton) findViewById(R.id.main_tab_togeTherBuy);
		main_tab_settings = (RadioButton) findViewById(R.id.main_tab_settings);
		radioButtons.add(main_tab_home);
		radioButtons.add(main_tab_togeTherBuy);
		radioButtons.add(main_tab_settings);
		main_tab_home.setOnCheckedChangeListener(this);
		main_tab_togeTherBuy.setOnCheckedChangeListener(this);
		main_tab_settings.setOnCheckedChangeListener(this);
	}

	Boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizes are known only after layout, so padding is applied at the first focus only.
		// Example: a 150 px tab gives each button 12 px of top padding (150 × 0.08).
		if (isFirst) {
			isFirst = false;
			int tabHeight = radioButtons.get(0).getHeight();
			for (int i = 0; i < radioButtons.size(); i++) {
				radioButtons.get(i).setPadding(0, (int) (tabHeight * 0.08), 0,
						0);
			}
			main_tab_groupHeight = findViewById(R.id.main_tab_group).getHeight();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also fires this listener, so only the checked button
		// switches tabs; the tags must match those in setupIntent.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_tab_home:
				mHost.setCurrentTabByTag("payHomeIntent");
				break;
			case R.id.main_tab_togeTherBuy:
				mHost.setCurrentTabByTag("findActivityIntent");
				break;
			case R.id.main_tab_settings:
				mHost.setCurrentTabByTag("settingsIntent");
				break;
			default:
				break;
			}
		}
	}

	/** 新建分栏选项卡并设置分栏选项卡的内容 */
	private void setupIntent() {
		mHost = this.getTabHost();
		// Tab order is home, discover, settings; each tag here is what onCheckedChanged selects
		// by.
		mHost.addTab(buildTabSpec("payHomeIntent", "1",
				R.drawable.tab_cardpackage, payHomeIntent));
		mHost.addTab(buildTabSpec("findActivityIntent", "3",
				R.drawable.tab_togetherbuy, findActivityIntent));
		mHost.addTab(buildTabSpec("settingsIntent", "4", R.drawable.tab_my,
				settingsIntent));
	}

	/** 基础方法 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final Intent content) {
		// Each tab shows its label and icon and hosts the given activity intent as its content.
		return mHost.newTabSpec(tag).setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}


	/**
	 * 收到重新定位广播时重启定位
	 */
	protected class MainListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the count and address and discards the running client before starting a fresh
			// one, so only one client delivers to the listener.
			if(intent.getAction().equals("com.alritor.main_locclient")){
				locationCount = 0;
				MSystem.address = "";
				if (mLocClient != null){
					mLocClient.unRegisterLocationListener(myLocationListenner);
					mLocClient.stop();
					mLocClient = null;
				}
				startService("onReceive");
			}
		}
	}
	

	/**
	 * 定位监听，保存定位结果并广播
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try{
			LogUtils.debug("getLocation", "-----开始--定位中-------"+locationCount);
			
			// A fix is used only when it is non-null, its latitude does not print as
			// Double.MIN_VALUE ("4.9E-324") and it carries an address.
			if(location != null
					&& (!("4.9E-324").equals(""+location.getLatitude()))
					&& !((""+location.getLatitude()).equals("")) && location.getAddrStr()!=null){
				MSystem.mapLat = location.getLatitude();
				MSystem.mapLng = location.getLongitude();
				MSystem.address = location.getAddrStr();
				MSystem.city = location.getCity();
				LogUtils.debug("getLocation", "-------定位成功-------");
				// Only a positive latitude counts as success and is broadcast; from the third
				// callback on (count at least 2), a success also stops the client.
				if(MSystem.mapLat > 0){
					Intent intent = new Intent("com.alritor.getLocation");
					intent.putExtra("success", "");
					sendBroadcast(intent);
					
					if(locationCount >= 2&&mLocClient != null){
						stopLocClient();
					}
				}
			}
			// Whether or not a fix succeeded, the fifth callback (count 4) stops the client; if a
			// success already stopped it, mLocClient is null and this step is skipped.
			if(locationCount >= 4&&mLocClient != null){
				stopLocClient();
			}
			locationCount++;
			} catch (Exception e) {
			}
		}
		
		/**
		 * Stops and drops the client, then broadcasts "stop" on the same action used for "start"
		 * and "success".
		 */
		private void stopLocClient(){
			mLocClient.stop();
			mLocClient = null;
			Intent intent = new Intent("com.alritor.getLocation");
			intent.putExtra("stop", "");
			sendBroadcast(intent);
			LogUtils.debug("getLocation", "-------发送停止------");
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered at most once, in startService, so one unregister matches it.
		if(mainListener!=null){
			unregisterReceiver(mainListener);
		}
		// A location run still going is stopped with the screen.
		if (mLocClient != null){
			mLocClient.unRegisterLocationListener(myLocationListenner);
			mLocClient.stop();
			mLocClient = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause for analytics session tracking.
		MobclickAgent.onResume(MainTabActivity.this);
		LogUtils.debug("freeStart", "已用内存"+Runtime.getRuntime().totalMemory()+"--最大内存"+Runtime.getRuntime().maxMemory()+"--可用内存"+Runtime.getRuntime().freeMemory()+"------开始--5-----");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainTabActivity.this);
	}

}
