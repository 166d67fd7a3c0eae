/*
 * Shows the balance income and expense history as a paged list in which each row opens a detail
 * screen. getBalanceHistory guards requests with isNext, returns to page one when needed and hands
 * the static historyList to the request. The success callback reads a page flag and a balance
 * string, then waitHander copies historyList into the adapter. Pages are loaded from initData,
 * pull-down refresh and the scroll-bottom callback. Failures go through waitHander codes that
 * either block or re-enable loading and show a toast or a dialog.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.BalanceRecordAdapter;
import com.alritor.mobile.callback.OnScrollCallBack;
import com.alritor.mobile.domain.History;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BalanceRecordActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnScrollCallBack, XListView.IXListViewListener {
	private final String TAG = "BalanceRecordActivity";
	/**
	 * Being static, its contents are shared by every instance and outlive the activity;
	 * getBalanceHistory clears it whenever page one is requested.
	 */
	public static List<History> historyList = new ArrayList<History>();
	private BalanceRecordAdapter balanceRecordAdapter;
	private RequestActivityPorvider porvider;
	private boolean isNext = true; // 标志是否有下一页，初始化为true
	private int nextPage = 1; // 下一页的页数，初始化为第一页
	private View loding_error;	//加载错误
	private TextView title_text_center;
	/**
	 * Holds the balance string from the latest successful response.
	 */
	private String tempBalance = "0";
	private XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_record);
		initViewFromXML();
	}

	@Override
	public void initView() {

		loding_error = findViewById(R.id.loding_error);
		mListView = (XListView) findViewById(R.id.list);
		balanceRecordAdapter = new BalanceRecordAdapter(BalanceRecordActivity.this,this);
		mListView.setAdapter(balanceRecordAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		title_text_center.setText("收支明细");
	}

	@Override
	public void onScrollBottomCallBack() {
		// Loads the next page; isNext drops the call while a request is pending or after the last
		// page.
		getBalanceHistory();
	}

	@Override
	public void initListener() {
		findViewById(R.id.loding_error).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setOnClickListener(this);

	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getBalanceHistory();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backKeyIsPressed = false; // 判断系统"Back"键是否被按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backKeyIsPressed = true; // 如果"返回键"被按下，将其设置为"true"
			finishAnimation(this);
		} else {
			backKeyIsPressed = super.onKeyDown(keyCode, event);
		}
		return backKeyIsPressed;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(BalanceRecordActivity.this,BalanceRecordDetailsActivity.class);
			// The position is reduced by one before indexing, so tapping position 1 opens
			// historyList.get(0). An out-of-range index throws, the exception is caught, and
			// nothing opens.
			intent.putExtra("historyId", historyList.get(position-1).getHistoryId());
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**获取历史记录
	 * 
	 */
	private void getBalanceHistory() {
		if (isNext) {
			isNext = false;
			loding_error.setVisibility(View.GONE);
			waitHander.sendEmptyMessage(5);
			// Page one, or an empty list, restarts paging on a cleared list.
			if (historyList.size() == 0 || nextPage == 1) {
				nextPage = 1;
				historyList.clear();
			}
			// Later pages show the list's load-more footer.
			if(nextPage != 1){					
				mListView.loadMore();
			}

			// historyList itself is passed to the request; the success path below never adds to it
			// and only copies it into the adapter.
			porvider.requestBalanceHistory("requestBalanceHistory", historyList, nextPage);
		} else {

			waitHander.sendEmptyMessage(6);
		}

	}

	/**
	 * 
	 * 处理获取Action返回错误结果
	 */
	@Override
	public void handleActionError(String actionName, Object... objs) {
		super.handleActionError(actionName, objs);
		objs[0].toString();
		final String msg = objs[1].toString();
		// The login-timeout text goes to code 0, which shows it in a dialog; other failures branch
		// on the page number.
		if (msg.equals("登录超时")) {
			waitHander.obtainMessage(0, msg).sendToTarget();

		} else if (nextPage == 1) {
			// Code -1, used on page one, keeps loading blocked. Code -2, used on a later page,
			// sets isNext true so that page is retried.
			waitHander.sendEmptyMessage(-1);
		} else {
			waitHander.sendEmptyMessage(-2);
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 
	 * 处理获取Action返回正确结果
	 */
	@Override
	public void handleActionSuccess(String actionName, Object... objs) {
		super.handleActionSuccess(actionName, objs);
		// objs[1] is the balance string and objs[0] an Integer, where 0 means no further page.
		tempBalance = (String)objs[1];

		if ((Integer) objs[0] == 0) {
			isNext = false;
			// The last-entry toast needs more than 30 entries held, so short histories show none.
			if (historyList.size() > 30) {
				waitHander.sendEmptyMessage(-3);
			}
		} else {
			isNext = true;
		}

		waitHander.sendEmptyMessage(4);

		// nextPage advances only on success, so a failed page is requested again with the same
		// number.
		nextPage++;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loding_error:
			// Retries the load, then closes this screen.
			getBalanceHistory();
			finish();
			break;
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.top_button:
			Intent intent = new Intent(this, BalanceTransferOutActivity.class);
			 startActivity(intent);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A Handler made without a Looper binds to the creating thread's Looper, so these list updates
	 * run on the thread that built the activity.
	 */
	public Handler waitHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				isNext = false;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				showToast("刷新失败,请下拉重新刷新!");
				break;
			case -2:
				isNext = true;
				mListView.stopLoadMore();
				showToast("加载数据失败,请检查您的网络连接!");
				break;
			case -3:
				mListView.stopRefresh();
				showToast("哆主，已经是最后一条信息了!");
				break;
			case 0:
				new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, msg.obj.toString());
				mListView.stopRefresh();
				break;
			case 4:
				mListView.stopRefresh();
				// The adapter receives a copy of historyList, so it changes only when this code is
				// handled again.
				balanceRecordAdapter.setData(new ArrayList<History>(historyList));
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		isNext = true;
		nextPage = 1;
		getBalanceHistory();
	}

}
