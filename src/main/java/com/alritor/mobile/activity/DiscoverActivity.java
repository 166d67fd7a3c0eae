/*
 * Shows a paged list of Discover items, starting from a copy cached in "discover.txt" and
 * refreshed from the network through RequestActivityPorvider. getDiscover asks for nextPage, and
 * the provider's answer comes back through handleActionSuccess or handleActionError, which merge
 * results, re-cache them and advance the page. The isNext flag gates requests, so pull-to-refresh,
 * scrolling to the bottom and the empty-view click do not start a second load while one is
 * pending. A "com.alritor.discover_datachange" broadcast first sends a forward-count request, and
 * its success reloads page one.
 */
package com.alritor.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.DiscoverListAdapter;
import com.alritor.mobile.domain.Discover;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.FileHelper;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends ParentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	
	private final String TAG = "DiscoverActivity";
	private List<Discover> discoverList = new ArrayList<Discover>();
	private DiscoverListAdapter discoverListAdapter;
	private RequestActivityPorvider porvider;
    /**
     * Cleared when a request starts. It is set again when a result shows more pages may exist, or
     * when a later-page error arrives via GETDATA_ERROR.
     */
    private boolean isNext = true;
	/**
	 * Page to ask for next; reset to 1 for a full reload and incremented after each successful
	 * list response.
	 */
	private int nextPage = 1;
	
	private final int FINAL_PAGE = -3;        //最后一页了
	private final int GETDATA_ERROR = -2;     //获取网络数据失败
	private final int ERROR_PROMPT = 0;       //错误提示


	/**
	 * Runs UI feedback on the main thread; the GETDATA_ERROR case also reopens the isNext gate so
	 * the next scroll can retry the failed page.
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDATA_ERROR:
				isNext = true ;
				showToast("加载数据失败,请检查您的网络连接!");
				break;
			case FINAL_PAGE:
				showToast("哆主，已经是最后一条数据了!");
				break;
			case ERROR_PROMPT:
				new GeneralDialog(
						ScreenManager.getScreenManager().currentActivity(),
						null, msg.obj.toString());
				break;
			}
		}
	};
	
	
	private TextView title_text_center;
	private View head_progressBar;
	private View loding_nodata;
	private XListView mListView;
	private MainTabActivity mainTab;
	private DiscoverListener  discoverListener;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);
		initViewFromXML();
	}
	

	@Override
	public void initView() {
		mainTab = (MainTabActivity) getParent();
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(this);
		head_progressBar = findViewById(R.id.head_progressBar);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		//对title 部分进行处理
		findViewById(R.id.title_iv_right).setVisibility(View.GONE);
		loding_nodata = findViewById(R.id.loding_nodata);
		loding_nodata.setOnClickListener(this);
		
		title_text_center.setText("发现");
		
		// The cached list is shown at once so the screen is not blank while the first request
		// runs; a missing cache yields null and falls back to an empty list.
		discoverList = (List<Discover>) FileHelper.getEntity("discover.txt");
		if (discoverList == null){
			discoverList = new ArrayList<Discover>();
		}
		discoverListAdapter = new DiscoverListAdapter(this,deviceWidth);
		discoverListAdapter.setData(discoverList);
		mListView.setAdapter(discoverListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alritor.discover_datachange");
		// Registered only once per instance; onDestroy unregisters that same receiver.
		if(discoverListener == null){
			discoverListener = new DiscoverListener();
			registerReceiver(discoverListener, intentFilter);
		}
		
	}

	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(discoverListener != null){
    		unregisterReceiver(discoverListener);
    	}
    }


	@Override
	public void initListener() {
		
	}

	
	
	/**
	 * Needs porvider, which initData creates, so it cannot run before initData. An empty list
	 * forces the page back to 1. Page 1 shows the header spinner, and later pages show the list's
	 * load-more footer instead.
	 */
	private void getDiscover(){
		LogUtils.debug(TAG, "-----------getDiscover----------");
		if (isNext) {
			isNext = false;
			if (discoverList == null || discoverList.size() == 0){
				nextPage = 1;
			}
			if (nextPage == 1){
				head_progressBar.setVisibility(View.VISIBLE);
			}else{
				mListView.loadMore();
			}
			porvider.requestDiscoverList("requestDiscoverList", nextPage);
		}
	}
	
	
	private final String ACTION_DISCOVERFORWARDCOUNT = "requestDiscoverForwardCount";
	private String discoverId = "";
	private void requestDiscoverForwardCount(){
		porvider.requestDiscoverForwardCount(ACTION_DISCOVERFORWARDCOUNT, discoverId);
	}
	
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		args[0].toString();
		args[1].toString();
		
		// Forward-count failures leave the list and its progress views untouched.
		if (ACTION_DISCOVERFORWARDCOUNT.equals(actionName)) {
			return;
		}
		
		
		// For page 1, isNext stays false, so another load can only start from onRefresh or the
		// no-data view, which both reset it.
		if (nextPage == 1) {
			showToast("哆主,刷新失败,请下拉重新刷新!");
		} else {
			mHander.sendEmptyMessage(GETDATA_ERROR);
		}
		mListView.stopLoadMore();
		mListView.stopRefresh();
		head_progressBar.setVisibility(View.GONE);
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		
		// A forward-count success triggers a full reload from page one so the list reflects the
		// changed data.
		if (ACTION_DISCOVERFORWARDCOUNT.equals(actionName)) {
			isNext = true ;
			nextPage = 1;
			getDiscover();
			return;
		}
		
		
		mListView.stopLoadMore();
		mListView.stopRefresh();
		head_progressBar.setVisibility(View.GONE);

		List<Discover> tempDiscoverList = (List<Discover>) args[0];

		// Page 1 replaces the whole list; later pages append to it.
		if (nextPage == 1) {
			discoverList = tempDiscoverList;
		} else {
			discoverList.addAll(tempDiscoverList);
		}
		
		// A response of at least 10 items is taken to mean more may follow. Example: page 1
		// returns 10 items, so isNext becomes true and nextPage becomes 2. Page 2 then returns 4,
		// the list grows to 14 and isNext becomes false. Because 14 > 10, the last-page toast is
		// shown.
		if (tempDiscoverList.size() != 0
				&& tempDiscoverList.size() >= 10) {
			isNext = true;
		} else {
			LogUtils.debug(TAG, "-----------getDiscover----------"+tempDiscoverList.size());
			isNext = false;
			if (discoverList.size() > 10) {
				mHander.sendEmptyMessage(FINAL_PAGE);
			}
	    }
		
	   // Re-caching after every success means the next start shows what was last loaded.
	   FileHelper.saveEntity(discoverList, "discover.txt");
	   if(discoverList.size() == 0){
		 loding_nodata.setVisibility(View.VISIBLE);
		 mListView.setVisibility(View.GONE);
	   }else{
		 mListView.setVisibility(View.VISIBLE);
		 loding_nodata.setVisibility(View.GONE);
	   }
		mListView.stopRefresh();
		// A new list is passed, so later appends to discoverList do not change the list the
		// adapter was given until the next setData.
		discoverListAdapter.setData(new ArrayList<Discover>(discoverList));
		nextPage++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Discover discover = discoverList.get(position - 1);
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", discover.getTitle());
			intent.putExtra("desc", discover.getDesc());
			intent.putExtra("contentUrl", discover.getContentUrl());
			startActivity(intent);
			// Remembered so a later data-change broadcast sends the forward count for the last
			// opened item.
			discoverId = discover.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:// 返回
			finishAnimation(DiscoverActivity.this);
			break;
		case R.id.loding_nodata:
			isNext = true;
			nextPage = 1;
			getDiscover();
			break;
		default:
			break;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Inside the tab host, back switches to the home tab instead of closing; when standalone,
        // it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mainTab != null){
        	  mainTab.main_tab_home.setChecked(true);
        	}else{
        		finish();
        	}
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	
	@Override
	public void onRefresh() {
		isNext = true;
		nextPage = 1;
		getDiscover();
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
	
	protected class DiscoverListener extends BroadcastReceiver {

	      @Override
	      public void onReceive(Context context, Intent intent) {
	          if (intent.getAction().equals("com.alritor.discover_datachange")) {
	        	  requestDiscoverForwardCount();
	          }
	      }
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getDiscover();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the final row visible. The isNext gate in
		// getDiscover drops the call if a load is pending or no more pages exist.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				getDiscover();
			}
		}
		
	}


}
