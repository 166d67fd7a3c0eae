package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alritor.mobile.activity.BuyTicketDetailsActivity;
import com.alritor.mobile.activity.ConfirmPaymentActivity;
import com.alritor.mobile.activity.DetailsActivity;
import com.alritor.mobile.activity.FAQActivity;
import com.alritor.mobile.activity.ParticipantsListActivity;
import com.alritor.mobile.activity.PayHomeActivity;
import com.alritor.mobile.activity.SearchActivity;
import com.alritor.mobile.activity.ShopDetailsActivity;
import com.alritor.mobile.activity.ShopTicketListActivity;
import com.alritor.mobile.activity.UseSuccessActivity;
import com.alritor.mobile.util.Util;
import com.alritor.stubserver.Ledger.Order;
import com.alritor.stubserver.Member;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the home tab, searching shops, a shop's page and tickets, paying a shop by card. */
public class PayShopTest extends AppTestBase {

	// ---------------------------------------------------------------- jobs

	@Test
	public void homeShowsHeaderAndNearbyShopsPagedAndRefreshed() {
		Member me = newMember("13900000502");
		me.tickets.put("301", 2);
		me.organizationCode = "ORG1";
		me.organizationStatus = "INIT";
		PayHomeActivity home = home(me, "88.00");
		assertEquals("88.00元", text(home, R.id.blance_tv));
		assertEquals("2张", text(home, R.id.ticketblance_tv));
		assertEquals("审核中", text(home, R.id.typename_tv));
		assertEquals(me.nickName, text(home, R.id.name_tv));
		assertTrue(texts(row(home, 0)), texts(row(home, 0)).contains("鹿城咖啡馆"));
		// the bottom of the list loads the next page, then the empty page after it is the last
		scrollToEnd(home);
		idleUntil("page 2", () -> shops(home) == 12);
		scrollToEnd(home);
		waitToast("哆主，已经是最后一条数据了!");
		// a pull reloads the header and page 1
		me.balance = new BigDecimal("66");
		pull((ListView) home.findViewById(R.id.list));
		idleUntil("refresh", () -> text(home, R.id.blance_tv).equals("66.00元") && shops(home) == 10);
		// another start shows the cached header and shops before the server answers
		me.balance = new BigDecimal("11");
		PayHomeActivity again = Robolectric.buildActivity(PayHomeActivity.class).create().get();
		assertEquals("66.00元", text(again, R.id.blance_tv));
		assertEquals(10, shops(again));
		// a tap on the location bar locates again
		System.setProperty("stub.location.addr", "温州市瓯海区");
		try {
			tap(home, R.id.location_linearLayout);
			idleUntil("located", () -> text(home, R.id.location_textView).equals("温州市瓯海区"));
		} finally {
			System.clearProperty("stub.location.addr");
		}
	}

	@Test
	public void searchFindsShopsAndKeepsHistory() {
		PayHomeActivity home = home(newMember("13900000503"), "10.00");
		tap(home, R.id.search_linearlayout);
		SearchActivity search = next(SearchActivity.class);
		assertEquals(View.GONE, search.findViewById(R.id.top_tv).getVisibility());
		((EditText) search.findViewById(R.id.content_edittext)).setText("火锅");
		click(search, R.id.ok_button);
		idleUntil("found", () -> shops(search) == 2);
		assertTrue(texts(row(search, 1)).contains("江心屿火锅(南站店)"));
		// the next search screen lists the history: a row searches again
		tap(home, R.id.search_linearlayout);
		SearchActivity second = next(SearchActivity.class);
		assertEquals(View.VISIBLE, second.findViewById(R.id.top_tv).getVisibility());
		assertEquals(2, shops(second));
		assertTrue(texts(row(second, 0)).contains("火锅"));
		ListView list = (ListView) second.findViewById(R.id.list);
		list.performItemClick(null, 1, 1);
		idleUntil("searched again", () -> list.getAdapter().getCount() == 4 && texts(row(second, 0)).contains("江心屿火锅"));
		// its last row clears the history
		tap(home, R.id.search_linearlayout);
		SearchActivity third = next(SearchActivity.class);
		ListView thirdList = (ListView) third.findViewById(R.id.list);
		thirdList.performItemClick(null, 2, 2);
		assertEquals(0, shops(third));
		assertEquals(View.GONE, third.findViewById(R.id.top_tv).getVisibility());
		// an empty keyword closes the screen
		click(third, R.id.ok_button);
		assertTrue(third.isFinishing());
	}

	@Test
	public void searchResultsPageAtTheBottomAndTheHistorySendsNoSearch() {
		PayHomeActivity home = home(newMember("13900000509"), "10.00");
		tap(home, R.id.search_linearlayout);
		SearchActivity search = next(SearchActivity.class);
		((EditText) search.findViewById(R.id.content_edittext)).setText("鹿城区");
		click(search, R.id.ok_button);
		idleUntil("page 1", () -> shops(search) == 10);
		scrollToEnd(search);
		idleUntil("page 2", () -> shops(search) == 12);
		// the history list of the next search screen: its bottom asks for nothing
		tap(home, R.id.search_linearlayout);
		SearchActivity history = next(SearchActivity.class);
		idleUntil("spinner gone", () -> {
			idleFor(100);
			return showing("正全力加载中") == null;
		});
		scrollToEnd(history);
		assertNull(showing("正全力加载中"));
	}

	@Test
	public void shopPageShowsDetailsFollowsRanksAndShares() {
		Member me = newMember("13900000504");
		PayHomeActivity home = home(me, "10.00");
		tapRow(home, 0);
		ShopDetailsActivity shop = next(ShopDetailsActivity.class);
		int members = server().store().spenders("S001").size();
		assertTrue(members > 1);
		idleUntil("leaders", () -> text(shop, R.id.count_tv).equals(members + "位会员"));
		assertEquals("鹿城咖啡馆", text(shop, R.id.shopname_tv));
		assertEquals("7.5折", text(shop, R.id.salecost_tv));
		assertEquals("限时折扣中", text(shop, R.id.status_tv));
		assertEquals(2, ((ListView) shop.findViewById(R.id.discountlistview)).getAdapter().getCount());
		assertEquals(2, ((ListView) shop.findViewById(R.id.shop_list)).getAdapter().getCount());
		// follow, then unfollow
		tap(shop, R.id.title_iv_right);
		waitToast("收藏成功!");
		assertTrue(me.subscribed.contains("S001"));
		tap(shop, R.id.title_iv_right);
		waitToast("已经取消收藏!");
		assertFalse(me.subscribed.contains("S001"));
		// the members ranking
		tap(shop, R.id.image_topparent);
		ParticipantsListActivity rank = next(ParticipantsListActivity.class);
		idleUntil("ranking", () -> shops(rank) == Math.min(10, members));
		assertEquals("会员排行", text(rank, R.id.title_text_center));
		// the intro page and its share button
		tap(shop, R.id.top_layout);
		FAQActivity intro = next(FAQActivity.class);
		assertEquals("鹿城咖啡馆介绍", text(intro, R.id.title_text_center));
		click(intro, R.id.title_iv_image2);
		waitToast("正在启动,请稍候");
		// a first load that fails shows the retry view, and a first ranking page that fails its toast;
		// a tap that loads hides the retry view, and the pull that the toast asks for loads the ranking
		com.alritor.stubserver.Shop cafe = server().store().shop("S001");
		int at = server().store().shops.indexOf(cafe);
		ShopDetailsActivity retried;
		ParticipantsListActivity again;
		synchronized (server().store()) {
			server().store().shops.remove(at);
		}
		try {
			tap(shop, R.id.image_topparent);
			again = next(ParticipantsListActivity.class);
			waitToast("刷新失败,请下拉重新刷新!");
			tapRow(home, 0);
			retried = next(ShopDetailsActivity.class);
			idleUntil("failed", () -> retried.findViewById(R.id.loding_error).getVisibility() == View.VISIBLE);
		} finally {
			synchronized (server().store()) {
				server().store().shops.add(at, cafe);
			}
		}
		tap(retried, R.id.loding_error);
		idleUntil("loaded", () -> text(retried, R.id.shopname_tv).equals("鹿城咖啡馆"));
		assertEquals(View.GONE, retried.findViewById(R.id.loding_error).getVisibility());
		pull((ListView) again.findViewById(R.id.list));
		idleUntil("ranking after the pull", () -> shops(again) == Math.min(10, members));
	}

	@Test
	public void shopTicketsOpenOwnedOrOnSaleAndTheirButtonsUseOrBuy() {
		Member me = newMember("13900000505");
		me.tickets.put("301", 2);
		PayHomeActivity home = home(me, "10.00");
		rowOf(home, "五马街书店").findViewById(R.id.pay_button).performClick();
		ShopTicketListActivity tickets = next(ShopTicketListActivity.class);
		idleUntil("tickets", () -> shops(tickets) == 3);
		ListView list = (ListView) tickets.findViewById(R.id.list);
		list.performItemClick(null, 1, 1);
		assertEquals("A" + me.id + "-301", next(DetailsActivity.class).getIntent().getStringExtra("accountId"));
		list.performItemClick(null, 3, 3);
		assertEquals("302", next(BuyTicketDetailsActivity.class).getIntent().getStringExtra("ruleId"));
		row(tickets, 1).findViewById(R.id.buy_button).performClick();
		Intent buy = next(ConfirmPaymentActivity.class).getIntent();
		assertEquals("301", buy.getStringExtra("ruleId"));
		assertEquals("1", buy.getStringExtra("amount"));
		// using an owned ticket
		pause();
		row(tickets, 0).findViewById(R.id.submit_button).performClick();
		Dialog use = ShadowDialog.getLatestDialog();
		use.findViewById(R.id.btn_ok).performClick();
		idleFor(1000); // the dialog's animation
		UseSuccessActivity done = next(UseSuccessActivity.class);
		idleUntil("used", () -> text(done, R.id.consumption_textView).equals("图书兑换券 1张"));
		assertEquals(1, (int) me.tickets.get("301"));
	}

	@Test
	public void payShopFromBalanceOpensUseSuccess() {
		Member me = newMember("13900000506");
		PayHomeActivity home = home(me, "100.00");
		Dialog pay = payDialog(row(home, 0), "100");
		assertTrue(texts(pay.getWindow().getDecorView()).contains("实付(7.5折)\n75.0"));
		pay.findViewById(R.id.btn_ok).performClick();
		UseSuccessActivity done = next(UseSuccessActivity.class);
		idleUntil("red packet", () -> done.findViewById(R.id.red_linearlayout).getVisibility() == View.VISIBLE);
		assertEquals("鹿城咖啡馆", text(done, R.id.shopname_tv));
		assertEquals("100.00元", text(done, R.id.consumption_textView));
		assertEquals("75.00元", text(done, R.id.actualpayment_textView));
		assertEquals("为您节省了25.00元", text(done, R.id.save_textview));
		assertEquals("0.75元", text(done, R.id.red_text));
		assertEquals(0, new BigDecimal("25.75").compareTo(me.balance));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void payNeedsAnAmountAndTheRightPaymentPassword() {
		Member me = newMember("13900000507");
		me.payPassword = me.payPasswordSet = Util.Md5("123456");
		PayHomeActivity home = home(me, "100.00");
		Dialog pay = payDialog(row(home, 0), "");
		pay.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		// a wrong password: the server refuses, nothing is paid
		((EditText) pay.findViewById(R.id.amountEditText)).setText("10");
		payRefused(pay);
		assertEquals(0, new BigDecimal("100").compareTo(me.balance));
		// so on the search screen and on the shop's page: the refused card dialog closes
		tap(home, R.id.search_linearlayout);
		SearchActivity search = next(SearchActivity.class);
		((EditText) search.findViewById(R.id.content_edittext)).setText("咖啡");
		click(search, R.id.ok_button);
		idleUntil("found", () -> shops(search) == 1);
		payRefused(payDialog(row(search, 0), "10"));
		tapRow(home, 0);
		ShopDetailsActivity shop = next(ShopDetailsActivity.class);
		idleUntil("shop", () -> text(shop, R.id.salecost_tv).equals("7.5折"));
		payRefused(payDialog(shop.getWindow().getDecorView(), "10"));
		// the right one pays
		pay = payDialog(row(home, 0), "10");
		pay.findViewById(R.id.btn_ok).performClick();
		typePassword("123456");
		UseSuccessActivity done = next(UseSuccessActivity.class);
		idleUntil("paid", () -> text(done, R.id.actualpayment_textView).equals("7.50元"));
	}

	@Test
	public void aRejectedFixEndsInRetryAndATapLocatesAgain() {
		PayHomeActivity home = home(newMember("13900000510"), "10.00");
		System.setProperty("stub.location.lat", "4.9E-324");
		try {
			tap(home, R.id.location_linearLayout);
			assertEquals("定位中,请稍候......", text(home, R.id.location_textView));
			// a fix every 5 s: the fifth rejected one stops the client
			idleUntil("given up", () -> {
				idleFor(5000);
				return text(home, R.id.location_textView).equals("未能获取您的位置，点击重试");
			});
		} finally {
			System.clearProperty("stub.location.lat");
		}
		tap(home, R.id.location_linearLayout);
		idleUntil("located", () -> text(home, R.id.location_textView).equals("温州市鹿城区"));
	}

	@Test
	public void onlinePayEndsUnpaidUntilTheNotificationThenThePollOpensUseSuccess() throws Exception {
		Member me = newMember("13900000508");
		PayHomeActivity home = home(me, "10.00");
		// Yeepay: the pay page, left unpaid: the poll retries, then asks
		Dialog pay = payDialog(row(home, 0), "100");
		pay.findViewById(R.id.btn_ok).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(texts(select.getWindow().getDecorView()).contains("余额不足，还需支付65.0元"));
		select.findViewById(R.id.yeepay_layout).performClick();
		FAQActivity page = next(FAQActivity.class);
		assertEquals("易宝支付", text(page, R.id.title_text_center));
		String url = page.getIntent().getStringExtra("aboutUs");
		assertTrue(url, url.contains("/newpad/dlp/purchaseByYJZFDlp.action?amount=75.0&requestId=B"));
		click(page, R.id.title_iv_left);
		long start = SystemClock.uptimeMillis();
		shadowOf(home).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		Dialog prompt = waitDialogAfterDelays("抱歉，未查询到您的支付结果");
		assertTrue("3 retries 4 s apart", SystemClock.uptimeMillis() - start >= 12000);
		// the pay notification settles the order; "查询" polls again
		notifyPaid("yjzfNotify", "orderNo=" + url.substring(url.indexOf("requestId=") + 10));
		prompt.findViewById(R.id.btn_ok).performClick();
		UseSuccessActivity done = next(UseSuccessActivity.class);
		idleUntil("paid", () -> text(done, R.id.actualpayment_textView).equals("75.00元"));
		idleUntil("balance", () -> text(home, R.id.blance_tv).equals("0.00元"));
		// Alipay: PayService cannot sign with the committed placeholder key and stops; the order stays unpaid
		payDialog(row(home, 0), "20").findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alipay_layout).performClick();
		waitToast("Failure calling remote service");
		Order last = lastOrder(me);
		assertEquals("1002001", last.frpId);
		assertFalse(last.paid());
		// WeChat has no channel of its own: the pay page, as for Yeepay
		pause();
		payDialog(row(home, 0), "20").findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_layout).performClick();
		assertEquals("易宝支付", text(next(FAQActivity.class), R.id.title_text_center));
		assertEquals("1002002", lastOrder(me).frpId);
	}

	// ---------------------------------------------------------------- helpers

	private static Member newMember(String phone) {
		return server().store().addMember(phone, "WEIXIN", "weixin-" + phone);
	}

	/** Signs in as the member with the balance and opens the home tab once its shops are in. */
	private static PayHomeActivity home(Member me, String balance) {
		me.balance = new BigDecimal(balance);
		signInAs(me);
		PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		// An earlier test's cache shows first; then the header comes, then page 1 under the spinner
		// (kept up for at least 400 ms of the looper's clock).
		idleUntil("shops", () -> {
			idleFor(100);
			return shops(home) == 10 && text(home, R.id.blance_tv).equals(balance + "元")
					&& showing("正全力加载中") == null;
		});
		return home;
	}

	private static ListAdapter rows(Activity activity) {
		return rows((ListView) activity.findViewById(R.id.list));
	}

	/** Rows of the screen's list, without the list's header and footer. */
	private static int shops(Activity activity) {
		return rows(activity).getCount();
	}

	private static View row(Activity activity, int i) {
		return rows(activity).getView(i, null, (ListView) activity.findViewById(R.id.list));
	}

	private static View rowOf(Activity activity, String name) {
		for (int i = 0; i < shops(activity); i++)
			if (texts(row(activity, i)).startsWith(name + "\n"))
				return row(activity, i);
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(Activity activity, int i) {
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, i + 1, i + 1);
	}

	/** The row's 买单 button, then the amount typed into the card dialog. */
	private static Dialog payDialog(View row, String amount) {
		row.findViewById(R.id.pay_button).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.amountEditText)).setText(amount);
		return pay;
	}

	private static void typePassword(String digits) {
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6 };
		for (int i = 0; i < 6; i++)
			((EditText) d.findViewById(ids[i])).setText(digits.substring(i, i + 1));
		idleFor(100);
	}

	/** Pays with a wrong password: the server refuses, and the card dialog closes. */
	private static void payRefused(Dialog pay) {
		pay.findViewById(R.id.btn_ok).performClick();
		typePassword("654321");
		waitDialog("支付密码错误");
		assertFalse(pay.isShowing());
	}

	private static void scrollToEnd(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Lets the screen's delayed retries run until a dialog shows the text. */
	private static Dialog waitDialogAfterDelays(String expected) {
		idleUntil("dialog " + expected, () -> {
			idleFor(500);
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(expected);
		});
		return ShadowDialog.getLatestDialog();
	}

}
