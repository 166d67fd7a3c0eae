/*
 * Lets the user switch a payment password on or off, or change it, through a dialog of twelve
 * one-digit fields. Fields 1–6 take the first entry and fields 7–12 the confirmation. Each field's
 * watcher moves focus forward, and after the 6th or 12th digit it posts SET_PASSWORD to mHander,
 * which runs keyBoardCall. keyBoardCall joins and compares the digits, then setPassWord sends the
 * request through the provider. Its success and error callbacks update MSystem.needPswd and
 * MSystem.pswdSetted, save them, and post messages that bring the check switch and its
 * "open"/"close" tag back in line with needPswd.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码页面
 */
public class ChangePasswordActivity extends ParentActivity implements OnClickListener {

	private TextView title_text_center;
	/**
	 * Switch button whose tag, "open" or "close", holds the shown state; onClick and keyBoardCall
	 * read the tag, and the background is always set together with it.
	 */
	private Button check;
	private Dialog alertDialog;
	/**
	 * The twelve one-digit fields: positions 0–5 hold the first entry and positions 6–11 the
	 * confirmation.
	 */
	private EditText editText1, editText2, editText3, editText4, editText5,
			editText6, editText7, editText8, editText9, editText10,
			editText11, editText12;
	/**
	 * Rebuilt on every showPassWord call, in field order, so a list index equals the position each
	 * watcher was given.
	 */
	private ArrayList<EditText> editTextList;
	private TextView tv_title;

	/**
	 * view1 is shown during the first entry; the watcher for position 5 swaps to view2 for the
	 * confirmation.
	 */
	private View view1, view2;
	/**
	 * Set by keyBoardCall from the switch tag before it flips it, then read to pick which request
	 * to send.
	 */
	private String isSwitch = "";// 类型：open打开 ；类型：close关闭
	/**
	 * Stays empty unless keyBoardCall finds a password already set while switching on; it then
	 * holds "pswdSetted".
	 */
	private String pswdSetted = "";// 类型：pswdSetted 空字符串为没有设置

	private final String TAG = "SettingsActivity";
	/**
	 * Message codes for mHander; their values only need to be distinct.
	 */
	private final int ERROR_PROMPT = 0;
	private final int SET_PASSWORD = 1;
	private final int OPEN_PASSWORD = 8;
	private final int SET_PASSWORD_SUCCESS = 9;

	/**
	 * Created by the first setPassWord call and reused for later requests.
	 */
	private RequestActivityPorvider porvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpassword);
		initViewFromXML();
	}

	/**
	 * isChange 判断输入密码的类型 true改密码 false设置密码
	 */
	Boolean isChange = false;

	/**
	 * Builds a new dialog on each call; isChange true means change mode, false means switching on
	 * or off.
	 */
	public void showPassWord(boolean isChange) {
		this.isChange = isChange;
		alertDialog = new Dialog(this, R.style.dialog);
		alertDialog.show();
		// keyBoardCall appends to these strings, so they must be empty before each new dialog.
		inputPasswordString1 = "";
		inputPasswordString2 = "";
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_password);
		tv_title = (TextView) window.findViewById(R.id.tv_title);
		View passWord = window.findViewById(R.id.passWord);
		// Password panel width is 85% of deviceWidth, e.g. 1080 px wide gives 918 px.
		LinearLayout.LayoutParams layoutParamsnew = new LinearLayout.LayoutParams(
				(int) (deviceWidth * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
		passWord.setLayoutParams(layoutParamsnew);
		view1 = window.findViewById(R.id.view1);
		view2 = window.findViewById(R.id.view2);

		editTextList = new ArrayList<EditText>();
		editText1 = (EditText) window.findViewById(R.id.editText1);
		editText2 = (EditText) window.findViewById(R.id.editText2);
		editText3 = (EditText) window.findViewById(R.id.editText3);
		editText4 = (EditText) window.findViewById(R.id.editText4);
		editText5 = (EditText) window.findViewById(R.id.editText5);
		editText6 = (EditText) window.findViewById(R.id.editText6);
		editText7 = (EditText) window.findViewById(R.id.editText7);
		editText8 = (EditText) window.findViewById(R.id.editText8);
		editText9 = (EditText) window.findViewById(R.id.editText9);
		editText10 = (EditText) window.findViewById(R.id.editText10);
		editText11 = (EditText) window.findViewById(R.id.editText11);
		editText12 = (EditText) window.findViewById(R.id.editText12);

		editTextList.add(editText1);
		editTextList.add(editText2);
		editTextList.add(editText3);
		editTextList.add(editText4);
		editTextList.add(editText5);
		editTextList.add(editText6);
		editTextList.add(editText7);
		editTextList.add(editText8);
		editTextList.add(editText9);
		editTextList.add(editText10);
		editTextList.add(editText11);
		editTextList.add(editText12);
		// Each watcher gets its index so it knows which field to focus next and when an entry is
		// complete.
		for (int i = 0; i < editTextList.size(); i++) {
			editTextList.get(i).addTextChangedListener(
					new mTextWatcher(i, editTextList.get(i)));
			editTextList.get(i).setOnKeyListener(new EditOnKeyListener(i));
		}

		// 延时300毫秒启动软键盘
		Timer timer = new Timer();
		// The task runs on the Timer's own background thread, not the UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Ends the Timer's thread once the toggle has run.
				timer.cancel();
			}
		}, 300);

		Button cancel = (Button) window.findViewById(R.id.passWordCancle);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting OPEN_PASSWORD after the dismiss resets the switch from MSystem.needPswd,
				// so cancelling leaves the stored state shown.
				alertDialog.dismiss();
				mHander.sendEmptyMessage(OPEN_PASSWORD);
			}
		});

		// The dialog closes only through its cancel button or the handler, not by a tap outside
		// it.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard type into the dialog's fields.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and leaves through finishAnimation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理监听
	 */
	public void onClick(View v) {
		if (clickInterval(250)) {
			return;
		}

		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.layout2:
			showPassWord(true);
			break;
		case R.id.check:
			// If the switch is off and a password already exists, it turns on with no digits
			// typed: setPassWord(true, "") is sent right away. Every other case opens the dialog
			// in switch mode.
			if (check.getTag().toString().equals("close")) {
				if (MSystem.pswdSetted) {
					setPassWord(true, "");
					return;
				}
			}
			showPassWord(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The switch is set again from the stored flag each time the screen returns to the
		// foreground.
		if (MSystem.needPswd) {
			check.setBackgroundResource(R.drawable.split_right_1);
			check.setTag("open");
		} else {
			check.setBackgroundResource(R.drawable.split_left_1);
			check.setTag("close");
		}
		if (MSystem.pswdSetted) {
			findViewById(R.id.passWordView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.passWordView).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows progress, then sends the "requestSetPassWord" request. isSwitch true means switch on
	 * or change, false means switch off. An empty passwordString sends no new password.
	 */
	private void setPassWord(Boolean isSwitch, String passwordString) {
		showProgress(SET_PASSWORD);
		if (porvider == null) {
			porvider = new RequestActivityPorvider(this, this);
		}
		porvider.requestSetPassWord("requestSetPassWord", isSwitch,
				passwordString);

	}

	/**
	 * Created as a field, so on the thread that builds the activity; all switch and dialog updates
	 * from watchers and provider callbacks arrive here.
	 */
	public Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SET_PASSWORD:
				keyBoardCall();
				break;
			case ERROR_PROMPT:
				// On error, the dialog closes and the switch goes back to the stored needPswd
				// state before the message is shown.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				if (MSystem.needPswd) {
					check.setBackgroundResource(R.drawable.split_right_1);
					check.setTag("open");
				} else {
					check.setBackgroundResource(R.drawable.split_left_1);
					check.setTag("close");
				}

				// The error text from handleActionError is shown over whichever activity
				// ScreenManager reports as current.
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, msg.obj.toString());

				break;

			case OPEN_PASSWORD:
				if (MSystem.needPswd) {

					check.setBackgroundResource(R.drawable.split_right_1);
					check.setTag("open");
				} else {
					check.setBackgroundResource(R.drawable.split_left_1);
					check.setTag("close");
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				break;
			// Toast only for this case; the switch again follows needPswd and the dialog closes.
			case SET_PASSWORD_SUCCESS:
				showToast("设置密码成功!");
				if (MSystem.needPswd) {// 打开密码成功
					check.setBackgroundResource(R.drawable.split_right_1);
					check.setTag("open");
				} else {// 关闭密码成功

					check.setBackgroundResource(R.drawable.split_left_1);
					check.setTag("close");
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Accumulate the digits of the first entry and of the confirmation.
	 */
	private String inputPasswordString1 = "";
	private String inputPasswordString2 = "";

	/**
	 * 网络请求错误
	 */
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		args[0].toString();
		// args must have at least two elements; the second carries the error text sent to
		// ERROR_PROMPT.
		String errorMsg = args[1].toString();
		mHander.obtainMessage(ERROR_PROMPT, errorMsg).sendToTarget();
	}

	/**
	 * 网络请求成功
	 */
	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);

		// args[0] is the Boolean switch flag the request was made with. If true, needPswd and
		// pswdSetted both become true: an empty pswdSetted field posts OPEN_PASSWORD without a
		// toast, a non-empty one posts SET_PASSWORD_SUCCESS. If false, needPswd becomes false and
		// pswdSetted stays true.
		Boolean isSwitch = (Boolean) args[0];
		if (isSwitch.equals(true)) {// 打开密码(true )
			if (pswdSetted.equals("")) {
				MSystem.needPswd = true;
				MSystem.pswdSetted = true;
				mHander.sendEmptyMessage(OPEN_PASSWORD);
				LogUtils.debug(TAG, "打开密码，并且已经设置过密码");
			} else {
				LogUtils.debug(TAG, "打开密码，没设置密码");
				MSystem.needPswd = true;
				MSystem.pswdSetted = true;
				mHander.sendEmptyMessage(SET_PASSWORD_SUCCESS);
			}
		} else {// 关闭密码(false )
			MSystem.needPswd = false;
			MSystem.pswdSetted = true;
			mHander.sendEmptyMessage(OPEN_PASSWORD);
			LogUtils.debug(TAG, "关闭密码");
		}
		// Both flags are saved under the keys "needPswd" and "pswdSetted" after every successful
		// request.
		SystemPreferences.getinstance().save("needPswd", MSystem.needPswd);// 保存信息
		SystemPreferences.getinstance().save("pswdSetted", MSystem.pswdSetted);// 保存信息

	}

	/**
	 * Runs on the handler after an entry completes. It flips the switch tag first and records the
	 * direction in isSwitch. When the switch was off with no password set, only the open branch
	 * assigns isSwitch.
	 */
	private void keyBoardCall() {
		if (check.getTag().toString().equals("open")) {
			check.setBackgroundResource(R.drawable.split_left_1);
			check.setTag("close");
			if (MSystem.pswdSetted) {
				isSwitch = "close";
			}
		} else {
			check.setBackgroundResource(R.drawable.split_right_1);
			check.setTag("open");
			if (MSystem.pswdSetted) {
				isSwitch = "open";
				pswdSetted = "pswdSetted";
			} else {
				isSwitch = "open";
			}
		}
		// Indexes 0–5 go into the first string and 6–11 into the second, e.g. digits 1 through 6
		// in the first six fields give "123456".
		for (int i = 0; i < editTextList.size(); i++) {
			if (i < 6) {
				inputPasswordString1 = inputPasswordString1
						+ editTextList.get(i).getText().toString();
			} else {
				inputPasswordString2 = inputPasswordString2
						+ editTextList.get(i).getText().toString();
			}
		}
		// When an existing password is turned off, only one entry is typed. Copying the first
		// entry makes the match check pass, for example "123456" against itself.
		if (MSystem.needPswd && MSystem.pswdSetted && !isChange) {
			inputPasswordString2 = inputPasswordString1;
		}

		// A confirmation left empty fails this test and takes the mismatch path.
		if (inputPasswordString1.equals(inputPasswordString2)
				&& !inputPasswordString2.equals("")) {// 两次输入的密码一致且不为空
			// Change mode sends the new digits. Switching on sends "" if a password exists,
			// otherwise the new digits. Switching off sends false with the typed digits.
			if (isChange) {// 改密码
				setPassWord(true, inputPasswordString1);
			} else if (isSwitch.equals("open")) {// 打开密码
				if (!pswdSetted.equals("")) {
					setPassWord(true, "");
				} else {

					setPassWord(true, inputPasswordString1);

				}
			} else if (isSwitch.equals("open")) {
				if (pswdSetted.equals("")) {
					setPassWord(true, "");
				} else {
					setPassWord(true, inputPasswordString1);
				}

			} else {// 关闭密码

				setPassWord(false, inputPasswordString1);
			}

		} else {// 输入的两次密码不一致
			// On a mismatch the dialog closes and the switch goes back to the stored needPswd
			// state, undoing the flip made at the top.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			new GeneralDialog(ScreenManager.getScreenManager()
					.currentActivity(), null, "两次密码输入不一致");
			if (MSystem.needPswd) {
				check.setBackgroundResource(R.drawable.split_right_1);
				check.setTag("open");
			} else {
				check.setBackgroundResource(R.drawable.split_left_1);
				check.setTag("close");

			}
		}
	}

	/**
	 * layout1 is wired to onClick but has no case there, so its clicks fall to default.
	 */
	public void initView() {
		title_text_center = (TextView) findViewById(R.id.title_text_center);
		title_text_center.setText("支付密码");
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		check = (Button) findViewById(R.id.check);
	}

	/**
	 * check must already be assigned by initView before this runs.
	 */
	public void initListener() {
		check.setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
	}

	public void initData() {

	}

	/**
	 * onKey returns false, so every key event goes on to the field's normal handling.
	 */
	class EditOnKeyListener implements OnKeyListener {
		int position = 0;

		public EditOnKeyListener() {
			super();
		}

		public EditOnKeyListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}

	}

	/**
	 * One watcher per field; it moves focus forward and triggers submission after the last digit
	 * of an entry.
	 */
	class mTextWatcher implements TextWatcher {
		private int position;// 输入框序号
		private EditText editText;// 文本框EditText
		private int editStart;
		private int editEnd;// 记录光标的起始位置和结束位置

		mTextWatcher(int position, EditText editText) {
			this.position = position;
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				editStart = editText.getSelectionStart();
				editEnd = editText.getSelectionEnd();
				if ((editStart + "" + editEnd).trim().equals("")) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			// A deleted digit leaves the field empty: it is no input, so focus stays for the new one.
			if (s.length() == 0) {
				return;
			}
			// Position 5 ends the first entry. When switching off with a password set, one entry
			// is enough and submission happens now. Otherwise the title and views change for the
			// confirmation and focus goes to position 6.
			if (position == 5) {// 第一次输入的最后一位
				if (MSystem.needPswd && MSystem.pswdSetted && !isChange) {// 关闭密码时并且设置过密码，只让密码输入一次
					mHander.sendEmptyMessage(SET_PASSWORD);
				} else {// 再次输入
					tv_title.setText("请再次输入密码");
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					LogUtils.debug(TAG, "inputPasswordString1="
							+ inputPasswordString1);
					editTextList.get(position + 1).requestFocus();
				}

			} else if (position == 11) {// 第二次输入的最后一位
				// Position 11 ends the confirmation, so the joined digits are submitted.
				mHander.sendEmptyMessage(SET_PASSWORD);
			} else {
				// Any other position moves focus on by one, e.g. a digit typed at position 2
				// focuses position 3.
				editTextList.get(position + 1).requestFocus();
			}

			LogUtils.debug(TAG, "editStart=" + editStart + ";editEnd="
					+ editEnd + "----------flag-" + position);

		}
	}
}
