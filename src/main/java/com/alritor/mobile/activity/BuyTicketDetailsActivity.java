/*
 * Shows the purchase details of a ticket identified by the "ruleId" extra, lets the user pick a
 * quantity, and passes the order on to ConfirmPaymentActivity. initData creates the provider and
 * requests the detail. handleActionSuccess stores the PurchaseTicketDetail and calls setView to
 * fill the screen, while handleActionError swaps in a retry view that requests again. The quantity
 * exists only as the text of count_textview with a "张" suffix. The add and delete buttons parse
 * that text, keep it between 1 and the ticket balance, and call totalAmount to refresh the price.
 * purchaseTicketDetail is set only on success, so the members that read it depend on a completed
 * request.
 */
package com.alritor.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.adapter.ShopAndStoresAdapter;
import com.alritor.mobile.domain.PurchaseTicketDetail;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 券购买详情
 */
public class BuyTicketDetailsActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private final String TAG = "BuyTicketDetailsActivity";
	private RequestActivityPorvider porvider;
	private ScrollView parent_scrollview;
	
	private View parent_layout;
	private View loding_error;
	private TextView shopname_textView;
	private TextView name_textView;
	private TextView salecost_textview;
	private TextView precost_textview;
	private TextView validtime_textview;
	private TextView newmsge_textview;
	private TextView shopcount_textView;
	private TextView totalprice_textview;
	private ListView shopList;
	private PurchaseTicketDetail purchaseTicketDetail;
	private ShopAndStoresAdapter shopListAdapter;
	private ImageView ticket_logo;
	private TextView count_textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyticket_details);
		initViewFromXML();
		
	}
	
	@Override
	public void initView() {
		loding_error = findViewById(R.id.loding_error);
		parent_scrollview = (ScrollView) findViewById(R.id.parent_scrollview);
		parent_layout = findViewById(R.id.parent_layout);
		ticket_logo = (ImageView) findViewById(R.id.logo_imageview);
		((TextView) findViewById(R.id.title_text_center)).setText("券购买详情");
		shopname_textView = (TextView) findViewById(R.id.shopname_textView);
		name_textView = (TextView) findViewById(R.id.name_textView);
		salecost_textview = (TextView) findViewById(R.id.salecost_textview);
		precost_textview = (TextView) findViewById(R.id.precost_textview);
		validtime_textview = (TextView) findViewById(R.id.validtime_textview);
		newmsge_textview = (TextView) findViewById(R.id.newmsge_textview);
		shopcount_textView = (TextView) findViewById(R.id.shopcount_textView);
		totalprice_textview = (TextView) findViewById(R.id.totalprice_textview);
		count_textview = (TextView) findViewById(R.id.count_textview);
		shopList = (ListView) findViewById(R.id.list);
		// Item clicks are only debounced; selecting a shop does nothing else.
		shopList.setOnItemClickListener(this);
		
	}
	
	@Override
	public void initListener() {
		findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.del_button).setOnClickListener(this);
		findViewById(R.id.add_button).setOnClickListener(this);
		findViewById(R.id.title_iv_left).setOnClickListener(this);
		findViewById(R.id.submit_button).setOnClickListener(this);
		
	}
	
	@Override
	public void initData() {
		porvider = new RequestActivityPorvider(this, this);
		getPurchaseTicketDetail();
	}
	
	public void getPurchaseTicketDetail() {
		// A progress indicator is shown before the asynchronous request, whose result arrives in
		// handleActionSuccess or handleActionError.
		showProgress(1);
		porvider.requestPurchaseTicketDetail("requestPurchaseTicketDetail", getIntent().getStringExtra("ruleId"));
		
	}
	
	@Override
	public void onClick(View v) {
		// When clickInterval(250) returns true the click is ignored, which throttles rapid
		// repeated taps.
		if(clickInterval(250)){
			return;
		}
		// Any exception from a branch is caught here and only printed, so a failed click leaves
		// the screen as it was.
		try {
			switch (v.getId()) {
			case R.id.submit_button:
				Intent intentConfirmPayment = new Intent(this, ConfirmPaymentActivity.class);
				
				// The quantity is taken from the label with "张" removed, e.g. "3张" becomes "3".
				// shopName joins the customer name and the ticket name.
				intentConfirmPayment.putExtra("amount", count_textview.getText().toString().replace("张", "").trim());
				intentConfirmPayment.putExtra("shopName", purchaseTicketDetail.getCustomerName() + purchaseTicketDetail.getName());
				intentConfirmPayment.putExtra("saleCost", purchaseTicketDetail.getSaleCost());
				intentConfirmPayment.putExtra("ruleId", getIntent().getStringExtra("ruleId"));
				intentConfirmPayment.putExtra("preCost", purchaseTicketDetail.getPreCost());
				startActivity(intentConfirmPayment);
				
				break;
			// loding_error gets this listener only in handleActionError, so this branch runs only
			// after a failed load.
			case R.id.loding_error:
				getPurchaseTicketDetail();
				break;
			case R.id.title_iv_left:
				finishAnimation(this);
				break;
			case R.id.del_button:
				
				// Decrement with a floor of 1: "3张" becomes "2张", and "1张" gives 0, which is reset
				// to 1. Text that cannot be parsed becomes "1张".
				String countText = count_textview.getText().toString().replace("张", "").trim();
				
				try {
					int newCount = Integer.parseInt(countText) - 1;
					if (newCount == 0)
						newCount = 1;
					
					count_textview.setText(newCount + "张");
					
				} catch (Exception e) {
					
					count_textview.setText("1张");
				}
				
				totalAmount();
				break;
			case R.id.add_button:
				try {
					
					String countString = count_textview.getText().toString().replace("张", "").trim();
					
					int newCount = Integer.parseInt(countString) + 1;
					if (newCount == 0)
						newCount = 1;
					// The balance caps the quantity and defaults to 1 when missing or unparsable.
					// For example, with balance "5" and label "5张", newCount is 6 > 5, so a toast
					// appears and the label stays "5张".
					int maxCount = 1;
					try {
						maxCount = Integer.parseInt(purchaseTicketDetail.getBalance());
					} catch (Exception e) {
						maxCount = 1;
					}
					
					if (newCount > maxCount) {
						showToast("哆主,已经是最大购买张数了!");
						// Returning here also skips totalAmount, so the total stays consistent
						// with the unchanged label.
						return;
					}
					
					count_textview.setText(newCount + "张");
					
				} catch (Exception e) {
					
					count_textview.setText("1张");
					e.printStackTrace();
				}
				
				totalAmount();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算总额
	 */
	private int totalAmount() {
		Double saleCost;
		try {
			saleCost = Double.parseDouble(purchaseTicketDetail.getSaleCost());
		} catch (Exception e) {
			saleCost = 0d;
		}
		Double amount;
		try {
			amount = Double.parseDouble(count_textview.getText().toString().replace("张", "").trim());
		} catch (Exception e) {
			amount = 0d;
		}
		int total = 0;
		try {
			total = Util.StringToRounding(saleCost.doubleValue() * amount.doubleValue() + "");
			
		} catch (Exception e) {
		}
		totalprice_textview.setText(total + "元");
		return total;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAnimation(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(clickInterval(250)){
			return;
		}
		
	}
	
	private void setView() {
		// The "record" extra hides calculateView; the rest of the details still display.
		if (getIntent().hasExtra("record")) {
			
			findViewById(R.id.calculateView).setVisibility(View.GONE);
			
		}
		loding_error.setVisibility(View.GONE);
		parent_layout.setVisibility(View.VISIBLE);
		shopname_textView.setText(purchaseTicketDetail.getCustomerName());
		name_textView.setText(purchaseTicketDetail.getName());
		salecost_textview.setText(purchaseTicketDetail.getSaleCost() + "元/张");
		precost_textview.setText(purchaseTicketDetail.getPreCost() + "元/张");
		validtime_textview.setText(purchaseTicketDetail.getValidTime());
		
		// A null or empty special message hides its whole layout instead of showing an empty row.
		if (purchaseTicketDetail.getSpecialMsg() == null || purchaseTicketDetail.getSpecialMsg().equals("")) {
			findViewById(R.id.newmsge_layout).setVisibility(View.GONE);
		} else {
			newmsge_textview.setText(purchaseTicketDetail.getSpecialMsg());
			
		}
		
		shopcount_textView.setText("支持店铺(" + purchaseTicketDetail.getShopList().size() + "家)");
		// The initial total is the raw sale cost, i.e. the price of one ticket. It is not rounded
		// until an add or delete press calls totalAmount.
		totalprice_textview.setText(purchaseTicketDetail.getSaleCost() + "元");
		
		ImageLoaderUtils.getinstance(this).getImage(ticket_logo, purchaseTicketDetail.getLogoName(), null, 1);
		
		shopListAdapter = new ShopAndStoresAdapter(this, false);
		shopListAdapter.setData(purchaseTicketDetail.getShopList());
		shopList.setAdapter(shopListAdapter);
		
		// Every row is measured so the ListView can be sized to its full content inside the
		// ScrollView. measure(0, 0) measures without constraints. With 3 rows of 100 px and a 2 px
		// divider, the height is 300 + 2 × 3 = 306.
		int totalHeight = 0;
		for (int i = 0; i < shopListAdapter.getCount(); i++) {
			View listItem = shopListAdapter.getView(i, null, shopList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = shopList.getLayoutParams();
		
		params.height = totalHeight + (shopList.getDividerHeight() * (shopListAdapter.getCount()));
		
		shopList.setLayoutParams(params);
		
		// After the list is resized, the scroll view returns to the top so the ticket header is
		// visible.
		parent_scrollview.smoothScrollTo(0, 0);
		
	}
	
	@Override
	public void handleActionError(String actionName, Object... args) {
		super.handleActionError(actionName, args);
		String statusCode = args[0].toString();
		String message = args[1].toString();
		
		// The retry listener is attached only here, and the content is replaced by the error view
		// until a later success calls setView.
		loding_error.setOnClickListener(this);
		parent_layout.setVisibility(View.GONE);
		loding_error.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object... args) {
		super.handleActionSuccess(actionName, args);
		// actionName is not checked; args[0] is cast directly, since this screen issues only the
		// detail request.
		purchaseTicketDetail = (PurchaseTicketDetail) args[0];
		setView();
	}
	
}
