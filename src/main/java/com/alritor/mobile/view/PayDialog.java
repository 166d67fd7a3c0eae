/*
 * Runs a ticket redemption flow in its own styled Dialog. showUseTicketDialog builds the form,
 * which has a shop list, a ticket count stepper and a price line. Pressing the confirm button
 * calls consumption, which may first open a six-box password dialog when MSystem.needPswd is set.
 * The handler mHander then plays a one-pass animation followed by a looping one, and finally
 * reports the count, ticket id, hashed password, shop number and requestId through UseCallBack.
 * The caller ends the animation and closes the form with stopPayAnimal.
 */
package com.alritor.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.activity.ParentActivity;
import com.alritor.mobile.adapter.PayShopAdapter;
import com.alritor.mobile.callback.PayShopCallBack;
import com.alritor.mobile.callback.UseCallBack;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消费弹窗
 * */
public class PayDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, PayShopCallBack {

	/**
	 * The six password boxes, rebuilt on each showPassWord call; PINT_PASSWORSUCCESS reads them in
	 * list order.
	 */
	private ArrayList<EditText> editTextList;
	private View animaView;
	private TextView actual_textView;
	private TextView discount_textView;

	/**
	 * Static, so the frames built by initAnimalBitMap are shared by every instance and rebuilt
	 * only while either drawable is still null.
	 */
	public static AnimationDrawable animationDrawable;
	public static AnimationDrawable animationDrawable1;

	/**
	 * Message codes handled by mHander; they only need to differ from one another.
	 */
	private final int START_INTERFACE = 7;
	private final int STARTANIMAL_AND_PUTDATA = 5;
	private final int PINT_PASSWORSUCCESS = 9;
	private final int INITANIMAL_BITMAP = 6;

	private Context context;
	private int deviceWidth;
	private int deviceHeight;
	/**
	 * The window the user actually sees; stopPayAnimal dismisses it.
	 */
	private Dialog showConsumptionDialog;

	private LinearLayout parentView;

	private Dialog showPassAlertDialog;
	private View passWordView1;
	private PayShopAdapter payShopAdapter;
	private TextView count_textview;
	private MyTicket myTicket;
	/**
	 * Never assigned here, so PayShopAdapter always receives the default 0.
	 */
	private int selectDataType;
	/**
	 * Regenerated by each showUseTicketDialog call and sent with the callback, so every opened
	 * form carries its own id.
	 */
	private String requestId = "";
	private String password;

	private Bitmap animal01;
	private Bitmap animal07;
	private Bitmap animal08;
	private Bitmap animal09;
	private Bitmap animal10;
	private Bitmap animal11;
	private Bitmap animal12;
	private Bitmap animal13;
	private Bitmap animal14;
	private Bitmap animal15;
	private Bitmap animal16;
	private Bitmap animal17;
	private Bitmap animal18;
	private Bitmap animal19;
	private Bitmap animal20;
	private Bitmap animal21;
	private Bitmap animal22;
	private Bitmap animal23;
	private Bitmap animal24;
	private Bitmap animal25;
	private Bitmap animal26;
	private Bitmap animal27;
	private Bitmap animal28;
	private Bitmap animal29;

	public Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Swaps the one-pass first stage for the looping second stage, then waits 500 ms
			// before reporting, so the loop is visible for at least that long.
			case STARTANIMAL_AND_PUTDATA:
				if (animationDrawable != null)
					animationDrawable.stop();
				animaView.setBackgroundDrawable(animationDrawable1);
				mHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						animationDrawable1.start();
					}
				}, 0L);
				mHander.sendEmptyMessageDelayed(START_INTERFACE, 500);
				break;
			case INITANIMAL_BITMAP:
				initAnimalBitMap();
				break;
			case START_INTERFACE:
				// Sends the count without its 张 suffix, e.g. "3张" becomes "3". An empty or null
				// password is sent as an empty string, otherwise it is hashed with Util.Md5. The
				// shop number is read at the index stored by selectPayShop.
				if (useCallBack != null)
					useCallBack
							.selectPayShop(
									count_textview.getText().toString()
											.replace("张", ""),
									myTicket.getId(),
									password == null || password.equals("") ? "" : Util
											.Md5(password),
									"",
									myTicket.getShopList().get(position)
											.getShopNo(), requestId);

				break;
			// Rebuilds the password from scratch on each success message by joining the boxes in
			// order.
			case PINT_PASSWORSUCCESS:
				password = "";
				for (int i = 0; i < editTextList.size(); i++) {
					// Caps the join at six boxes even if the list were longer.
					if (i < 6) {
						password = password
								+ editTextList.get(i).getText().toString();
					}

				}
				if (showPassAlertDialog != null) {
					showPassAlertDialog.dismiss();
				}
				// The password dialog is closed before the animation starts, so only the form
				// window remains behind it.
				startPayAnimal();
				break;
			}
		};
	};

	public PayDialog(Context context) {
		// Cancelable, with no cancel listener.
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.context = context;
		// Screen size is read once from ParentActivity's statics; every later width and height is
		// a fraction of these.
		deviceWidth = ParentActivity.deviceWidth;
		deviceHeight = ParentActivity.deviceHeight;
	}

	/**
	 * Milliseconds per frame. It also sets the first-stage delay: 40 * 7 + 20 = 300 ms.
	 */
	private int animationTime = 40;
	private final String TAG = "UseTicketDialog";

	/**
	 * @category 显示兑换弹窗
	 * */

	public void showUseTicketDialog(MyTicket myTicket) {
		this.myTicket = myTicket;
		try {
			// A new request id is made before building the views, so even a failed setup replaces
			// the previous id.
			requestId = Util.creatRequestId();
			// Frame loading runs as a later handler message, not inline, and does nothing when the
			// shared frames already exist.
			mHander.sendEmptyMessage(INITANIMAL_BITMAP);
			// The form and the animation square are both 85% of screen width, e.g. 1080 px gives
			// 918 px.
			int width = (int) (deviceWidth * 0.85);
			showConsumptionDialog = new Dialog(context, R.style.dialog);
			Window window = showConsumptionDialog.getWindow();
			window.setContentView(R.layout.dialog_consumption);
			parentView = (LinearLayout) window.findViewById(R.id.parentView);
			RelativeLayout.LayoutParams layoutParamsnew = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsnew.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parentView.setLayoutParams(layoutParamsnew);

			count_textview = (TextView) window
					.findViewById(R.id.count_textview);
			animaView = window.findViewById(R.id.animaView);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width, width);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			animaView.setLayoutParams(layoutParams);
			TextView textView = (TextView) window.findViewById(R.id.countText);

			ListView listView = (ListView) window.findViewById(R.id.list);
			// Passing this as the PayShopCallBack lets the adapter report the chosen shop through
			// selectPayShop.
			payShopAdapter = new PayShopAdapter(context, selectDataType, this);
			listView.setAdapter(payShopAdapter);
			listView.setOnItemClickListener(this);

			Button btn_yes = (Button) window.findViewById(R.id.btn_ok);
			btn_yes.setOnClickListener(this);
			btn_yes.setText("兑换");

			window.findViewById(R.id.btn_top_cancel).setOnClickListener(this);
			discount_textView = (TextView) window.findViewById(R.id.discount_textView);
			actual_textView = (TextView) window.findViewById(R.id.actual_textView);
			// The discount row is hidden, but actualUpdate still fills its two text views.
			window.findViewById(R.id.discountLinearLayout).setVisibility(View.GONE);

			payShopAdapter.setData(myTicket.getShopList());
			count_textview.setText("1张");
			count_textview.setHint("");
			count_textview.setFocusable(false);
			// With more than five shops the list is fixed at 40% of screen height, so it scrolls
			// instead of stretching the dialog.
			if (myTicket.getShopList().size() > 5) {
				listView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.4)));
			}

			Button del_button = (Button) window.findViewById(R.id.del_button);
			del_button.setOnClickListener(this);
			Button add_button = (Button) window.findViewById(R.id.add_button);
			add_button.setOnClickListener(this);
			
			View btn_cancel = window.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			
			showConsumptionDialog.setCanceledOnTouchOutside(false);
			showConsumptionDialog.show();
			// Runs after the count is set to "1张", so the first price shown is for one ticket.
			actualUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			;
		}
	}
	
	/**
	 * Refuses to go on while position is 1000. Otherwise it makes sure the frames exist and then
	 * either asks for the password or starts the animation directly.
	 */
	private void consumption(){
		// 1000: the chosen shop was unticked (as UseTicketDialog asks)
		if (position == 1000) {
			Toast.makeText(context, "哆主,请选择店铺!", Toast.LENGTH_SHORT).show();
			return;
		}
		mHander.sendEmptyMessage(INITANIMAL_BITMAP);
		if (MSystem.needPswd) {
			showPassWord();
		} else {
			startPayAnimal();
		}
	}

	public UseCallBack useCallBack;
	/**
	 * Set only through selectPayShop; START_INTERFACE uses it to index the ticket's shop list.
	 */
	private int position;

	public void setUseTicketCallBack(UseCallBack useCallBack) {
		this.useCallBack = useCallBack;
	}

	/**
	 * @category 开始消费/支付动画
	 * */
	public void startPayAnimal() {
		// Hides the form content but keeps its window, so the animation plays in the same dialog.
		parentView.setVisibility(View.INVISIBLE);
		animaView.setVisibility(View.VISIBLE);
		animaView.setBackgroundDrawable(null);
		if (animationDrawable != null)
			animationDrawable.stop();
		// Disables the back key so the payment animation cannot be dismissed halfway.
		showConsumptionDialog.setCancelable(false);
		animaView.setBackgroundDrawable(animationDrawable);
		// The first stage is started from a later message on the same handler rather than inline.
		// The switch to the second stage is scheduled once it is running.
		mHander.postDelayed(new Runnable() {
			public void run() {
				animationDrawable.start();
				mHander.sendEmptyMessageDelayed(STARTANIMAL_AND_PUTDATA,
						(animationTime) * 7 + 20);
			}

		}, 0L);

	}

	public void showPassWord() {
		// The dialog is shown before its content is set and shown again at the end; the first show
		// makes getWindow usable for the layout changes.
		showPassAlertDialog = new Dialog(context, R.style.dialog);
		showPassAlertDialog.show();
		// Clears any previous entry so an abandoned attempt does not carry over.
		this.password = "";
		Window window = showPassAlertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setContentView(R.layout.dialog_password);

		// Makes the password window 85% opaque.
		lp.alpha = 0.85f;
		window.setAttributes(lp);

		View passWord = window.findViewById(R.id.passWord);
		LinearLayout.LayoutParams layoutParamsnew = new LinearLayout.LayoutParams(
				(int) (deviceWidth * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
		passWord.setLayoutParams(layoutParamsnew);

		passWordView1 = window.findViewById(R.id.view1);
		editTextList = new ArrayList<EditText>();
		editTextList.add((EditText) window.findViewById(R.id.editText1));
		editTextList.add((EditText) window.findViewById(R.id.editText2));
		editTextList.add((EditText) window.findViewById(R.id.editText3));
		editTextList.add((EditText) window.findViewById(R.id.editText4));
		editTextList.add((EditText) window.findViewById(R.id.editText5));
		editTextList.add((EditText) window.findViewById(R.id.editText6));
		// Each box gets a watcher that knows its index, which drives the focus hand-off and the
		// final submit.
		for (int i = 0; i < editTextList.size(); i++) {
			editTextList.get(i).addTextChangedListener(
					new mTextWatcher(i, editTextList.get(i)));
		}
		// After 300 ms, toggles the soft keyboard from the timer's thread, then cancels the timer
		// so its thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// 开关
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 300);

		// Despite the variable name, this is the passWordCancle button; it closes only the
		// password dialog and leaves the form open for another try.
		Button ok = (Button) window.findViewById(R.id.passWordCancle);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPassAlertDialog.dismiss();
			}
		});
		showPassAlertDialog.setCanceledOnTouchOutside(false);
		showPassAlertDialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the password boxes work with the input method.
		showPassAlertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * @category 停止支付动画并关闭弹窗
	 * */
	public void stopPayAnimal() {
		// Null-checks every object, so calling it before showUseTicketDialog or twice in a row
		// does nothing harmful.
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		if (animationDrawable1 != null) {
			animationDrawable1.stop();
		}
		if (animaView != null) {
			animaView.setBackgroundDrawable(null);
		}
		if (showConsumptionDialog != null) {
			showConsumptionDialog.dismiss();
		}
	}

	/**
	 * Builds both drawables together the first time, or again if either one is null; otherwise the
	 * call only logs.
	 */
	private void initAnimalBitMap() {
		LogUtils.debug(TAG, "---initAnimalBitMap---");
		if (animationDrawable == null || animationDrawable1 == null) {
			LogUtils.debug(TAG, "---initAnimalBitMap---");

			animationDrawable = new AnimationDrawable();
			animationDrawable1 = new AnimationDrawable();

			if (animal01 == null)
				animal01 = Util.creatBitmap(R.drawable.animal01);

			if (animal07 == null)
				animal07 = Util.creatBitmap(R.drawable.animal07);
			if (animal08 == null)
				animal08 = Util.creatBitmap(R.drawable.animal08);
			if (animal09 == null)
				animal09 = Util.creatBitmap(R.drawable.animal09);
			if (animal10 == null)
				animal10 = Util.creatBitmap(R.drawable.animal10);
			if (animal11 == null)
				animal11 = Util.creatBitmap(R.drawable.animal11);
			if (animal12 == null)
				animal12 = Util.creatBitmap(R.drawable.animal12);
			if (animal13 == null)
				animal13 = Util.creatBitmap(R.drawable.animal13);

			if (animal14 == null)
				animal14 = Util.creatBitmap(R.drawable.animal14);
			if (animal15 == null)
				animal15 = Util.creatBitmap(R.drawable.animal15);
			if (animal16 == null)
				animal16 = Util.creatBitmap(R.drawable.animal16);
			if (animal17 == null)
				animal17 = Util.creatBitmap(R.drawable.animal17);
			if (animal18 == null)
				animal18 = Util.creatBitmap(R.drawable.animal18);
			if (animal19 == null)
				animal19 = Util.creatBitmap(R.drawable.animal19);
			if (animal20 == null)
				animal20 = Util.creatBitmap(R.drawable.animal20);
			// Frames 21 to 29 are decoded afresh each time this block runs, unlike the
			// null-guarded loads above.
			animal21 = Util.creatBitmap(R.drawable.animal21);
			animal22 = Util.creatBitmap(R.drawable.animal22);
			animal23 = Util.creatBitmap(R.drawable.animal23);
			animal24 = Util.creatBitmap(R.drawable.animal24);
			animal25 = Util.creatBitmap(R.drawable.animal25);
			animal26 = Util.creatBitmap(R.drawable.animal26);
			animal27 = Util.creatBitmap(R.drawable.animal27);
			animal28 = Util.creatBitmap(R.drawable.animal28);
			animal29 = Util.creatBitmap(R.drawable.animal29);
			
			// First stage has 8 frames at 40 ms each, which is 320 ms per pass. The 300 ms delay
			// switches stages just before the last frame ends.
			animationDrawable.addFrame(new BitmapDrawable(animal01),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal07),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal08),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal09),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal10),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal11),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal12),
					animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal13),
					animationTime);
			
			// Second stage has 15 frames, 600 ms per loop, and repeats until stopPayAnimal stops
			// it.
			animationDrawable1.addFrame(new BitmapDrawable(animal15),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal16),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal17),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal18),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal19),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal20),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal21),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal22),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal23),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal24),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal25),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal26),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal27),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal28),
					animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal29),
					animationTime);
			animationDrawable1.setOneShot(false);
		}
	}

	/**
	 * Moves focus forward after each edit; an edit in the sixth box submits the password.
	 */
	class mTextWatcher implements TextWatcher {
		private int index;

		mTextWatcher(int index, EditText editText) {
			this.index = index;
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
			// Box 5 is the last of six. Any change there, even a deletion, triggers the submit
			// message.
			if (index == 5) {

				mHander.sendEmptyMessage(PINT_PASSWORSUCCESS);

			} else {
				// Boxes 0 to 4 pass focus to the next one after any text change.
				editTextList.get(index + 1).requestFocus();
			}

		}
	}

	/**
	 * Recomputes the price line from the current count and the shop at
	 * payShopAdapter.onClikePosition.
	 */
	private void actualUpdate() {
		Double amountDouble;
		try {
			// Unparsable count text counts as 0.
			amountDouble = Double.parseDouble(count_textview.getText()
					.toString().replace("张", ""));
		} catch (Exception e) {
			amountDouble = 0D;
		}
		try {
			// Total is count times the shop's discount factor, e.g. 2 * 0.85 = 1.7, formatted by
			// Util.stringProcessing.
			String total = Util.stringProcessing(""
					+ (amountDouble * myTicket.getShopList().get(payShopAdapter.onClikePosition).getDiscountDouble()));
			// The label shows the factor times ten, e.g. 0.8 gives 8.0, and replace(".0", "")
			// turns that into "实付(8折)".
			final String data = "" + Util.mul(myTicket.getShopList().get(payShopAdapter.onClikePosition).getDiscountDouble(), 10);
			discount_textView.setText(("实付(" + data + "折)").replace(".0", "").trim());
			actual_textView.setText(total);
		} catch (Exception e) {
			// Used when the lookup throws, for example when no shop sits at onClikePosition. The
			// line then falls back to 10折 and the raw count text.
			discount_textView.setText("实付(10折)");
			actual_textView.setText(count_textview.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts payment, subject to the shop check in consumption.
		case R.id.btn_ok:
			consumption();
			break;
		case R.id.btn_top_cancel:
		// Both cancel buttons close the form without sending anything.
		case R.id.btn_cancel:
			if (showConsumptionDialog != null)
				showConsumptionDialog.dismiss();
			break;
		case R.id.del_button:
			// Decrement with a floor of 1: "3张" becomes "2张", "1张" drops to 0 and is reset to
			// "1张", and text that cannot be parsed also becomes "1张".
			String amount = count_textview.getText().toString()
					.replace("张", "").trim();
			int amountInt;
			try {
				amountInt = Integer.parseInt(amount);
				amountInt = amountInt - 1;
				if (amountInt == 0) {
					amountInt = 1;
				}
				count_textview.setText(amountInt + "张");
			} catch (Exception e) {
				count_textview.setText("1张");
				e.printStackTrace();
				;
			}

			actualUpdate();
			break;
		case R.id.add_button:
			try {
				String amountString = count_textview.getText().toString()
						.replace("张", "").trim();
				int amountInt_Add = Integer.parseInt(amountString);
				amountInt_Add = amountInt_Add + 1;
				// Only reached when the count was "-1张"; the result is reset to 1.
				if (amountInt_Add == 0) {
					amountInt_Add = 1;
				}
				int balance;
				try {
					// The ticket balance is the upper limit; an unparsable balance allows just 1.
					balance = Integer.parseInt(myTicket.getBalance());
				} catch (Exception e) {
					balance = 1;
				}
				if (amountInt_Add > balance) {
					Toast.makeText(context, "哆主,已经是最大使用张数了!",
							Toast.LENGTH_LONG).show();
					// Returning here skips actualUpdate, which is fine because the count stays
					// unchanged.
					return;
				}
				count_textview.setText(amountInt_Add + "张");

			} catch (Exception e) {
				count_textview.setText("1张");
				e.printStackTrace();
			}

			actualUpdate();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Toggles the tapped row's checkbox directly on its view.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_checkBox);
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			// 1000 marks "no shop selected" for the adapter, and it makes the price lookup in
			// actualUpdate fall back.
			payShopAdapter.onClikePosition = 1000;

		} else {
			checkBox.setChecked(true);
			payShopAdapter.onClikePosition = position;
		}
		actualUpdate();
		// Redraws the rows so the adapter can reflect the new onClikePosition.
		payShopAdapter.notifyDataSetChanged();
	}

	@Override
	public void selectPayShop(int position) {
		// Stores the shop index reported by PayShopAdapter; consumption checks it and
		// START_INTERFACE reads it.
		this.position = position;
	}
}
