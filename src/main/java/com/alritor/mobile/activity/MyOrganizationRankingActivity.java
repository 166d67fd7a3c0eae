/*
 * Shows an organization's ranking: a header with the total spend, the user's rank and the logo,
 * above a paged list of members. The header values come from the extras MyOrganizationActivity
 * sends. initData fills the header, creates the request provider and asks for page 1. Each reply
 * replaces or extends the member list and hands the adapter a copy. isNext and nextPage are shared
 * by scroll, refresh, retry and the reply handlers. Tapping a member opens their personal page by
 * mobile number.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.adapter.MyOrganizationRankingListAdapter;
import com.alritor.mobile.domain.OrganizationMember;
import com.alritor.mobile.http.HttpRequestProvider;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组织-排行版
 */
public class MyOrganizationRankingActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	private final String TAG = "MyBusinessRankingActivity";
	private final String ACTION_ORGANIZATIONMEMBERLIST = "OrganizationMemberList";
	
	private String totalAmount;// 企业消费总额
	private String myRank;// 我的排名
	private String logoName ;
	
	private ImageView logo_imageview;  
	private TextView title_text_center;  
	private TextView totalamount_tv;  
	private TextView myrank_tv;  
	
 	private View loding_error;
	private XListView mListView;
	private MyOrganizationRankingListAdapter myOrganizationRankingListAdapter;
 	private RequestActivityPorvider porvider;
	private List<OrganizationMember> organizationMemberList; 
 	private boolean isNext = true;
	private int nextPage = 1;
	    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorganization_ranking);
        initViewFromXML();
    }

    @Override
    public void initView() {
    	LogUtils.debug(TAG, "initView=start");
    	loding_error = findViewById(R.id.loding_error);
     	myOrganizationRankingListAdapter = new MyOrganizationRankingListAdapter(this);
     	// Extras missing from the intent stay null, and the concatenation in initData then shows
     	// the text null.
     	myRank = getIntent().getStringExtra("myRank");
     	logoName = getIntent().getStringExtra("logoName");
    	totalAmount = getIntent().getStringExtra("totalAmount");
  		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(myOrganizationRankingListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
 		mListView.setOnItemClickListener(this);
		
		title_text_center = (TextView) findViewById(R.id.title_text_center);
 		logo_imageview = (ImageView) findViewById(R.id.logo_imageview);
 		totalamount_tv = (TextView) findViewById(R.id.totalamount_tv);
 		myrank_tv = (TextView) findViewById(R.id.myrank_tv);
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);  
   	}

	@Override
	public void initData() {     
		title_text_center.setText("排行版");    
		totalamount_tv.setText("企业消费总额: "+totalAmount+"元");
		myrank_tv.setText("我的排名: "+myRank); 
 		// No load listener is passed, so the logo is only displayed, not kept.
 		ImageLoaderUtils.getinstance(this).getImage(logo_imageview, logoName,null, 1);  
 		porvider = new RequestActivityPorvider(this, this); 
 		requestOrganizationMemberList();
 	}  
	
	/**
	 * Runs only while isNext is true and clears it until a reply arrives. It restarts at page 1 on
	 * an empty list, and shows the footer for later pages or the full progress for page 1.
	 */
	public void requestOrganizationMemberList(){
		if(isNext){
			isNext = false;
			if(organizationMemberList==null||organizationMemberList.size()==0){
				nextPage = 1;
			} 
			if(nextPage!=1)   
				mListView.loadMore();
			else { 
				this.showProgress(1);    
			}
			porvider.requestOrganizationMemberList(ACTION_ORGANIZATIONMEMBERLIST, nextPage);   
		}  
	} 
	 
	@Override  
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);  
			mListView.stopLoadMore();
			mListView.stopRefresh();
			loding_error.setVisibility(View.GONE);
			List<OrganizationMember>  tempOrganizationMemberList =(List<OrganizationMember> ) args[0]; 
			if(nextPage==1) 
				organizationMemberList = tempOrganizationMemberList;
			else 
				organizationMemberList.addAll(tempOrganizationMemberList); 
			 
			if(tempOrganizationMemberList.size()==0||tempOrganizationMemberList.size()<10){
				isNext = false;
				if(organizationMemberList.size()>10)
					showToast("哆主，已经是最后一条数据了!");
			}else
				isNext = true; 
			myOrganizationRankingListAdapter.setData(new ArrayList<OrganizationMember>(organizationMemberList));
			nextPage++;
   	}
 
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);  
		String errorCode =args[0].toString();
		String errorMsg = args[1].toString();
		// A member-page failure shows the retry view but leaves isNext false, so scrolling will
		// not retry. Only the retry view or a refresh sends the same nextPage again.
		if (ACTION_ORGANIZATIONMEMBERLIST.equals(actionName)) {
			loding_error.setVisibility(View.VISIBLE); 
			loding_error.setOnClickListener(this);
		}else {
			showToast("哆主,您的网络不给力呀,请重新下拉获取数据!");
		}
		mListView.stopLoadMore();
		mListView.stopRefresh(); 
   	}  
	    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		  // position is shifted down by one. Position 0, an out-of-range index or a null list
		  // throws inside the try and is only printed.
		  try {  
				Intent intent = new Intent(this, PersonalPageActivity.class);
				intent.putExtra("phone", organizationMemberList.get(position-1).getMobile()); 
				startActivity(intent);    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
 	   
 	@Override
	public void onClick(View v) {
		// Any click for which clickInterval(250) reports true is ignored.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {   
		case R.id.loding_error: 
			// allow the failed request to be sent again
			isNext = true;
			requestOrganizationMemberList();
			break;
		case R.id.title_iv_left: 
			finishAnimation(this);
			break;  
		}
	}  
	 	
  	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back is consumed and goes through finishAnimation, like the title back button.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			finishAnimation(this);
 			return true; 
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
	@Override
	public void onRefresh() {
		// Forces isNext to true so a pull-to-refresh is not blocked by a pending or failed page.
		// The pending page is cancelled, so its reply is not taken for the new page 1.
		new HttpRequestProvider(this, this, ACTION_ORGANIZATIONMEMBERLIST).cancleAllRequest();
		isNext = true;
		nextPage = 1;
		requestOrganizationMemberList();
	}
 
	@Override
	 protected void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	 }   
	  
	 @Override
	 protected void onResume() {
	     // Session tracking, paired with the onPause call above.
	     super.onResume();
	     MobclickAgent.onResume(this);
	 }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
 		// Asks for the next page when scrolling stops at the last row; the call is ignored while
 		// isNext is false.
 		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
 			requestOrganizationMemberList();
		}		
	}  
	
}
