/*
 * Shows a member's nickname and head images in a gallery with four indicator views.
 * getPersonalInfo loads them into a fresh Friend, and setView draws them once the provider reports
 * success. When the phone extra equals MSystem.phone, the page adds an avatar grid and a nickname
 * button: grid taps set, delete or upload a head image, and each successful set or delete reloads
 * the info. An upload runs on a plain thread and reports to mHandler, which then makes the
 * uploaded image the head image through the same set request. getImagePath is shared with
 * AuthenticationApplyActivity.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.MyAvatarAdapter;
import com.alritor.mobile.adapter.PersonalPageAdapter;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.domain.MResult;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.service.ServerService;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页: the head images and nickname of the member whose mobile is the "phone" extra. On
 * one's own page the nickname can be changed, and head images added, chosen or deleted in the
 * avatar grid.
 */
@SuppressWarnings("deprecation")
public class PersonalPageActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private final String ACTION_INFO = "requestPersonalInfo";
	private final String ACTION_NICKNAME = "requestSetNickName";
	private final String ACTION_SETICON = "requestSetMyIcon";
	private final String ACTION_DELICON = "requestDelIcon";
	private final int PICK_IMAGE = 1;
	private TextView title_text_center, nameText;
	private View progress;
	/**
	 * The four indicator views; onItemSelected draws the one at the gallery's position as
	 * selected.
	 */
	private List<View> viewList = new ArrayList<View>();
	private PersonalPageAdapter personalPageAdapter;
	private MyAvatarAdapter myAvatarAdapter;
	private RequestActivityPorvider porvider;
	private Friend friend = new Friend();
	private String phone = "";
	/**
	 * Decides whether the avatar grid exists; myAvatarAdapter is only created and used when this
	 * is true.
	 */
	private boolean isMine = false;
	/**
	 * Delete mode of the avatar grid: when true, tapping an avatar deletes it instead of making it
	 * the head image. The grid's toggle cell flips it.
	 */
	private boolean isDel = false;

	/**
	 * Receives the upload result from the background thread; a good upload becomes the head
	 * image.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			MResult mresult = (MResult) msg.obj;
			if (mresult != null && mresult.isSuccess()) {
				showProgress(18);
				// singleDatas[0] of the upload reply is sent as the new head image; that success
				// then triggers the usual reload.
				porvider.requestSetMyIcon(ACTION_SETICON, mresult.singleDatas[0]);
			} else {
				showToast("上传头像失败,请重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalpage);
		initViewFromXML();
	}

	@Override
	public void initView() {
		if (getIntent().hasExtra("phone")) {
			phone = getIntent().getStringExtra("phone");
		}
		// With no extra, phone stays empty and matches only an empty MSystem.phone; a null extra
		// is never treated as the member's own page.
		isMine = phone != null && phone.equals(MSystem.phone);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("个人主页");
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		nameText = (TextView) findViewById(R.id.nameText);
		progress = findViewById(R.id.progress);
		viewList.add(findViewById(R.id.view1));
		viewList.add(findViewById(R.id.view2));
		viewList.add(findViewById(R.id.view3));
		viewList.add(findViewById(R.id.view4));
		Gallery gallery = (Gallery) findViewById(R.id.personalView);
		personalPageAdapter = new PersonalPageAdapter(this, deviceWidth, viewList);
		gallery.setAdapter(personalPageAdapter);
		gallery.setOnItemSelectedListener(this);
		if (isMine) {
			GridView gridView = (GridView) findViewById(R.id.gridView);
			// Five cells in a row, see MyAvatarAdapter.
			int iconWidth = (deviceWidth - Util.formatDipToPx(this, 30)) / 6;
			myAvatarAdapter = new MyAvatarAdapter(this, iconWidth, deviceWidth, gridView);
			gridView.setAdapter(myAvatarAdapter);
			gridView.setOnItemClickListener(this);
		} else {
			// Another member's page hides the head image controls and the nickname button, so the
			// grid is never given an adapter or a click listener.
			findViewById(R.id.setUserIcon).setVisibility(View.GONE);
			findViewById(R.id.delNamebtn).setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.delNamebtn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getPersonalInfo();
	}

	private void getPersonalInfo() {
		// The provider adds to the Friend's lists, so each request gets a fresh one.
		friend = new Friend();
		// The spinner stays up until the info reply or any error hides it.
		progress.setVisibility(View.VISIBLE);
		porvider.requestPersonalInfo(ACTION_INFO, phone, friend, null);
	}

	private void setView() {
		nameText.setText(friend.getNickName());
		List<String> headList = friend.getBigheadUrlList();
		personalPageAdapter.setData(headList);
		if (isMine) {
			// indexOf marks the current head image in the grid, and gives -1 when MSystem.headUrl
			// is not in the list.
			myAvatarAdapter.setData(headList, isDel, headList.indexOf(MSystem.headUrl));
		}
	}

	/**
	 * 修改昵称
	 */
	private void showChangeNameDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.changesname);
		final EditText setting = (EditText) dialog.findViewById(R.id.setting);
		setting.setText(MSystem.nickName);
		// Only btn_ok with a non-empty name sends a request. The delete button clears the field
		// and keeps the dialog open, and any other view given this listener, here btn_cancel, just
		// dismisses it.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.delName:
					setting.setText("");
					break;
				case R.id.btn_ok:
					String name = setting.getText().toString().trim();
					// The text is trimmed first, so a name of only spaces is refused and the
					// dialog stays open.
					if (name.equals("")) {
						showToast("昵称不能为空");
						return;
					}
					dialog.dismiss();
					showProgress(17);
					porvider.requestSetNickName(ACTION_NICKNAME, name);
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		};
		dialog.findViewById(R.id.delName).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (clickInterval(250)) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.delNamebtn:
			showChangeNameDialog();
			break;
		}
	}

	/**
	 * Avatar grid: an avatar becomes the head image, or is deleted in delete mode; the add cell
	 * picks a new image; the remove cell switches delete mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<String> headList = friend.getBigheadUrlList();
		// Grid positions 0 to size-1 are avatars, position size is the add cell, and anything
		// after it toggles delete mode. With two images, taps on 0 and 1 choose or delete, 2 picks
		// a new image, and 3 toggles.
		if (position < headList.size()) {
			if (isDel) {
				showProgress(20);
				porvider.requestDelIcon(ACTION_DELICON, headList.get(position), position);
			} else {
				showProgress(18);
				porvider.requestSetMyIcon(ACTION_SETICON, headList.get(position));
			}
		} else if (position == headList.size() && headList.size() != 4) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
		} else {
			// Only the grid is redrawn in the new mode; no request goes to the server.
			isDel = !isDel;
			setView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A different request code, a cancelled pick, or a reply with no uri is ignored.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		final String path = getImagePath(this, data.getData());
		showProgress(21);
		// The blocking upload runs off the main thread, and its MResult, which may be null, goes
		// to mHandler.
		new Thread() {
			@Override
			public void run() {
				mHandler.obtainMessage(0, ServerService.addIcon(path)).sendToTarget();
			}
		}.start();
	}

	/**
	 * A file uri is its own path; a content uri is looked up in the media store. Also used by
	 * AuthenticationApplyActivity.
	 */
	static String getImagePath(Context context, Uri uri) {
		// The uri's own path remains the result for any non-content uri, a null cursor, or a
		// cursor with no rows.
		String path = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 0 is MediaStore.Images.Media.DATA, the only column asked for.
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// The final else branch handles both the set and the delete replies.
		if (ACTION_INFO.equals(actionName)) {
			progress.setVisibility(View.GONE);
			setView();
		} else if (ACTION_NICKNAME.equals(actionName)) {
			// The label shows MSystem.nickName as it is after the reply, not the text typed in the
			// dialog.
			nameText.setText(MSystem.nickName);
		} else {
			// The head image list changed on the server.
			getPersonalInfo();
		}
	}

	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		// Any failed action hides the info spinner and shows args[1] in a dialog on the top
		// activity, so every error reply must carry at least two args.
		progress.setVisibility(View.GONE);
		new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, args[1].toString());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the four indicator views are updated; a gallery position of 4 or more leaves all of
		// them unselected.
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).setBackgroundResource(i == position ? R.drawable.login_selected
					: R.drawable.login_unselected);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
