/*
 * Drives the my tab and the screens it opens against the server. Each test signs in as a new
 * member with its own phone number, so balances, tickets and passwords stay separate between
 * tests. The helpers build on each other: myTab signs in and waits for the balance, settings taps
 * through to the settings screen, and passwordScreen goes one step further. started takes the next
 * started intent off the application's queue, so each check uses up one start, and a later null
 * means nothing was started. Server state is set directly on Member objects and read back once the
 * app's requests have landed.
 */
package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.mobile.activity.AboutUsActivity;
import com.alritor.mobile.activity.AccountBalanceActivity;
import com.alritor.mobile.activity.ChangePasswordActivity;
import com.alritor.mobile.activity.FeedbackActivity;
import com.alritor.mobile.activity.InviteFriendsActivity;
import com.alritor.mobile.activity.MyTicketListActivity;
import com.alritor.mobile.activity.PersonalPageActivity;
import com.alritor.mobile.activity.RecordsActivity;
import com.alritor.mobile.activity.SettingAboutActivity;
import com.alritor.mobile.activity.SettingDetailsActivity;
import com.alritor.mobile.activity.SettingsActivity;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.util.Util;
import com.alritor.stubserver.Member;
import com.alritor.stubserver.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: the my tab, a member's page, the payment password, settings and invitations. */
public class MyTabTest extends AppTestBase {

	/** A 1x1 PNG, the picked head image. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/** The intent of the activity the app started last. */
	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so two calls in a row see two
		// different starts, and null comes back when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The my tab of a new member, its balance shown. */
	private static SettingsActivity myTab(String phone) {
		signInNew(phone, "12.50");
		SettingsActivity my = (SettingsActivity) openTab(tabs, "settingsIntent");
		// The balance comes from a network reply, so the helper waits until the label shows the
		// member's 12.50 with the yuan suffix before returning.
		idleUntil("balance", () -> text(my, R.id.account_textview).equals("12.50元"));
		return my;
	}

	/** The settings screen, from the my tab of a new member. */
	private static SettingDetailsActivity settings(String phone) {
		tap(myTab(phone), R.id.btn_ok);
		return next(SettingDetailsActivity.class);
	}

	@Test
	public void myTabShowsProfileBalanceTicketsAndOpensItsEntries() {
		Member me = signInNew("13900000801", "12.50");
		// The tickets are put on the server member before the tab opens, so its first load counts
		// them: 2 + 1 gives the 3 asserted below.
		me.tickets.put("101", 2);
		me.tickets.put("301", 1);
		SettingsActivity my = (SettingsActivity) openTab(tabs, "settingsIntent");
		idleUntil("balance", () -> text(my, R.id.account_textview).equals("12.50元"));
		// The default nickname is a fixed prefix plus the phone's last four digits, and the phone
		// line masks the middle four digits.
		assertEquals("哆主0801", text(my, R.id.name));
		assertEquals("手机号:   139****0801", text(my, R.id.phone));
		assertEquals("3张", text(my, R.id.ticket_count));
		// Each pair is a clickable view id and the activity that view must start; the loop taps
		// each one and reads exactly one start per tap.
		Object[][] entries = { { R.id.layout1, PersonalPageActivity.class }, { R.id.layout3, RecordsActivity.class },
				{ R.id.balance_linearLayout, AccountBalanceActivity.class }, { R.id.ticket_view, MyTicketListActivity.class },
				{ R.id.invitefriends_linearlayout, InviteFriendsActivity.class }, { R.id.btn_ok, SettingDetailsActivity.class } };
		for (Object[] e : entries) {
			tap(my, (Integer) e[0]);
			Intent intent = started();
			assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
			// Only the personal page receives the member's phone as an extra.
			if (e[1] == PersonalPageActivity.class)
				assertEquals("13900000801", intent.getStringExtra("phone"));
		}
		// customer service: the feedback stand-in opens nothing of the app's
		tap(my, R.id.title_iv_right);
		// null shows that the customer service button started no activity.
		assertNull(started());
	}

	@Test
	public void anotherMembersPageShowsNameAndHeadImages() {
		// A second member with two head images; each file name is registered on the server with
		// placeholder before it goes into both head lists.
		Member other = server().store().addMember("13900000802", "QQ", "qq-13900000802");
		other.nickName = "邻座哆主";
		for (String p : new String[] { "h802a.png", "h802b.png" }) {
			server().store().placeholder(p);
			other.bigHeads.add(p);
			other.smallHeads.add(p);
		}
		// The viewer signs in as the default member, not as the member whose page is opened.
		signIn();
		// as DetailsActivity, ShareDetailsActivity and the ranking open it
		PersonalPageActivity page = open(PersonalPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity.class).putExtra("phone", "13900000802"));
		idleUntil("name", () -> text(page, R.id.nameText).equals("邻座哆主"));
		// Two entries in the head lists give two gallery items.
		assertEquals(2, ((Gallery) page.findViewById(R.id.personalView)).getAdapter().getCount());
		// On another member's page, delNamebtn, which opens the nickname dialog on one's own page,
		// stays hidden, as do setUserIcon and view3.
		assertEquals(View.VISIBLE, page.findViewById(R.id.view2).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.view3).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.setUserIcon).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.delNamebtn).getVisibility());
	}

	@Test
	public void ownPageChangesNicknameAddsAndDeletesHeadImages() throws Exception {
		Member me = signInNew("13900000803", "0");
		server().store().placeholder("h803.png");
		me.bigHeads.add("h803.png");
		me.smallHeads.add("h803.png");
		tap((SettingsActivity) openTab(tabs, "settingsIntent"), R.id.layout1);
		PersonalPageActivity page = next(PersonalPageActivity.class);
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		Gallery gallery = (Gallery) page.findViewById(R.id.personalView);
		// The grid holds the head images plus two cells. With one image that is three cells: the
		// image at 0, the add cell at 1 and the remove cell at 2.
		idleUntil("own page", () -> grid.getAdapter().getCount() == 3);

		tap(page, R.id.delNamebtn);
		// The nickname dialog is the latest dialog; its setting field takes the new name and
		// btn_ok sends it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.setting)).setText("新的昵称");
		dialog.findViewById(R.id.btn_ok).performClick();
		idleUntil("nickname", () -> text(page, R.id.nameText).equals("新的昵称"));
		// The changed server member shows that the request reached the server, not just that the
		// label changed.
		assertEquals("新的昵称", me.nickName);

		// the add cell picks an image; the picked file is uploaded and made the head image
		grid.performItemClick(null, 1, 0);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(page.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.getDecoder().decode(PNG));
		out.close();
		// The result points at a real PNG in the cache directory, so the page has bytes to read
		// and upload.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idleUntil("uploaded head", () -> gallery.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 4);
		assertEquals(2, me.bigHeads.size());
		// The uploaded image goes first and becomes the member's head URL, and the older h803.png
		// moves to index 1.
		assertTrue(MSystem.headUrl.endsWith("/pic/" + me.bigHeads.get(0)));
		assertEquals("h803.png", me.bigHeads.get(1));

		// the remove cell switches delete mode; then a tap deletes that image
		grid.performItemClick(null, 3, 0);
		grid.performItemClick(null, 1, 0);
		idleUntil("deleted head", () -> gallery.getAdapter().getCount() == 1);
		assertEquals(1, me.bigHeads.size());
		assertTrue(MSystem.headUrl.endsWith("/pic/" + me.bigHeads.get(0)));
		// the uploaded image's small copy is the page's small head image
		Friend shown = ReflectionHelpers.getField(page, "friend");
		assertEquals(1, shown.getSmallheadUrlList().size());
		assertTrue(shown.getSmallheadUrlList().get(0).endsWith("/pic/" + me.smallHeads.get(0)));
		// the add cell's view reused for the head image: no plus behind it
		View add = grid.getAdapter().getView(1, null, grid);
		assertNull(((ImageView) grid.getAdapter().getView(0, add, grid).findViewById(R.id.icon)).getBackground());
	}

	@Test
	public void settingsChecksUpdateRatesAndOpensAboutAndFeedback() {
		SettingDetailsActivity settings = settings("13900000804");
		tap(settings, R.id.check_version);
		// The server's newest version is 4.1 and the app reports 4.0, so the update dialog
		// appears.
		Dialog update = waitDialog("发现新版本4.1");
		update.findViewById(R.id.btn_ok).performClick();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming starts an ACTION_VIEW of the package link instead of downloading inside the
		// app.
		assertEquals("http://203.0.113.10/download/wallet-4.1.apk", download.getDataString());

		tap(settings, R.id.rating_view);
		assertEquals("market://details?id=com.alritor.mobile", started().getDataString());

		tap(settings, R.id.about_us);
		SettingAboutActivity about = next(SettingAboutActivity.class);
		assertEquals("v4.0", text(about, R.id.version_text));
		tap(about, R.id.linearLayout2);
		// Each phone row of the about screen starts a tel: intent, while linearLayout3 opens
		// AboutUsActivity.
		assertEquals("tel:010-55550100", started().getDataString());
		tap(about, R.id.linearLayout4);
		assertEquals("tel:0577-55550101", started().getDataString());
		tap(about, R.id.linearLayout3);
		next(AboutUsActivity.class);

		tap(settings, R.id.linearLayout_ac);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// Called by hand before the test waits for the picture to load.
		feedback.onWindowFocusChanged(true);
		ImageView shown = (ImageView) feedback.findViewById(R.id.showImage);
		idleUntil("feedback picture", () -> shown.getDrawable() != null);
		feedback.findViewById(R.id.showImage).performLongClick();
		// The long press offers to save the picture, and the positive button starts the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Moves the clock on so the delayed steps of the save run before the test waits for the
		// toast; the later idleFor lets the progress dialog close.
		idleFor(400);
		waitToast("保存图片成功!");
		idleFor(500);
		assertNull(showing("正在保存图片"));
	}

	@Test
	public void inviteFriendsShowsCodeRewardsAndInvitedCopiesAndShares() {
		Member me = signInNew("13900000805", "0");
		for (String phone : new String[] { "13900000806", "13900000807" }) {
			Member invited = server().store().addMember(phone, "QQ", "qq-" + phone);
			invited.invitedBy = me.id;
			// Only the member whose phone ends in 6 carries a reward, 5, so the total reads 5.00.
			invited.inviteReward = new java.math.BigDecimal(phone.endsWith("6") ? "5" : "0");
		}
		tap((SettingsActivity) openTab(tabs, "settingsIntent"), R.id.invitefriends_linearlayout);
		InviteFriendsActivity invite = next(InviteFriendsActivity.class);
		idleUntil("invite code", () -> text(invite, R.id.invitedcode_tv).equals(me.inviteCode));
		assertEquals("累计获得5.00元奖励", text(invite, R.id.totalreward_tv));
		ListView list = (ListView) invite.findViewById(R.id.list);
		// The adapter holds one item more than the two invited members, so row 0 is skipped and
		// rows 1 and 2 are read.
		assertEquals(1 + 2, list.getAdapter().getCount());
		String rows = texts(list.getAdapter().getView(1, null, list)) + texts(list.getAdapter().getView(2, null, list));
		assertTrue(rows, rows.contains("139****0806") && rows.contains("已奖励") && rows.contains("139****0807"));

		tap(invite, R.id.invitationcode_linearlayout);
		waitToast("邀请码成功复制到粘贴板");
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(me.inviteCode, clip.getText().toString());
		for (int id : new int[] { R.id.weixin_iv, R.id.circle_iv, R.id.sina_iv, R.id.message_iv }) {
			// Resetting each round keeps a toast from the previous button from satisfying the next
			// wait.
			ShadowToast.reset();
			tap(invite, id);
			waitToast("正在启动,请稍候");
		}
	}

	/**
	 * Twelve fields in typing order: two six-digit entries fill them all, and a single entry fills
	 * only the first six.
	 */
	private static final int[] DIGITS = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
			R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9, R.id.editText10, R.id.editText11, R.id.editText12 };

	/** Types the entries into the password dialog shown last, digit by digit, as the keyboard does. */
	private static void typePassword(String... entries) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The entries are joined and typed one character per field; more than twelve characters
		// would run past the end of DIGITS.
		String digits = String.join("", entries);
		for (int i = 0; i < digits.length(); i++)
			((EditText) dialog.findViewById(DIGITS[i])).setText(digits.substring(i, i + 1));
		// The short clock advance lets the dialog's delayed handling of the last digit run.
		idleFor(10);
	}

	/** The payment password screen of a new member, from its settings. */
	private static ChangePasswordActivity passwordScreen(String phone) {
		tap(settings(phone), R.id.setting_ps);
		return next(ChangePasswordActivity.class);
	}

	@Test
	public void paymentPasswordTurnsOnChangesAndTurnsOffThenPayingAsksForIt() {
		ChangePasswordActivity screen = passwordScreen("13900000808");
		Member me = server().store().memberByPhone("13900000808");
		View check = screen.findViewById(R.id.check);
		// The switch keeps its state in its view tag, either "close" or "open".
		assertEquals("close", check.getTag());

		tap(screen, R.id.check);
		typePassword("123456", "123456");
		idleUntil("password on", () -> MSystem.needPswd);
		// The server stores the MD5 hex of the digits, which is what Util.Md5 produces.
		assertEquals(Util.Md5("123456"), me.payPassword);
		assertEquals("open", check.getTag());

		tap(screen, R.id.layout2);
		typePassword("654321", "654321");
		// the server stores it before the app has its reply, which turns the switch back to "open"
		idleUntil("changed", () -> Util.Md5("654321").equals(me.payPassword) && "open".equals(check.getTag()));
		assertEquals("open", check.getTag());

		// Turning the password off asks for the current password once, and the server then clears
		// it to null.
		tap(screen, R.id.check);
		typePassword("654321");
		idleUntil("password off", () -> !MSystem.needPswd);
		assertNull(me.payPassword);
		assertEquals("close", check.getTag());

		// on again (the password set before), then using a ticket asks for it
		tap(screen, R.id.check);
		idleUntil("password on again", () -> MSystem.needPswd);
		assertEquals(Util.Md5("654321"), me.payPassword);
		assertEquals("open", check.getTag());
		me.tickets.put("101", 1);
		tap((SettingsActivity) openTab(tabs, "settingsIntent"), R.id.ticket_view);
		MyTicketListActivity tickets = next(MyTicketListActivity.class);
		ListView list = (ListView) tickets.findViewById(R.id.list);
		// A count above two is taken to mean the ticket has loaded, and position 1 is used as its
		// row.
		idleUntil("tickets", () -> list.getAdapter().getCount() > 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.submit_button).performClick();
		// Confirming the ticket's use leads to the password prompt, because needPswd is now on.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitDialog("请输入支付密码");
	}

	@Test
	public void differentPasswordsAreRefused() {
		ChangePasswordActivity screen = passwordScreen("13900000809");
		tap(screen, R.id.check);
		typePassword("123456", "123457");
		waitDialog("两次密码输入不一致");
		// The mismatch is refused: the switch stays closed and the server keeps no password.
		assertEquals("close", screen.findViewById(R.id.check).getTag());
		assertNull(server().store().memberByPhone("13900000809").payPassword);
		// changing a password set before asks for the new one twice as well
		tap(screen, R.id.check);
		typePassword("864200", "864200");
		idleUntil("password on", () -> MSystem.needPswd);
		tap(screen, R.id.layout2);
		typePassword("864200", "864211");
		waitDialog("两次密码输入不一致");
		// After a refused change, the server still holds the earlier password.
		assertEquals(Util.Md5("864200"), server().store().memberByPhone("13900000809").payPassword);

		// a digit deleted and typed again stays in its field: keys go where the focus is
		tap(screen, R.id.layout2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Worked trace: 8, 6 and 4 fill fields 1 to 3. Field 3 is then cleared, and 9211869211
		// puts 9 back into field 3 and fills on to field 12, so both entries read 869211.
		dialog.findViewById(R.id.editText1).requestFocus();
		for (String key : "864".split(""))
			((EditText) dialog.getCurrentFocus()).setText(key);
		dialog.findViewById(R.id.editText3).requestFocus();
		((EditText) dialog.getCurrentFocus()).setText("");
		for (String key : "9211869211".split(""))
			((EditText) dialog.getCurrentFocus()).setText(key);
		idleUntil("changed", () -> Util.Md5("869211").equals(server().store().memberByPhone("13900000809").payPassword));
	}

	@Test
	public void emptyNicknameIsRefused() {
		Member me = signInNew("13900000810", "0");
		tap((SettingsActivity) openTab(tabs, "settingsIntent"), R.id.layout1);
		PersonalPageActivity page = next(PersonalPageActivity.class);
		idleUntil("own page", () -> text(page, R.id.nameText).equals("哆主0810"));
		tap(page, R.id.delNamebtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.delName).performClick();
		// delName empties the field before the spaces are typed.
		assertEquals("", ((TextView) dialog.findViewById(R.id.setting)).getText().toString());
		((EditText) dialog.findViewById(R.id.setting)).setText("   ");
		dialog.findViewById(R.id.btn_ok).performClick();
		waitToast("昵称不能为空");
		// Spaces alone count as empty: the dialog stays open and the server keeps the default
		// nickname.
		assertTrue(dialog.isShowing());
		assertEquals("哆主0810", me.nickName);
	}

	@Test
	public void noNewerVersionIsSaid() {
		SettingDetailsActivity settings = settings("13900000812");
		// Removing the last version leaves no newer one for the check. The finally block puts it
		// back because all tests share the server.
		Version newest = server().store().versions.remove(server().store().versions.size() - 1);
		try {
			assertEquals("4.1", newest.version);
			tap(settings, R.id.check_version);
			waitToast("已经是最新版本!");
		} finally {
			server().store().versions.add(newest);
		}
	}
}
