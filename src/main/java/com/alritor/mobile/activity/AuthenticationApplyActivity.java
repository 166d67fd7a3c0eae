/*
 * Lets a member submit an identity photo for an organisation. When the extra is present, its
 * details are shown at once; otherwise initData asks the server for the member's organisation, and
 * handleActionSuccess fills the same block through setInfo. Picking a photo opens the gallery, and
 * onActivityResult resolves the picked uri to a file path and uploads it on a plain thread.
 * mHandler then receives the MResult on the main thread and shows either the review state or a
 * failure toast. initData reads the organization field that initView sets, so initView has to run
 * first.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.MResult;
import com.alritor.mobile.domain.MyOrganization;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.service.ServerService;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 申请认证: an identity photo applies for membership of the organisation given as the
 * "organization" extra. From the home tab (status INIT or CANCEL) there is no extra: the page
 * then shows the organisation applied for and lets the member upload a photo again.
 */
public class AuthenticationApplyActivity extends ParentActivity implements View.OnClickListener {

	/**
	 * Action name handed to the provider and compared in handleActionSuccess to recognise the
	 * reply to the organisation query.
	 */
	private final String ACTION_MYORGANIZATION = "requestMyorganization";
	/**
	 * Request code for the gallery pick, checked again in onActivityResult.
	 */
	private final int PICK_IMAGE = 1;
	private TextView title_text_center, name_tv, members_tv, shopcount_tv, msg_tv;
	private ImageView logo_imageview, authentication_iv;
	private View info_linearLayout, state_linearlayout;
	private Organization organization;
	private RequestActivityPorvider porvider;

	/**
	 * Receives the upload result from the background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			MResult mresult = (MResult) msg.obj;
			if (mresult != null && mresult.isSuccess()) {
				state_linearlayout.setVisibility(View.VISIBLE);
				msg_tv.setText("身份照片已提交,认证审核中");
			} else {
				showToast("上传失败,请重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_apply);
		initViewFromXML();
	}

	@Override
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("申请认证");
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		info_linearLayout = findViewById(R.id.info_linearLayout);
		logo_imageview = (ImageView) findViewById(R.id.logo_imageview);
		name_tv = (TextView) findViewById(R.id.name_tv);
		members_tv = (TextView) findViewById(R.id.members_tv);
		shopcount_tv = (TextView) findViewById(R.id.shopcount_tv);
		authentication_iv = (ImageView) findViewById(R.id.authentication_iv);
		state_linearlayout = findViewById(R.id.state_linearlayout);
		msg_tv = (TextView) findViewById(R.id.msg_tv);
		organization = (Organization) getIntent().getSerializableExtra("organization");
		if (organization != null) {
			setInfo(organization.getLogoName(), organization.getName(),
					organization.getTotalMember(), organization.getTotalShop());
		} else {
			// Without the extra, the info block stays hidden until the organisation query
			// succeeds, while the status line is shown straight away.
			info_linearLayout.setVisibility(View.GONE);
			state_linearlayout.setVisibility(View.VISIBLE);
			msg_tv.setText("认证申请已提交,未通过时可重新上传身份照片");
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.authentication_layout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		// Only the no-extra case queries the server, because the extra already carries every
		// detail setInfo needs.
		if (organization == null) {
			porvider.requestMyorganization(ACTION_MYORGANIZATION);
		}
	}

	/**
	 * Makes the info block visible and fills it; both the extra and the MyOrganization reply come
	 * through here. For example, totalMember "12" and totalShop "3" show as 12人 and 3家特惠商户.
	 */
	private void setInfo(String logoName, String name, String totalMember, String totalShop) {
		info_linearLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtils.getinstance(this).getImage(logo_imageview, logoName, null, 1);
		name_tv.setText(name);
		members_tv.setText(totalMember + "人");
		shopcount_tv.setText(totalShop + "家特惠商户");
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// A failed query leaves the data hidden; the upload still works.
		if (ACTION_MYORGANIZATION.equals(actionName)) {
			MyOrganization myOrganization = (MyOrganization) args[0];
			setInfo(myOrganization.getLogoName(), myOrganization.getName(),
					myOrganization.getTotalMember(), myOrganization.getTotalShop());
		}
	}

	@Override
	public void onClick(View v) {
		// When clickInterval(250) returns true, the click ends with no action.
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.authentication_layout:// 上传身份照片
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A different request code, a cancelled pick, or a reply with no uri leaves the page
		// unchanged.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// getImagePath falls back to the uri's own path. BitmapFactory.decodeFile returns null
		// when it cannot decode the file, and passing null to setImageBitmap clears the preview.
		final String path = PersonalPageActivity.getImagePath(this, uri);
		authentication_iv.setImageBitmap(BitmapFactory.decodeFile(path));
		// With no extra the code is sent empty: the member has already applied to one.
		final String organizationCode = organization == null ? "" : organization.getCode();
		showProgress(15);
		// The upload runs off the main thread; path and organizationCode are final locals so the
		// anonymous thread can read them.
		new Thread() {
			@Override
			public void run() {
				// The MResult from the upload, which may be null, becomes msg.obj for mHandler.
				mHandler.obtainMessage(0, ServerService.addAuthenticationImage(path, organizationCode)).sendToTarget();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same animation as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
}
