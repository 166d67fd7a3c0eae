/*
 * Shows a paged list of shops for the account passed in the "accountId" extra, loaded through
 * RequestActivityPorvider. initData requests page one. Later pages are requested when the list
 * stops scrolling at its last row, and pull-down refresh starts again from page one. The isNext
 * flag and the nextPage counter are shared by getRecord, the response callbacks and mHander: a
 * request clears isNext, and only a success that reports more pages, or a failed later page, sets
 * it again. The callbacks post codes to mHander, which stops the list's loading indicators, swaps
 * the empty view in or out and shows toasts.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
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
import com.alritor.mobile.adapter.ShopAndStoresAdapter;
import com.alritor.mobile.domain.Record;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllShopActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

	private final String TAG = "FindActivity";
	private List<Record> recordList = new ArrayList<Record>();
	private RequestActivityPorvider porvider;
	private ShopAndStoresAdapter shopAndStoresAdapter;
	private XListView mListView;
	private String accountId = "";
	private TextView title_text_center;
	private boolean isNext = true;	 											// 标志是否有下一页，初始化为true
	private int nextPage = 1; 													// 下一页的页数，初始化为第一页
	/**
	 * These codes, from -3 to 2, are the what values that mHander switches on; negative ones mark
	 * failure or the end of the data.
	 */
	private final int FINAL_PAGE = -3;
	private final int GETDATA_ERROR = -2;
	private final int REFRESH_FAILED = -1;
	private final int ERROR_PROMPT = 0;
	private final int DATA_REFRESHING = 1;
	private final int REFRESHING_BOTTOM_SHOW = 2;
	private View emptyView;
	private TextView emptyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allshop);
		initViewFromXML();
	}

	@Override
	public void initView() {
		mListView = (XListView) findViewById(R.id.list);
		// The list reports pull-down refreshes to onRefresh through this listener.
		mListView.setXListViewListener(this);
		
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		findViewById(R.id.title_iv_right).setVisibility(View.GONE);
		
		// The value is passed unchanged into every request; getStringExtra yields null when the
		// extra is absent.
		accountId = this.getIntent().getStringExtra("accountId");
		
		emptyView = findViewById(R.id.emptyView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		emptyText.setText("暂无" + "活动!");
		title_text_center.setText("所有店铺");
		
		shopAndStoresAdapter = new ShopAndStoresAdapter(this, true);
		mListView.setOnScrollListener(this);
		mListView.setAdapter(shopAndStoresAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getRecord();
	}
	
	
	/**获取活动列表*/
	private void getRecord() {
		// Clearing isNext before sending means repeated scroll-stop events produce at most one
		// request until a callback decides whether another page exists.
		if (isNext) {															// 判断下一页是否存在
			isNext = false; 													// 将标志设置为false，有了第一次请求，表明下一页是否存在还是未知数！
			// This code only stops the list's load-more indicator.
			mHander.sendEmptyMessage(REFRESHING_BOTTOM_SHOW);
			// 先判断是否是第一页，如果是第一页，对数据进行有必要的初始化
			if (recordList.size() == 0) {
				nextPage = 1;
			}
			// Page one replaces the content, so records already held are dropped before the
			// request goes out.
			if (nextPage == 1) {
				recordList.clear();
			}

			// nextPage advances only on success, so a failed page is requested again with the same
			// number.
			porvider.requestGetRecord("requestGetRecord", accountId, nextPage);
		}
	}

	@Override
	public void handleActionError(String actionName, Object... objs) {
		super.handleActionError(actionName, objs);
		objs[0].toString();
		objs[1].toString();
		// A failure on page one leaves isNext false, so only onRefresh retries. A failure on a
		// later page goes to GETDATA_ERROR, which restores isNext so that scrolling to the bottom
		// retries that page.
		if(nextPage == 1){
			mHander.sendEmptyMessage(REFRESH_FAILED);
		}else{
			mHander.sendEmptyMessage(GETDATA_ERROR);
		}
		
	}

	@Override
	public void handleActionSuccess(String actionName, Object... objs) {
		super.handleActionSuccess(actionName, objs);
			// objs[0] holds the page's records and objs[1] an Integer, where 0 means no further
			// page.
			recordList.addAll((List<Record>) objs[0]);
	
			if ((Integer) objs[1] == 0) {
				isNext = false;
				// The end-of-list toast appears only once more than 10 records are held. For
				// example, a single page of 8 records with no next page shows no toast.
				if (recordList.size() > 10) {
					mHander.sendEmptyMessage(FINAL_PAGE);
				}
			} else {
				isNext = true;
			}
			mHander.sendEmptyMessage(DATA_REFRESHING);
			// For example, nextPage goes from 1 to 2 after the first page arrives.
			nextPage++;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row opens WebViewActivity with no extras; the clicked position is not used.
		Intent intent = new Intent(this,WebViewActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backKeyIsPressed = false; 
		
			// Back is consumed by returning true and closes the screen through finishAnimation;
			// other keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				backKeyIsPressed = true;
				finishAnimation(this);
			} else {
				backKeyIsPressed = super.onKeyDown(keyCode, event);
			}
		return backKeyIsPressed;
	}

	@Override
	public void onRefresh() {												//刷新

		// Resetting both paging fields lets getRecord's guard pass, so page one is requested even
		// after a page-one failure or after the last page.
		isNext = true;
		nextPage = 1;
		recordList.clear();
		getRecord();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This runs only when scrolling has stopped with the adapter's last row visible; getRecord
		// drops the call while a request is pending or when no page remains.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			getRecord();

		}
	}
	
	/**
	 * A Handler made without a Looper binds to the creating thread's Looper, so these UI updates
	 * run on the thread that built the activity.
	 */
	public Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_REFRESHING:
				mListView.stopLoadMore();
				// An empty result hides the list and shows emptyView; otherwise the list is shown.
				if(recordList.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				mListView.stopRefresh();
				break;
			case ERROR_PROMPT:
				// This code expects msg.obj to carry the text, and the dialog opens on the
				// activity that ScreenManager reports as current.
				new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, msg.obj.toString());
				break;
			case REFRESH_FAILED:
				mListView.stopLoadMore();
				showToast("哆主,刷新失败,请下拉重新刷新!");
				break;
			case REFRESHING_BOTTOM_SHOW:
				mListView.stopLoadMore();
				break;
			case GETDATA_ERROR:
				// Loading is re-enabled so the failed later page can be requested again.
				isNext = true;
				mListView.stopLoadMore();
				showToast("加载数据失败,请检查您的网络连接!");
				break;
			case FINAL_PAGE:
				mListView.stopLoadMore();
				showToast("已经是最后一条记录了!");
				break;
			}
		}
	};
}
