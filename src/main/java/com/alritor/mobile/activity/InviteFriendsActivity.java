/*
 * Shows the user's invite code, total reward and invited friends, and lets the user copy or share
 * the code. initData sends one request through RequestActivityPorvider, with this activity
 * receiving the callbacks. handleActionStart shows progress, handleActionSuccess fills the views
 * and builds the share title, text and URL, and handleActionError shows a view that re-sends the
 * request when tapped. The copy and share clicks read myinvite and the share fields, which only a
 * successful response sets.
 */
package com.alritor.mobile.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.adapter.InviteFriendsAdapter;
import com.alritor.mobile.domain.MyInvite;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.umeng.UmengShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class InviteFriendsActivity extends ParentActivity implements
		View.OnClickListener {
	private final String TAG = "AuthenticationActivity";
	private ListView mListView;
	private ScrollView parent_scrollview;
	private View loding_error;
	private TextView title_text_center;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefriends);
		initViewFromXML();
	}

	@Override
	public void initView() {
		loding_error = findViewById(R.id.loding_error);
		parent_scrollview = (ScrollView) findViewById(R.id.parent_scrollview);
		mListView = (ListView) findViewById(R.id.list);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("邀请好友");
		invitedcode_tv = (TextView) findViewById(R.id.invitedcode_tv);
		totalreward_tv = (TextView) findViewById(R.id.totalreward_tv);
	}

	private MyInvite myinvite;
	private TextView invitedcode_tv, totalreward_tv;
	private String shareTitle, shareContent, shareUrl;

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// The first argument must be a MyInvite, or this cast throws.
		myinvite = (MyInvite) args[0];
		shareTitle = "请你吃喝玩乐！";
		// The URL embeds AppConfig.hostShare and MSystem.phone as they are at the moment the
		// response arrives.
		shareUrl = "http://" + AppConfig.hostShare
				+ "/dlp/inviteFriend.action?mobile=" + MSystem.phone
				+ "&device=android";
		shareContent = "请你吃喝玩乐！注册多啦口袋在“兑换券”页面输入邀请码“"
				+ myinvite.getMyInviteCode() + "”就可以领取价值10元的多种兑换券！";
		invitedcode_tv.setText(myinvite.getMyInviteCode());

		// With a null or empty friend list, the list and info_view are hidden and the total-reward
		// text is left unchanged. Otherwise an empty reward string is shown as "0".
		if (null != myinvite.getMyInviteList()
				&& myinvite.getMyInviteList().size() > 0) {
			totalreward_tv.setText("累计获得"
					+ (myinvite.getTotalReward().equals("") ? "0"
							: myinvite.getTotalReward()) + "元奖励");
			InviteFriendsAdapter inviteFriendsAdapter = new InviteFriendsAdapter(
					this);
			inviteFriendsAdapter.setData(myinvite.getMyInviteList());
			mListView.setAdapter(inviteFriendsAdapter);

			// A ListView inside a ScrollView would not show all its rows, so each row is measured
			// unconstrained and the heights are summed. One divider height is added per row: three
			// 120 px rows with 2 px dividers give 366 px.
			int totalHeight = 0;
			for (int i = 0; i < inviteFriendsAdapter.getCount(); i++) {
				View listItem = inviteFriendsAdapter.getView(i, null, mListView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight
					+ (mListView.getDividerHeight() * (inviteFriendsAdapter
							.getCount()));
			mListView.setLayoutParams(params);
		} else {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.info_view).setVisibility(View.GONE);
		}
		// On success the error view is hidden and the content is scrolled back to the top.
		loding_error.setVisibility(View.GONE);
		parent_scrollview.setVisibility(View.VISIBLE);
		parent_scrollview.smoothScrollTo(0, 0);

	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		loding_error.setVisibility(View.VISIBLE);
		// The listener is attached here, so the error view only triggers the retry case after a
		// failure.
		loding_error.setOnClickListener(this);
		parent_scrollview.setVisibility(View.GONE);
	}

	@Override
	public void handleActionStart(String actionName, Object object) {
		super.handleActionStart(actionName, object);
		showProgress(1);
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.invitationcode_linearlayout)
				.setOnClickListener(this);
		findViewById(R.id.weixin_iv).setOnClickListener(this);
		findViewById(R.id.circle_iv).setOnClickListener(this);
		findViewById(R.id.sina_iv).setOnClickListener(this);
		findViewById(R.id.message_iv).setOnClickListener(this);
	}

	private RequestActivityPorvider porvider;
	private final String ACTIONNAME_REQUESTDLPMYINVITECODE = "requestdlpmyinvitecode";

	@Override
	public void initData() {

		porvider = new RequestActivityPorvider(this, this);
		porvider.requestDlpMyInviteCode(ACTIONNAME_REQUESTDLPMYINVITECODE);
	}

	@Override
	public void onClick(View v) {
		// When clickInterval(250) returns true, the click is dropped before any case runs.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.loding_error:
			porvider.requestDlpMyInviteCode(ACTIONNAME_REQUESTDLPMYINVITECODE);
			break;
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.invitationcode_linearlayout:
			// Above HONEYCOMB the android.content clipboard is used; otherwise the older
			// android.text one is used, and both copy the same code.
			int sdk = Build.VERSION.SDK_INT;
			if (sdk > Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(myinvite.getMyInviteCode());
				Toast.makeText(this, "邀请码成功复制到粘贴板", Toast.LENGTH_SHORT)
						.show();
			} else if (sdk <= Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(myinvite.getMyInviteCode());
				Toast.makeText(this, "邀请码成功复制到粘贴板", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.weixin_iv:
			// Each share button passes its own platform index from 0 to 3 to UmengShare, with the
			// same title, text, URL and code.
			UmengShare.getinstance(this).sharePlatform(
					0, shareTitle, shareContent,
					shareUrl, myinvite.getMyInviteCode(), null);
			break;
		case R.id.circle_iv:
			UmengShare.getinstance(this).sharePlatform(
					1, shareTitle,
					shareContent, shareUrl, myinvite.getMyInviteCode(), null);
			break;
		case R.id.sina_iv:
			UmengShare.getinstance(this).sharePlatform(2,
					shareTitle, shareContent, shareUrl, myinvite.getMyInviteCode(),
					null);
			break;
		case R.id.message_iv:
			UmengShare.getinstance(this).sharePlatform(3,
					shareTitle, shareContent, shareUrl, myinvite.getMyInviteCode(),
					null);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key routes it through finishAnimation instead of the default
			// finish.
			finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	  @Override
	  protected void onPause() {
	    super.onPause();
	    // Pairs with MobclickAgent.onResume so analytics can track this screen's session.
	    MobclickAgent.onPause(this);
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	  }
}
