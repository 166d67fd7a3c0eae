/*
 * Loads one shop's details by shop number, shows them, and runs a favourite toggle and a card
 * payment flow from the same screen. Every request goes through the provider with an action-name
 * string, and the reply returns through handleActionSuccess or handleActionError, which branch by
 * comparing that string. Payment runs in order: selectPayShop stores the payment fields,
 * creatOrder asks for an order, and the reply either goes straight to the success screen or starts
 * an external pay service and then polls requestPayResult. Order creation and result polling share
 * the getPayCount retry counter, the payment fields and shopNo.
 */
package com.alritor.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.R;
import com.alritor.mobile.ScreenManager;
import com.alritor.mobile.adapter.LimitedActivityAdapter;
import com.alritor.mobile.adapter.ShopDetailsTicketAdapter;
import com.alritor.mobile.callback.DialogOnClick;
import com.alritor.mobile.callback.PayCallBack;
import com.alritor.mobile.callback.ShopTicketOnClickCallBack;
import com.alritor.mobile.callback.UseCardCallBack;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.domain.ShopDetails;
import com.alritor.mobile.domain.ShopTicket;
import com.alritor.mobile.pay.PayService;
import com.alritor.mobile.requestporvider.RequestActivityPorvider;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.GeneralDialog;
import com.alritor.mobile.view.ScrollViewListView;
import com.alritor.mobile.view.UseTicketDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 店详情
 */
public class ShopDetailsActivity extends ParentActivity implements View.OnClickListener, ShopTicketOnClickCallBack, AdapterView.OnItemClickListener,UseCardCallBack {
    private final String TAG = ShopDetailsActivity.class.getSimpleName();

    /**
     * Created in initData, so no request method may run before initData; each call passes one of
     * the ACTION_ strings that later picks the callback branch.
     */
    private RequestActivityPorvider porvider;
    private View loding_error;
    private TextView title_text_center;
    private ImageView title_iv_right;

    /**
     * Stays null when the launching intent has no "shopNo" extra; the order-creation reply and
     * selectPayShop can later overwrite it.
     */
    private String shopNo;
    /**
     * Holds the four avatar slots in icon1 to icon4 order; setTopViewData indexes it directly,
     * which is why it caps the list it draws at four.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    private TextView count_tv;

    private ScrollViewListView shopList, limitedActivityListview;

    private ShopDetailsTicketAdapter ticketAdapter;
    private LimitedActivityAdapter limitedActivityAdapter;
    private ImageView logo_imageview;
    private TextView shopname_tv, distance_tv, salecost_tv, status_tv, precost_tv, address_tv, othershopnumber_tv,
            title_tv, pay_button, ticket_tv, limited_tv;
    private ImageView type_iv;
    private View card_linearlayout;
    private ScrollView parent_scrollview;
    private TextView msg_tv;

    private String ACTION_QUERYSHOPDETAIL = "queryShopDetail";
    private String ACTION_REQUESTCHANGECOLLECT = "requestChangeCollect";
    /**
     * wasCollected keeps the state loaded with the details and isCollected tracks toggles since
     * then; back() compares the two.
     */
    private Boolean isCollected = false, wasCollected = false;
    private ShopDetails shopDetails;
    private String ACTION_WEALTHLEADERS = "getWealthLeaders";
    private String name, type = "";

    /**
     * The message code waitHander reacts to; it is sent after a failed pay-result query to trigger
     * one more query later.
     */
    private final int GETPAY_SUCCESS = 4;
    private final String ACTION_PAYRESULT = "requestPayResult";

    /**
     * Rebuilt on every pay_button click and null until the first one, hence the null checks before
     * each use.
     */
    private UseTicketDialog useTicketDialog;
    /**
     * Drawable id matching the pay button background chosen in setCardStatus, handed on to
     * showUseCardDialog.
     */
    int resources;


    /**
     * Built with the no-argument constructor during activity construction, so messages run on the
     * main thread, where the later view updates can happen.
     */
    public Handler waitHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GETPAY_SUCCESS:
                getPayResult();
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects a window feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopdetails);
        initViewFromXML();
    }

    @Override
    public void initView() {
        parent_scrollview = ((ScrollView) findViewById(R.id.parent_scrollview));
        loding_error = findViewById(R.id.loding_error);
        if (this.getIntent().hasExtra("shopNo")) {
            shopNo = this.getIntent().getStringExtra("shopNo");
        }

        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");


        // Insertion order defines the slot index, so list entry i of the leaders always lands in
        // icon(i+1).
        imageViewList.add(((ImageView) findViewById(R.id.icon1)));
        imageViewList.add(((ImageView) findViewById(R.id.icon2)));
        imageViewList.add(((ImageView) findViewById(R.id.icon3)));
        imageViewList.add(((ImageView) findViewById(R.id.icon4)));


        shopList = (ScrollViewListView) this.findViewById(R.id.shop_list);
        ticketAdapter = new ShopDetailsTicketAdapter(this, this);
        limitedActivityAdapter = new LimitedActivityAdapter(this);
        limitedActivityListview = (ScrollViewListView) this.findViewById(R.id.discountlistview);
        logo_imageview = (ImageView) this.findViewById(R.id.logo_imageview);
        shopname_tv = (TextView) this.findViewById(R.id.shopname_tv);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        type_iv = (ImageView) this.findViewById(R.id.type_iv);
        salecost_tv = (TextView) this.findViewById(R.id.salecost_tv);
        status_tv = (TextView) this.findViewById(R.id.status_tv);
        precost_tv = (TextView) this.findViewById(R.id.precost_tv);
        card_linearlayout = this.findViewById(R.id.card_linearlayout);
        address_tv = (TextView) this.findViewById(R.id.address_tv);
        othershopnumber_tv = (TextView) this.findViewById(R.id.othershopnumber_tv);
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        pay_button = (TextView) this.findViewById(R.id.pay_button);
        ticket_tv = (TextView) this.findViewById(R.id.ticket_tv);
        limited_tv = (TextView) this.findViewById(R.id.limited_tv);


        title_text_center = (TextView) findViewById(R.id.title_text_center);
        title_text_center.setText("店详情");
        title_iv_right = (ImageView) findViewById(R.id.title_iv_right);
        count_tv = ((TextView) findViewById(R.id.count_tv));
        msg_tv = (TextView) findViewById(R.id.msg_tv);

    }

    @Override
    public void initListener() {
        // Only views that exist from the start get listeners here; pay_button, top_layout and
        // image_topparent get theirs once loaded data shows they apply.
        loding_error.setOnClickListener(this);
        findViewById(R.id.title_iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.title_iv_left).setOnClickListener(this);
        findViewById(R.id.phone_imageView).setOnClickListener(this);
        findViewById(R.id.title_iv_right).setOnClickListener(this);
        findViewById(R.id.allshop_layout).setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The provider has to exist before the first request, so it is created here immediately
        // before queryShopDetail.
        porvider = new RequestActivityPorvider(this, this);

        queryShopDetail();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through back() too, so a changed favourite is broadcast
        // whichever way the user leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The reply arrives as ACTION_QUERYSHOPDETAIL; a failure shows loding_error, and clicking it
     * calls this again.
     */
    private void queryShopDetail() {
        showProgress(1);
        porvider.queryShopDetail(ACTION_QUERYSHOPDETAIL, shopNo);
    }

    private void changeCollect(Boolean state) {
        showProgress(1);
        // Sends the negation of the given state as the wanted state; isCollected itself changes
        // only when the reply succeeds.
        porvider.requestChangeCollect(ACTION_REQUESTCHANGECOLLECT, shopNo, !state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking, paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a re-poll that may still be queued, so getPayResult does not run after the
        // activity is gone.
        waitHander.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // When clickInterval(250) returns true the click is ignored.
        if (clickInterval(250))
            return;

        // The catch also absorbs clicks that arrive before the details: the phone icon is wired in
        // initListener, so tapping it while shopDetails is still null throws inside this block.
        try {
            switch (v.getId()) {
            case R.id.loding_error:
                queryShopDetail();
                break;
            case R.id.title_iv_left:
                back();
                break;
            case R.id.title_iv_right:
                changeCollect(isCollected);
                break;
            case R.id.top_layout:
                Intent intent = new Intent(ShopDetailsActivity.this, FAQActivity.class);
                intent.putExtra("aboutUs", shopDetails.getIntroduceAdress());
                intent.putExtra("aboutTitle", shopDetails.getTitle());
                intent.putExtra("name", name);
                startActivity(intent);
                break;

            case R.id.pay_button:
                // Rebuilds the shop entry from what is on screen; the discount is the shown sale
                // text without its unit, so "8.5折" becomes "8.5" and an empty label gives "".
                IndexShop item = new IndexShop();
                item.setShopName(shopDetails.getName());
                item.setConsumerDiscount(salecost_tv.getText().toString().replace("折", "").trim());
                item.setShopNumber(shopNo);
                item.setLogoAddress(shopDetails.getLogo());

                // Passing this as the callback is how selectPayShop gets invoked when the user
                // confirms in the dialog.
                useTicketDialog = new UseTicketDialog(this);
                useTicketDialog.showUseCardDialog(item, MSystem.balance, this,resources);
                break;
            // Reachable only when setTopViewData drew at least one member and so set the listener.
            case R.id.image_topparent:
                //跳到参与者界面
                Intent listIntent = new Intent(ShopDetailsActivity.this, ParticipantsListActivity.class);
                listIntent.putExtra("shopNo", shopNo);
                startActivity(listIntent);
                break;
            case R.id.phone_imageView:
                Util.call(shopDetails.getPhone());
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void back() {
        // Broadcasts only on a net change: toggling twice returns isCollected to wasCollected and
        // sends nothing.
        if (wasCollected != isCollected)
            sendBroadcast(new Intent("com.alritor.datachange"));
        finishAnimation(this);
    }

    @Override
    public void handleActionError(final String actionName, final Object... args) {
        super.handleActionError(actionName, args);
        // Expects the error code in args[0] and the message in args[1]; both are converted with
        // toString, so neither may be null.
        final String error_code = args[0].toString();
        String error_msg = args[1].toString();


        // Branch order matters: order-creation errors are handled before the timeout-message
        // check, but a timeout on the pay-result or shop-detail request matches that check first,
        // so their own branches do not run.
        if (actionName.equals(ACTION_REQUESTCHANGECOLLECT)) {
            showToast(error_msg);
        } else if (actionName.equals(ACTION_WEALTHLEADERS)) {

        } else if (actionName.equals(ACTION_CARDCONSUMECREATEORDER)) {
            // Code "100012" ends the attempt at once with a dialog. Any other code retries with
            // the same fields while getPayCount is 0, 1 or 2, so after the first try fails up to
            // three more are sent before showcreatOrderPrompt appears.
            if (error_code.equals("100012")) {
                if (useTicketDialog != null) {
                    useTicketDialog.stopPayAnimal();
                }
                new GeneralDialog(this, "温馨提示", error_msg, null, "确定");
            } else {
                if (getPayCount < 3) {
                    getPayCount++;
                    creatOrder();
                } else {
                    showcreatOrderPrompt();
                }
            }
        } else if (error_msg.equals("登录超时")) {
            new GeneralDialog(ScreenManager.getScreenManager().currentActivity(), null, error_msg);
        } else if (actionName.equals(ACTION_PAYRESULT)) {
            // Each failed query raises getPayCount after choosing a branch. Counts 0, 1 and 2
            // schedule another query 4000 ms later, and count 3 shows showPrompt, so four queries
            // fail in total before the prompt.
            if (getPayCount < 3) {
                waitHander.sendEmptyMessageDelayed(GETPAY_SUCCESS, 4000);
            } else {
                showPrompt();
            }
            getPayCount++;

        } else if (actionName.equals(ACTION_QUERYSHOPDETAIL)) {
            // Swaps the content for the error view, whose click handler reloads.
            loding_error.setVisibility(View.VISIBLE);
            parent_scrollview.setVisibility(View.GONE);
        }


    }


    @Override
    public void handleActionSuccess(final String actionName, final Object... args) {
        super.handleActionSuccess(actionName, args);
        if (actionName.equals(ACTION_WEALTHLEADERS)) {
            // The provider delivers the member list in args[0] and the member count as a string in
            // args[1].
            List<Friend> list = (List<Friend>) args[0];
            String count = (String) args[1];
            count_tv.setText(count + "位会员");
            setTopViewData(list);
        } else if (actionName.equals(ACTION_QUERYSHOPDETAIL)) {
            shopDetails = (ShopDetails) args[0];
            setShopDetailsView(shopDetails);
            // Leaders are requested only after the details succeed, so avatars and count always
            // follow the main content.
            getWealthLeaders();
        } else if (actionName.equals(ACTION_PAYRESULT)) {
            // Any successful pay-result reply leads to the success screen; the reply's arguments
            // are not examined.
            startUse(shopNo, requestId);

        } else if (actionName.equals(ACTION_REQUESTCHANGECOLLECT)) {
            // The local flag simply flips, while the icon and toast follow the Boolean in args[0].
            isCollected = !isCollected;
            Boolean collected = (Boolean) args[0];

            if (collected) {
                showToast("收藏成功!");
                title_iv_right.setImageResource(R.drawable.collect_pressed);
            } else {
                showToast("已经取消收藏!");
                title_iv_right.setImageResource(R.drawable.collect_normal);
            }
        } else if (actionName.equals(ACTION_CARDCONSUMECREATEORDER)) {
            // A created order resets the retry counter so the pay-result polling that follows
            // starts from zero.
            getPayCount = 0;
            // The argument positions 0 to 6 are fixed by the provider; shopNo and requestId are
            // replaced with the server's values, and later polling uses that requestId.
            requestId = (String) args[0];
            bankOrderNo = (String) args[1];
            bankAmount = (Double) args[2];
            frpId = (String) args[3];
            shopNo = (String) args[4];
            shopName = (String) args[5];
            amount = (String) args[6];
            // A bank amount of zero means the wallet covered the whole payment, so no external
            // service runs and the success screen opens directly.
            if(bankAmount == 0.0){
                if(useTicketDialog != null){
                    useTicketDialog.stopPayAnimal();
                    useTicketDialog.dismiss();
                }
                //钱包支付直接跳转到交易成功页面
                startUse(shopNo, requestId);
            }else{
                // Channel "1002001" uses startAlipayService with the bank order number; any other
                // channel builds a URL and uses startYeepayService.
                if(frpId.equals("1002001")){

                    PayService service = new PayService(this);
                    service.startAlipayService(bankOrderNo, shopName, "" + bankAmount, new PayCallBack() {
                        @Override
                        public void payResult(Boolean isPay) {
                            // A reported success starts the dialog animation and begins polling; a
                            // failure only closes the dialog and sends nothing to the server.
                            if(isPay){
                                ShopDetailsActivity.this.isPay = isPay;

                                if(useTicketDialog != null){
                                    useTicketDialog.startPayAnimal();
                                }
                                getPayResult();
                            }else{
                                ShopDetailsActivity.this.isPay = isPay;
                                if(useTicketDialog != null){
                                    useTicketDialog.stopPayAnimal();
                                    useTicketDialog.dismiss();
                                }

                            }
                        }
                    });
                }else {
                    // The URL carries the stored consumer amount and passes the bank order number
                    // as requestId, e.g. amount=50&requestId= followed by that number.
                    String dlpUrl = AppConfig.mInterface + "purchaseByYJZFDlp.action?" + "amount=" + amount + "&requestId=" + bankOrderNo;
                    PayService service = new PayService(this);
                    service.startYeepayService(dlpUrl, null);
                }

            }

        }

    }

    /**
     * Shown after order creation has failed four times; the confirm button resets the counter for
     * a fresh round of retries, and the other button closes both this dialog and the payment
     * dialog.
     */
    public void showcreatOrderPrompt(){



        new GeneralDialog(this,"温馨提示","\u62b1\u6b49\uff0c\u521b\u5efa\u8ba2\u5355\u5931\u8d25,\u70b9\u51fb\u201c\u7ee7\u7eed\u201d\u6309\u94ae\u5c06\u7ee7\u7eed\u652f\u4ed8,\u70b9\u51fb\u201c\u53d6\u6d88\u201d\u6309\u94ae\u5c06\u8fd4\u56de\u5230\u4e0a\u4e00\u6b65\u3002"
            ,new DialogOnClick() {
            @Override
            public void onClickListener(int resId, Dialog dialog) {
                if(resId == R.id.btn_ok){
                    getPayCount = 0;
                    creatOrder();
                    dialog.dismiss();
                }else{
                    //返回
                    if(useTicketDialog != null){
                        useTicketDialog.stopPayAnimal();
                        useTicketDialog.dismiss();
                    }
                    dialog.dismiss();
                }
            }
        } ,"返回", "继续");

    }


    private void getPayResult() {

        // Uses the requestId field, which after a successful order holds the server-issued id.
        porvider.requestPayResult(ACTION_PAYRESULT, requestId);
    }

    /**
     * Closes the payment dialog, opens the success screen with the shop and request ids, leaves
     * this screen and broadcasts a data change whether or not the favourite changed.
     */
    private void startUse(String shopNo, String requestId) {
        if(useTicketDialog != null){
            useTicketDialog.stopPayAnimal();
            useTicketDialog.dismiss();
        }
        Intent intent = new Intent(this, UseSuccessActivity.class);
        intent.putExtra("shopNo", shopNo);
        intent.putExtra("requestId", requestId);
        startActivity(intent);
        finishAnimation(this);
        sendBroadcast(new Intent("com.alritor.datachange"));
    }

    public void setTopViewData(List<Friend> list) {

        // Capped at four to match imageViewList; slots past the list size keep whatever they
        // showed before.
        int size = list.size();
        if (size > 4)
            size = 4;
        // The member list opens only when at least one avatar is drawn.
        if (size > 0)
            findViewById(R.id.image_topparent).setOnClickListener(this);
        for (int i = 0; i < size; i++) {
            String headUrl = "";
            try {
                // A failing entry leaves headUrl as "", which is still passed to the loader for
                // that slot.
                headUrl = list.get(i).getHeadUrl();
            } catch (Exception e) {
            }

            ImageLoaderUtils.getinstance(this).getImage(imageViewList.get(i), headUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            }, 2);
        }
    }

    public void getWealthLeaders() {
        porvider.requestWealthLeaders(ACTION_WEALTHLEADERS, shopNo);
    }


    private void setShopDetailsView(ShopDetails shopDetails) {
        // The intro row appears and becomes clickable only when the title is non-empty; its click
        // passes the title and introduction address to FAQActivity.
        if (shopDetails.getTitle() != null && !shopDetails.getTitle().equals("")) {
            title_tv.setText(shopDetails.getTitle());
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.top_layout).setOnClickListener(this);
        }
        ImageLoaderUtils.getinstance(this).getImage(logo_imageview, shopDetails.getLogo(), null, 1);
        title_iv_right.setVisibility(View.VISIBLE);

        // Sets both flags, so back() sees no change until the user toggles after this load.
        if (shopDetails.getIsFavorite().equals("1")) {
            isCollected = wasCollected = true;
            title_iv_right.setImageResource(R.drawable.collect_pressed);
        } else {
            isCollected = wasCollected = false;
            title_iv_right.setImageResource(R.drawable.collect_normal);
        }

        // "0" or "" hides the branch row; otherwise, e.g. "3", the text reads "查看其它3家分店".
        if (shopDetails.getOtherShopNumber().equals("0") || shopDetails.getOtherShopNumber().equals(""))
            findViewById(R.id.allshop_layout).setVisibility(View.GONE);
        else
            othershopnumber_tv.setText("查看其它" + shopDetails.getOtherShopNumber() + "家分店");

        if (!shopDetails.getMsg().equals("")) {
            msg_tv.setText(shopDetails.getMsg());
        } else {
            msg_tv.setText(shopDetails.getMsg());
            findViewById(R.id.msg_tv).setVisibility(View.GONE);
        }

        shopname_tv.setText(shopDetails.getName());
        distance_tv.setText(shopDetails.getDistance());
        status_tv = (TextView) this.findViewById(R.id.status_tv);
        // Base discount shown first; setCardStatus may overwrite it with a timed or organization
        // discount.
        salecost_tv.setText(shopDetails.getDiscount() + "折");

        address_tv.setText(shopDetails.getAddress());
        // Without a card ("1") the pay button stays hidden and never gets a click listener, so
        // payment cannot start from this screen.
        if (shopDetails.getHasCard().equals("1")) {
            setCardStatus(shopDetails);
            if (shopDetails.getTimeLimitedDiscounts() != null && shopDetails.getTimeLimitedDiscounts().size() != 0) {

                limitedActivityAdapter.setData(shopDetails.getTimeLimitedDiscounts());
                limitedActivityListview.setAdapter(limitedActivityAdapter);
                // Measures each row with spec 0, which is UNSPECIFIED, so every row reports its
                // natural height. The total plus one divider per row becomes the list height, e.g.
                // three 60 px rows with 1 px dividers give 183 px, so every row is laid out at
                // full height.
                int totalHeight = 0;
                for (int i = 0; i < limitedActivityAdapter.getCount(); i++) {
                    View listItem = limitedActivityAdapter.getView(i, null, limitedActivityListview);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = limitedActivityListview.getLayoutParams();
                params.height = totalHeight + (limitedActivityListview.getDividerHeight() * (limitedActivityAdapter.getCount()));
                limitedActivityListview.setLayoutParams(params);
            } else {
                limited_tv.setVisibility(View.GONE);
            }
        } else {
            // The limited label is hidden here as well, since the limited list is only filled for
            // card shops.
            pay_button.setVisibility(View.GONE);
            card_linearlayout.setVisibility(View.GONE);
            limited_tv.setVisibility(View.GONE);
        }

        // The ticket list, with item clicks that open ticket details, appears only when tickets
        // are flagged ("1") and the list is non-empty; otherwise just its heading is hidden.
        if (shopDetails.getHasTicket().equals("1")) {
            if (shopDetails.getTickets() != null && shopDetails.getTickets().size() != 0) {

                ticketAdapter.setData(shopDetails.getTickets());
                shopList.setAdapter(ticketAdapter);
                int totalHeight = 0;
                for (int i = 0; i < ticketAdapter.getCount(); i++) {
                    View listItem = ticketAdapter.getView(i, null, shopList);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = shopList.getLayoutParams();
                params.height = totalHeight + (shopList.getDividerHeight() * (ticketAdapter.getCount()));
                shopList.setLayoutParams(params);
                shopList.setOnItemClickListener(this);
            } else {
                ticket_tv.setVisibility(View.GONE);
            }
        } else {
            ticket_tv.setVisibility(View.GONE);
        }

        // Content is shown only once every section has been filled, and scrolling to the top
        // undoes any scroll offset left over from a reload.
        loding_error.setVisibility(View.GONE);
        parent_scrollview.setVisibility(View.VISIBLE);
        parent_scrollview.smoothScrollTo(0, 0);
    }

    // 设置卡的折扣状态
    private void setCardStatus(ShopDetails item) {
        // Organization discounts get the company icon when MSystem.organizationType is
        // "ENTERPRISE" and the school icon otherwise.
        int organizationIcon = MSystem.organizationType.equals("ENTERPRISE") ? R.drawable.company_pressed : R.drawable.school_pressed;

        // Defaults for every card shop; each later setBackgroundResource is paired with resources
        // so the dialog receives the same drawable id.
        pay_button.setText("买单");
        pay_button.setTextColor(Color.parseColor("#ffffff"));
        pay_button.setBackgroundResource(R.drawable.btn_orange);
        resources =  R.drawable.btn_orange;


        // setFlags replaces the label's paint flags with a fresh Paint's flags plus
        // strike-through, so precost_tv always shows struck-out text.
        Paint paint = new Paint();
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        precost_tv.getPaint().setFlags(paint.getFlags());

        // Handles the three states "1", "0" and "-1"; any other value leaves the defaults above.
        // Timed state: a timed 7 with a regular 9 shows "7折" in red and "9折" struck out, and
        // precost is blank only when both the regular and organization discounts are 0.
        if (item.getIsTimeLimited().equals("1")) {
            type_iv.setVisibility(View.VISIBLE);
            type_iv.setBackgroundResource(R.drawable.limited_normal);
            salecost_tv.setText(item.getTimeLimitedDiscount() + "折");
            salecost_tv.setTextColor(Color.parseColor("#ff3300"));
            status_tv.setText("限时折扣中");
            status_tv.setTextColor(Color.parseColor("#ff3300"));
            status_tv.setVisibility(View.VISIBLE);
            status_tv.setBackgroundResource(R.drawable.btn_limited_pressed);
            pay_button.setBackgroundResource(R.drawable.btn_orange_red);
            resources =  R.drawable.btn_orange_red;

            if (item.getOrganizationDiscount() != 0) {
                precost_tv.setText(item.getDiscount() + "折");
            } else {
                if (item.getDiscount() != 0)
                    precost_tv.setText(item.getDiscount() + "折");
                else
                    precost_tv.setText("");
            }

        } else if (item.getIsTimeLimited().equals("0")) {
            // The label ends up INVISIBLE, not GONE, so it keeps its space in the layout.
            status_tv.setVisibility(View.VISIBLE);
            status_tv.setTextColor(Color.parseColor("#999999"));
            status_tv.setBackgroundResource(R.drawable.btn_limited_normal);
            status_tv.setVisibility(View.INVISIBLE);
            // An organization discount wins: organization 8 with regular 9.5 shows "8折" in purple
            // and "9.5折" struck out. Otherwise a non-zero regular discount shows alone in orange,
            // and both zero leave the price blank.
            if (item.getOrganizationDiscount() != 0) {
                salecost_tv.setText(item.getOrganizationDiscount() + "折");
                type_iv.setVisibility(View.VISIBLE);
                type_iv.setBackgroundResource(organizationIcon);
                pay_button.setBackgroundResource(R.drawable.btn_purple);
                resources =  R.drawable.btn_purple;
                precost_tv.setText(item.getDiscount() + "折");
                salecost_tv.setTextColor(Color.parseColor("#666699"));
            } else {
                if (item.getDiscount() != 0) {
                    type_iv.setVisibility(View.GONE);
                    salecost_tv.setText(item.getDiscount() + "折");
                    precost_tv.setText("");
                    pay_button.setBackgroundResource(R.drawable.btn_orange);
                    resources =  R.drawable.btn_orange;
                    salecost_tv.setTextColor(Color.parseColor("#ff9900"));
                } else {
                    salecost_tv.setText("");
                    precost_tv.setText("");
                    pay_button.setBackgroundResource(R.drawable.btn_orange);
                    resources =  R.drawable.btn_orange;
                }
            }
        } else if (item.getIsTimeLimited().equals("-1")) {
            // Filled in advance, but every branch below overwrites it; unlike the "0" state, the
            // both-zero case also hides type_iv.
            precost_tv.setText(item.getDiscount() + "折");
            status_tv.setVisibility(View.INVISIBLE);

            if (item.getOrganizationDiscount() != 0) {
                type_iv.setBackgroundResource(organizationIcon);
                type_iv.setVisibility(View.VISIBLE);
                salecost_tv.setText(item.getOrganizationDiscount() + "折");
                precost_tv.setText(item.getDiscount() + "折");
                pay_button.setBackgroundResource(R.drawable.btn_purple);
                resources =  R.drawable.btn_purple;
                salecost_tv.setTextColor(Color.parseColor("#666699"));
            } else {
                if (item.getDiscount() != 0) {
                    type_iv.setVisibility(View.GONE);
                    salecost_tv.setText(item.getDiscount() + "折");
                    precost_tv.setText("");
                    pay_button.setBackgroundResource(R.drawable.btn_orange);
                    resources =  R.drawable.btn_orange;
                    salecost_tv.setTextColor(Color.parseColor("#ff9900"));
                } else {
                    type_iv.setVisibility(View.GONE);
                    salecost_tv.setText("");
                    precost_tv.setText("");
                    pay_button.setBackgroundResource(R.drawable.btn_orange);
                    resources =  R.drawable.btn_orange;
                }
            }
        }
        // The only place pay_button gets a listener, and only card shops reach it.
        pay_button.setOnClickListener(this);
    }

    @Override
    public void onClickView(int position, int type,String amount) {
        try {
            if (clickInterval(250))
                return;

            // Position indexes the same tickets list the adapter was given; a bad index or missing
            // details is absorbed by the catch.
            ShopTicket shopTicket = shopDetails.getTickets().get(position);
            Intent intent = new Intent(this, ConfirmPaymentActivity.class);
            intent.putExtra("shopName", shopTicket.getName());
            intent.putExtra("saleCost", shopTicket.getSaleCost());
            intent.putExtra("amount", amount);
            intent.putExtra("ruleId", shopTicket.getRuleId());
            intent.putExtra("preCost", shopTicket.getPreCost());
            this.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        try {
            // Unlike onClickView, item clicks are not throttled by clickInterval.
            ShopTicket shopTicket = shopDetails.getTickets().get(position);
            Intent intent = new Intent(this, BuyTicketDetailsActivity.class);
            intent.putExtra("ruleId", shopTicket.getRuleId());
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 支付参数List
    private String fullAmount;  //总金额
    private String amount = "";      //消费金额
    private String accountAmount;//用于支付的余额
    private String frpId = "";      //渠道Id    如支付宝传1002001
    private Double bankAmount = 0.0; //银行卡支付金额
    private String remark;    //支付备注
    private String password;  //支付密码
    private String requestId = ""; //支付requestId
    private String shopName = "";  //商户名
    // 订单数据
    private String bankOrderNo = "";
    private Boolean isPay = false;
    /**
     * One counter serves both order-creation retries and pay-result polling; it is reset by
     * selectPayShop, by a created order, and by either prompt's confirm button.
     */
    private int getPayCount = 0;

    private void clearOrderData(){
        bankOrderNo = "";
        bankAmount = 0.0;
        frpId = "";
        shopNo = "";
        shopName = "";
        amount = "";
        isPay = false;
        getPayCount = 0;
        fullAmount = "";
        accountAmount = "";
        remark = "";
        password = "";

    }
    @Override
    public void selectPayShop(String fullAmount,String amount,String accountAmount,String frpId,Double bankAmount,String shopNo,String remark,String password,String requestId,String shopName){
        // Called from the dialog created on pay_button, so useTicketDialog exists here;
        // wallet-only payments animate the dialog and the rest show a progress indicator.
        getPayCount = 0;
        if(bankAmount == 0){
            useTicketDialog.startPayAnimal();
        }else{
            showProgress(9);
        }

        this.fullAmount = fullAmount;
        this.amount = amount;
        this.accountAmount = accountAmount;
        this.frpId = frpId;
        this.bankAmount = bankAmount;
        this.shopNo = shopNo;
        this.remark = remark;
        this.password = password;
        // The caller's requestId goes into the order request; a successful order reply replaces
        // it.
        this.requestId = requestId;
        this.shopName = shopName;

        //创建订单
        creatOrder();
    }
    private final String ACTION_CARDCONSUMECREATEORDER = "cardconsumecreateorder"; //创建订单
    private void creatOrder() {
        // Sends the stored fields unchanged, so each retry repeats exactly the same order.
        porvider.requestCardConsumeCreateOrder(ACTION_CARDCONSUMECREATEORDER,fullAmount,amount,accountAmount,frpId,bankAmount,shopNo,remark,password,requestId,shopName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers polling; any other result leaves the payment dialog as it
        // is.
        if(resultCode == 1){

            if(useTicketDialog != null){
                useTicketDialog.startPayAnimal();
            }
            getPayResult();
        }
    }

    /**
     * 显示请稍后查询弹出框提示
     */

    public void showPrompt(){
        new GeneralDialog(this, "温馨提示", "\u62b1\u6b49\uff0c\u672a\u67e5\u8be2\u5230\u60a8\u7684\u652f\u4ed8\u7ed3\u679c,\u70b9\u51fb\u201c\u67e5\u8be2\u201d\u6309\u94ae\u5c06\u7ee7\u7eed\u67e5\u8be2\u652f\u4ed8\u72b6\u6001,\u70b9\u51fb\u201c\u53d6\u6d88\u201d\u6309\u94ae\u5c06\u8fd4\u56de\u5230\u4e0a\u4e00\u6b65\u3002\u60a8\u4e5f\u53ef\u4ee5\u5728\u201c\u4ea4\u6613\u8bb0\u5f55\u201d\u4e2d\u67e5\u770b\u8ba2\u5355\u7684\u652f\u4ed8\u72b6\u6001\u3002"
                , new DialogOnClick() {
            @Override
            public void onClickListener(int resId, Dialog dialog) {
                if (resId == R.id.btn_ok) {
                    getPayCount = 0;
                    getPayResult();
                    dialog.dismiss();
                } else {
                    //返回
                    if (useTicketDialog != null) {
                        useTicketDialog.stopPayAnimal();
                        useTicketDialog.dismiss();
                    }
                    dialog.dismiss();
                }
            }
        }, "返回", "查询");

    }
}
