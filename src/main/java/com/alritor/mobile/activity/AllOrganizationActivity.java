/*
 * Shows a paged list of signed organizations with pull-to-refresh, loading of the next page at the
 * bottom, a retry view and a tap-to-call phone number. requestDlpOrganizationList is the one entry
 * for loading: isNext gates it so that only one request runs at a time and none follows the last
 * page, and nextPage chooses the page to ask for. handleActionSuccess replaces the list on page 1,
 * appends on later pages, treats any page with fewer than ten items as the last one and advances
 * nextPage. Tapping an item's button opens an application screen for that organization.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.adapter.AuthenticationAdapter;
import com.alritor.mobile.callback.OnClickitemButtonCallBack;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.http.HttpRequestProvider;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllOrganizationActivity extends ParentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener, OnClickitemButtonCallBack,
		AbsListView.OnScrollListener {
	private final String TAG = "AllOrganizationActivity";
	private TextView title_text_center;
	private TextView phone_textview;
	private XListView mListView;
	private View loding_error;
	private RequestActivityPorvider porvider;
	List<Organization> organizationList;
	private AuthenticationAdapter authenticationAdapter;

	private final String ACTION_DLPPROGANIZATIONLIST = "requestDlpOrganizationList";

	private boolean isNext = true;
	private int nextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allorganization);
		initViewFromXML();
	}

	@Override
	public void initView() {
		loding_error = (View) findViewById(R.id.loding_error);
		authenticationAdapter = new AuthenticationAdapter(this, this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(authenticationAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("已签约企业/学校");
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		phone_textview.setText("010-58698328");
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		phone_textview.setOnClickListener(this);
	}

	/**
	 * Cleared before sending and set again only by a full page, a later-page error, a refresh or
	 * the retry view, so scroll events during a pending request do nothing.
	 */
	private void requestDlpOrganizationList() {
		if (isNext) {
			isNext = false;
            // With nothing loaded yet, any request is for page 1, which uses the full-screen
            // progress; later pages use the list footer.
            if (organizationList == null || organizationList.size() == 0)
                nextPage = 1;
            if (nextPage == 1) {
				showProgress(1);
            } else {
				mListView.loadMore();
			}
			porvider.requestDlpOrganizationList(ACTION_DLPPROGANIZATIONLIST, "",
					nextPage, "");
		}
	}

	@Override
	public void handleActionError(String actionName, Object... args) {

		super.handleActionError(actionName, args);
		String resultCode = args[0].toString();
		String resultMessage = args[1].toString();
		// A failed first page leaves isNext false and shows the retry view, whose click resets
		// paging; a failed later page reopens the gate so scrolling can ask for the same page
		// again.
		if (nextPage == 1) {
			loding_error.setVisibility(View.VISIBLE);
			loding_error.setOnClickListener(this);
		} else {
			isNext = true;
			showToast("哆主,刷新失败,请下拉重新刷新!");
		}
		mListView.stopLoadMore();
		mListView.stopRefresh();

	}

	@Override
	public void handleActionSuccess(final String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		mListView.stopLoadMore();
		mListView.stopRefresh();

		loding_error.setVisibility(View.GONE);
		List<Organization> tempOrganization = (List<Organization>) args[0];
		// Trace: page 1 returns 10 items, so isNext stays true and nextPage becomes 2; page 2
		// returns 4, the list grows to 14, isNext turns false, and since 14 exceeds 10 the
		// last-data toast shows. A first page of 7 ends paging without the toast.
		if (nextPage == 1) {
			organizationList = tempOrganization;
		} else {
			organizationList.addAll(tempOrganization);
		}

		if (tempOrganization.size() == 0
                || tempOrganization.size() < 10) {
			isNext = false;
            if (organizationList.size() > 10)
				showToast("哆主，已经是最后一条数据了!");
        } else {
			isNext = true;
		}
        // The adapter gets a copy, so later addAll calls on organizationList leave its data
        // unchanged until the next setData.
        authenticationAdapter.setData(new ArrayList<Organization>(organizationList));
		nextPage++;
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		requestDlpOrganizationList();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	public void onClick(View v) {
		if (clickInterval(250))
			return;

		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.loding_error:
			isNext = true;
			nextPage = 1;
			requestDlpOrganizationList();
			break;
		case R.id.phone_textview:
			Util.call("010-58698328");
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void OnClickitemButtonListener(int pos, String tag) {
		try {
			Intent intent = new Intent(AllOrganizationActivity.this,
					AuthenticationApplyActivity.class);
			// pos indexes organizationList; for putExtra to compile, Organization must be
			// Serializable or Parcelable. Any exception is only printed.
			intent.putExtra("organization", organizationList.get(pos));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// A page still loading is cancelled, so its reply is not taken for the new page 1.
		new HttpRequestProvider(this, this, ACTION_DLPPROGANIZATIONLIST).cancleAllRequest();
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
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Fires only when the list comes to rest on its last item; the isNext gate drops the
			// call while a request is pending or after the last page.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 滚动条拖动到最底部时
				requestDlpOrganizationList();
			}
		}
	}
}
