/*
 * Drives the ticket-redemption and card-payment dialogs. The dialogs collect a count or an amount,
 * an optional six-digit password and a shop, play a two-stage frame animation, and hand the
 * request to a callback. showUseTicketDialog or showUseCardDialog builds showConsumptionDialog. A
 * non-null indexShop makes the OK button take the card path: amount check, password, balance
 * check, then showSelectPay and requestCallBack. Otherwise OK takes the ticket path: consumption,
 * showPassWord or startPayAnimal, then the mHander messages STARTANIMAL_AND_PUTDATA and
 * START_INTERFACE, which calls useTicketCallBack. Every step runs through mHander and shares the
 * password, position and requestId fields.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.activity.ParentActivity;
import com.alritor.mobile.adapter.PayShopAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.PayShopCallBack;
import com.alritor.mobile.callback.UseCallBack;
import com.alritor.mobile.callback.UseCardCallBack;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UseTicketDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener,PayShopCallBack {

	private final String TAG="UseTicketDialog";
	/**
	 * The six password boxes, rebuilt by each showPassWord call; PINT_PASSWORSUCCESS joins their
	 * text in list order.
	 */
	private  ArrayList<EditText> editTextList;
	private  View  passWordView1;
	/**
	 * Digits as typed; empty means no password has been entered yet. It is hashed with Util.Md5
	 * before it reaches either callback.
	 */
	private  String password="";
	private MyTicket myTicket;
	/**
	 * selectDataType is passed to PayShopAdapter, and nothing in this class assigns it, so it
	 * stays at the int default of 0.
	 */
	private int deviceWidth,deviceHeight,selectDataType;
	/**
	 * Message codes for mHander: 6 builds the frames, 5 swaps to the second animation, 7 sends the
	 * ticket request, 9 means all six password boxes were filled.
	 */
	private final int START_INTERFACE=7;
	private TextView discount_textView,actual_textView;
	private EditText amountEditText;
	/**
	 * Static, so every instance reuses the frames that initAnimalBitMap builds the first time
	 * either drawable is null.
	 */
	public  static AnimationDrawable animationDrawable,animationDrawable1;
	private View  animaView;
	public  UseCallBack useTicketCallBack;
	/**
	 * showConsumptionDialog is the main form, showPassAlertDialog is the password entry and
	 * selectPayDialog is the payment-channel choice.
	 */
	private Dialog  showConsumptionDialog,showPassAlertDialog,selectPayDialog;
	private  final int STARTANIMAL_AND_PUTDATA=5,PINT_PASSWORSUCCESS=9;
	private TextView count_textview;
	/**
	 * True when the ticket has exactly one shop; the header is then shown in place of the shop
	 * list.
	 */
	private  Boolean  isShow=false;
	private   DialogOnClick  dialogOnClick;
	private  LinearLayout  parentView;
	private final int INITANIMAL_BITMAP=6;
	private  Context  context;
	/**
	 * Regenerated each time a dialog is opened, so repeated OK taps inside one dialog send the
	 * same id.
	 */
	private  String  requestId="";
	/**
	 * curDiscount is the shop discount divided by 10, e.g. 8.5 gives 0.85; amountPayable is the
	 * typed amount times curDiscount.
	 */
	private  Double  myBalance=0.0,amountPayable=0.0,curDiscount=0.0;
	private   PayShopAdapter  payShopAdapter;
	private  UseCardCallBack  useCardCallBack;
	/**
	 * A non-null value switches onClick and PINT_PASSWORSUCCESS to the card-payment path.
	 */
	private  IndexShop   indexShop;
	/**
	 * Milliseconds per animation frame, also used to time the switch to the second animation.
	 */
	private  int  animationTime=40;
	/**
	 * Index into the ticket's shop list, set through selectPayShop; consumption reads 1000 as no
	 * shop chosen.
	 */
	private int position=0;

	/**
	 * Every UI step of the flow runs here on the thread that created the dialog; any exception
	 * closes the pay and form dialogs and shows a toast.
	 */
	public  Handler mHander=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case STARTANIMAL_AND_PUTDATA:
					if(animationDrawable!=null)
						animationDrawable.stop();
					animaView.setBackgroundDrawable(animationDrawable1);
					// The start is posted rather than called, so it runs after this message has
					// set the new background; START_INTERFACE follows 500 ms later.
					mHander.postDelayed( new Runnable() {
						@Override
						public void run() {
							animationDrawable1.start();					}
					}, 0);
					mHander.sendEmptyMessageDelayed(START_INTERFACE,500);
					break;
				case INITANIMAL_BITMAP:
					initAnimalBitMap();
					break;
				case START_INTERFACE:
					if(myTicket!=null){
						LogUtils.debug("selectPayShop", "position-------2------"+position);
						// The shop number comes from the selected list index. The count text drops
						// its 张 suffix, e.g. "3张" becomes "3". The password is hashed only when
						// one was entered.
						String shopno = myTicket.getShopList().get(position).getShopNo();
						if(useTicketCallBack!=null)
							useTicketCallBack.selectPayShop(count_textview.getText().toString().replace("张", ""),myTicket.getId(),password.equals("")?"":Util.Md5(password),"",shopno, requestId);
					}
					break;
				case PINT_PASSWORSUCCESS:
					password="";
					// Builds the password from at most the first six boxes, in order.
					for(int i=0;i<editTextList.size();i++){
						if(i<6)
							password+=editTextList.get(i).getText().toString();
					}
					if(showPassAlertDialog!=null)
						showPassAlertDialog.dismiss();
					// In card mode the OK click is replayed; it now finds a non-empty password and
					// goes on to the balance check.
					if(indexShop!=null)
						onClick(showConsumptionDialog.findViewById(R.id.btn_ok));
					else
						startPayAnimal();
					break;
			}
			} catch (Exception e) {
				e.printStackTrace();
				if(selectPayDialog!=null)
					selectPayDialog.dismiss();
				if(showConsumptionDialog!=null)
					 showConsumptionDialog.dismiss();
				Toast.makeText(context, "使用异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	

	public UseTicketDialog(Context context) {
		// The dialog is cancelable and has no cancel listener. The device size is copied from
		// ParentActivity, so those statics must already be set, or every width computed below is
		// 0.
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.context=context;
		this.deviceWidth=ParentActivity.deviceWidth;
		this.deviceHeight=ParentActivity.deviceHeight;
	}

	/**
	 * Builds the ticket form; the OK button later leads through consumption.
	 */
	public void showUseTicketDialog(final MyTicket myTicket){
		this.myTicket=myTicket;
		isShow=false; 
		position=0; // as the new shop list, which starts at its first shop
		try {
			requestId=Util.creatRequestId();
			// The frames are queued for building now, so they exist before startPayAnimal needs
			// them.
			mHander.sendEmptyMessage(INITANIMAL_BITMAP);
			// The dialog spans 85% of the screen width, e.g. 1080 px gives 918 px; the animation
			// area below is a square of that size.
			int    width=(int) (deviceWidth*0.85);
			showConsumptionDialog=  new Dialog(context, R.style.dialog);
			Window  window=	showConsumptionDialog.getWindow();		
			window.setContentView(R.layout.dialog_consumption);	
			parentView=(LinearLayout) window.findViewById(R.id.parentView);
			RelativeLayout.LayoutParams layoutParamsnew = new RelativeLayout.LayoutParams( width,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsnew.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parentView.setLayoutParams(layoutParamsnew);
			 
			count_textview=(TextView) window.findViewById(R.id.count_textview);
			animaView=window.findViewById(R.id.animaView);
			 RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams( width, width);
			 layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 animaView.setLayoutParams(layoutParams1);
			
			final TextView  view=(TextView) window.findViewById(R.id.countText);
			TextView title_tv=(TextView) window.findViewById(R.id.tv_title);
			ImageView   logo_imageview=(ImageView) window.findViewById(R.id.logo_imageview);
			ListView shopList=(ListView) window.findViewById(R.id.list);
			// One shop shows its logo and name. Several shops show a selectable list whose adapter
			// reports the choice back through selectPayShop, while onItemClick toggles the
			// checkbox.
			if(myTicket.getShopList().size()==1){
				isShow=true;
			}
			if(isShow){
				logo_imageview.setVisibility(View.VISIBLE);
				title_tv.setVisibility(View.VISIBLE);
				window.findViewById(R.id.btn_top_cancel).setVisibility(View.GONE);
				shopList.setVisibility(View.GONE);
				ImageLoaderUtils.getinstance(context).getImage(logo_imageview, myTicket.getLogoName(), null,1);
				title_tv.setText(myTicket.getName());
			}else{
				logo_imageview.setVisibility(View.GONE);
				title_tv.setVisibility(View.GONE);
				window.findViewById(R.id.btn_top_cancel).setVisibility(View.VISIBLE);
				window.findViewById(R.id.btn_top_cancel).setOnClickListener(this);
				payShopAdapter=new PayShopAdapter(context,selectDataType,this);
				shopList.setAdapter(payShopAdapter );
				shopList.setOnItemClickListener(this);
				shopList.setVisibility(View.VISIBLE);
				payShopAdapter.setData(myTicket.getShopList());
			}
			Button btn_ok=(Button) window.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			btn_ok.setText("兑换");
			discount_textView=(TextView) window.findViewById(R.id.discount_textView);
			actual_textView=(TextView) window.findViewById(R.id.actual_textView);
			
			// The count starts at one and cannot be typed, so only the add and del buttons change
			// it.
			count_textview.setText("1张");

			count_textview.setHint("");
			count_textview.setFocusable(false);
			// With more than five shops the list is capped at 40% of the screen height, e.g. 1920
			// px gives 768 px.
			if(myTicket.getShopList().size()>5)
				shopList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (deviceHeight*0.4)));
			
			Button del_button =(Button) window.findViewById(R.id.del_button);
			del_button.setOnClickListener(this);
			Button add_button =(Button) window.findViewById(R.id.add_button);
			add_button.setOnClickListener(this);
			View  btn_cancel=  window.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);

			showConsumptionDialog.setCanceledOnTouchOutside(false);
			showConsumptionDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Builds the card-payment form for one shop. The balance string is parsed for the balance
	 * check, and resources, when non-zero, replaces the OK button background.
	 */
	public  void  showUseCardDialog( IndexShop  indexShop,String  balance,UseCardCallBack useCardCallBack,int  resources){
		this.indexShop=indexShop;
		curDiscount=Util.div(indexShop.getConsumerDiscountDouble(), 10.0,2);
		this.useCardCallBack=useCardCallBack;
		try {
			requestId=Util.creatRequestId();
		    mHander.sendEmptyMessage(INITANIMAL_BITMAP);
		    int    width=(int) (deviceWidth*0.85);
		    showConsumptionDialog=  new Dialog(context, R.style.dialog);
		    Window  window=	showConsumptionDialog.getWindow();		
		    window.setContentView(R.layout.dialog_use_card);	
		    parentView=(LinearLayout) window.findViewById(R.id.parentView);
		    RelativeLayout.LayoutParams layoutParamsnew = new RelativeLayout.LayoutParams( width,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParamsnew.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    parentView.setLayoutParams(layoutParamsnew);
		    
		    count_textview=(TextView) window.findViewById(R.id.count_textview);
		    animaView=window.findViewById(R.id.animaView);
		    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams( width, width);
		    layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    animaView.setLayoutParams(layoutParams1);
		    
		    final TextView  view=(TextView) window.findViewById(R.id.countText);
		    Button btn_ok=(Button) window.findViewById(R.id.btn_ok);
		    btn_ok.setOnClickListener(this);
		    btn_ok.setText("买单");
		    window.findViewById(R.id.btn_top_cancel).setOnClickListener(this);
		    discount_textView=(TextView) window.findViewById(R.id.discount_textView);
		    actual_textView=(TextView) window.findViewById(R.id.actual_textView);
		    amountEditText=(EditText) window.findViewById(R.id.amountEditText);
		    // Each edit to the amount recomputes amountPayable and the labels through
		    // actualUpdate.
		    amountEditText.addTextChangedListener(new mTextWatcherAmount(0, amountEditText));
		    TextView shopname_tv=(TextView) window.findViewById(R.id.shopname_tv);
		    shopname_tv.setText(indexShop.getShopName());
		    TextView balance_tv=(TextView) window.findViewById(R.id.balance_tv);
		    
		    ImageView   logo_imageview=(ImageView) window.findViewById(R.id.logo_imageview);
		    ImageLoaderUtils.getinstance(context).getImage(logo_imageview, indexShop.getLogoAddress(), null,1);

		    showConsumptionDialog.setCanceledOnTouchOutside(false);
			showConsumptionDialog.show();
			try {
				// A balance that fails to parse counts as 0, so any positive payable amount goes
				// on to the channel choice.
				myBalance=Double.parseDouble(balance);
			} catch (Exception e) {
				myBalance=0.0;
			}
			balance_tv.setText("账户余额 :  ￥"+Util.stringProcessing(balance+""));
			// Fills the labels for the still-empty amount, which yields a payable of 0.
			actualUpdate();
			if(resources!=0)
				btn_ok.setBackgroundResource(resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * The three channel rows reach onClick, which forwards ids 0, 1 and 2 together with
	 * selectPayDialog to the given DialogOnClick.
	 */
	public  void showSelectPay(String content,DialogOnClick  dialogOnClick){
		try {
			this.dialogOnClick=dialogOnClick;
		    int    width=(int) (deviceWidth*0.85);
		    selectPayDialog=  new Dialog(context, R.style.dialog);
	        Window  window=	selectPayDialog.getWindow();		
	        window.setContentView(R.layout.dialog_selectpay);	
		    LinearLayout  parentView=(LinearLayout) window.findViewById(R.id.parentView);
		    RelativeLayout.LayoutParams layoutParamsnew = new RelativeLayout.LayoutParams( width,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParamsnew.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    parentView.setLayoutParams(layoutParamsnew);
		
		    window.findViewById(R.id.btn_select_cancel).setOnClickListener(this);
		    ((TextView) window.findViewById(R.id.content_tv)).setText(content);
		    window.findViewById(R.id.yeepay_layout).setOnClickListener(this);
		    window.findViewById(R.id.weixin_layout).setOnClickListener(this);
		    window.findViewById(R.id.alipay_layout).setOnClickListener(this);
		    
		    selectPayDialog.setCanceledOnTouchOutside(false);
		    selectPayDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 消费
	 */
	private void consumption(){
		// 1000 is the no-selection marker that onItemClick also stores in the adapter. Any other
		// index continues to the password step or straight to the animation.
		if(position==1000){
			Toast.makeText(context, "哆主,请选择店铺!", Toast.LENGTH_LONG).show();
		}else{
			mHander.sendEmptyMessage(INITANIMAL_BITMAP);
			if(MSystem.needPswd)
				showPassWord();
			else
				startPayAnimal();
		}
	
	}
	
	public void setUseTicketCallBack(UseCallBack useTicketCallBack) {
		this.useTicketCallBack = useTicketCallBack;
	}
	/**
	 * Hides the form and shows the first animation, and the dialog can no longer be cancelled. The
	 * swap message goes out after 40*7+20 = 300 ms; the first drawable holds eight 40 ms frames.
	 */
	public   void  startPayAnimal(){
    	parentView.setVisibility(View.INVISIBLE);
		animaView.setVisibility(View.VISIBLE);
		animaView.setBackgroundDrawable(null);
		if(animationDrawable!=null)
			animationDrawable.stop();
    	showConsumptionDialog.setCancelable(false);
    	animaView.setBackgroundDrawable(animationDrawable);
		mHander.postDelayed( new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
				mHander.sendEmptyMessageDelayed(STARTANIMAL_AND_PUTDATA,animationTime*7+20);
		}}, 0);
	}
	
	public void showPassWord(){
		// The dialog is shown before its content is set, drawn at 0.85 alpha and sized to 85% of
		// the screen width.
		showPassAlertDialog=new Dialog(context, R.style.dialog);
		showPassAlertDialog.show();
		password="";
		Window window = showPassAlertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setContentView(R.layout.dialog_password);
		lp.alpha = 0.85f;
		window.setAttributes(lp);				
		View  passWord=window.findViewById(R.id.passWord);
		LinearLayout.LayoutParams layoutParamsnew = new LinearLayout.LayoutParams( (int) (deviceWidth*0.85),LinearLayout.LayoutParams.WRAP_CONTENT);
		passWord.setLayoutParams(layoutParamsnew);

		passWordView1= window.findViewById(R.id.view1);
		editTextList=new ArrayList<EditText>();
		editTextList.add((EditText) window.findViewById(R.id.editText1));
		editTextList.add((EditText) window.findViewById(R.id.editText2));
		editTextList.add((EditText) window.findViewById(R.id.editText3));
		editTextList.add((EditText) window.findViewById(R.id.editText4));
		editTextList.add((EditText) window.findViewById(R.id.editText5));
		editTextList.add((EditText) window.findViewById(R.id.editText6));
		for(int i=0;i<editTextList.size();i++){
			editTextList.get(i).addTextChangedListener(new mTextWatcher(i, editTextList.get(i)));
		}
		// After 300 ms a timer thread toggles the soft keyboard so the first box can be typed
		// into, then cancels its own timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();

			}
		}, 300);
	
		Button ok=(Button) window.findViewById(R.id.passWordCancle);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling leaves password empty, so in card mode the next OK tap asks for it
				// again.
				showPassAlertDialog.dismiss();
			}
		});
		showPassAlertDialog.setCanceledOnTouchOutside(false);
		showPassAlertDialog.show();

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the password boxes receive input-method focus.
		showPassAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	
	/**
	 * Any text change in box i moves focus to box i+1. Any change in the last box, index 5, posts
	 * PINT_PASSWORSUCCESS, which reads all six boxes.
	 */
	class  mTextWatcher implements TextWatcher{
		private int index;
		mTextWatcher(int index,EditText editText){
			this.index=index;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(index==5 ){
				mHander.sendEmptyMessage(PINT_PASSWORSUCCESS);
			}else{
				editTextList.get(index+1).requestFocus();
			}
		}
	};
	
	
    /**
     * Stops both animations, clears the animation view's background and closes the main form; each
     * step is skipped when its object is null.
     */
    public  void  stopPayAnimal(){
		try {
			if(animationDrawable!=null)
				animationDrawable.stop();
			if(animationDrawable1!=null)
				animationDrawable1.stop();
			if(animaView!=null)
				animaView.setBackgroundDrawable(null);
			if(showConsumptionDialog!=null)
				showConsumptionDialog.dismiss();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private  Bitmap  animal01,animal07,animal08,animal09,animal10,animal11,animal12,animal13,animal14,
	animal15,animal16,animal17,animal18,animal19,animal20,animal21,animal22,
	animal23,animal24,animal25,animal26,animal27,animal28,animal29;
	
	/**
	 * Runs only when either static drawable is null. The first drawable gets frames 01 and 07 to
	 * 13, and the second gets frames 15 to 29 and loops.
	 */
	private  void  initAnimalBitMap(){
		if(animationDrawable==null||animationDrawable1==null){
			animationDrawable=new AnimationDrawable();
			animationDrawable1=new AnimationDrawable();
			if(animal01==null)
				animal01=Util.creatBitmap(R.drawable.animal01);
			if(animal07==null)
				animal07=Util.creatBitmap(R.drawable.animal07);
			if(animal08==null)
				animal08=Util.creatBitmap(R.drawable.animal08);
			if(animal09==null)
				animal09=Util.creatBitmap(R.drawable.animal09);
			if(animal10==null)
				animal10=Util.creatBitmap(R.drawable.animal10);
			if(animal11==null)
				animal11=Util.creatBitmap(R.drawable.animal11);
			if(animal12==null)
				animal12=Util.creatBitmap(R.drawable.animal12);
			if(animal13==null)
				animal13=Util.creatBitmap(R.drawable.animal13);
			if(animal14==null)
				animal14=Util.creatBitmap(R.drawable.animal14);
			if(animal15==null)
				animal15=Util.creatBitmap(R.drawable.animal15);
			if(animal16==null)
				animal16=Util.creatBitmap(R.drawable.animal16);
			if(animal17==null)
				animal17=Util.creatBitmap(R.drawable.animal17);
			if(animal18==null)
				animal18=Util.creatBitmap(R.drawable.animal18);
			if(animal19==null)
				animal19=Util.creatBitmap(R.drawable.animal19);
			if(animal20==null)
				animal20=Util.creatBitmap(R.drawable.animal20);
			 animal21=Util.creatBitmap(R.drawable.animal21);
			 animal22=Util.creatBitmap(R.drawable.animal22);
			 animal23=Util.creatBitmap(R.drawable.animal23);
			 animal24=Util.creatBitmap(R.drawable.animal24);
			 animal25=Util.creatBitmap(R.drawable.animal25);
			 animal26=Util.creatBitmap(R.drawable.animal26);
			 animal27=Util.creatBitmap(R.drawable.animal27);
			 animal28=Util.creatBitmap(R.drawable.animal28);
			 animal29=Util.creatBitmap(R.drawable.animal29);
			animationDrawable.addFrame(new BitmapDrawable(animal01),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal07),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal08),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal09),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal10),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal11),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal12),animationTime);
			animationDrawable.addFrame(new BitmapDrawable(animal13),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal15),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal16),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal17),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal18),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal19),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal20),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal21),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal22),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal23),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal24),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal25),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal26),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal27),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal28),animationTime);
			animationDrawable1.addFrame(new BitmapDrawable(animal29),animationTime);
			animationDrawable1.setOneShot(false);
		}


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Decrements the count with a floor of one, e.g. "1张" gives 0, which is raised back to 1;
		// unparsable text resets to one.
		case R.id.del_button:
			String   amount=count_textview.getText().toString().replace("张", "").trim();
			try {
				int count=Integer.parseInt(amount)-1;
				if(count==0)
					count=1;
				count_textview.setText(count+"张");
			} catch (Exception e) {
				count_textview.setText("1张");
				e.printStackTrace();
			}
			
			break;
		case R.id.add_button:
			try {
				String   amount1=count_textview.getText().toString().replace("张", "").trim();
				int count=Integer.parseInt(amount1)+1;
				if(count==0)
					count=1;
				// The ceiling is the ticket balance, or 1 when the balance does not parse. With a
				// balance of "3", adding from 3 toasts and keeps 3.
				int  max=1 ;
				try {
					max=Integer.parseInt(myTicket.getBalance());
				} catch (Exception e) {
					max=1;
				}
				if(count>max){
					Toast.makeText(context, "哆主,已经是最大使用张数了!", Toast.LENGTH_LONG).show();
					return;
				}
				
				count_textview.setText(count+"张");
			} catch (Exception e) {
				count_textview.setText("1张");
				e.printStackTrace();
			}
			
			break;
		case R.id.btn_ok:
			// Card mode: a zero payable amount is refused, and a required but missing password
			// opens the prompt and returns, because PINT_PASSWORSUCCESS replays this click.
			if(indexShop!=null){
				if(amountPayable==0){
					Toast.makeText(context, "请输入消费金额", Toast.LENGTH_LONG).show();
					return;
				}
				if(MSystem.needPswd && password.equals("")){
					showPassWord();
					return;
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountEditText.getWindowToken(),0);  
				// When the balance covers the bill, everything goes to channel "1002002" with a
				// bank amount of 0.0. Otherwise the shortfall is offered through showSelectPay,
				// e.g. payable 50 with balance 30 shows 20.
				if(myBalance>=amountPayable){
					requestCallBack("1002002",0.0,"" + amountPayable);
				}else{
					showSelectPay("余额不足，还需支付"+Util.sub(amountPayable, myBalance)+"元", new DialogOnClick() {
						@Override
						public void onClickListener(int selectId, Dialog selectDialog) {
							// Maps the chosen row to a channel id; an id other than 0, 1 or 2
							// leaves fprId null.
							String  fprId=null;
							switch (selectId) {
							case 0:
							case 1: // 微信 has no channel id of its own here: like 0, the pay page
								fprId="1002002";
								break;
							case 2:
								fprId="1002001";
								break;

							}
							selectDialog.dismiss();
							// The bank pays the shortfall, and the account portion is the whole
							// balance.
							requestCallBack(fprId,Util.sub(amountPayable, myBalance),"" + String.valueOf(myBalance) );
						}
					});
				}
			}else
				consumption();
			break;
		case  R.id.yeepay_layout: // 易宝支付
			if(dialogOnClick!=null)
				dialogOnClick.onClickListener(0, selectPayDialog);
			break;
		case   R.id.btn_top_cancel :
		// Both cancel buttons close only the main form.
		case   R.id.btn_cancel :
			if(showConsumptionDialog!=null)
				showConsumptionDialog.dismiss();
			break;
		case   R.id.btn_select_cancel :
			if(selectPayDialog!=null)
				selectPayDialog.dismiss();
			break;
		case  R.id.weixin_layout: // 微信支付
			if(dialogOnClick!=null)
				dialogOnClick.onClickListener(1, selectPayDialog);
			break;
		case  R.id.alipay_layout: // 支付宝支付
			if(dialogOnClick!=null)
				dialogOnClick.onClickListener(2, selectPayDialog);
			break;
		}
	}



	/**
	 * fullAmount is the raw typed amount before discount, amount is the discounted payable and the
	 * password goes out hashed; shop number, shop name and requestId come from the current card
	 * session.
	 */
	private void requestCallBack(String  fprId,Double  bankAmount,String  accountAmount){
		String   fullAmount=amountEditText.getText().toString();
		String   amount=amountPayable+"";
		String   shopNo=indexShop.getShopNumber();
		String   remark="";
		String   passwordString=Util.Md5(password);
		useCardCallBack.selectPayShop(fullAmount,amount, accountAmount, fprId, bankAmount, shopNo, remark, passwordString,requestId,indexShop.getShopName());
	}
	
	/**
	 * Unparsable input counts as 0. The label drops ".0", e.g. discount 8.0 shows 8折. If this
	 * fails, the fallback shows 10折 and the raw typed text.
	 */
	private void actualUpdate(){
		
		Double  amountDouble=0.0;
		try {
			amountDouble=Double.parseDouble(amountEditText.getText().toString());
		} catch (Exception e) {
			amountDouble=0.0;
		}
		try {
			 // For example, 100 typed with a curDiscount of 0.85 gives a payable of 85.0.
			 amountPayable=Util.mul(amountDouble, curDiscount);
			 discount_textView.setText(("实付("+indexShop.getConsumerDiscountDouble()+"折)").replace(".0", "").trim());
			actual_textView.setText(amountPayable+"");
		} catch (Exception e) {
			discount_textView.setText("实付(10折)");
			actual_textView.setText(amountEditText.getText().toString());
		}
	}
	
	
	/**
	 * Ignores its constructor arguments; every edit just reruns actualUpdate.
	 */
	class mTextWatcherAmount implements TextWatcher{
		mTextWatcherAmount(int flag,EditText editText){
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			actualUpdate();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Tapping a checked row unchecks it and stores 1000 in the adapter; tapping any other row
		// stores its index. The adapter is then redrawn.
		CheckBox   select_checkBox=(CheckBox) view.findViewById(R.id.select_checkBox);
		if(select_checkBox.isChecked()){
			select_checkBox.setChecked(false);
			payShopAdapter.onClikePosition=1000;
		}else{
			select_checkBox.setChecked(true);
			payShopAdapter.onClikePosition=position;
		}
		payShopAdapter.notifyDataSetChanged();
	}

	@Override
	public void selectPayShop(int position) {
		this.position=position;
		LogUtils.debug("selectPayShop", "position-------1------"+position);
	}
}
