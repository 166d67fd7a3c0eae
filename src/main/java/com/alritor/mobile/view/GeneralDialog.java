/*
 * Builds styled pop-up dialogs for prompts, two-button choices, a choice with an image, and the
 * version upgrade notice. The constructors store the title, content, button texts and a
 * DialogOnClick callback, and most of them immediately create and show a separate Dialog kept in
 * customDialog. The layout depends on which constructor was called. The GeneralDialog itself
 * serves only as the click listener: onClick passes the clicked view id and customDialog to the
 * callback, or dismisses customDialog when there is no callback. showUpdateDialog reads its text
 * and URL from MSystem.version and runs the update or exit flow with its own local dialog.
 */
package com.alritor.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.activity.MainTabActivity;
import com.alritor.mobile.activity.UpdateManager;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.util.ImageLoaderUtils;

public class GeneralDialog extends Dialog implements View.OnClickListener {
	private String title;
	private String content;
	private String leftText;
	private String rightText;
	private String centerText;
	private Context context;
	private DialogOnClick dialogOnClick;
	/**
	 * This is the dialog that actually appears on screen. Every show method that assigns it
	 * replaces the previous one, so onClick always hands the most recently created dialog to the
	 * callback.
	 */
	private Dialog customDialog;

	public GeneralDialog(Context context) {
		// This constructor only stores the context, so nothing appears until the caller invokes
		// one of the show methods.
		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
	}

	public GeneralDialog(Context context, String title, String content,
			DialogOnClick dialogOnClick, String leftText, String rightText) {
		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		this.dialogOnClick = dialogOnClick;
		this.content = content;
		this.title = title;
		this.leftText = leftText;
		this.rightText = rightText;
		// In the two-button variants, leftText labels btn_cancel and rightText labels btn_ok.
		showChoose();
	}

	public GeneralDialog(Context context, String title, String content,
			DialogOnClick dialogOnClick, String leftText, String rightText,
			String imageUrl) {
		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		this.dialogOnClick = dialogOnClick;
		this.content = content;
		this.title = title;
		this.leftText = leftText;
		this.rightText = rightText;
		showImageChoose(imageUrl);
	}

	public GeneralDialog(Context context, String title, String content,
			DialogOnClick dialogOnClick, String centerText) {

		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		this.dialogOnClick = dialogOnClick;
		this.content = content;
		this.title = title;
		this.centerText = centerText;
		// This prompt is always closable with the back key because isCancel is passed as true.
		showPrompt(title, content, centerText, true);
	}

	public GeneralDialog(Context context, String title, String content,
			DialogOnClick dialogOnClick, String centerText, Boolean isCancel) {

		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		this.dialogOnClick = dialogOnClick;
		this.content = content;
		this.title = title;
		this.centerText = centerText;
		// isCancel is unboxed inside setCancelable, so it must not be null.
		showPrompt(title, content, centerText, isCancel);
	}

	public GeneralDialog(Context context, DialogOnClick dialogOnClick,
			String centerText) {

		super(context, true, (android.content.DialogInterface.OnCancelListener) null);
		this.context = context;
		this.dialogOnClick = dialogOnClick;
		this.centerText = centerText;
		// Only centerText is passed on, and it becomes the message body of showPrompt(String); the
		// button text is fixed there.
		showPrompt(centerText);
	}

	
	/**
	 * 
	 * @Title: showPrompt
	 * @Description: 操作提示框
	 * @param title
	 * @param content
	 * @param centerText
	 * @param isCancel
	 */
	public void showPrompt(String title, String content, String centerText,
			Boolean isCancel) {
		//自定义弹出框布局
		customDialog = new Dialog(context, R.style.dialog);
		customDialog.show();
		Window window = customDialog.getWindow();
		//设置按回退的时候是否可以关闭弹出框
		customDialog.setCancelable(isCancel);

		// The content view is set only after show() and getWindow(), and the title, content and
		// button are then looked up in that window.
		window.setContentView(R.layout.dialog_error);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);

		Button ok = (Button) window.findViewById(R.id.btn_ok);
		// 确定按钮显示文字
		ok.setText(centerText);
		// A tap is routed to onClick below, which decides between calling the callback and
		// dismissing.
		ok.setOnClickListener(this);
	}

	/**
	 * @Title: showUpdateDialog
	 * @Description: 显示升级提醒弹出框
	 * @return void
	 */
	public void showUpdateDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dialog_content, null);

		// This local dialog shadows the field, so the class's onClick never receives it; only the
		// two anonymous listeners below act on it.
		Dialog customDialog = new Dialog(context, R.style.dialog);
		customDialog.setContentView(view);
		Window window = customDialog.getWindow();
		customDialog.setCancelable(false);
		TextView tv_content = (TextView) customDialog
				.findViewById(R.id.tv_content);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("升级提示");
		//如果现在的版本信息不为空
		if (!"".equals(MSystem.version.getMessage())) {
			tv_content.setText(MSystem.version.getMessage());
		}
		Button btn_ok = (Button) customDialog.findViewById(R.id.btn_ok);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			private UpdateManager mUpdateManager;

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse(MSystem.version.getUrl());
				if (uri != null) {
					mUpdateManager = new UpdateManager(context);
					// The URL is put into the static UpdateManager.apkUrl before checkUpdateInfo
					// is called; this dialog stays open here.
					UpdateManager.apkUrl = MSystem.version.getUrl();
					mUpdateManager.checkUpdateInfo();
				}
			}
		});
		Button btn_cancel = (Button) customDialog.findViewById(R.id.btn_cancel);
		btn_cancel.setText("取消");
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新为强制更新
				if (MSystem.version.isForce()) {
					if (MainTabActivity.mainTabActivity != null)
						//如果是强制更新则退出应用
						MainTabActivity.mainTabActivity.finish();

					ScreenManager.getScreenManager().popActivity(null);
					MSystem.exit(context);
				} else {
					customDialog.dismiss();
				}
			}
		});
		// The cancel label is replaced only for forced updates, so the user sees that this button
		// quits the app.
		if (MSystem.version.isForce()) {
			btn_cancel.setText("退出");
		}
		// Unlike the other show methods, this one shows the dialog only after every view and
		// listener is set.
		customDialog.show();
	}

	/**
	 * 
	 * @Title: showPrompt
	 * @Description: 显示操作提示框
	 * @param @param content 参数
	 * @return void 返回类型
	 */
	public void showPrompt(String content) {
		//先把界面铺设出来
		customDialog = new Dialog(context, R.style.dialog);
		customDialog.show();
		Window window = customDialog.getWindow();
		//进行界面设置
		title = "温馨提示";

		// The title field is overwritten with the fixed heading before it is displayed, so any
		// earlier title is lost.
		window.setContentView(R.layout.dialog_error);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);

		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText("确定");
		ok.setOnClickListener(this);
	}

	/**
	 * @Title: showImageChoose
	 * @Description: 显示选择弹出框，要附带显示图片
	 * @param @param iamgeUrl 参数
	 * @return void 返回类型
	 */
	public void showImageChoose(String iamgeUrl) {
		customDialog = new Dialog(context, R.style.dialog);
		customDialog.show();
		Window window = customDialog.getWindow();
		// The back key and outside taps are both disabled, so the dialog can only be closed
		// through the buttons, either by the callback or by onClick's dismiss.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		window.setContentView(R.layout.dialog_image_content);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		ImageView logo_imageview = (ImageView) window
				.findViewById(R.id.logo_imageview);
		tv_title.setText(title);
		tv_content.setText(content);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText(rightText);
		ok.setOnClickListener(this);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText(leftText);
		cancel.setOnClickListener(this);
		// The image is loaded into logo_imageview from the given URL after the dialog is already
		// visible.
		ImageLoaderUtils.getinstance(context).getImage(logo_imageview,
				iamgeUrl, null, 1);
	}

	/**
	 * @Title: showChoose
	 * @Description: 显示弹出选择框，可以根据 左右两边文字的不同自定义进行选择
	 * @return void 返回类型
	 */
	public void showChoose() {
		// Any exception during setup is printed and swallowed, so the constructor still returns
		// even when the layout lookup fails.
		try {
			customDialog = new Dialog(context, R.style.dialog);
			customDialog.show();
			Window window = customDialog.getWindow();
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setCancelable(false);
			window.setContentView(R.layout.dialog_content);
			TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) window
					.findViewById(R.id.tv_content);
			tv_title.setText(title);
			tv_content.setText(content);
			Button ok = (Button) window.findViewById(R.id.btn_ok);
			ok.setText(rightText);
			ok.setOnClickListener(this);
			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			cancel.setText(leftText);
			cancel.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overrides show() without calling super.show(). It builds the same two-button layout as
	 * showChoose from the stored fields and replaces customDialog; the GeneralDialog's own window
	 * is not shown.
	 */
	@Override
	public void show() {
		customDialog = new Dialog(context, R.style.dialog);
		customDialog.show();
		Window window = customDialog.getWindow();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		window.setContentView(R.layout.dialog_content);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText(rightText);
		ok.setOnClickListener(this);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText(leftText);
		cancel.setOnClickListener(this);
	}

	/**
	 * When a callback is set, closing customDialog is up to the callback. This method dismisses it
	 * only when no callback was given.
	 */
	@Override
	public void onClick(View view) {
		// 统一在该dialog中处理事件回调，传递View.ID
		if (dialogOnClick != null)
			dialogOnClick.onClickListener(view.getId(), customDialog);
		else
			customDialog.dismiss();
	}

}
