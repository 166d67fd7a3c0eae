/*
 * Shows the about screen: an icon sized from the screen width, the installed version name, and
 * rows that place phone calls or open AboutUsActivity. Back, from the title icon or the key,
 * leaves through finishAnimation, and pause and resume are reported to MobclickAgent.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们界面类
 * 
 *
 */
public class SettingAboutActivity extends ParentActivity implements View.OnClickListener{
	/**手机当前TAG*/
	private final String TAG = "SettingAboutActivity";


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		initViewFromXML();
    }

	
	@Override
	public void initView() {
		
		ImageView icon_view = (ImageView)findViewById(R.id.icon_view);
		
		Bitmap bitmap = Util.creatBitmap(R.drawable.dialog_icon, true);
		
		// Width and height are both a quarter of deviceWidth, truncated to int; on a 1080 px wide
		// screen the icon is 270 px square.
		icon_view.setLayoutParams(new LinearLayout.LayoutParams((int)(deviceWidth*0.25), (int)(deviceWidth*0.25)));
		
		icon_view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		findViewById(R.id.linearLayout3).setOnClickListener(this);
		findViewById(R.id.linearLayout4).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		
		
		((TextView)findViewById(R.id.title_text_center)).setText("关于我们");
		
		TextView version_text = (TextView)findViewById(R.id.version_text);
		
		PackageManager packageManager = getPackageManager();
		try {
			// Reads versionName of this app's own package; if the lookup throws
			// NameNotFoundException, v1.0 is shown.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version_text.setText("v"+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version_text.setText("v1.0");
		}
		
	}

	@Override
	public void initListener() {
		
		
	}
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void onClick(View view) {
		// Each handled id maps to one action; ids without a case fall to default and do nothing.
		switch (view.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		case R.id.linearLayout2:
			
			// Two rows dial fixed support numbers through Util.call.
			Util.call("010-55550100");
			
			break;	
		case R.id.linearLayout4:
			Util.call("0577-55550101");
			break;	
		case R.id.linearLayout3:
			startActivity(new Intent(this,AboutUsActivity.class));
			break;	

		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit as the title icon and is consumed; other keys get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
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
