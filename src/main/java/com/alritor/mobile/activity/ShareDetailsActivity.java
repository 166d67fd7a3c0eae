/*
 * Shows one share of the card in `details` between the member at index 0 of `shareMemberList` and
 * a friend at index `position`, in one of two modes chosen by the intent extras. With a "phone"
 * extra the friend is new: their info is requested first, then a seek bar picks the amount and the
 * button sends a share request. Without it, the friend at index "id" is shown, and the button asks
 * to cancel their share. Provider results come back through `handleActionSuccess` and
 * `handleActionError`, which post numbered messages to `waitHander`. The button's text acts as the
 * mode flag that `setView`, `onClick` and the handler read.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.domain.Details;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.umeng.UmengShare;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShareDetailsActivity extends ParentActivity implements
		android.view.View.OnClickListener {
	private TextView rightImageName, leftImageName;
	private SeekBar seekBar;
	private View slide, parentSlide;
	private Details details;
	private TextView titleTextView, title_text_center;
	private TextView shareNum, quantityText;
	private Button btn_ok;
	/**
	 * Amount currently chosen on the seek bar; `onClick` sends it as the share amount.
	 */
	private int quantityTextInt;
	private ImageView rightImage, leftImage;
	/**
	 * Seek bar bounds and granularity, set in handler case 1: `highest` from the card balance,
	 * `least` and `step` both 1.
	 */
	private int highest, least, step;
	/**
	 * Index into `details.shareMemberList` of the friend on the right side; index 0 is always the
	 * left member.
	 */
	private int position = 0;
	private String friendName;
	Friend friend = new Friend();
	private View emptyView;
	private String phone;
	private RequestActivityPorvider porvider;
	/**
	 * Amount passed to the last `shareFriend` call, echoed in the success dialog of case 2.
	 */
	String userAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_details);
		initViewFromXML();
	}

	@Override
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		emptyView = findViewById(R.id.emptyViewDetails);
		findViewById(R.id.emptyButton).setOnClickListener(this);
		rightImageName = (TextView) findViewById(R.id.rightImageName);
		leftImageName = (TextView) findViewById(R.id.leftImageName);

		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.title_iv_right).setVisibility(View.GONE);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		slide = findViewById(R.id.slide);
		parentSlide = findViewById(R.id.parentSlide);
		quantityText = (TextView) findViewById(R.id.quantityText);
		details = (Details) getIntent().getSerializableExtra("details");
		porvider = new RequestActivityPorvider(this, this);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		shareNum = (TextView) findViewById(R.id.shareNum);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		if (getIntent().hasExtra("phone")) {
			phone = getIntent().getStringExtra("phone");
			btn_ok.setText("确定");
			// New-friend mode points one past the current list, so the list needs an entry at this
			// index before message 4 calls `setView`.
			position = details.shareMemberList.size();
			btn_ok.setBackgroundResource(R.drawable.btn_green_submit);
			findViewById(R.id.shareCalculateView).setVisibility(View.VISIBLE);
			getPersonalInfo(phone);
		} else {
			// Existing-share mode: the "id" extra selects the friend, defaulting to 0, which would
			// be the left member itself.
			position = getIntent().getIntExtra("id", 0);
			btn_ok.setText("取消共享");
			phone = details.shareMemberList.get(position).getMobile();
			findViewById(R.id.shareCalculateView).setVisibility(View.GONE);
			btn_ok.setBackgroundResource(R.drawable.btn_yellow);
			setView();
		}

		title_text_center.setText("共享卡");
		title_text_center.setText("共享券");
		titleTextView.setText(details.getCustomerName() + details.getName());

	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {

	}

	/**
	 * Shows progress and starts the lookup. Success posts message 4 (fill the view); failure posts
	 * message 0, whose empty view has a button that calls this again.
	 */
	private void getPersonalInfo(String phone) {
		showProgress(1);
		porvider.requestPersonalInfo("requestPersonalInfo", phone,
				friend, details.shareMemberList);
	}

	/**
	 * Reveals the content, posts message 1 to set up the seek bar, then fills names and avatars
	 * for index 0 and `position`.
	 */
	private void setView() {
		findViewById(R.id.parentViewScrollView).setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		waitHander.sendEmptyMessage(1);
		// The button text tells the modes apart: new-share mode shows the member's own balance,
		// cancel mode the friend's.
		if (btn_ok.getText().toString().trim().equals("确定")) {
			shareNum.setText("可用额度:" + details.shareMemberList.get(0).getBalance()
					+ "张");
		} else {
			shareNum.setText("Ta的可用额度:" + details.shareMemberList.get(position).getBalance()+"张");
		}

		leftImageName.setText(details.shareMemberList.get(0).getNickName());
		rightImageName.setText(details.shareMemberList.get(position)
				.getNickName());
		String rightPhone = details.shareMemberList.get(position).getMobile();
		// An empty nickname means the friend is not registered, so a masked number is shown
		// instead, e.g. "13812345678" becomes "138***5678". A null number, or one under four
		// characters, makes `substring` throw, and the raw number is used.
		if (details.shareMemberList.get(position).getNickName().equals("")) {
			try {
				String maskedPhone = rightPhone.substring(0, 3)
						+ "***"
						+ rightPhone.substring(rightPhone.length() - 4,
								rightPhone.length());
				friendName = maskedPhone;
				rightImageName.setText("未注册用户\n(" + maskedPhone + ")");
			} catch (Exception e) {
				friendName = rightPhone;
				rightImageName.setText("未注册用户\n(" + rightPhone + ")");
			}
		} else {
			friendName = details.shareMemberList.get(position).getNickName();
		}
		String firstImage = details.shareMemberList.get(0).getHeadUrl();
		String secondImage = details.shareMemberList.get(position).getHeadUrl();
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		ImageLoaderUtils.getinstance(this).getImage(leftImage, firstImage,
				null, 2);
		ImageLoaderUtils.getinstance(this).getImage(rightImage, secondImage,
				null, 2);
	}

	/**
	 * Created on the main thread, so every case runs there and may touch views. Codes: -1 error
	 * dialog, 0 empty view, 1 seek bar setup, 2 share done, 3 share removed, 4 fill the view.
	 */
	public Handler waitHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, msg.obj.toString());
				break;
			case 0:
				emptyView.setVisibility(View.VISIBLE);
				break;
			// If reading the balance throws, `highest` falls back to 0, giving a bar with no
			// range.
			case 1:
				try {
					highest = details.getBalance();
				} catch (Exception e) {
					highest = 0;
					e.printStackTrace();
				}
				step = 1;
				least = 1;
				seekBar.setMax(highest);

				quantityTextInt = least;
				quantityText.setText(least + "张");
				LogUtils.debug("getData", "highest=" + highest + "---"
						+ quantityTextInt);

				// Moves the amount label over the thumb: `paddingLeft + x - slideWidth/2 +
				// (int)(track/highest*value) * 0.85`. Example: padding 20 each side, width 440
				// (track 400), x 0, slide 60, highest 10, progress 5 gives 20 - 30 + 200*0.85 =
				// 160.
				SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						int[] location = new int[2];
						seekBar.getLocationOnScreen(location);
						int x = location[0];
						// With a zero step the bar is held at `least` and the label pinned there.
						if (step == 0) {
							quantityTextInt = least;
							quantityText.setText(least + "张");
							int tempWidth = (int) ((seekBar.getPaddingLeft()
									+ x - slide.getWidth() / 2 + (int) ((float) (seekBar
									.getWidth() - seekBar.getPaddingLeft() - seekBar
									.getPaddingRight()) / highest * least) * 0.85));
							parentSlide.setPadding(tempWidth, 0, 0, 0);
							if (progress != least) {
								seekBar.setProgress(least);
							}
						} else {
							if (progress >= least) {
								// At or above the top the amount is clamped to `highest` and the
								// label placed at the end of the track.
								if (progress >= highest) {
									quantityTextInt = highest;
									quantityText.setText(quantityTextInt + "张");
									int tempWidth = (int) ((seekBar
											.getPaddingLeft()
											+ x
											- slide.getWidth()
											/ 2
											+ (int) ((float) (seekBar
													.getWidth()
													- seekBar.getPaddingLeft() - seekBar
													.getPaddingRight())
													/ highest * highest) * 0.85));
									parentSlide.setPadding(tempWidth, 0, 0, 0);
									return;
								} else if (progress == least) {
									quantityTextInt = least;
									quantityText.setText(least + "张");
									int tempWidth = (int) ((seekBar
											.getPaddingLeft()
											+ x
											- slide.getWidth()
											/ 2
											+ (int) ((float) (seekBar
													.getWidth()
													- seekBar.getPaddingLeft() - seekBar
													.getPaddingRight())
													/ highest * least) * 0.85));
									parentSlide.setPadding(tempWidth, 0, 0, 0);
									return;
								} else {
									// Values that are not a multiple of `step` round down, e.g.
									// step 5 and progress 13 give 10. With step 1 every value is a
									// multiple.
									if (progress % step == 0) {
										if (progress / step != 0) {
											quantityTextInt = progress;
											quantityText.setText(progress
													+ "张");
										}
									} else {
										int tempProgress = 0;
										if (progress / step != 0) {
											tempProgress = progress / step
													* step;
										}
										if (progress / step != 0) {
											quantityTextInt = tempProgress;
											quantityText
													.setText(quantityTextInt
															+ "张");
										}
									}
								}
							} else {
								quantityTextInt = least;
								quantityText.setText(least + "张");
							}
							int tempWidth = (int) (seekBar.getPaddingLeft() + x
									- slide.getWidth() / 2 + (int) ((float) (seekBar
									.getWidth() - seekBar.getPaddingLeft() - seekBar
									.getPaddingRight()) / highest * progress) * 0.85);
							parentSlide.setPadding(tempWidth, 0, 0, 0);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (seekBar.getProgress() < least) {
							seekBar.setProgress(least);
							new GeneralDialog(ScreenManager.getScreenManager()
									.currentActivity(), null, "最少需要共享"
									+ least + "张");
						} else if (seekBar.getProgress() == least) {
							quantityTextInt = least;
							quantityText.setText(least + "张");
						}
					}
				};
				seekBar.setOnSeekBarChangeListener(seekBarListener);
				// Set after the listener is attached, so the label is positioned for the initial
				// value.
				seekBar.setProgress(least);
				break;
			// Share succeeded: the calculator is hidden and the screen switches to cancel mode,
			// showing the amount just shared.
			case 2:
				findViewById(R.id.shareCalculateView).setVisibility(View.GONE);
				if (details.shareMemberList.get(position).getNickName()
						.equals("")) {

					String content = "您已成功与好友(" + friendName + ")" + "共享"
							+ userAmount + "张" + ","
							+ (!(details.shareMemberList.get(position)
									.getNickName()).equals("") ? "哆哆会在好友收到后及时通知您。" : "快告诉他(她)去尽情嗨皮吧~")
							+ "";
					
					// For an unregistered friend, a dialog callback with id `btn_ok` opens
					// `UmengShare` platform 0 with an invitation text; any other id only
					// dismisses.
					new GeneralDialog(ShareDetailsActivity.this, "共享成功",
							content, new DialogOnClick() {
								@Override
								public void onClickListener(int id, Dialog d) {
									if (id==R.id.btn_ok) {
										d.dismiss();
										UmengShare.getinstance(ShareDetailsActivity.this).sharePlatform(0, "真有点贵族地feel，倍儿爽！", "我刚刚与你共享,下载哆啦口袋用一下吧，挺好玩的！",
												"http://link.example/share", "", null);
									}else {
										d.dismiss();
									}
								}
							}, "确定", "微信通知她");
				} else {
					new GeneralDialog(ScreenManager.getScreenManager()
							.currentActivity(), "共享成功", "您已成功与好友(" + friendName
							+ ")" + "共享" + userAmount + "张" + ","
							+ (!(details.shareMemberList.get(position)
									.getNickName()).equals("") ? "哆哆会在好友收到后及时通知您。" : "快告诉他(她)去尽情嗨皮吧~"),
							null, "知道啦");
				}
				btn_ok.setBackgroundResource(R.drawable.btn_yellow);
				btn_ok.setText("取消共享");
				shareNum.setText("Ta的可用额度:" + quantityTextInt + "张");
				break;
			// Share removed: the screen returns to new-share mode and then closes through
			// `finishAnimation`.
			case 3:
				findViewById(R.id.shareCalculateView).setVisibility(View.VISIBLE);
				showToast("删除分享好友成功!");
				btn_ok.setText("确定");
				shareNum.setText("可用额度:"+ details.shareMemberList.get(0).getBalance() + "张");
				btn_ok.setBackgroundResource(R.drawable.btn_green_submit);
				finishAnimation(ShareDetailsActivity.this);
				break;
			case 4:
				setView();
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(ShareDetailsActivity.this);
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void deleteFriend(String phone) {
		showProgress(23);
		porvider.requestDeleteFriend("requestDeleteFriend", details, phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_iv_left:
			finishAnimation(ShareDetailsActivity.this);
			break;
		case R.id.btn_ok:
			// In new-share mode the chosen amount is sent. Otherwise a confirmation names the
			// friend and their balance, and a callback with id `btn_ok` removes the share.
			if (btn_ok.getText().toString().trim().equals("确定")) {
				shareFriend(phone, quantityTextInt + "");
			} else {
				new GeneralDialog(this, "温馨提示", "确定要取消共享给"
						+ friendName
						+ "的"
						+ details.shareMemberList.get(position).getBalance()
						+ "张？", new DialogOnClick() {
					@Override
					public void onClickListener(int id, Dialog d) {
						if (id == R.id.btn_ok) {
							deleteFriend(phone);
							d.dismiss();
						} else {
							d.dismiss();
						}
					}
				}, "取消", "确定");
			}
			break;
		case R.id.emptyButton:
			getPersonalInfo(phone);
			break;
		// Avatars open `PersonalPageActivity` for the member's or friend's number.
		case R.id.leftImage:// 点击人员头像登陆人
			Intent leftIntent = new Intent(this, PersonalPageActivity.class);
			leftIntent.putExtra("phone", details.shareMemberList.get(0)
					.getMobile());
			startActivity(leftIntent);
			break;
		case R.id.rightImage:// 被分享人头像
			Intent rightIntent = new Intent(this, PersonalPageActivity.class);
			rightIntent.putExtra("phone", details.shareMemberList
					.get(position).getMobile());
			startActivity(rightIntent);
			break;
		}
	}

	/**
	 * Progress code 22 is shown until the provider answers. The amount is kept for the dialog that
	 * case 2 builds.
	 */
	private void shareFriend(String phone, String balance) {
		showProgress(22);
		porvider.requestShareFriend("requestShareFriend", phone,
				details, balance);
		userAmount = balance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Pause and resume are reported to `MobclickAgent` in pairs so analytics sessions stay
	 * balanced.
	 */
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
	public void handleActionStart(String taskName, Object params) {

	}

	@Override
	public void handleActionFinish(String taskName, Object params) {

	}

	@Override
	public void handleActionError(String taskName, Object... params) {
		super.handleActionError(taskName, params);
		params[0].toString();
		String errMsg = params[1].toString();
		if (taskName.equals("requestPersonalInfo")) {
			waitHander.obtainMessage(0, errMsg).sendToTarget();
		} else if (taskName.equals("requestShareFriend")) {
			waitHander.obtainMessage(-1, errMsg).sendToTarget();
		} else if (taskName.equals("requestDeleteFriend")) {
			waitHander.obtainMessage(-1, errMsg).sendToTarget();
		}
	}

	@Override
	public void handleActionSuccess(String taskName, Object... params) {
		super.handleActionSuccess(taskName, params);
		if (taskName.equals("requestPersonalInfo")) {
			waitHander.sendEmptyMessage(4);
		} else if (taskName.equals("requestShareFriend")) {
			waitHander.sendEmptyMessage(2);
		} else if (taskName.equals("requestDeleteFriend")) {
			waitHander.sendEmptyMessage(3);
			waitHander.sendEmptyMessage(1);
		}
	}

}
