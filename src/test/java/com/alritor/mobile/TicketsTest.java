/*
 * Exercises the ticket flows end to end against the stub server: buying with the balance or online
 * pay, using and claiming tickets, a ticket's page with its refund, sharing with contacts, and the
 * paged trade records. Helpers seed the server's Ledger directly while holding the store's
 * monitor. They move through the home and settings tabs and poll with idleUntil until list rows
 * show the expected text, because server answers arrive later. The Contacts provider answers the
 * contacts picker, and pickContact registers it before the ticket page looks up the picked
 * contact. Each test signs in a member of its own, so the inherited tabs field is that member's
 * tabs.
 */
package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritor.mobile.activity.AccountBalanceActivity;
import com.alritor.mobile.activity.BalanceRecordActivity;
import com.alritor.mobile.activity.BuyTicketDetailsActivity;
import com.alritor.mobile.activity.ConfirmPaymentActivity;
import com.alritor.mobile.activity.DetailsActivity;
import com.alritor.mobile.activity.FAQActivity;
import com.alritor.mobile.activity.MyTicketListActivity;
import com.alritor.mobile.activity.PayHomeActivity;
import com.alritor.mobile.activity.RecordsActivity;
import com.alritor.mobile.activity.ShareDetailsActivity;
import com.alritor.mobile.activity.UseSuccessActivity;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.util.Util;
import com.alritor.mobile.view.PayDialog;
import com.alritor.mobile.view.XListView;
import com.alritor.stubserver.Ledger;
import com.alritor.stubserver.Member;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: tickets — buy, use, share, refund, records. */
public class TicketsTest extends AppTestBase {

	// ---------------------------------------------------------------- helpers

	/** Tickets of a rule held by the member, as bought earlier (refundable). */
	private static void give(Member m, String ruleId, int n) {
		// Holding the store's monitor keeps the server, which serves under the same lock (the
		// slow-network step relies on this), from reading between the two writes.
		synchronized (server().store()) {
			Ledger.addTickets(m, ruleId, n);
			// Besides the count, a paid record is written, so that a later refund finds the
			// tickets bought.
			server().store().ledger.addPaid(m, ruleId, n);
		}
	}

	private static int tickets(Member m, String ruleId) {
		// Read under the same lock as the writes.
		synchronized (server().store()) {
			return Ledger.tickets(m, ruleId);
		}
	}

	/** Tickets shared with the phone (what the friend's ticket count adds). */
	private static int sharedTo(String phone) {
		// Sums the count of every share made to the phone; the result is 0 when there is none.
		int n = 0;
		synchronized (server().store()) {
			for (Ledger.Share sh : server().store().ledger.sharesTo(phone))
				n += sh.count;
		}
		return n;
	}

	/** The home tab's row of a shop once it shows what the member holds there, then its button. */
	private static void tapShopButton(String shopName, String mine) {
		PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		XListView list = (XListView) home.findViewById(R.id.list);
		// A one-element array carries the found row out of the lambda, since the lambda cannot
		// assign a local variable.
		View[] row = new View[1];
		idleUntil("row " + shopName, () -> {
			// Each poll binds fresh row views through getView with no convertView, so a row
			// matches only once the adapter holds the server's answer. An empty mine, as openBuy
			// passes, matches a shop where the member holds nothing.
			ListAdapter rows = rows(list);
			for (int i = 0; i < rows.getCount(); i++) {
				View v = rows.getView(i, null, list);
				if (shopName.equals(((TextView) v.findViewById(R.id.shopname_tv)).getText().toString())
						&& mine.equals(((TextView) v.findViewById(R.id.myticketsnumebr_tv)).getText().toString())) {
					row[0] = v;
					return true;
				}
			}
			return false;
		});
		assertTrue(row[0].findViewById(R.id.pay_button).performClick());
	}

	private static BuyTicketDetailsActivity openBuy(String shopName) {
		tapShopButton(shopName, "");
		BuyTicketDetailsActivity buy = next(BuyTicketDetailsActivity.class);
		// The name stays empty until the detail request is answered.
		idleUntil("ticket detail", () -> text(buy, R.id.name_textView).length() > 0);
		return buy;
	}

	/** From the ticket detail: submit, then the confirmation screen with the balance loaded. */
	private static ConfirmPaymentActivity confirm(BuyTicketDetailsActivity buy) {
		click(buy, R.id.submit_button);
		ConfirmPaymentActivity pay = next(ConfirmPaymentActivity.class);
		// The amount to pay online is filled only once the balance has loaded.
		idleUntil("balance", () -> text(pay, R.id.actual_textview).length() > 0);
		return pay;
	}

	/** The home tab's ticket row: my tickets once its rows read "name count" (none: the empty view). */
	private static MyTicketListActivity openMyTickets(String... expected) {
		Activity home = openTab(tabs, "payHomeIntent");
		pause();
		click(home, R.id.ticket_layout);
		MyTicketListActivity mine = next(MyTicketListActivity.class);
		waitTickets(mine, expected);
		return mine;
	}

	private static void waitTickets(MyTicketListActivity mine, String... expected) {
		XListView list = (XListView) mine.findViewById(R.id.list);
		idleUntil("my tickets " + java.util.Arrays.toString(expected), () -> {
			ListAdapter rows = rows(list);
			// A wrong number of rows keeps the wait going.
			if (rows.getCount() != expected.length)
				return false;
			for (int i = 0; i < expected.length; i++) {
				View row = rows.getView(i, null, list);
				String shown = ((TextView) row.findViewById(R.id.customs_textView)).getText() + " "
						+ ((TextView) row.findViewById(R.id.amount_textview)).getText();
				if (!shown.equals(expected[i]))
					return false;
			}
			// When all rows match, a non-empty expectation is met. An empty one also needs the
			// no-data view visible, because zero rows also hold before the first answer arrives.
			return expected.length > 0 || mine.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE;
		});
	}

	/** A ticket's page, opened from its row in my tickets. */
	private static DetailsActivity openDetails(MyTicketListActivity mine, int row) throws InterruptedException {
		XListView list = (XListView) mine.findViewById(R.id.list);
		// The position is one past the data index (the records test also clicks its first row at
		// position 1), and the id carries the data index.
		list.performItemClick(null, row + 1, row);
		DetailsActivity details = next(DetailsActivity.class);
		idleUntil("ticket page", () -> text(details, R.id.name_textview).length() > 0);
		return details;
	}

	/** Signs in as a member of its own whose payment password is on. */
	private static Member signInNewWithPassword(String phone, String password) {
		Member m = friend(phone);
		// The password is hashed with the app's own Util.Md5 before sign-in.
		m.payPassword = Util.Md5(password);
		signInAs(m);
		return m;
	}

	/** A member of the server that nobody signs in as. */
	private static Member friend(String phone) {
		// For example, phone 13900000612 gives a WEIXIN member with the uid "weixin-13900000612".
		return server().store().addMember(phone, "WEIXIN", "weixin-" + phone);
	}

	/** The phone's contacts for the contacts picker: contact id → numbers. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so it is shared across tests; each pick puts its contact's numbers under the id,
		 * replacing any earlier entry.
		 */
		static final java.util.Map<String, String[]> NUMBERS = new java.util.HashMap<String, String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The first path segment separates a contact lookup from a phone lookup. A contacts
			// URI gets one row with the id from its last segment and a has-phone value of "1"; any
			// other URI is answered from NUMBERS.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { uri.getLastPathSegment(), "1" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Stripping every non-digit from the selection leaves the contact id, which keys
			// NUMBERS.
			for (String n : NUMBERS.get(selection.replaceAll("\\D", ""))) // "contact_id = 7"
				c.addRow(new Object[] { n });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The ticket page's add cell, its first-time explanation, then the picker's answer: a contact. */
	private static void pickContact(DetailsActivity details, String contactId, String... numbers) {
		pause();
		Contacts.NUMBERS.put(contactId, numbers);
		// Registering under the contacts authority sends the app's resolver queries for the picked
		// contact to this class.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		GridView grid = (GridView) details.findViewById(R.id.friends);
		// The add cell comes right after the listed friends, so its position equals the size of
		// the friend list.
		grid.performItemClick(null, ((com.alritor.mobile.adapter.FriendsAdapter) grid.getAdapter()).friendList.size(), 0);
		// The first tap on the add cell shows an explanation; only confirming it starts the pick.
		assertTrue(shown("共享好友说明").findViewById(R.id.btn_ok).performClick());
		// The pick request is read back from the shadow and answered with RESULT_OK and a contacts
		// URI that ends in the id, which the provider then resolves.
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
	}

	/** The ticket page's friends grid: "name count" of each cell. */
	private static String cells(DetailsActivity details) {
		GridView grid = (GridView) details.findViewById(R.id.friends);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			b.append(texts(grid.getAdapter().getView(i, null, grid)).replace('\n', ' ').trim()).append(';');
		return b.toString();
	}

	// ---------------------------------------------------------------- 1. buy

	@Test
	public void buyTicketsWithTheBalance() throws Exception {
		// A balance of 100.00 covers 3 × 10.00, so all 30.00 comes from the balance, the online
		// part shows 0, and 70.00 remains.
		Member me = signInNew("13900000601", "100.00");
		BuyTicketDetailsActivity buy = openBuy("南塘烘焙");
		assertEquals("面包兑换券", text(buy, R.id.name_textView));
		assertEquals("10.00元/张", text(buy, R.id.salecost_textview));
		assertEquals("支持店铺(1家)", text(buy, R.id.shopcount_textView));
		// The count starts at 1, so two taps make 3.
		click(buy, R.id.add_button);
		pause();
		click(buy, R.id.add_button);
		assertEquals("3张", text(buy, R.id.count_textview));
		assertEquals("30元", text(buy, R.id.totalprice_textview));
		pause();
		ConfirmPaymentActivity pay = confirm(buy);
		assertEquals("3张", text(pay, R.id.buyCredits));
		assertEquals("30.00元(单价 10.00元/张)", text(pay, R.id.buyCreditstwo));
		assertEquals("139****0601", text(pay, R.id.phone));
		assertEquals("30.00", text(pay, R.id.doublebalance_textview));
		assertEquals("0", text(pay, R.id.actual_textview));
		click(pay, R.id.btn_ok);
		Dialog ok = shown("恭喜您成功购买3张南塘烘焙面包兑换券");
		// Tickets and balance are checked while the success dialog is still showing; its OK button
		// returns to the home tab and finishes both screens.
		assertEquals(3, tickets(me, "401"));
		assertEquals(new BigDecimal("70.00"), me.balance);
		assertTrue(ok.findViewById(R.id.btn_ok).performClick());
		assertTrue(tabs.main_tab_home.isChecked());
		assertTrue(pay.isFinishing());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void theRestLeftToOnlinePayEndsUnpaidUntilTheNotification() throws Exception {
		// A balance of 5.00 against 10.00 leaves 5.00 to pay online.
		Member me = signInNew("13900000602", "5.00");
		BuyTicketDetailsActivity buy = openBuy("南塘烘焙");
		ConfirmPaymentActivity pay = confirm(buy);
		assertEquals("5.00", text(pay, R.id.doublebalance_textview));
		assertEquals("5.00", text(pay, R.id.actual_textview));
		// Alipay (the default): signed with the placeholder key, it fails before the pay service
		click(pay, R.id.btn_ok);
		waitToast("Failure calling remote service");
		// The order waits as PAYING with the balance already down to 0.00 and no ticket given.
		Ledger.Order alipay = lastOrder(me);
		assertEquals("PAYING", alipay.status);
		assertEquals(0, tickets(me, "401"));
		assertEquals(new BigDecimal("0.00"), me.balance.setScale(2));
		// Posting the notification to the named endpoint with the order's bank number is, by
		// itself, what marks the order PAID and adds the ticket.
		notifyPaid("apfp_callbackdlp", "out_trade_no=" + alipay.bankOrderNo + "&trade_status=TRADE_SUCCESS");
		assertEquals("PAID", alipay.status);
		assertEquals(1, tickets(me, "401"));
		// Yeepay without the balance: the pay page, the notification, then the result query
		pause();
		// Tapping the balance row stops using the balance, so the whole 10.00 goes online.
		click(pay, R.id.balance_linearlayout);
		assertEquals("10.00", text(pay, R.id.actual_textview));
		pause();
		click(pay, R.id.yeepay_layout);
		pause();
		click(pay, R.id.btn_ok);
		assertEquals("易宝支付", text(next(FAQActivity.class), R.id.title_text_center));
		Ledger.Order yeepay = lastOrder(me);
		assertEquals("1002002", yeepay.frpId);
		assertEquals("PAYING", yeepay.status);
		notifyPaid("yjzfNotify", "orderNo=" + yeepay.bankOrderNo);
		// Answers the pay page's request with result code 1. The confirmation screen then reports
		// the order, already PAID by the notification, as a purchase of one ticket.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 1, null);
		shown("恭喜您成功购买1张南塘烘焙面包兑换券");
		assertEquals(2, tickets(me, "401"));
	}

	@Test
	public void anOrderWaitingForItsPayNotificationIsListedOnlyOncePaid() throws Exception {
		Member me = signInNew("13900000652", "5.00");
		click(confirm(openBuy("南塘烘焙")), R.id.btn_ok);
		waitToast("Failure calling remote service");
		Activity my = openTab(tabs, "settingsIntent");
		tap(my, R.id.layout3);
		RecordsActivity unpaid = next(RecordsActivity.class);
		// An order still PAYING is not listed, so the records show the empty view.
		idleUntil("no records", () -> unpaid.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		notifyPaid("apfp_callbackdlp", "out_trade_no=" + lastOrder(me).bankOrderNo + "&trade_status=TRADE_SUCCESS");
		tap(my, R.id.layout3);
		XListView list = (XListView) next(RecordsActivity.class).findViewById(R.id.list);
		// After the notification, a new records screen lists exactly the one paid order.
		idleUntil("the paid order", () -> rows(list).getCount() == 1
				&& texts(rows(list).getView(0, null, list)).contains("购券成功"));
	}

	@Test
	public void theQuantityStaysWithinOneAndTheStock() throws Exception {
		signInNew("13900000603", "100.00");
		BuyTicketDetailsActivity buy = openBuy("南塘烘焙");
		// At 1, a minus tap leaves the count at 1.
		click(buy, R.id.del_button);
		assertEquals("1张", text(buy, R.id.count_textview));
		int stock = server().store().ticketRule("401").stock;
		((TextView) buy.findViewById(R.id.count_textview)).setText(stock + "张"); // as after stock - 1 taps
		pause();
		click(buy, R.id.add_button);
		// At the stock, a plus tap shows the limit toast and the count stays at the stock.
		waitToast("哆主,已经是最大购买张数了!");
		assertEquals(stock + "张", text(buy, R.id.count_textview));
	}

	// ---------------------------------------------------------------- 2. my tickets

	@Test
	public void useTicketsAtAShopWithThePaymentPassword() throws Exception {
		Member me = signInNewWithPassword("13900000611", "135790");
		give(me, "101", 3);
		MyTicketListActivity mine = openMyTickets("鹿城咖啡馆咖啡兑换券 3");
		XListView list = (XListView) mine.findViewById(R.id.list);
		assertTrue(rows(list).getView(0, null, list).findViewById(R.id.submit_button).performClick());
		Dialog use = ShadowDialog.getLatestDialog();
		ListView shops = (ListView) use.findViewById(R.id.list);
		assertEquals(2, shops.getAdapter().getCount()); // the first shop is chosen
		// Raises the count to 2 of the 3 held.
		assertTrue(use.findViewById(R.id.add_button).performClick());
		assertEquals("2张", ((TextView) use.findViewById(R.id.count_textview)).getText().toString());
		assertTrue(use.findViewById(R.id.btn_ok).performClick());
		Dialog password = ShadowDialog.getLatestDialog();
		int[] boxes = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6 };
		// One digit per box; the request follows once all six are filled.
		for (int i = 0; i < 6; i++)
			((EditText) password.findViewById(boxes[i])).setText("135790".substring(i, i + 1));
		idleFor(1000); // the animation before the request
		UseSuccessActivity done = next(UseSuccessActivity.class);
		idleUntil("trade", () -> text(done, R.id.shopname_tv).length() > 0);
		assertEquals("鹿城咖啡馆", text(done, R.id.shopname_tv));
		assertEquals("咖啡兑换券 2张", text(done, R.id.consumption_textView));
		// 3 − 2 leaves 1.
		assertEquals(1, tickets(me, "101"));
		// the list again on a slow network (the server held): the cache shows until the answer
		MyTicketListActivity again;
		synchronized (server().store()) {
			Activity home = openTab(tabs, "payHomeIntent");
			pause();
			click(home, R.id.ticket_layout);
			again = next(MyTicketListActivity.class);
			XListView cached = (XListView) again.findViewById(R.id.list);
			// With the server held, the list shows the cached count of 3 from before the use.
			assertEquals("3", ((TextView) rows(cached).getView(0, null, cached).findViewById(R.id.amount_textview)).getText());
		}
		// Once the lock is released, the server's answer replaces the cache with 1.
		waitTickets(again, "鹿城咖啡馆咖啡兑换券 1");
		// the exchange dialog sends the shop ticked in its list, here the ticket's second shop
		PayDialog exchange = new PayDialog(again);
		exchange.setUseTicketCallBack(again);
		// The private ticket list is read by reflection to hand its first ticket straight to a new
		// dialog.
		exchange.showUseTicketDialog(((java.util.List<MyTicket>) ReflectionHelpers.getField(again, "myTicketList")).get(0));
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView inList = (ListView) choose.findViewById(R.id.list);
		// Ticks the second shop row, which the dialog then sends instead of the first.
		assertTrue(inList.getAdapter().getView(1, null, inList).findViewById(R.id.parent_relativelayout).performClick());
		assertTrue(choose.findViewById(R.id.btn_ok).performClick());
		Dialog pin = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 6; i++)
			((EditText) pin.findViewById(boxes[i])).setText("135790".substring(i, i + 1));
		idleFor(1000);
		UseSuccessActivity exchanged = next(UseSuccessActivity.class);
		idleUntil("trade", () -> text(exchanged, R.id.shopname_tv).equals("瓯江茶楼"));
		// The last ticket is gone, used at the second shop.
		assertEquals(0, tickets(me, "101"));
	}

	@Test
	public void claimTicketsWithAnInviteCode() throws Exception {
		Member inviter = friend("13900000612");
		Member me = signInNew("13900000613", "0");
		MyTicketListActivity mine = openMyTickets();
		assertEquals("暂无兑换券", text(mine, R.id.emptyText));
		((TextView) mine.findViewById(R.id.invitecode_tv)).setText(inviter.inviteCode);
		click(mine, R.id.submit_bt);
		Dialog offers = shown("面包兑换券");
		ListView list = (ListView) offers.findViewById(R.id.list);
		// Two offers are listed, with the "文具兑换券" offer first; OK claims that first offer.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("文具兑换券"));
		assertTrue(offers.findViewById(R.id.btn_ok).performClick()); // the first offer is chosen
		waitToast("哆主您已经成功领取兑换券!");
		waitTickets(mine, "五马街书店文具兑换券 1");
		// The claim is checked on the server as well as in the list.
		assertEquals(1, me.ticketCount());
	}

	@Test
	public void usingAndClaimingAskForAShopAndACode() throws Exception {
		Member me = signInNew("13900000614", "0");
		give(me, "101", 1);
		MyTicketListActivity mine = openMyTickets("鹿城咖啡馆咖啡兑换券 1");
		// Submitting without an invite code only shows a toast.
		click(mine, R.id.submit_bt);
		waitToast("请输入邀请码");
		XListView list = (XListView) mine.findViewById(R.id.list);
		assertTrue(rows(list).getView(0, null, list).findViewById(R.id.submit_button).performClick());
		Dialog use = ShadowDialog.getLatestDialog();
		// With just 1 held, plus hits the use limit at once.
		assertTrue(use.findViewById(R.id.add_button).performClick());
		waitToast("哆主,已经是最大使用张数了!");
		ListView shops = (ListView) use.findViewById(R.id.list);
		// Tapping the first shop, which starts out chosen, unticks it, so OK then asks for a shop.
		assertTrue(shops.getAdapter().getView(0, null, shops).findViewById(R.id.parent_relativelayout).performClick());
		assertTrue(use.findViewById(R.id.btn_ok).performClick());
		waitToast("哆主,请选择店铺!");
		// The dialog stays open and no ticket is used.
		assertTrue(use.isShowing());
		assertEquals(1, tickets(me, "101"));
	}

	// ---------------------------------------------------------------- 3. a ticket's page, refund

	@Test
	public void aTicketsPageAndItsRefund() throws Exception {
		Member me = signInNew("13900000621", "100.00");
		give(me, "101", 2);
		DetailsActivity details = openDetails(openMyTickets("鹿城咖啡馆咖啡兑换券 2"), 0);
		assertEquals("鹿城咖啡馆", text(details, R.id.customername_textview));
		assertEquals("2", text(details, R.id.balance_textview));
		assertEquals("25.00元/张", text(details, R.id.precost_textview));
		assertEquals("支持店铺(2家)", text(details, R.id.supportbusiness_textView));
		assertEquals(2, ((ListView) details.findViewById(R.id.list)).getAdapter().getCount());
		// The member's own cell is followed by four add cells.
		assertEquals("我 2张;可添加;可添加;可添加;可添加;", cells(details));
		click(details, R.id.refund_button);
		assertTrue(shown("退款说明").findViewById(R.id.btn_ok).performClick());
		Dialog refunded = shown("退款成功");
		// The balance rises from 100.00 by the refunded 36.00, the amount the history row shows.
		assertEquals(new BigDecimal("136.00"), me.balance);
		assertEquals(0, tickets(me, "101"));
		assertTrue(refunded.findViewById(R.id.btn_ok).performClick()); // 去看看
		BalanceRecordActivity history = next(BalanceRecordActivity.class);
		XListView list = (XListView) history.findViewById(R.id.list);
		idleUntil("history", () -> rows(list).getCount() > 0);
		String top = texts(rows(list).getView(0, null, list));
		assertTrue(top, top.contains("退款:咖啡兑换券2张") && top.contains("+36.00"));
		assertTrue(details.isFinishing());
	}

	// ---------------------------------------------------------------- 4. share

	@Test
	public void shareWithAContactThenCancel() throws Exception {
		Member friend = friend("13900000632");
		Member me = signInNew("13900000631", "0");
		give(me, "101", 3);
		MyTicketListActivity mine = openMyTickets("鹿城咖啡馆咖啡兑换券 3");
		DetailsActivity details = openDetails(mine, 0);
		// A contact with a single number goes straight to the share screen; the spaces, dashes and
		// +86 prefix are dropped so the number matches the friend's phone.
		pickContact(details, "1", "+86 139-0000-0632");
		ShareDetailsActivity share = next(ShareDetailsActivity.class);
		idleUntil("friend", () -> text(share, R.id.rightImageName).equals("哆主0632"));
		assertEquals("可用额度:3张", text(share, R.id.shareNum));
		((SeekBar) share.findViewById(R.id.seekBar)).setProgress(2);
		assertEquals("2张", text(share, R.id.quantityText));
		click(share, R.id.btn_ok);
		shown("您已成功与好友(哆主0632)共享2张");
		// 2 go to the friend and 1 is left.
		assertEquals(2, sharedTo(friend.phone));
		assertEquals(1, tickets(me, "101"));
		// the page again: the friend is among its members; a tap on the friend cancels the share
		pause();
		details = openDetails(mine, 0);
		assertEquals("我 1张;哆主0632 2张;可添加;可添加;可添加;", cells(details));
		((GridView) details.findViewById(R.id.friends)).performItemClick(null, 1, 0);
		ShareDetailsActivity cancel = next(ShareDetailsActivity.class);
		assertEquals("取消共享", text(cancel, R.id.btn_ok));
		click(cancel, R.id.btn_ok);
		assertTrue(shown("确定要取消共享给哆主0632的2张？").findViewById(R.id.btn_ok).performClick());
		waitToast("删除分享好友成功!");
		assertTrue(cancel.isFinishing());
		assertEquals(0, sharedTo(friend.phone));
		// Cancelling returns all 3 tickets.
		assertEquals(3, tickets(me, "101"));
	}

	@Test
	public void aContactWithSeveralNumbersAndTheLeastShare() throws Exception {
		Member me = signInNew("13900000641", "0");
		give(me, "101", 2);
		DetailsActivity details = openDetails(openMyTickets("鹿城咖啡馆咖啡兑换券 2"), 0);
		// Two numbers make the page ask which one to share with.
		pickContact(details, "7", "139 0000 0642", "+86 139-0000-0643");
		Dialog numbers = shown("13900000643");
		ListView list = (ListView) numbers.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Numbers are listed in plain digits, with spaces and prefixes dropped.
		assertEquals("13900000642", list.getAdapter().getItem(0));
		pause();
		list.performItemClick(null, 1, 1);
		ShareDetailsActivity share = next(ShareDetailsActivity.class);
		idleUntil("friend", () -> text(share, R.id.rightImageName).length() > 0);
		assertEquals("未注册用户\n(139***0643)", text(share, R.id.rightImageName));
		SeekBar bar = (SeekBar) share.findViewById(R.id.seekBar);
		bar.setProgress(0);
		// The stop-tracking listener is called directly, as the end of a drag would call it; the
		// page then refuses 0, shows the minimum dialog and sets the bar back to 1.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shown("最少需要共享1张");
		assertEquals(1, bar.getProgress());
		assertEquals("1张", text(share, R.id.quantityText));
	}

	// ---------------------------------------------------------------- 5. trade records

	/** A trade record of the member (newest last). */
	private static Ledger.Trade trade(Member m, String id, String type, String product, String status, String name) {
		synchronized (server().store()) {
			// The type is passed twice, once in its own place and again after the product, and the
			// amount is "1".
			Ledger.Trade t = server().store().ledger.addTrade(m, id, type, product, type, name, "1");
			// Every record gets the same shop and rule 401, so a purchase row opens rule 401's
			// ticket page.
			t.trxStatus = status;
			t.shopNo = "S001";
			t.shopName = "鹿城咖啡馆";
			t.ruleId = "401";
			return t;
		}
	}

	@Test
	public void tradeRecordsPageAndOpenWhatEachKindSays() throws Exception {
		Member me = signInNew("13900000651", "0");
		// 8 recharges plus 4 more records make 12, so page 1 holds 10 and page 2 holds 2.
		for (int i = 0; i < 8; i++)
			trade(me, "T65" + i, "RECHARGE", "ACCOUNT", "SUCCESS", "充值" + i);
		trade(me, "T6510", "GIVE", "TICKET", "SUCCESS", "共享");
		trade(me, "T6511", "SELF_CONSUME", "ACCOUNT", "SUCCESS", "买单");
		trade(me, "T6512", "SPONSOR_PURCHASE", "TICKET", "FAIL", "退款");
		trade(me, "T6513", "SPONSOR_PURCHASE", "TICKET", "SUCCESS", "购券");
		Activity my = openTab(tabs, "settingsIntent");
		pause();
		click(my, R.id.layout3);
		RecordsActivity records = next(RecordsActivity.class);
		XListView list = (XListView) records.findViewById(R.id.list);
		idleUntil("page 1", () -> rows(list).getCount() == 10);
		// the rows, newest first: a tap opens what its kind says
		list.performItemClick(null, 1, 0);
		BuyTicketDetailsActivity bought = next(BuyTicketDetailsActivity.class);
		idleUntil("ticket", () -> text(bought, R.id.name_textView).equals("面包兑换券"));
		assertEquals(View.GONE, bought.findViewById(R.id.calculateView).getVisibility()); // no buying here
		// The failed purchase T6512 opens the balance screen with its record id.
		list.performItemClick(null, 2, 1);
		AccountBalanceActivity refunded = next(AccountBalanceActivity.class);
		assertEquals("T6512", refunded.getIntent().getStringExtra("historyId"));
		// The self-consume record T6511 opens the use result with its request id.
		list.performItemClick(null, 3, 2);
		UseSuccessActivity used = next(UseSuccessActivity.class);
		assertEquals("T6511", used.getIntent().getStringExtra("requestId"));
		idleUntil("trade", () -> text(used, R.id.shopname_tv).equals("鹿城咖啡馆"));
		list.performItemClick(null, 4, 3); // GIVE: nothing
		idleFor(300);
		assertEquals(null, shadowOf(records).getNextStartedActivity());
		// paged: the bottom reached loads page 2, then the end
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// Called directly, as the list itself would call it when a scroll stops.
		records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil("page 2", () -> rows(list).getCount() == 12);
		list.layout(0, 0, 480, 20000);
		records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// At the bottom with all 12 shown, the page reports the end instead of loading more.
		waitToast("已经是最后一条记录了!");
		// pulled while page 2 is still loading: page 1 alone, then the bottom brings page 2 once
		records.onRefresh();
		idleUntil("page 1 again", () -> rows(list).getCount() == 10);
		list.layout(0, 0, 480, 20000);
		records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A refresh right after the bottom request leaves 10 rows: the page 2 answer does not add
		// to page 1.
		records.onRefresh();
		pause();
		pause();
		idleFor(10);
		assertEquals(10, rows(list).getCount());
		// The bottom is reached again until page 2 arrives; a count of 12 and not 14 shows it was
		// added only once.
		idleUntil("page 2 after the pull", () -> {
			list.layout(0, 0, 480, 20000);
			records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return rows(list).getCount() == 12;
		});
		// a row view reused for another record shows that record's status: a gift none, a ticket
		// bought in full its own
		trade(me, "T6514", "FULL_PURCHASE", "TICKET", "SUCCESS", "全额购券");
		tap(my, R.id.layout3);
		XListView again = (XListView) next(RecordsActivity.class).findViewById(R.id.list);
		idleUntil("the newest record", () -> rows(again).getCount() == 10);
		ListAdapter shown = rows(again);
		// Rows now run T6514, T6513, T6512 (the failed purchase), T6511 and T6510 (the GIVE
		// record).
		assertEquals("已退款到余额", status(shown.getView(2, null, again)));
		// The view bound for the failed purchase is reused for the GIVE record and must lose the
		// old status.
		assertEquals("", status(shown.getView(4, shown.getView(2, null, again), again)));
		View inFull = shown.getView(0, shown.getView(2, null, again), again);
		assertEquals("购券成功", status(inFull));
		// The amount comes from the "1" that trade() stores.
		assertEquals("交易金额:  1元", ((TextView) inFull.findViewById(R.id.quantityText)).getText().toString());
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.statusText)).getText().toString();
	}
}
