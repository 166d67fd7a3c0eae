/*
 * Shows an image fetched from MSystem.weixinUrl and lets the user save it to the device gallery.
 * The first window-focus callback, once the image view has a measured size, resizes the layout and
 * starts the image load. The loader's callback keeps the loaded bitmap in a field. A long press
 * opens a dialog whose button shows progress and posts SAVE_IMAGE to resultHander, which writes
 * that bitmap through MediaStore, or reports failure if no bitmap has arrived yet. resultHander
 * also turns other message codes into toasts, a dialog or closing the screen, and onDestroy
 * recycles the bitmap.
 */
package com.alritor.mobile.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

//分享图片提建议  
public class FeedbackActivity extends ParentActivity implements View.OnClickListener, View.OnLongClickListener {

	public String id = "";
	private final String TAG = "FeedbackActivity";
	public String content = "";
	private TextView title_center = null;
    private View showImageView;
    private int width,height;
    private ImageView showImage,showImageTop;
    private View submit,bottomText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.propose);
		initViewFromXML();
	}

	@Override
	public void initView() {
		showImage=(ImageView)findViewById(R.id.showImage);
		showImageTop=(ImageView)findViewById(R.id.showImageTop);
		showImage.setOnLongClickListener(this);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setText("贵族交流");
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
	}

	/**
	 * Message codes for resultHander; each value selects one case in its switch, so they must stay
	 * distinct.
	 */
	private final int ERROR_PROMPT = 0;//其它错误提示
	private final int SUBMIT_START_ID = 1;//提交成功
	private final int SUBMIT_END_ID = 2;//提交服务器 失败
	private final int NONETWORE_PROMPT = 3;//无网络
	private final int  SAVE_IMAGE =4;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finishAnimation(this);
			break;
		}
	}
  @Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	   // The zero check makes the sizing and image load run once, although focus changes fire
	   // repeatedly; if showImage still measures 0×0, the block runs again on the next focus
	   // change.
	   if (width==0&&height==0) {
		width=showImage.getWidth();
		height=showImage.getHeight();
		showImageView=findViewById(R.id.showImageView);
		// The image frame is a square 65% of deviceWidth, with 10% of that side as top and bottom
		// margin; for deviceWidth 1080 the side is 702 px and each margin is 70 px.
		LinearLayout.LayoutParams showImageViewLayoutParamsnew=new LinearLayout.LayoutParams((int)(deviceWidth*0.65), (int)(deviceWidth*0.65));	
		showImageViewLayoutParamsnew.setMargins(0, (int)((deviceWidth*0.65)*0.1), 0, (int)((deviceWidth*0.65)*0.1));
		showImageView.setLayoutParams(showImageViewLayoutParamsnew);
		
		// The top image spans the full width at 31.2% of it in height; for 1080 that is 336 px
		// after the int cast.
		showImageTop.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, (int)(deviceWidth*0.312)));
		submit=findViewById(R.id.submit);
		bottomText=findViewById(R.id.bottomText);
		bottomText.setLayoutParams(new LinearLayout.LayoutParams((int)(deviceWidth*0.68) , LinearLayout.LayoutParams.WRAP_CONTENT));
		// The submit view keeps its measured height but takes 68% of the width, with 7% of that
		// width as bottom margin; for 1080 that is 734 px wide and 51 px of margin.
		LinearLayout.LayoutParams lsubmitlayoutParams=new LinearLayout.LayoutParams((int)(deviceWidth*0.68) ,submit.getHeight());
		lsubmitlayoutParams.setMargins(0, 0, 0, (int)((deviceWidth*0.68)*0.07));
		submit.setLayoutParams(lsubmitlayoutParams);
		
		if (!MSystem.weixinUrl.equals("")) {
			 Util.Md5(MSystem.weixinUrl);
		}
    	// Only a non-null bitmap is stored, so a failed load leaves bitmap null and a later save
    	// reports failure.
    	ImageLoaderUtils.getinstance(FeedbackActivity.this).getImage(showImage,MSystem.weixinUrl, 
        		new SimpleImageLoadingListener(){
	   		@Override
	   				public void onLoadingComplete(String imageUri, View view,
	   						Bitmap loadedImage) {
	   					ImageView img = (ImageView) view;
	   					if (loadedImage!=null&&img!=null) {
	   						bitmap=loadedImage;
	   					}	   					
	   				}
	    	 },1);
		}
	}
  
	@Override
	public void initListener() {
	}

	@Override
	public void initData() {

	}
	/**
	 * Written by the loader callback, read by the SAVE_IMAGE case, and cleared in onDestroy.
	 */
	Bitmap bitmap;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so every
	 * case runs there.
	 */
	public Handler resultHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_IMAGE:
				if (bitmap!=null) {
					addBitmapToAlbum(FeedbackActivity.this, bitmap);
					 showToast("保存图片成功!");
				}else {
					 showToast("保存图片失败!");
				}
				hideProgress();
				break;
			case ERROR_PROMPT:

				// This case calls toString on msg.obj, so a sender must attach a non-null object.
				new GeneralDialog(ScreenManager.getScreenManager()
						.currentActivity(), null, msg.obj.toString());
				break;
			case SUBMIT_START_ID:

				showToast("谢谢您宝贵的建议!");
				finish();
				break;
			case SUBMIT_END_ID:// 失败
				showToast("提交建议失败!");
				break;
			case NONETWORE_PROMPT:
				showToast("没有网络,请稍候再试!");
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	 /**
	  * insertImage returns a content URI string, or null if the insert fails. The URI is then
	  * resolved to a file path, and a second row carrying that path, a timestamp, orientation 0
	  * and the png MIME type is inserted. The method returns true only when both the URI and the
	  * path were obtained.
	  */
	 public  boolean addBitmapToAlbum(Context context, Bitmap bitmap){
	        boolean result = false;  
	        String path = MediaStore.Images.Media.insertImage(context .getContentResolver(), bitmap, "", "");  
	        LogUtils.debug("FeedbackActivity","uriStr="+path);
	      if(path != null){  
	            String picPath=getFilePathByContentResolver(this, Uri.parse(path));
	              LogUtils.debug("FeedbackActivity","picPath="+picPath);
	            if (picPath != null) {  
	                ContentResolver contentResolver = context.getContentResolver();  
	                ContentValues values = new ContentValues(4);  
	                long dateTaken = System.currentTimeMillis();  
	                values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);   
	                values.put("mime_type", "image/png");
	                values.put(MediaStore.Images.Media.ORIENTATION, 0);  
	                values.put(MediaStore.Images.Media.DATA, picPath);  
	                contentResolver.insert(   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);   
	                result = true;  
	            }  
	        }  
	        return result;  
	    }
	 /**
	  * Returns null for a null uri and throws IllegalArgumentException if the query gives no
	  * cursor. It returns the DATA column only when the query yields exactly one row; the finally
	  * block closes the cursor on every path.
	  */
	 private String getFilePathByContentResolver(Context context, Uri uri) {    
	        String filePath = null;    
	        if (null == uri) {    
	            return filePath;    
	        }    
	        Cursor c = context.getContentResolver().query(uri, null, null, null, null);    
	        if (c == null) {    
	            throw new IllegalArgumentException(  
	                    "Query on " + uri + " returns null result.");    
	        }    
	        try {    
	            if ((c.getCount() != 1) || !c.moveToFirst()) {    
	            } else {    
	                filePath = c.getString(c.getColumnIndexOrThrow(    
	                       MediaStore.Images.Media.DATA));    
	            }    
	        } finally {    
	            c.close();    
	        }    
	        return filePath;    
	    }   
	
	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	     try {
		    // Frees the loader's bitmap. Nulling it makes a still-pending SAVE_IMAGE report
		    // failure instead of touching a recycled bitmap. Any exception here is ignored.
		    if (bitmap!=null&&!bitmap.isRecycled()) {
		    	bitmap.recycle();
		    	bitmap=null;
			}
		} catch (Exception e) {}
	    
	 }

	@Override
	public boolean onLongClick(View v) {
		// The dialog has only a positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("保存图片", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress(16);
				// The save runs in the handler 300 ms later, and hideProgress in that case closes
				// the indicator shown above.
				resultHander.sendEmptyMessageDelayed(SAVE_IMAGE, 300);
				dialog.dismiss();
			}
		});
		builder.show();
		// Returning false reports the long press as not consumed.
		return false;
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
