/*
 * Shows the user's organization: a header with name, invite code, member count, logo and up to
 * four member avatars, above a paged list of its shops. initData creates the request provider and
 * asks for the organization. When that request succeeds, the header is filled and page 1 of shops
 * is requested. Shop pages arrive through handleActionSuccess and either replace or extend the
 * list. isNext and nextPage are shared by scroll, refresh and the reply handlers, and they gate
 * and number the page requests. Taps open shop details, the ranking screen or a share sheet
 * carrying the invite code and the cached logo bitmap.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.adapter.MyOrganizationListAdapter;
import com.alritor.mobile.domain.MyOrganization;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.domain.OrganizationShop;
import com.alritor.mobile.http.HttpRequestProvider;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.umeng.UmengShare;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.XListView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组织
 */
public class MyOrganizationActivity extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	private final String TAG = "MyOrganizationActivity";
	private final String ACTION_MYORGANIZATION = "dlpMyOrganization";
	private final String ACTION_ORGANIZATIONSHOPLIST = "dlpOrganizationShopList";
	
	private ImageView logo_imageview;  
	private TextView title_text_center;  
	private TextView name_tv;  
	private TextView invitecode_tv;  
	private TextView totalmember_tv;   
	private TextView type_tv; 
	private TextView shopcount_tv; 
	private TextView invitation_tv; 
	/**
	 * Avatar slots icon1 to icon4, in that order. setTopViewData caps the avatar count at 4 to
	 * match this list's size.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
 
	private View loding_error;
	private XListView mListView;
	private MyOrganizationListAdapter myOrganizationListAdapter;
	private View emptyViewDetails;
	private RequestActivityPorvider porvider;
	private List<Organization> organizationList;
	private List<OrganizationShop> organizationShopList; 
	private MyOrganization myOrganization; 
	/**
	 * Gate for shop-page requests. It is cleared when a request goes out and when a short last
	 * page arrives, and set again by a full page, a page error or a refresh. While it is false,
	 * scroll-triggered loads do nothing.
	 */
	private boolean isNext = true;
	/**
	 * Page number the next shop request asks for. Page 1 makes the reply replace the list, and any
	 * higher value appends to it. It is incremented only after a successful page.
	 */
	private int nextPage = 1;
	    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorganization);
        initViewFromXML();
    }

    @Override
    public void initView() {
    	loding_error = findViewById(R.id.loding_error);
    	myOrganizationListAdapter = new MyOrganizationListAdapter(this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(myOrganizationListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
 		mListView.setOnItemClickListener(this);
		
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("");   
 		logo_imageview = (ImageView) findViewById(R.id.logo_imageview);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		name_tv = (TextView) findViewById(R.id.name_tv);    
		invitecode_tv = (TextView) findViewById(R.id.invitecode_tv);
		totalmember_tv = (TextView) findViewById(R.id.totalmember_tv); 
		type_tv = (TextView) findViewById(R.id.type_tv); 
		shopcount_tv = (TextView) findViewById(R.id.shopcount_tv); 
		invitation_tv = (TextView) findViewById(R.id.invitation_tv);  
		
		imageViewList.add((ImageView)findViewById(R.id.icon1));
		imageViewList.add((ImageView)findViewById(R.id.icon2));
		imageViewList.add((ImageView)findViewById(R.id.icon3));
		imageViewList.add((ImageView)findViewById(R.id.icon4));
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this); 
		findViewById(R.id.invitation_tv).setOnClickListener(this); 
	} 

	@Override
	public void initData() { 
		porvider = new RequestActivityPorvider(this, this); 
		requestMyorganization();
	}   
	
	/**
	 * Shows the blocking progress and asks for the organization; the reply comes back under
	 * ACTION_MYORGANIZATION. This is also what the error view's retry click runs.
	 */
	public void requestMyorganization() {    
		this.showProgress(1);   
		porvider.requestMyorganization(ACTION_MYORGANIZATION);      
	} 
	
	public void requestOrganizationShopList(){
		if(isNext){
			isNext = false;
			// An absent or empty list always restarts at page 1, so a first load never appends to
			// nothing.
			if(organizationShopList==null||organizationShopList.size()==0){
				nextPage = 1;
			} 
			// Later pages show the list's load-more footer; page 1 shows the full progress
			// instead.
			if(nextPage!=1)   
				mListView.loadMore();
			else { 
				this.showProgress(1);    
			}
			porvider.requestOrganizationShopList(ACTION_ORGANIZATIONSHOPLIST, nextPage);   
		}  
	} 
	 
	@Override  
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args); 
		LogUtils.debug(TAG, "handleActionSuccess------------" + actionName); 
		// Any action other than the organization one is taken as a shop-page reply.
		if (ACTION_MYORGANIZATION.equals(actionName)) {  
			myOrganization = (MyOrganization) args[0];
  			loding_error.setVisibility(View.GONE); 
  			setTopViewData();
  			// The first shop page is requested once the organization is known, after the header is
  			// filled.
  			requestOrganizationShopList(); 
		}else { 			
			mListView.stopLoadMore();
			mListView.stopRefresh();
			List<OrganizationShop> tempOrganizationShopList =(List<OrganizationShop>) args[0]; 
			// Page 1 keeps the returned list itself as the accumulating list; later pages are
			// appended to it.
			if(nextPage==1) 
				organizationShopList = tempOrganizationShopList;
			else 
				organizationShopList.addAll(tempOrganizationShopList); 
			// Fewer than 10 items marks the last page. Example: page 1 returns 10 shops, so isNext
			// stays true and nextPage becomes 2. Page 2 then returns 3, so isNext becomes false,
			// the total of 13 is over 10 so the last-data toast shows, and nextPage becomes 3. A
			// short first page shows no toast.
			if(tempOrganizationShopList.size()==0||tempOrganizationShopList.size()<10){
				isNext = false;
				if(organizationShopList.size()>10)
					showToast("哆主，已经是最后一条数据了!");
			}else
				isNext = true; 
			nextPage++;
		}
		// The adapter is updated only once both header and shop data exist. It gets a copy, so
		// later addAll calls do not change what it shows until setData runs again.
		if(myOrganization!=null&&organizationShopList!=null)
			myOrganizationListAdapter.setData(new ArrayList<OrganizationShop>(organizationShopList),myOrganization.getType()); 
	}
 
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);  
		// args must hold a non-null error code and message at indexes 0 and 1; toString on a null
		// element throws.
		String errorCode =args[0].toString();
		String errorMsg = args[1].toString();
		LogUtils.debug(TAG, "handleActionError------------" + actionName+"----errorCode---"+errorCode+"---errorMsg--"+errorMsg); 
		// An organization failure shows the tappable error view, whose click re-runs
		// requestMyorganization; isNext is left as it was.
		if (ACTION_MYORGANIZATION.equals(actionName)) {
			loding_error.setVisibility(View.VISIBLE); 
			loding_error.setOnClickListener(this);
		}else {
			// The failed page may be asked for again by the next bottom scroll.
			isNext = true;
			showToast("哆主,您的网络不给力呀,请重新下拉获取数据!");
		}
		mListView.stopLoadMore();
		mListView.stopRefresh(); 
	}   
	  
	/**
	 * Needs myOrganization to be set. Any type other than ENTERPRISE gets the campus labels, and a
	 * null type throws.
	 */
	public void setTopViewData(){
		totalmember_tv.setText(myOrganization.getTotalMember()+"位成员\n查看排行版");
		name_tv.setText(myOrganization.getName());
		invitecode_tv.setText(myOrganization.getInviteCode());
		shopcount_tv.setText("特惠商户： ("+myOrganization.getTotalShop()+"家)");
		invitation_tv.setVisibility(View.VISIBLE);
		if(myOrganization.getType().equals("ENTERPRISE")){
			type_tv.setText("企业邀请码：");
			title_text_center.setText("我的企业");   
		}else{
			type_tv.setText("校园邀请码：");
			title_text_center.setText("我的校园");   
		} 
		// keep the logo bitmap for sharing
 		ImageLoaderUtils.getinstance(this).getImage(logo_imageview, myOrganization.getLogoName(),new SimpleImageLoadingListener(){ 
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(MyOrganizationActivity.this.loadedImage==null)
						MyOrganizationActivity.this.loadedImage=loadedImage;
				}
		}, 1);  
		
		// At most four avatars are drawn, one per slot in imageViewList. With 6 members, slots 1
		// to 4 show members 0 to 3.
		int size = myOrganization.getMemberList().size();
		if(size>4)
			size = 4; 
		// The avatar strip opens the ranking only when members were returned or the total member
		// text is not "0". Otherwise it gets no click listener.
		if(size>0||!"0".equals(myOrganization.getTotalMember()))
			findViewById(R.id.imageParent).setOnClickListener(this);
		for(int i=0;i<size;i++){
			String headUrl ="";
 			// A member whose head URL can't be read is loaded with an empty URL rather than
 			// leaving its slot untouched.
 			try {
 				headUrl = myOrganization.getMemberList().get(i).getHeadUrl();
			} catch (Exception e) { }  
			ImageLoaderUtils.getinstance(this).getImage(imageViewList.get(i), headUrl, new SimpleImageLoadingListener(){  
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}  
			}, 2);   
		}   
	}  
 	 
	/**
	 * Only the organization request shows progress here; shop requests show their own indicator in
	 * requestOrganizationShopList.
	 */
	@Override
	public void handleActionStart(String actionName, Object object) {
		super.handleActionStart(actionName, object);
		if (ACTION_MYORGANIZATION.equals(actionName)) {
			this.showProgress(1);
		}
	}
	  
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		  try {  
				OrganizationShop organizationShop= organizationShopList.get(position-1); 
   				Intent intent = new Intent(this,ShopDetailsActivity.class);
   				intent.putExtra("shopNo", organizationShop.getShopNo());
   				startActivity(intent); 
 		} catch (Exception e) { 
			e.printStackTrace();
		}
	}	
	  
	@Override
	public void onClick(View v) {
		// The click is dropped whenever clickInterval(250) reports true.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {  
 		case R.id.loding_error: 
			 requestMyorganization();
			break;
		case R.id.title_iv_left: 
			finishAnimation(this);
			break; 
		// loadedImage may still be null here if the logo has not finished loading.
		case R.id.invitation_tv:  
			UmengShare.getinstance(this).shareAllPlatform("组织邀请码"+myOrganization.getInviteCode(), "组织邀请码"+myOrganization.getInviteCode()+"快来下载哆啦口袋加入组织吧！", "http://t.cn/RPycBVE", loadedImage, this,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SMS);
			break;
		// imageParent gets its listener only in setTopViewData, so myOrganization is set whenever
		// this case runs.
		case R.id.imageParent:
			// These three extras are what MyOrganizationRankingActivity reads in its initView.
			Intent intent = new Intent(this, MyOrganizationRankingActivity.class); 
			intent.putExtra("totalAmount",myOrganization.getTotalAmount());  
			intent.putExtra("myRank",myOrganization.getMyRank()); 
			intent.putExtra("logoName",myOrganization.getLogoName()); 
			startActivity(intent);
			break;
		}
	}  
	 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back goes through finishAnimation, like the title back button, and consumes the key.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			finishAnimation(this);
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
	/**
	 * Pull-to-refresh reloads only the shop list, not the header. Resetting isNext and nextPage
	 * lets requestOrganizationShopList pass its gate and ask for page 1 with the full progress.
	 */
	@Override 
	public void onRefresh() { 
		// A page still loading is cancelled, so its reply is not taken for the new page 1.
		new HttpRequestProvider(this, this, ACTION_ORGANIZATIONSHOPLIST).cancleAllRequest();
 		isNext = true;
		nextPage = 1;
 		requestOrganizationShopList(); 
	}
 
	/**
	 * Social share controller created with the activity; share reconfigures its platforms and
	 * content on every call.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  
	/**
	 * Builds one content object per platform with the same title, text and target URL. The cached
	 * logo bitmap is attached when present, otherwise the app icon drawable. Any exception is
	 * caught and printed.
	 */
	private void share(String title,String content,String url) {
		try {
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
			// 微信分享的平台 
			UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
			
			// 朋友圈分享的平台
			UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();    
			// 新浪微博分享
			SinaShareContent sinaShareContent = new SinaShareContent(); 
			sinaShareContent.setShareContent(content+url); 
			//朋友圈分享内容
			CircleShareContent circleShareContent = new CircleShareContent();
			circleShareContent.setShareContent(content);
			// 微信分享
			WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
			weiXinShareContent.setShareContent(content); 
			//qq分享
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);  
 		 
			if(loadedImage!=null){
				qqShareContent.setShareMedia(new UMImage(this,loadedImage)); 
				circleShareContent.setShareMedia(new UMImage(this, loadedImage));  
				sinaShareContent.setShareMedia(new UMImage(this, loadedImage));
				weiXinShareContent.setShareMedia(new UMImage(this, loadedImage));
			}else{
				qqShareContent.setShareMedia(new UMImage(this,R.drawable.icon)); 
				weiXinShareContent.setShareMedia(new UMImage(this, R.drawable.icon));
				circleShareContent.setShareMedia(new UMImage(this, R.drawable.icon));
				sinaShareContent.setShareMedia(new UMImage(this, R.drawable.icon)); 
			}
			circleShareContent.setTitle(title); 
			weiXinShareContent.setTitle(title);  
			sinaShareContent.setTitle(title); 
			qqShareContent.setTitle(title); 
 			
			sinaShareContent.setTargetUrl(url); 
			qqShareContent.setTargetUrl(url);
			weiXinShareContent.setTargetUrl(url); 
			circleShareContent.setTargetUrl(url); 
			//分享对象的平台  
			mController.setShareMedia(sinaShareContent);
			mController.setShareMedia(qqShareContent);
			mController.setShareMedia(weiXinShareContent);
			mController.setShareMedia(circleShareContent);
			mController.setShareContent(content+url);
 			mController.openShare(this, false); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}  
	
	@Override
	 protected void onPause() {
	       super.onPause();
	       // Session tracking, paired with the onResume call below.
	       MobclickAgent.onPause(this);
	 }   
	  
	 @Override
	 protected void onResume() {
	     super.onResume();
	     MobclickAgent.onResume(this);
	 }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) { 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
  		// A page is requested when scrolling stops with the last row visible;
  		// requestOrganizationShopList drops the call while isNext is false.
  		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
 			requestOrganizationShopList(); 
		} 		
	}   
	
	/**
	 * Logo bitmap used for sharing. It is written by the logo load listener in setTopViewData and
	 * stays null until then.
	 */
	Bitmap loadedImage;
}
