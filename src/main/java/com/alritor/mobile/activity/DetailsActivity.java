/*
 * Shows the details of one account item, identified by the "accountId" intent extra, and lets the
 * owner share it with contacts or request a refund. Each onResume calls getAllDetail, which sends
 * a "requestAllDetail" request through RequestActivityPorvider. handleActionSuccess stores the
 * returned Details and renders it in setView; handleActionError posts to mHander, which shows the
 * retry view or an error dialog. The shared dataLock flag lets only one request (detail or refund)
 * run at a time, and the callbacks release it. Picking a contact goes through
 * startActivityForResult with code 0; onActivityResult then either opens ShareDetailsActivity or
 * lists the numbers for the user to choose from.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.FriendsAdapter;
import com.alritor.mobile.adapter.SelectContactsAdapter;
import com.alritor.mobile.adapter.ShopAndStoresAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.domain.Details;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DetailsActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tag passed to LogUtils.debug when contact phone numbers are read.
	 */
	private final String TAG = "DetailsActivity";

	private RequestActivityPorvider porvider;
	/**
	 * Replaced as a whole by each successful detail load; setView, the click handlers and the
	 * share intents all read from this field.
	 */
	private Details details = new Details();
	private ImageView rightImage, leftImage, ticket_logo;
	private TextView leftImageName, rightImageName, share_textview;
	private ListView shopList;
	private TextView notice_textView, specialtips_textView,
			supportbusiness_textView, customername_textview, name_textview,
			salecost_textview, precost_textview, balance_textview,
			resource_textview, balance_text, validtime_textView,
			title_text_center;
	private ShopAndStoresAdapter shopListAdapter;
	private FriendsAdapter friendsAdapter;

	private GridView friends_GridView;
	private ScrollView parent_scrollview;

	int animationTime = 40;
	/**
	 * Stays empty when the intent has no "accountId" extra, and is passed unchanged to both the
	 * detail and the refund request.
	 */
	private String accountId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		initViewFromXML();
	}

	@Override
	public void initView() {
		if (this.getIntent().hasExtra("accountId")) {
			accountId = this.getIntent().getStringExtra("accountId");
		}
		loding_error = findViewById(R.id.loding_error);
		parent_scrollview = (ScrollView) findViewById(R.id.parent_scrollview);
		ticket_logo = (ImageView) findViewById(R.id.logo_imageview);
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("券详情");
		rightImage = (ImageView) findViewById(R.id.rightImage);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightImage.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightImageName = (TextView) findViewById(R.id.rightImageName);
		leftImageName = (TextView) findViewById(R.id.leftImageName);

		share_textview = (TextView) findViewById(R.id.share_textview);

		friends_GridView = (GridView) findViewById(R.id.friends);

		friends_GridView.setOnItemClickListener(this);

		// The grid shows no data until setView hands it details.shareMemberList.
		friendsAdapter = new FriendsAdapter(this, deviceWidth, friends_GridView);

		friends_GridView.setAdapter(friendsAdapter);

		rightImageName = (TextView) findViewById(R.id.rightImageName);
		shopList = (ListView) findViewById(R.id.list);
		// The shop list, the friends grid and the phone-choice dialog list all share onItemClick,
		// which tells them apart by comparing adapters.
		shopList.setOnItemClickListener(this);
		share_textview = (TextView) findViewById(R.id.share_textview);

		customername_textview = (TextView) findViewById(R.id.customername_textview);
		name_textview = (TextView) findViewById(R.id.name_textview);
		salecost_textview = (TextView) findViewById(R.id.salecost_textview);
		precost_textview = (TextView) findViewById(R.id.precost_textview);
		balance_textview = (TextView) findViewById(R.id.balance_textview);
		resource_textview = (TextView) findViewById(R.id.resource_textview);
		validtime_textView = (TextView) findViewById(R.id.validtime_textView);
	}

	@Override
	public void initListener() {
		// The title's left icon works as a back button through finishAnimation, like the hardware
		// back key.
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		// The error view is also the retry target: tapping it calls getAllDetail again.
		findViewById(R.id.loding_error).setOnClickListener(this);
		findViewById(R.id.refund_button).setOnClickListener(this);

	}

	@Override
	public void initData() {
		// Results return through handleActionSuccess and handleActionError, keyed by the
		// action-name string passed with each request; getAllDetail in onResume depends on this
		// field being set here first.
		porvider = new RequestActivityPorvider(this, this);

	}

	/**
	 * Names the refund request and is matched again in both callbacks to route its result.
	 */
	private final String ACTION_REQUESTREFUND = "requestRefund";

	/**
	 * dataLock is true when no request is in flight. A call made while a request runs is dropped,
	 * not queued, and the lock is released only in the action callbacks.
	 */
	private void getAllDetail(String accountId) {
		if (dataLock) {
			dataLock = false;
			showProgress(1);
			porvider.requestAllDetail("requestAllDetail",
					accountId);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored whenever clickInterval(250) returns true, so rapid repeat taps cannot
		// start a second request or screen.
		if (!clickInterval(250)) {
			// The catch also covers the member lookups below: with fewer than two share members,
			// get(0) or get(1) throws and the tap does nothing.
			try {
				Intent intent;
				switch (v.getId()) {
				case R.id.loding_error:
					getAllDetail(accountId);
					break;
				case R.id.title_iv_left:
					finishAnimation(this);
					break;
				case R.id.leftImage:
					// The left avatar maps to member 0 and the right to member 1, the same indices
					// setView uses for their names and head images.
					intent = new Intent(this, PersonalPageActivity.class);
					intent.putExtra("phone", details.shareMemberList.get(0)
							.getMobile());
					startActivity(intent);
					break;
				case R.id.rightImage:
					intent = new Intent(this, PersonalPageActivity.class);
					intent.putExtra("phone", details.shareMemberList.get(1)
							.getMobile());
					startActivity(intent);
					break;
				case R.id.refund_button:
					// The refund goes through a confirmation dialog. Only btn_ok starts getRefund;
					// every button dismisses the dialog.
					new GeneralDialog(
							DetailsActivity.this,
							"退款说明",
							"退款成功后,将直接打入您的账户余额中,如购买时使用了代金券,则代金券部分,不进行退款，确认退款吗？",
							new DialogOnClick() {
								@Override
								public void onClickListener(int id, Dialog dialog) {
									if (id == R.id.btn_ok) {
										dialog.dismiss();
										getRefund(accountId);
									} else {
										dialog.dismiss();
									}

								}
							}, "取消", "确定");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same dataLock as getAllDetail, so a refund cannot start while details are loading,
	 * and the reverse also holds.
	 */
	private void getRefund(String accountId) {
		if (dataLock) {
			dataLock = false;
			showProgress(1);
			porvider.requestRefund(ACTION_REQUESTREFUND, accountId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume covers the first display and also refreshes the data after
		// returning from the share or personal pages.
		getAllDetail(accountId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String phoneNumber = "";
		// Code 0 is the contact picker launched from onItemClick; code 10 only reloads the
		// details.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				// The picked contact row supplies HAS_PHONE_NUMBER and _ID; without a first row
				// nothing happens.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String contactId = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					// Only the column value "1" counts as having a phone; any other value skips
					// the phone lookup.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}
					// The list is rebuilt on every pick, so numbers from an earlier contact never
					// carry over into the choice dialog.
					phoneNumberList = new ArrayList<String>();
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
						while (phones.moveToNext()) {
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							LogUtils.debug(TAG, "phoneNumber=" + phoneNumber);
							// Each number has "+86" and "-" removed before Util.replaceBlank, e.g.
							// "+86 138-0000-0000" becomes " 13800000000" before that call.
							phoneNumberList.add(Util.replaceBlank(phoneNumber
									.replace("+86", "").replace("-", "")));
						}
						// With several numbers the user picks one in a dialog. With exactly one,
						// phoneNumber still holds it and goes straight to ShareDetailsActivity.
						// With no rows, phoneNumber stays "" and nothing opens.
						if (phoneNumberList.size() > 1) {
							showSelectPhone();
						} else {
							LogUtils.debug(TAG, phoneNumber + "----phoneNumber---");
							if (!phoneNumber.equals("")) {
								Intent intent = new Intent(this ,
										ShareDetailsActivity.class);
								intent.putExtra(
										"phone",
										Util.replaceBlank(phoneNumber
												.replace("+86", "").replace("-",
														"")));
								intent.putExtra("details", details);
								startActivity(intent);
							}
						}
						// Closed after every branch above; the contact cursor c came from
						// managedQuery and is not closed here.
						phones.close();
					}
				}
			}
			break;

		case 10:
			getAllDetail(accountId);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the phone-choice dialog from phoneNumberList at 85% of deviceWidth (1080 px gives
	 * 918). A row tap is handled in onItemClick through selectContactsAdapter, and only the cancel
	 * button or a row choice closes the dialog.
	 */
	public void showSelectPhone() {
		showSelectPhoneDialog = new Dialog(this, R.style.dialog);
		showSelectPhoneDialog.show();
		Window window = showSelectPhoneDialog.getWindow();
		window.setContentView(R.layout.dialog_selectshop);

		selectStoreBg = (LinearLayout) window.findViewById(R.id.selectStore);
		FrameLayout.LayoutParams layoutParamsnew = new FrameLayout.LayoutParams(
				(int) (deviceWidth * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		selectStoreBg.setLayoutParams(layoutParamsnew);
		ListView selectStoreList = (ListView) window.findViewById(R.id.list);
		selectContactsAdapter = new SelectContactsAdapter(this);
		selectContactsAdapter.setData(phoneNumberList);
		selectStoreList.setAdapter(selectContactsAdapter);
		selectStoreList.setOnItemClickListener(this);
		showSelectPhoneDialog.setCanceledOnTouchOutside(false);
		showSelectPhoneDialog.show();
		// 取消
		window.findViewById(R.id.selectedCancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						showSelectPhoneDialog.dismiss();
					}
				});
	}

	private Dialog showSelectPhoneDialog;
	private SelectContactsAdapter selectContactsAdapter;
	/**
	 * Filled in onActivityResult and indexed by position in onItemClick, so it must match the
	 * order the dialog adapter received.
	 */
	private ArrayList<String> phoneNumberList;

	private View selectStoreBg, loding_error;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to finishAnimation, the same exit as the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		if (!clickInterval(250)) {
			// Dispatch by adapter identity: phone-dialog rows open sharing, shop-list rows do
			// nothing, and everything else is treated as the friends grid.
			if (parent.getAdapter().equals(selectContactsAdapter)) {
				if (showSelectPhoneDialog != null) {
					showSelectPhoneDialog.dismiss();
				}
				Intent intent = new Intent(this,
						ShareDetailsActivity.class);
				intent.putExtra(
						"phone",
						Util.replaceBlank(phoneNumberList.get(position)
								.replace("+86", "").replace("-", "")));
				intent.putExtra("details", details);
				startActivity(intent);
			} else if (!parent.getAdapter().equals(shopListAdapter)) {
				// Positions at or past friendList.size() are trailing grid cells that start a
				// contact pick. The explanation dialog appears only while "sharePrompt" is unset,
				// and its button opens the picker. The flag is saved as soon as the dialog is
				// shown.
				if (position >= friendsAdapter.friendList.size()) {
					Boolean shoarePrompt = SystemPreferences.getinstance()
							.getBoolean("sharePrompt");
					if (!shoarePrompt) {
						new GeneralDialog(ScreenManager.getScreenManager()
								.currentActivity(), "共享好友说明",
								"选择通讯录好友，她将与您共同使用被共享的卡，您可以随时添加、取消。让她一起感受到倍儿爽地feel吧!",
								new DialogOnClick() {
									@Override
									public void onClickListener(int id, Dialog dialog) {
										dialog.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
										startActivityForResult(intent, 0);
									}
								}, "知道啦");
						SystemPreferences.getinstance().save("sharePrompt", true);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
						startActivityForResult(intent, 0);
					}
				} else {
					Intent intent;
					// Position 0 opens the personal page of member 0. Any other member opens
					// ShareDetailsActivity with its grid position as "id" plus the full details.
					if (position == 0) {
						intent = new Intent(this,
								PersonalPageActivity.class);
						intent.putExtra("phone", details.shareMemberList.get(position)
								.getMobile());
						startActivity(intent);
					} else {
						intent = new Intent(this,
								ShareDetailsActivity.class);
						intent.putExtra("id", position);
						intent.putExtra("details", details);
						startActivity(intent);
					}

				}

			}
		}
	}

	/**
	 * Runs after each successful load: it swaps the error view for the content, then fills every
	 * section from details.
	 */
	private void setView() {
		loding_error.setVisibility(View.GONE);
		parent_scrollview.setVisibility(View.VISIBLE);
		notice_textView = (TextView) findViewById(R.id.notice_textView);
		specialtips_textView = (TextView) findViewById(R.id.specialtips_textView);
		supportbusiness_textView = (TextView) findViewById(R.id.supportbusiness_textView);
		balance_text = (TextView) findViewById(R.id.balance_text);
		// An empty special message hides both the notice text and its header.
		if (details.getSpecialMsg().equals("")) {
			notice_textView.setVisibility(View.GONE);
			findViewById(R.id.noticetop_textView).setVisibility(View.GONE);
		} else {
			notice_textView.setText(details.getSpecialMsg());
		}

		friendsAdapter.setData(details.shareMemberList);

		supportbusiness_textView.setText("支持店铺(" + details.shopList.size()
				+ "家)");
		share_textview.setText("券共享人");
		String logoUrl = details.getLogoName();
		ImageLoaderUtils.getinstance(this).getImage(ticket_logo, logoUrl, null,
				1);

		shopListAdapter = new ShopAndStoresAdapter(this, false);
		shopListAdapter.setData(details.shopList);
		shopList.setAdapter(shopListAdapter);

		// Measure all items so the list can be fully expanded inside the scroll view
		int totalHeight = 0;
		for (int i = 0; i < shopListAdapter.getCount(); i++) {
			View listItem = shopListAdapter.getView(i, null, shopList);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = shopList.getLayoutParams();
		// Adds one divider height per item. For example, 3 rows of 120 px with a 2 px divider give
		// 360 + 6 = 366 px.
		params.height = totalHeight
				+ (shopList.getDividerHeight() * (shopListAdapter.getCount()));
		shopList.setLayoutParams(params);

		// If there are fewer than two share members, get throws, the names set so far remain and
		// the rest of the block is skipped.
		try {
			leftImageName.setText(details.shareMemberList.get(0).getNickName());
			rightImageName
					.setText(details.shareMemberList.get(1).getNickName());
			// The second member's mobile is shown masked when that member has no nickname.
			String rightPhone = details.shareMemberList.get(1).getMobile();
			if (details.shareMemberList.get(1).getNickName().equals("")) {
				try {
					// Keeps the first three and last four digits: "13812345678" shows as
					// "138***5678". A number too short for those substrings throws and is shown
					// unmasked instead.
					String maskedPhone = rightPhone.substring(0, 3) + "***"
							+ rightPhone.substring(rightPhone.length() - 4, rightPhone.length());
					rightImageName.setText("未注册用户\n" + "(" + maskedPhone +")");
				} catch (Exception e) {
					rightImageName.setText("未注册用户\n" + "(" + rightPhone +")");
				}
			}
		} catch (Exception e) {
		}

		customername_textview.setText(details.getCustomerName());
		name_textview.setText(details.getName());
		salecost_textview.setText(details.getSaleCost());
		precost_textview.setText(details.getPreCost() + "元/张");
		balance_textview.setText(details.getBalance() + "");
		resource_textview.setText(details.getResource());
		validtime_textView.setText(details.getValidTime());

		// Ownership arrives as a string and counts only when it equals "true". Owners get the
		// editable grid, and others get two fixed avatars for members 0 and 1.
		if (details.getIsOwner().equals("true")) {
			findViewById(R.id.shareView).setVisibility(View.GONE);
			friends_GridView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.shareView).setVisibility(View.VISIBLE);
			friends_GridView.setVisibility(View.GONE);
			String firstImage = details.shareMemberList.get(0).getHeadUrl();
			String secondImage = details.shareMemberList.get(1).getHeadUrl();
			ImageLoaderUtils.getinstance(this).getImage(leftImage, firstImage,
					null, 2);
			ImageLoaderUtils.getinstance(this).getImage(rightImage,
					secondImage, null, 2);
		}

		// The refund button is only ever hidden here, so once hidden it stays gone for this
		// activity.
		if (!details.getIsOwner().equals("true")) {
			findViewById(R.id.refund_button).setVisibility(View.GONE);
		}

		// Scrolls back to the top after the shop list height changes the content length.
		parent_scrollview.smoothScrollTo(0, 0);
	}

	/**
	 * Message codes for mHander: 0 shows msg.obj as an error dialog, and -3 swaps the content for
	 * the retry view.
	 */
	private final int ERROR_PROMPT = 0;
	private final int SHOW_EMPTYVIEW = -3;

	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper.
	 * The error callbacks route their UI changes through it.
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SHOW_EMPTYVIEW:
					parent_scrollview.setVisibility(View.GONE);
					loding_error.setVisibility(View.VISIBLE);
					break;
				case ERROR_PROMPT: // 错误提示对话框
					new GeneralDialog(ScreenManager.getScreenManager()
							.currentActivity(), null, msg.obj.toString());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * true means free. getAllDetail and getRefund set it to false, and the callbacks set it back.
	 */
	Boolean dataLock = true;

	/**
	 * Reads the error text from args[1]. A refund failure shows a dialog and a detail failure
	 * shows the retry view, and both release dataLock.
	 */
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		args[0].toString();
		String errMsg = args[1].toString();
		if (actionName.equals(ACTION_REQUESTREFUND)) {
			mHander.obtainMessage(ERROR_PROMPT, errMsg)
					.sendToTarget();
			dataLock = true;
		} else if (actionName.equals("requestAllDetail")) {
			mHander.obtainMessage(SHOW_EMPTYVIEW, errMsg).sendToTarget();
			dataLock = true;
		} else if (actionName.equals(ACTION_REQUESTREFUND)) {
			showToast(errMsg);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// A detail result replaces details, redraws everything and frees the lock for the next
		// request.
		if (actionName.equals("requestAllDetail")) {
			details = (Details) args[0];
			setView();
			dataLock = true;
		} else if (actionName.equals(ACTION_REQUESTREFUND)) {
			Intent receiverIntent = new Intent();
			// This broadcast tells other screens listening for "com.alritor.datachange" that the
			// account data has changed after a refund.
			receiverIntent.setAction("com.alritor.datachange");
			sendBroadcast(receiverIntent);
			// Both dialog buttons close this screen; only btn_ok first opens
			// BalanceRecordActivity.
			new GeneralDialog(DetailsActivity.this, "退款成功",
					"您可以到“账户余额”的页面进行查看。", new DialogOnClick() {
						@Override
						public void onClickListener(int id, Dialog dialog) {
							if (id == R.id.btn_ok) {
								startActivity(new Intent(DetailsActivity.this,
										BalanceRecordActivity.class));
								DetailsActivity.this
										.finishAnimation(DetailsActivity.this);
								dialog.dismiss();
							} else {
								DetailsActivity.this
										.finishAnimation(DetailsActivity.this);
								dialog.dismiss();
							}
						}
					}, "知道了", "去看看");
		}
	}
}
