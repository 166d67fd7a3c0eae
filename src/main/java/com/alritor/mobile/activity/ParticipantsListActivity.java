/*
 * Shows a paged list of members for a shop, with one of two titles depending on whether the
 * isFriends extra is empty. initData creates the request provider and asks for page 1 through
 * getAll, and pull-to-refresh and an idle scroll at the list bottom call getAll again. Replies
 * arrive in handleActionSuccess or handleActionError, which update friends, nextPage and the
 * isNext gate and then post codes to mHander, the only code here that touches the list view and
 * adapter. The shopNo and isFriends extras are read once in initView.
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
import com.alritor.mobile.adapter.ParticipantsListAdapter;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsListActivity extends ParentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener, AbsListView.OnScrollListener {

	/**
	 * Codes for the switch in mHander; the negative ones report a failed first page, a failed
	 * later page, or the end of the data.
	 */
	private final int ERROR_PROMPT = 0;
	private final int GETDATA_REFRESHING = 4;// 数据刷新
	private final int SHOW_PROGRESSBARBOTTOM = 5;// 显示底部加载条
	private final int SHOW_STOPREFRESH = 6;// 刷新完成或异常 关闭
	private final int REFRESH_ERRO = -1;// 刷新失败
	private final int REFRESH_ERRO_TOW = -2;// 加载失败
	private final int FINAL_PAGE = -3;// 没有更多数据的时候
	

	private TextView title_text_center;
	private XListView mListView;
	private View emptyView;
	private TextView emptyText;
	private ParticipantsListAdapter participantsListAdapter;
	private RequestActivityPorvider porvider;
	private List<Friend> friends = new ArrayList<Friend>();
	private String shopNo = "";
	private String isFriends = "";
	private TextView name;


	/**
	 * Bound to the looper of the thread that builds the activity, so every view and adapter change
	 * below runs there, whichever thread delivers the request callbacks.
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR_PROMPT:
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, msg.obj.toString());
				break;
			case SHOW_PROGRESSBARBOTTOM:
				mListView.loadMore();
				break;
			case SHOW_STOPREFRESH:
				mListView.stopRefresh();
				break;
			case GETDATA_REFRESHING:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// The adapter receives a copy, so rows a later reply appends to friends show only
				// when this code is handled again.
				participantsListAdapter.setData(new ArrayList<Friend>(friends));
				// An empty result leaves the empty view as it is; only a non-empty list hides it
				// and restores the divider.
				if (friends.size() == 0) {

				} else {
					mListView.setDividerHeight(1);
					emptyView.setVisibility(View.GONE);
				}
                break;
			case REFRESH_ERRO:// 刷新
				// A failed first page opens the gate again, so a pull or a bottom scroll asks for
				// page 1 once more.
				isNext = true;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				showToast("刷新失败,请下拉重新刷新!");
				break;
			case REFRESH_ERRO_TOW:// 加载
				isNext = true;
				mListView.stopLoadMore();
				showToast("加载数据失败,请检查您的网络连接!");
				break;
			case FINAL_PAGE:// 加载完毕
				mListView.stopLoadMore();
				showToast("哆主，已经是最后一条数据了!");
				break;
			}
		}
	};
	/**
	 * Gate against overlapping requests. getAll closes it before each request; a success or a
	 * failed page opens it again.
	 */
	private boolean isNext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participate);
		initViewFromXML();
	}

	@Override
	public void initView() {
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(this);
		title_text_center = (TextView) findViewById(R.id.title_text_center);

		findViewById(R.id.title_iv_right).setVisibility(View.GONE);

		// Both extras keep their empty-string defaults when absent. An empty isFriends selects the
		// first title and, in handleActionSuccess, allows paging past the first page.
		if (getIntent().hasExtra("isFriends")) {
			isFriends = getIntent().getStringExtra("isFriends");
		}
		if (getIntent().hasExtra("shopNo")) {
			shopNo = getIntent().getStringExtra("shopNo");
		}

		emptyView = findViewById(R.id.emptyView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		emptyText.setText("还没一起合买的小伙伴!");

		name = (TextView) findViewById(R.id.name);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);

		if (isFriends.equals("")) {
			title_text_center.setText("会员排行");
		} else {
			title_text_center.setText("合买参与者");
		}
		
		// Starts on the live friends list; later refreshes hand over copies.
		participantsListAdapter = new ParticipantsListAdapter(this,isFriends);
		participantsListAdapter.setData(friends);
		mListView.setAdapter(participantsListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getAll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not a data row: row n is friends[n - 1], and taps past the last row are
		// ignored.
		if(friends.size()==0||position == 0
				|| position > friends.size())
			return;
		Intent intent = new Intent(ParticipantsListActivity.this,
				PersonalPageActivity.class);
		intent.putExtra("phone",
				friends.get(position - 1).getMobile());
		startActivity(intent);
		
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

	/**
	 * Page to ask for next. It only grows on success, so after a failure it still names the failed
	 * page and the next call asks for it again.
	 */
	private int nextPage = 1;
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only an empty list, as after a failed first page; otherwise it
		// only stops the indicator.
		if (friends.size() == 0) {
			getAll();
		} else {
			mListView.stopRefresh();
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

	/**
	 * A closed gate means a request is in flight or no page follows, so only the pull indicator is
	 * stopped. Otherwise it closes the gate, shows the bottom loader and, when the list is empty,
	 * restarts at page 1 and drops stale rows before requesting.
	 */
	private void getAll() {
		if (isNext) {
			isNext = false;
			mHander.sendEmptyMessage(SHOW_PROGRESSBARBOTTOM);// 显示底部的加载条
			if(friends.size()==0){
				nextPage = 1;
			}
			if(nextPage==1){
				friends.clear();
			}
			porvider.requestGetMemberList("requestGetMemberList",
					nextPage, shopNo);
		} else {
			mHander.sendEmptyMessage(SHOW_STOPREFRESH);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且已到底部时加载下一页
	    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	    	// The gate in getAll keeps repeated idle events at the bottom from sending a second
	    	// request.
	    	if(view.getLastVisiblePosition() == (view.getCount()-1)) {
	        	getAll();
	        }
	    }
		
	}
	
	@Override
	public void handleActionError(String actionName, Object... values) {
		super.handleActionError(actionName, values);
		final String errorCode = values[0].toString();
		String errorMessage = values[1].toString();
		// This message is shown in a dialog and isNext stays false, so getAll afterwards only
		// stops the indicator.
		if (errorMessage.equals("登录超时")) {
			mHander.obtainMessage(ERROR_PROMPT, errorMessage).sendToTarget();
		} else {
			// nextPage is still 1 only while no page has succeeded, so this separates a failed
			// first load from a failed later page.
			if (nextPage == 1) {
				mHander.sendEmptyMessage(REFRESH_ERRO);
			} else {
				mHander.sendEmptyMessage(REFRESH_ERRO_TOW);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object... values) {
		super.handleActionSuccess(actionName, values);
		// values[0] holds the page's Friend rows and values[1] an Integer that is 0 when no page
		// follows.
		friends.addAll((List<Friend>) values[0]);
		if (((Integer) (values[1])).intValue() == 0) {// 没有更多数据
			isNext = false;
			// The end toast needs more than 10 rows in total: a last page leaving 8 rows stays
			// silent, one leaving 25 shows it.
			if(friends.size()>10){
				mHander.sendEmptyMessage(FINAL_PAGE);
			}
		} else {
			isNext = true;
		}
		// With a non-empty isFriends the gate stays closed after the first success, so no further
		// page is requested in that mode.
		if(!isFriends.equals("")){
			isNext = false;
		}
		mHander.sendEmptyMessage(GETDATA_REFRESHING);
		nextPage++;
	}
}
