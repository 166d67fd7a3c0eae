/*
 * Lets the user page through organizations, search for one and join it or open an application
 * screen for it. Opening the screen requests page one for the current searchContent. Scrolling to
 * the last row loads further pages, while pull-down, the search button or clearing the search
 * field starts again at page one. A list response carries either a page of organizations or, in
 * objs[1], a single match; a match opens a join dialog whose confirm button sends the join
 * request. The isNext flag and the nextPage counter are shared by the request method, both
 * callbacks, the search button and the text watcher, and they allow one list request at a time.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.adapter.AuthenticationAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.OnClickitemButtonCallBack;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, OnClickitemButtonCallBack,
		AbsListView.OnScrollListener {
	private final String TAG = "AuthenticationActivity";
	/**
	 * The callbacks compare these action names to tell list results from join results.
	 */
	private final String ACTION_DLPPROGANIZATIONLIST = "requestDlpOrganizationList";
	private final String ACTION_ORGANIZATIONJOIN = "requestdlpOrganizationJoin";
	private AuthenticationAdapter authenticationAdapter;
	private XListView mListView;
	private List<Organization> organizationList;
	private RequestActivityPorvider porvider;
	private boolean isNext = true; // 标志是否有下一页，初始化为true
	private int nextPage = 1; // 下一页的页数，初始化为第一页
	private EditText content_et;
	/**
	 * This stays an empty string until a search is made. It is sent with every list request and
	 * also picks which failure toast is shown.
	 */
	private String searchContent = "";
	private TextView title_text_center, phone_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);
		initViewFromXML();
	}

	@Override
	public void initView() {
		authenticationAdapter = new AuthenticationAdapter(this, this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(authenticationAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);

		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("申请认证");

		content_et = (EditText) findViewById(R.id.content_et);
		// The watcher reacts only when the field becomes empty.
		content_et.addTextChangedListener(new mTextWatcherAmount(0, content_et));

		phone_textview = (TextView) findViewById(R.id.phone_textview);
		phone_textview.setText("010-55550100");
	}

	/**
	 * 页面UI初始化监听
	 */
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.all_linearlayout).setOnClickListener(this);
		phone_textview.setOnClickListener(this);
	}

	/**
	 * 数据返回失败处理
	 */
	@Override
	public void handleActionError(String actionName, Object... objs) {
		super.handleActionError(actionName, objs);
		objs[0].toString();
		// objs[1] carries the error message text.
		final String msg = objs[1].toString();
		// A failed join only shows that message and leaves the list state untouched.
		if (ACTION_ORGANIZATIONJOIN.equals(actionName)) {
			showToast(msg);
		} else {
			// A failed later page re-enables loading so scrolling retries it. A failed page one
			// leaves isNext false until a refresh, a search or an emptied field resets it.
			if (nextPage != 1) {
				isNext = true;
			}
			if (searchContent.equals("")) {
				showToast("哆主,刷新失败,请下拉重新刷新!");
			} else {
				showToast("没有搜索到组织");
			}
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}

	/**
	 * 数据返回成功处理
	 */
	@Override
	public void handleActionSuccess(String actionName, Object... objs) {
		super.handleActionSuccess(actionName, objs);
		if (ACTION_ORGANIZATIONJOIN.equals(actionName)) {
			// A successful join closes the screen.
			showToast("哆主，您已经成功加入组织!");
			finishAnimation(this);
		} else {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// Two entries with a non-null second one mean a single organization matched. For
			// example, objs = {list, organization} opens the join dialog instead of updating the
			// list.
			if (objs.length == 2 && objs[1] != null) {
				Organization organization = (Organization) objs[1];
				new GeneralDialog(this, organization.getName(), organization.getTotalShop() + "家特惠商户", new DialogOnClick() {

					@Override
					public void onClickListener(int btnId, Dialog dialog) {
						if (btnId == R.id.btn_ok) {
							// The join request sends searchContent, the text that produced this
							// match.
							porvider.requestDlporganizationjoin(ACTION_ORGANIZATIONJOIN, searchContent);
							dialog.dismiss();
						} else {

							dialog.dismiss();
						}

					}
				}, "取消", "加入", organization.getLogoName());
			} else {
				List<Organization> tempOrganization = (List<Organization>) objs[0];
				if (nextPage == 1) {
					// Page one adopts the returned list object itself, and later pages append to
					// it; for example, 10 items grow to 20.
					organizationList = tempOrganization;
				} else {
					organizationList.addAll(tempOrganization);
				}
				// Fewer than 10 items marks the last page; for example, 7 items stop further
				// paging. The toast appears only when more than 10 are held in total, such as 17
				// after two pages.
				if (tempOrganization.size() == 0 || tempOrganization.size() < 10) {
					isNext = false;
					if (organizationList.size() > 10) {
						showToast("已经是最后一条数据了!");
					}
				} else {
					isNext = true;
				}
				// The adapter gets a copy, so later appends to organizationList do not reach it
				// until setData is called again.
				authenticationAdapter.setData(new ArrayList<Organization>(organizationList));
				nextPage++;
			}
		}
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		requestDlpOrganizationList();
	}

	/**
	 * 加载组织列表
	 */
	private void requestDlpOrganizationList() {
		// A pending request leaves isNext false, so scroll-stop triggers are dropped. onRefresh,
		// the search button and the watcher set isNext true first, so they always send.
		if (isNext) {
			isNext = false; // 将标志设置为false，有了第一次请求，表明下一页是否存在还是未知数！
			if (organizationList == null || organizationList.size() == 0) {
				nextPage = 1;
			}

			// Page one shows a progress indicator; later pages use the list's load-more footer
			// instead.
			if (nextPage == 1) {
				showProgress(1);
			} else {
				mListView.loadMore();
			}
			porvider.requestDlpOrganizationList(ACTION_DLPPROGANIZATIONLIST, "orderby", nextPage, searchContent);

		}
	}

	/**
	 * 组织列表 item事件点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		// The click is handled only when clickInterval(250) returns false.
		if (!clickInterval(250)) {
			switch (view.getId()) {
			case R.id.title_iv_left:
				finishAnimation(this);
				break;
			case R.id.phone_textview:
				Util.call("010-55550100");
				break;
			case R.id.search_btn:
				// The typed text becomes the query for this load and for all later page loads.
				searchContent = content_et.getText().toString();
				if (searchContent.equals("")) {
					showToast("请输入查询内容!");
				} else {
					showProgress(32);
					// Resetting paging lets the guard pass, and the result replaces the current
					// list.
					nextPage = 1;
					isNext = true;
					requestDlpOrganizationList();
				}
				break;
			case R.id.all_linearlayout:
				Intent intent = new Intent(this, AllOrganizationActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backKeyIsPressed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backKeyIsPressed = true;
			finishAnimation(this);
		} else {
			backKeyIsPressed = super.onKeyDown(keyCode, event);
		}
		return backKeyIsPressed;
	}

	/**
	 * 申请认证
	 */
	@Override
	public void OnClickitemButtonListener(int position, String tag) {
		try {

			Intent intent = new Intent(this, AuthenticationApplyActivity.class);
			intent.putExtra("organization", organizationList.get(position));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// searchContent is kept, so a refresh repeats the current search from page one.
		isNext = true;
		nextPage = 1;
		requestDlpOrganizationList();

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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 判断滚动停止时动作
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This runs only when scrolling stops with the last row visible; the isNext guard drops it
		// while a request is pending.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			requestDlpOrganizationList();
		}
	}

	/**
	 * 输入框内容监听
	 * 
	 */
	private class mTextWatcherAmount implements TextWatcher {

		/**
		 * The arguments are ignored; onTextChanged reads content_et from the enclosing activity.
		 */
		mTextWatcherAmount(int cmd, EditText editText) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// searchContent changes only with the search button or an emptied field, so later page
			// loads keep the query of the list shown. Only an emptied field reloads the list
			// immediately; non-empty text waits for the search button.
			if (content_et.getText().toString().equals("")) {
				searchContent = "";
				isNext = true;
				nextPage = 1;
				requestDlpOrganizationList();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {

		}
	}
}
