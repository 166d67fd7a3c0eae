/*
 * Walks a user from the welcome screen through sign-in with a third-party platform, registration
 * by SMS code, the main tabs, session expiry, sign-out and the double-back exit. It checks both
 * the screens and the stub server's store. System properties set inside a test choose the platform
 * uid, the token and the address that sign-in and location hand back, and the After method clears
 * them. AppTestBase helpers (launch, click, next, idleFor, waitToast, signIn, openTab) start
 * screens and run the main looper. The tests read the static MSystem fields for the session state
 * the app keeps.
 */
package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alritor.mobile.activity.DiscoverActivity;
import com.alritor.mobile.activity.LoginActivity;
import com.alritor.mobile.activity.MainTabActivity;
import com.alritor.mobile.activity.PayHomeActivity;
import com.alritor.mobile.activity.RegisteredActivity;
import com.alritor.mobile.activity.SettingDetailsActivity;
import com.alritor.mobile.activity.SettingsActivity;
import com.alritor.mobile.view.ImageAdsGallery;
import com.alritor.stubserver.Member;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 4: sign-in, registration, the tabs, session loss and exit. */
public class SignInTest extends AppTestBase {

	/**
	 * Runs after every test so a uid or address set by one test cannot change the next test's
	 * sign-in or location. The token property is not cleared here; its test clears it in its own
	 * finally block.
	 */
	@After
	public void clearStandIns() {
		System.clearProperty("stub.oauth.uid.weixin");
		System.clearProperty("stub.oauth.uid.qq");
		System.clearProperty("stub.oauth.uid.sina");
		System.clearProperty("stub.location.addr");
	}

	/**
	 * Reaches the login screen the way a first run does: it launches the welcome screen, taps its
	 * first server button and returns the LoginActivity started next.
	 */
	private static LoginActivity login() {
		click(launch(), R.id.button1);
		return next(LoginActivity.class);
	}

	/**
	 * Reads, through Robolectric's drawable shadow, the resource id that a view's background was
	 * inflated from, so the selected carousel dot can be told from the unselected ones.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void weixinMemberReachesTabsAndCarouselTurns() {
		LoginActivity login = login();
		ImageAdsGallery gallery = (ImageAdsGallery) login.findViewById(R.id.bootPageGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Selecting the third page must move the selected dot to the third indicator; idleFor lets
		// the selection listener run before the backgrounds are read.
		gallery.setSelection(2);
		idleFor(100);
		assertEquals(R.drawable.login_unselected, background(login, R.id.originone_lv));
		assertEquals(R.drawable.login_selected, background(login, R.id.originthree_lv));

		click(login, R.id.button_weixin);
		next(MainTabActivity.class);
		assertEquals("13800000001", MSystem.phone);
		// The session the app stored must map, in the server store, to the member with this weixin
		// uid, which shows the sign-in went through the server.
		assertEquals("weixin-user-1", server().store().memberBySession(MSystem.sessionId).platformUid);
	}

	@Test
	public void knownPlatformUserSignsInAndNewOneRegisters() {
		System.setProperty("stub.oauth.uid.qq", "qq-user-2");
		click(login(), R.id.button_qq);
		next(MainTabActivity.class);
		assertEquals("13800000002", MSystem.phone);

		MSystem.initLoginData(); // signed out again
		// A sina uid the store does not know leads to registration instead of the tabs, and the
		// registration screen is told which platform the user came from.
		System.setProperty("stub.oauth.uid.sina", "sina-new-0401");
		click(login(), R.id.button_sina);
		RegisteredActivity registered = next(RegisteredActivity.class);
		assertEquals("WEIBO", registered.getIntent().getStringExtra("memberFrom"));

		// a platform that hands back a uid and no token: refused, nothing opens
		MSystem.initLoginData();
		System.setProperty("stub.oauth.token.weixin", "");
		// The finally block clears the token property even when an assertion fails, because the
		// After method does not clear it.
		try {
			click(login(), R.id.button_weixin);
			waitToast("授登录权失败,请重新登录!");
			// No screen may have been started at all after the refusal.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			System.clearProperty("stub.oauth.token.weixin");
		}
	}

	@Test
	public void newMemberRegistersWithSmsCode() {
		System.setProperty("stub.oauth.uid.weixin", "weixin-new-0402");
		click(login(), R.id.button_weixin);
		RegisteredActivity registered = next(RegisteredActivity.class);
		String phone = "13900000402";
		((EditText) registered.findViewById(R.id.phone)).setText(phone);
		click(registered, R.id.nextView);
		waitToast("验证码已发送,请注意查收");
		((EditText) registered.findViewById(R.id.code)).setText(server().store().lastCode(phone));
		pause();
		click(registered, R.id.btn_next);
		next(MainTabActivity.class);

		Member member = server().store().memberByPhone(phone);
		assertEquals("weixin-new-0402", member.platformUid);
		assertEquals("WEIXIN", member.memberFrom);
		// The session the app now holds must belong to exactly the member this registration
		// created.
		assertSame(member, server().store().memberBySession(MSystem.sessionId));
		assertEquals(phone, MSystem.phone);
	}

	@Test
	public void registrationCatchesEmptyFieldsAndWrongCode() {
		System.setProperty("stub.oauth.uid.weixin", "weixin-new-0403");
		click(login(), R.id.button_weixin);
		RegisteredActivity registered = next(RegisteredActivity.class);
		click(registered, R.id.nextView);
		waitToast("请输入手机号");

		String phone = "13900000403";
		((EditText) registered.findViewById(R.id.phone)).setText(phone);
		pause();
		click(registered, R.id.btn_next);
		waitToast("请输入验证码");

		pause();
		click(registered, R.id.nextView);
		waitToast("验证码已发送,请注意查收");
		String code = server().store().lastCode(phone);
		((EditText) registered.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
		pause();
		click(registered, R.id.btn_next);
		waitDialog("验证码错误");
		// A wrong code must create no member and start no screen.
		assertNull(server().store().memberByPhone(phone));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tabsOpenAndLocationReachesHome() {
		System.setProperty("stub.location.addr", "温州市测试路4号");
		MainTabActivity tabs = signIn();
		assertEquals("温州市测试路4号", MSystem.address);
		assertEquals(30.0, MSystem.mapLat, 0.0001);
		// openTab returns the activity behind a tab tag; pick then checks that each bottom radio
		// switches to its matching tag.
		PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		assertEquals("温州市测试路4号", text(home, R.id.location_textView));
		assertTrue(openTab(tabs, "findActivityIntent") instanceof DiscoverActivity);
		assertTrue(openTab(tabs, "settingsIntent") instanceof SettingsActivity);
		assertEquals("settingsIntent", pick(tabs, R.id.main_tab_settings));
		assertEquals("findActivityIntent", pick(tabs, R.id.main_tab_togeTherBuy));
		assertEquals("payHomeIntent", pick(tabs, R.id.main_tab_home));

		// Tapping the position asks the tabs to locate again: the getLocation broadcast reaches home.
		System.setProperty("stub.location.addr", "温州市新址路5号");
		pause();
		click(home, R.id.location_linearLayout);
		// The new address arrives asynchronously, so the test polls instead of asserting right
		// after the click.
		idleUntil("new address", () -> "温州市新址路5号".equals(text(home, R.id.location_textView)));
	}

	@Test
	public void timeoutSignsInAgainWithStoredUser() {
		Member member = signInNew("13900000404", "12.50");
		PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		idleUntil("balance", () -> text(home, R.id.blance_tv).startsWith("12.5"));
		String oldSession = MSystem.sessionId;
		// After the server ends the member's sessions, the app's next request with the old session
		// is answered as expired.
		server().store().endSessions(member);
		// login() ignores a 703 within 10 s of the tab's last resume or tap: the tab has been open a while.
		home.lastClickTime -= 11000;
		// The pull-to-refresh sends a request with the dead session. The app must sign in again
		// silently with the stored user and get a new session that maps to the same member,
		// without opening the login screen or finishing the tabs.
		pull(home.findViewById(R.id.list));
		idleUntil("new session", () -> !MSystem.sessionId.equals(oldSession)
				&& server().store().memberBySession(MSystem.sessionId) == member);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(tabs.isFinishing());
	}

	/** Taps a bottom radio; the tab then shown. */
	private static String pick(MainTabActivity tabs, int radio) {
		// The radio's click switches the tab host; its current tag shows which tab the radio
		// chose.
		tabs.findViewById(radio).performClick();
		return tabs.mHost.getCurrentTabTag();
	}

	/** A user's pull down on the list and let go. */
	private static void pull(View list) {
		// All three events share downTime t. The drag goes from y 10 to y 800 within 50 ms, and
		// the release happens at the same point; idleFor then lets the refresh start.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
		idleFor(100);
	}

	@Test
	public void quitEndsSessionAndOpensLogin() {
		MainTabActivity tabs = signIn();
		openTab(tabs, "payHomeIntent");
		click(openTab(tabs, "settingsIntent"), R.id.btn_ok);
		SettingDetailsActivity details = next(SettingDetailsActivity.class);
		click(details, R.id.btn_quit);
		// Confirms the quit dialog, which is found by its message, with its OK button.
		click(shown("哆主，确定要退出账号吗？"), R.id.btn_ok);
		next(LoginActivity.class);
		// Quitting opens login with the expired-session toast, finishes the tabs, clears their
		// static instance and leaves MSystem's session as the empty string.
		waitToast("授权已过期,请重新登录!");
		assertTrue(tabs.isFinishing());
		assertNull(MainTabActivity.mainTabActivity);
		assertEquals("", MSystem.sessionId);
		assertFalse(MSystem.isLogin());
	}

	@Test
	public void backTwiceOnHomeExits() {
		MainTabActivity tabs = signIn();
		PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		// The first Back only shows the press-again toast and keeps home open.
		back(home);
		waitToast("再按一次将退出" + home.getString(R.string.app_name) + "!");
		assertFalse(home.isFinishing());
		back(home);
		// Every screen of the stack is finished (the tabs, home's parent, follow on a device).
		assertTrue(home.isFinishing());
		assertNull(ScreenManager.getScreenManager().currentActivity());
		// the tabs' end destroys home once more: it must not unregister its receiver twice
		tabs.getLocalActivityManager().dispatchDestroy(true);
	}

	private static void back(Activity activity) {
		// Sends only a key-down for Back, then runs the looper for 100 ms so toasts and finishes
		// take effect.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(100);
	}

	private static void click(Dialog dialog, int id) {
		// performClick returns true only when a click listener ran, so the assertion also proves
		// that the dialog's button is wired.
		assertTrue(dialog.findViewById(id).performClick());
		idleFor(100);
	}
}
