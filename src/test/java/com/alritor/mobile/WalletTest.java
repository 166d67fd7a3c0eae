/*
 * Robolectric tests that drive the wallet screens (balance, recharge, balance history, record
 * details, withdrawal and card binding) against the in-process server's store. Each test signs in
 * a new member with a starting balance, reaches screens by clicking and taking the next started
 * activity, and polls with idle loops until asynchronous loads land before it asserts on view
 * texts. Tests seed or read server state through server().store(), and every write they make holds
 * the store's monitor. nextController keeps a screen's ActivityController so that pause().resume()
 * can make the screen reload after another screen has changed the server.
 */
package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.mobile.activity.AccountBalanceActivity;
import com.alritor.mobile.activity.BalanceRecordActivity;
import com.alritor.mobile.activity.BalanceRecordDetailsActivity;
import com.alritor.mobile.activity.BalanceTransferOutActivity;
import com.alritor.mobile.activity.BindingCardActivity;
import com.alritor.mobile.activity.FAQActivity;
import com.alritor.mobile.view.XListView;
import com.alritor.stubserver.Ledger;
import com.alritor.stubserver.Member;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: the wallet — balance, recharge, history, withdrawal. */
public class WalletTest extends AppTestBase {

	/** The my tab's balance row: AccountBalanceActivity with its list of denominations loaded. */
	private static AccountBalanceActivity openBalance() {
		click(openTab(tabs, "settingsIntent"), R.id.balance_linearLayout);
		AccountBalanceActivity balance = next(AccountBalanceActivity.class);
		GridView grid = (GridView) balance.findViewById(R.id.gridView);
		// Denominations load asynchronously, so waiting for a non-empty adapter lets callers click
		// any grid position right away.
		idleUntil("denominations", () -> grid.getAdapter().getCount() > 0);
		return balance;
	}

	/** Picks a denomination, submits and picks a pay way of the pay choice (0 Yeepay, 2 Alipay). */
	private static void recharge(AccountBalanceActivity balance, int position, int payLayout) {
		GridView grid = (GridView) balance.findViewById(R.id.gridView);
		grid.performItemClick(null, position, 0);
		click(balance, R.id.submit_button);
		Dialog pay = waitDialog("还需支付");
		pause(); // the screen ignores a second click within 250 ms
		// performClick returns true only when a click listener ran, so this also checks that the
		// pay layout is wired.
		assertTrue(pay.findViewById(payLayout).performClick());
	}

	@Test
	public void rechargeByYeepayIsNotFoundUntilTheNotificationSettlesIt() throws Exception {
		Member me = signInNew("13900000701", "10");
		AccountBalanceActivity balance = openBalance();
		assertEquals("￥ 10.00", text(balance, R.id.balance_textview));
		recharge(balance, 1, R.id.yeepay_layout);
		FAQActivity page = next(FAQActivity.class);
		// The recharge created this order, and its bankOrderNo is the requestId that the pay page
		// URL must carry.
		Ledger.Order order = lastOrder(me);
		assertEquals("RECHARGE", order.type);
		assertEquals("1002002", order.frpId);
		assertEquals("http://203.0.113.10/newpad/dlp/purchaseByYJZFDlp.action?amount=100&requestId=" + order.bankOrderNo,
				page.getIntent().getStringExtra("aboutUs"));
		assertEquals("易宝支付", text(page, R.id.title_text_center));
		click(page, R.id.title_iv_left); // back from the pay page
		ShadowActivity pageShadow = shadowOf(page);
		// Robolectric does not route the result back by itself, so receiveResult hands the pay
		// page's result to the balance screen's onActivityResult, which starts the payment query.
		shadowOf(balance).receiveResult(page.getIntent(), pageShadow.getResultCode(), pageShadow.getResultIntent());
		// unpaid: the poll retries 3 s apart, then the "not found" dialog
		Dialog notFound = shown("未查询到您的支付结果", 500);
		assertEquals("￥ 10.00", text(balance, R.id.balance_textview));
		// The order is settled only after the not-found dialog appears, so the retried query is
		// the one that sees it paid.
		notifyPaid("yjzfNotify", "orderNo=" + order.bankOrderNo);
		assertTrue(notFound.findViewById(R.id.btn_ok).performClick()); // 查询
		shown("哆主,您已经成功充值100元", 0);
		// The balance rises from 10.00 to 115.00 although the message names 100, so the server
		// credits more than the denomination's face value.
		idleUntil("new balance", () -> "￥ 115.00".equals(text(balance, R.id.balance_textview)));
	}

	@Test
	public void rechargeByAlipayUnpaidLeavesTheBalance() throws Exception {
		Member me = signInNew("13900000702", "10");
		AccountBalanceActivity balance = openBalance();
		recharge(balance, 0, R.id.alipay_layout);
		// Keys.PRIVATE is the committed placeholder: signing fails before the Alipay stand-in is asked
		waitToast("Failure calling remote service");
		Ledger.Order order = lastOrder(me);
		assertEquals("1002001", order.frpId);
		// The order stays PAYING because no payment answer was ever produced.
		assertEquals("PAYING", order.status);
		idleFor(10000); // no query follows an unpaid answer
		assertEquals("￥ 10.00", text(balance, R.id.balance_textview));
		// me is the server's Member, so this checks the store as well as the screen.
		assertEquals(new BigDecimal("10"), me.balance);
	}

	/** Lines of the member's balance history, written as the server writes them (the last is the newest). */
	private static List<Ledger.History> history(Member m, Object... typeDescAmount) {
		List<Ledger.History> lines = new ArrayList<Ledger.History>();
		synchronized (server().store()) {
			// Arguments come in triples of type, description and amount string; a count that is
			// not a multiple of three throws ArrayIndexOutOfBoundsException, and a non-String
			// throws ClassCastException.
			for (int i = 0; i < typeDescAmount.length; i += 3)
				lines.add(server().store().ledger.addHistory(m, (String) typeDescAmount[i], (String) typeDescAmount[i + 1],
						new BigDecimal((String) typeDescAmount[i + 2]), ""));
		}
		return lines;
	}

	@Test
	public void historyPagesAndOpensARecord() throws Exception {
		Member me = signInNew("13900000703", "80");
		// 11 recharges and then one withdrawal make 12 lines; with pages of 10 and newest first,
		// row 0 is the withdrawal.
		for (int i = 0; i < 11; i++)
			history(me, "RECHARGE", "账户充值", "5");
		history(me, "WITHDRAW", "提现到工商银行(3445)", "-20");
		AccountBalanceActivity balance = openBalance();
		click(balance, R.id.title_iv_right); // 收支明细
		BalanceRecordActivity records = next(BalanceRecordActivity.class);
		XListView list = (XListView) records.findViewById(R.id.list);
		BaseAdapter rows = (BaseAdapter) rows(list);
		idleUntil("first page", () -> rows.getCount() == 10);
		View newest = rows.getView(0, null, list);
		assertEquals("提现到工商银行(3445):", ((TextView) newest.findViewById(R.id.name_textview)).getText().toString());
		assertEquals("-20.00", ((TextView) newest.findViewById(R.id.amount_textview)).getText().toString());
		// Incomes are shown with a leading plus sign.
		assertEquals("+5.00", ((TextView) rows.getView(1, null, list).findViewById(R.id.amount_textview)).getText().toString());
		rows.getView(9, null, list); // binding the last row asks for the next page
		// 12 is the first page of 10 plus the remaining 2.
		idleUntil("second page", () -> rows.getCount() == 12);

		// List position 1 opens adapter row 0, the withdrawal, so the list places one row ahead of
		// the adapter's rows.
		list.performItemClick(null, 1, 0);
		BalanceRecordDetailsActivity details = next(BalanceRecordDetailsActivity.class);
		idleUntil("record", () -> text(details, R.id.right_textview2).length() > 0);
		assertEquals("提现", text(details, R.id.right_textview2));
		assertEquals("转出金额: ", text(details, R.id.left_textview4));
		assertEquals("-20.00元", text(details, R.id.right_textview4));
		assertEquals("支出: ", text(details, R.id.left_textview5));
		// A withdrawal has no sixth line.
		assertEquals(View.GONE, details.findViewById(R.id.layout6).getVisibility());

		// The records screen stays usable after the details screen opens, and its top button leads
		// to the withdrawal screen.
		click(records, R.id.top_button); // 余额转出
		next(BalanceTransferOutActivity.class);
	}

	@Test
	public void recordDetailsLabelEachType() {
		Member me = signInNew("13900000704", "0");
		List<Ledger.History> lines = history(me, "PURCHASE_TICKET", "购买兑换券", "-12", "TICKET_BALANCE_REFUND", "兑换券退款",
				"9.50", "RED_PACKET", "红包", "0.30");
		synchronized (server().store()) {
			// Only the refund gets a face value and fee, and its details then show the sixth line
			// with the 9.50 received.
			lines.get(1).ticketAmount = new BigDecimal("10");
			lines.get(1).returnFee = new BigDecimal("0.50");
		}
		// Each entry is type label, fourth-line label, fourth-line value and the sixth line's
		// text, which is empty when layout6 is not visible.
		String[] expected = { "购买兑换券|支出: |-12.00元|", "兑换券退款|兑换券面额: |10.00元|收入: 9.50元", "红包|金额: |0.30元|" };
		for (int i = 0; i < lines.size(); i++) {
			// Opening the details by historyId bypasses the list, so each history type can be
			// checked on its own.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceRecordDetailsActivity.class)
					.putExtra("historyId", lines.get(i).historyId);
			BalanceRecordDetailsActivity details = open(BalanceRecordDetailsActivity.class, intent);
			idleUntil("record " + i, () -> text(details, R.id.right_textview2).length() > 0);
			assertEquals(expected[i], text(details, R.id.right_textview2) + "|" + text(details, R.id.left_textview4) + "|"
					+ text(details, R.id.right_textview4) + "|"
					+ (details.findViewById(R.id.layout6).getVisibility() == View.VISIBLE
							? text(details, R.id.left_textview6) + text(details, R.id.right_textview6) : ""));
		}
	}

	/** Like next(), keeping the controller so that the screen can be left and come back to. */
	private static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() creates, starts and resumes the screen, and the controller returned lets a test
		// pause and resume it later.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void withdrawToANewlyBoundCard() throws Exception {
		Member me = signInNew("13900000705", "80");
		click(openBalance(), R.id.top_button); // 转出
		ActivityController<BalanceTransferOutActivity> screen = nextController(BalanceTransferOutActivity.class);
		BalanceTransferOutActivity out = screen.get();
		idleUntil("withdraw data", () -> "可转出余额：￥80.00".equals(text(out, R.id.balance_textview)));
		assertEquals("添加提现银行卡", text(out, R.id.carddesc_textview));

		click(out, R.id.linearLayout1);
		BindingCardActivity card = next(BindingCardActivity.class);
		assertEquals("确认绑定", text(card, R.id.btn_ok_textview));
		assertEquals("80.00元", text(card, R.id.money));
		click(card, R.id.bank_linearlayout);
		Dialog banks = ShadowDialog.getLatestDialog();
		ListView bankList = (ListView) banks.findViewById(R.id.bankList);
		// The dialog offers 16 banks, and index 14 is the postal savings bank checked below.
		assertEquals(16, bankList.getAdapter().getCount());
		bankList.performItemClick(null, 14, 0);
		assertEquals("邮政储蓄", text(card, R.id.bankName));
		type(card, R.id.bankNo, "6222020200112233445");
		type(card, R.id.userName, "张三");
		click(card, R.id.btn_ok);
		waitToast("绑定成功");
		// A successful bind closes the card screen.
		assertTrue(card.isFinishing());

		// Resuming makes the screen fetch its data again, so the card just bound on the server
		// appears.
		screen.pause().resume(); // back on the withdrawal screen
		idleUntil("bound card", () -> "邮政储蓄".equals(text(out, R.id.bankname_textview)));
		// The mask keeps the first four and last four digits of 6222020200112233445, giving 6222
		// and 3445.
		assertEquals("6222****3445", text(out, R.id.carddesc_textview));
		type(out, R.id.amount_edittext, "30");
		click(out, R.id.btn_ok);
		Dialog done = shown("您已成功转出30元到邮政储蓄(6222****3445)储蓄卡", 0);
		assertTrue(done.findViewById(R.id.btn_ok).performClick()); // 确定
		// 80 minus the 30 withdrawn leaves 50.
		idleUntil("new balance", () -> "可转出余额：￥50.00".equals(text(out, R.id.balance_textview)));
		// BigDecimal.equals compares scale, so the stored balance must be exactly 50.00 and not
		// 50.
		assertEquals(new BigDecimal("50.00"), me.balance);
	}

	@Test
	public void withdrawalAndCardFormRules() {
		Member me = signInNew("13900000706", "80");
		click(openBalance(), R.id.top_button);
		ActivityController<BalanceTransferOutActivity> screen = nextController(BalanceTransferOutActivity.class);
		BalanceTransferOutActivity out = screen.get();
		idleUntil("withdraw data", () -> "可转出余额：￥80.00".equals(text(out, R.id.balance_textview)));
		type(out, R.id.amount_edittext, "10");
		click(out, R.id.btn_ok);
		// The missing card is reported even though an amount was typed.
		waitToast("请添加银行卡");

		click(out, R.id.linearLayout1);
		BindingCardActivity card = next(BindingCardActivity.class);
		// The form checks card number, then account name, then bank; each retry fills one more
		// field to reach the next message.
		click(card, R.id.btn_ok);
		waitToast("请填写银行卡号!");
		type(card, R.id.bankNo, "6222020200112233445");
		click(card, R.id.btn_ok);
		waitToast("请填写开户行姓名!");
		type(card, R.id.userName, "张三");
		click(card, R.id.btn_ok);
		waitToast("请选择开户银行!");
		// Failed validation keeps the form open.
		assertFalse(card.isFinishing());

		// The card is bound straight in the store, so the screen can only learn of it by
		// reloading.
		Ledger.BankCard bound = new Ledger.BankCard();
		bound.card = "6222020200112233445";
		bound.bank = "工商银行";
		bound.name = "张三";
		synchronized (server().store()) {
			server().store().ledger.bankCards.put(me.id, bound);
		}
		screen.pause().resume();
		idleUntil("bound card", () -> "工商银行".equals(text(out, R.id.bankname_textview)));
		click(out, R.id.btn_ok); // the reload emptied the amount
		waitToast("请输入转出金额");
		// 80.01 exceeds the 80 balance by one cent, which is enough to refuse the withdrawal.
		type(out, R.id.amount_edittext, "80.01");
		click(out, R.id.btn_ok);
		shown("转出金额超过可转出余额", 0);
		// Scale 0 here shows that the refused withdrawal never rewrote the balance.
		assertEquals(new BigDecimal("80"), me.balance);
	}
}
