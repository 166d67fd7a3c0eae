/*
 * Lists an account's transaction records page by page and, on a tap, opens a screen chosen from
 * the record's trade type, product type and status. getRecord sends a page request guarded by the
 * isNext gate, and initData, pull-to-refresh and an idle scroll at the bottom call it.
 * handleActionSuccess and handleActionError update recordList, nextPage and isNext and post codes
 * to mHander, which alone changes views and the adapter. onRefresh cancels pending requests named
 * requestGetRecord before restarting at page 1.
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
import com.alritor.mobile.adapter.RecordsListAdapter;
import com.alritor.mobile.domain.Record;
import com.alritor.mobile.http.HttpRequestProvider;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends ParentActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

	private final String TAG = RecordsActivity.class.getSimpleName();
	private TextView title_text_center;
	private XListView mListView;
	private View emptyView;
	private TextView emptyText;
	private RecordsListAdapter recordsListAdapter;
	private RequestActivityPorvider porvider;
	private List<Record> recordList = new ArrayList<Record>();
	private String accountId = "";
	/**
	 * Gate against overlapping requests: getRecord closes it, a page that reports more data or a
	 * failed later page opens it again, and onRefresh forces it open.
	 */
	private boolean isNext = true;
	/**
	 * Grows only on success, so after a failure it still names that page. For example, if page 3
	 * fails, nextPage stays 3 and the next bottom scroll asks for page 3 again.
	 */
	private int nextPage = 1;
	/**
	 * Codes for the switch in mHander; the negative ones report the end of the data, a failed
	 * later page, or a failed first page.
	 */
	private final int FINAL_PAGE = -3;// 没有更多数据的时候
	private final int GETDATA_ERROR = -2;// 加载失败
	private final int REFRESH_FAILED = -1;// 刷新失败
	private final int ERROR_PROMPT = 0;// 自定义对话框
	private final int DATA_REFRESHING = 1;// 数据刷新
	private final int REFRESHING_BOTTOM_SHOW = 2;// 显示底部加载进度条

	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR_PROMPT:
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, msg.obj.toString());
				break;
			case REFRESHING_BOTTOM_SHOW:
				mListView.loadMore();
				break;
			case DATA_REFRESHING:
				mListView.stopLoadMore();
				// Shows either the list or the empty view, never both.
				if (recordList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					mListView.setDividerHeight(1);
				}
				mListView.stopRefresh();
				// A copy goes to the adapter, so later appends to recordList stay off screen until
				// this code runs again.
				recordsListAdapter.setData(new ArrayList<Record>(recordList));
				break;
			// Unlike GETDATA_ERROR this keeps isNext false, so bottom scrolls send nothing;
			// onRefresh opens the gate again and retries page 1.
			case REFRESH_FAILED:
				mListView.stopLoadMore();
				showToast("哆主,刷新失败,请下拉重新刷新!");
				break;
			case GETDATA_ERROR:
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		initViewFromXML();
	}

	@Override
	public void initView() {
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(this);
		title_text_center = (TextView) findViewById(R.id.title_text_center);

		findViewById(R.id.title_iv_right).setVisibility(View.GONE);
		// Read without a hasExtra check, so it is null when the extra is absent.
		accountId = getIntent().getStringExtra("accountId");

		emptyView = findViewById(R.id.emptyView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		emptyText.setText("暂无记录!");
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		title_text_center.setText("交易记录");
		recordsListAdapter = new RecordsListAdapter(this);
		// Starts on the live list; later refreshes hand over copies.
		recordsListAdapter.setData(recordList);
		mListView.setOnScrollListener(this);
		mListView.setAdapter(recordsListAdapter);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getRecord();
	}

	/**
	 * Closing the gate before the request turns repeated calls into no-ops until a reply arrives.
	 * With the gate closed nothing happens, and the pull indicator is not stopped either.
	 */
	private void getRecord() {
		if (isNext) {
			isNext = false;
			mHander.sendEmptyMessage(REFRESHING_BOTTOM_SHOW);// 显示底部的加载条
			// An empty list always restarts at page 1 and drops leftover rows.
			if (recordList.size() == 0) {
				nextPage = 1;
			}
			if (nextPage == 1) {
				recordList.clear();
			}
			porvider.requestGetRecord("requestGetRecord", accountId, nextPage);
		}
	}

	@Override
	public void handleActionError(String actionName, Object... values) {
		super.handleActionError(actionName, values);
		final String errorCode = values[0].toString();
		String errorMessage = values[1].toString();
		// nextPage is 1 only while no page has succeeded, so this separates a failed first load
		// from a failed later page.
		if (nextPage == 1) {
			mHander.sendEmptyMessage(REFRESH_FAILED);
		} else {
			mHander.sendEmptyMessage(GETDATA_ERROR);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object... values) {
		super.handleActionSuccess(actionName, values);
		// values[0] holds the page's Record rows and values[1] an Integer that is 0 when no page
		// follows.
		recordList.addAll((List<Record>) values[0]);
		if (((Integer) (values[1])).intValue() == 0) {// 没有更多数据
			isNext = false;
			// The end toast needs more than 10 rows in total: a last page bringing the total to 7
			// stays silent, one bringing it to 23 shows it.
			if (recordList.size()>10) {
				mHander.sendEmptyMessage(FINAL_PAGE);
			}
		} else {
			isNext = true;
		}
		mHander.sendEmptyMessage(DATA_REFRESHING);
		nextPage++;
	}

	/**
	 * Row n maps to recordList[n - 1], and position 0 and taps past the data are ignored. Only the
	 * SPONSOR_PURCHASE branch and the consume or SALES branch call startActivity, and in both a
	 * status other than SUCCESS opens AccountBalanceActivity with the request id as historyId.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Exceptions from the record getters or from starting an activity are printed and the tap
		// is dropped.
		try {
			if(recordList.size()==0||position == 0 || position > recordList.size())
				return;
			Record record = recordList.get(position - 1);
			Intent intent = null;
			if (record.getTradeType().equals("FULL_PURCHASE")) {
				if(record.getProductType().equals("CARD")){
				}
			} else if (record.getTradeType().equals(
					"SUPPORTER_PURCHASE")) {
				if(record.getProductType().equals("CARD")){
				}
			} else if (record.getTradeType().equals(
					"SPONSOR_PURCHASE")) {
				if(record.getProductType().equals("CARD")){
					if (record.getTrxStatus().equals("SUCCESS")) {
						intent = new Intent();
					} else {
						intent = new Intent(RecordsActivity.this,
								AccountBalanceActivity.class);
						intent.putExtra("historyId", record.getRequestId());
					}
				}else{
					// A successful non-card sponsor purchase opens BuyTicketDetailsActivity by
					// ruleId, with an empty record extra.
					if (record.getTrxStatus().equals("SUCCESS")) {
						intent = new Intent(RecordsActivity.this,
								BuyTicketDetailsActivity.class);
						intent.putExtra("ruleId", record.getRuleId());
				        intent.putExtra("record", "");
					} else {
						intent = new Intent(RecordsActivity.this,
								AccountBalanceActivity.class);
						intent.putExtra("historyId", record.getRequestId());
					}
				}
				startActivity(intent);
			} else if (record.getTradeType().equals("SELF_CONSUME")
					|| record.getTradeType().equals("FRIEND_CONSUME")
					|| record.getTradeType().equals("SALES")) {
				// CARD or ACCOUNT records and all other products take the same steps:
				// UseSuccessActivity with shopNo and requestId on SUCCESS, the balance screen
				// otherwise.
				if(record.getProductType().equals("CARD") || record.getProductType().equals("ACCOUNT")){
					if (record.getTrxStatus().equals("SUCCESS")) {
						intent = new Intent(RecordsActivity.this,
								UseSuccessActivity.class);
						intent.putExtra("shopNo", record.getShopNo());
						intent.putExtra("requestId", record.getRequestId());
					} else {
						intent = new Intent(RecordsActivity.this,
								AccountBalanceActivity.class);
						intent.putExtra("historyId", record.getRequestId());
					}
					startActivity(intent);
				}else{
					if (record.getTrxStatus().equals("SUCCESS")) {
						intent = new Intent(RecordsActivity.this,
								UseSuccessActivity.class);
						intent.putExtra("shopNo", record.getShopNo());
						intent.putExtra("requestId", record.getRequestId());
					} else {
						intent = new Intent(RecordsActivity.this,
								AccountBalanceActivity.class);
						intent.putExtra("historyId", record.getRequestId());
					}
					startActivity(intent);
				}
			
			} else if (record.getTradeType().equals("GIVE")) {
				if(record.getProductType().equals("CARD")){
				}else{
					intent = new Intent(RecordsActivity.this,
							DetailsActivity.class);
					intent.putExtra("ruleId", record.getRuleId());
					intent.putExtra("balance", "");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishAnimation(this);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Forces the gate open and restarts from page 1. A pending page request is cancelled, so
		// its late reply is not added to the new list. Old rows are cleared before the new request
		// is sent.
		new HttpRequestProvider(this, this, "requestGetRecord").cancleAllRequest();
		isNext = true;
		nextPage = 1;
		recordList.clear();
		getRecord();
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
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且已到底部时加载下一页
	    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	    	// The gate in getRecord keeps repeated idle events at the bottom from sending a second
	    	// request, and stops paging once a reply reports no further page.
	    	if(view.getLastVisiblePosition() == (view.getCount()-1)) {
	        	getRecord();
	        }
	    }
	}
}
