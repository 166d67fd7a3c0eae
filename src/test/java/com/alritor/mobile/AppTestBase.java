package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.mobile.activity.LoginActivity;
import com.alritor.mobile.activity.MainTabActivity;
import com.alritor.mobile.activity.ParentActivity;
import com.alritor.mobile.activity.WelcomeActivity;
import com.alritor.stubserver.Ledger;
import com.alritor.stubserver.Member;
import com.alritor.stubserver.StubServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from WelcomeActivity against the server replacement of stubs/, reached through the
 * JVM proxy setting that surefire's argLine gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {

	protected static final int PORT = Integer.getInteger("server.port", 18080);

	@BeforeClass
	public static void startServer() {
		// The app names fixed test hosts: nothing may be sent unless the proxy points them here.
		List<Proxy> proxies = ProxySelector.getDefault().select(URI.create("http://203.0.113.10/"));
		Proxy proxy = proxies.get(0);
		assertEquals(Proxy.Type.HTTP, proxy.type());
		InetSocketAddress address = (InetSocketAddress) proxy.address();
		assertEquals("127.0.0.1", address.getHostString());
		assertEquals(PORT, address.getPort());
		StubServer.start(PORT);
	}

	@Before
	public void resetApp() {
		AppConfig.isTestType = 1;
		MSystem.sessionId = "";
		MSystem.link = "";
	}

	protected static StubServer server() {
		return StubServer.get();
	}

	/** Idles the main looper until the condition holds; Volley answers there. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets delayed messages (retries, splash timers) run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Builds and shows the activity that the app started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		final Intent[] intent = new Intent[1];
		idleUntil("start of " + expected.getSimpleName(), () -> {
			intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return intent[0] != null;
		});
		assertNotNull(intent[0].getComponent());
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher's start: WelcomeActivity through its launcher intent. */
	protected static WelcomeActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		return open(WelcomeActivity.class, intent);
	}

	/** Welcome, its first server, then sign-in with WeChat as the stand-in's user: the home tabs. */
	protected static MainTabActivity signIn() {
		click(launch(), R.id.button1);
		click(next(LoginActivity.class), R.id.button_weixin);
		return next(MainTabActivity.class);
	}

	/**
	 * The content of one of MainTabActivity's tabs ("payHomeIntent", "findActivityIntent",
	 * "settingsIntent"). Robolectric's TabHost keeps the tab specs without starting them, so the
	 * tab's intent is started here through MainTabActivity's own LocalActivityManager.
	 */
	protected static Activity openTab(MainTabActivity tab, String tag) {
		Intent intent = shadowOf(shadowOf(tab.mHost).getSpecByTag(tag)).getContentAsIntent();
		tab.getLocalActivityManager().startActivity(tag, intent);
		Activity content = tab.getLocalActivityManager().getActivity(tag);
		assertNotNull(tag, content);
		shadowOf(Looper.getMainLooper()).idle();
		return content;
	}

	/**
	 * Signs in as a member of its own, made on the server with the given phone and balance, so that
	 * a test's money and tickets are not shared with other tests.
	 */
	protected static Member signInNew(String phone, String balance) {
		Member member = server().store().addMember(phone, "WEIXIN", "weixin-" + phone);
		member.balance = new BigDecimal(balance);
		signInAs(member);
		return member;
	}

	/** Signs in with WeChat as the given member of the server. */
	protected static void signInAs(Member member) {
		System.setProperty("stub.oauth.uid.weixin", member.platformUid);
		try {
			tabs = signIn();
		} finally {
			System.clearProperty("stub.oauth.uid.weixin");
		}
	}

	/** The rows of a list, without the header and footer views that XListView adds. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The home tabs of the last signInNew. */
	protected static MainTabActivity tabs;

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view as a later tap: the screens drop taps within 250 ms of the last one. */
	protected static void tap(Activity activity, int id) {
		((ParentActivity) activity).lastClickTime = 0;
		click(activity, id);
	}

	/** Taps closer than 250 ms apart are dropped (clickInterval uses the real clock). */
	protected static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void waitToast(String expected) {
		idleUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last dialog shown, once it shows the expected text somewhere. */
	protected static Dialog waitDialog(String expected) {
		idleUntil("dialog " + expected, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(expected);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The showing dialog with the text, among all (a progress dialog or home's update prompt may lie on top). */
	protected static Dialog shown(String text) {
		return shown(text, 0);
	}

	/** As shown(text), the clock moving on by step ms a round so that delayed retries run. */
	protected static Dialog shown(String text, long step) {
		Dialog[] found = new Dialog[1];
		idleUntil("dialog " + text, () -> {
			idleFor(step);
			found[0] = showing(text);
			return found[0] != null;
		});
		return found[0];
	}

	/** The last of the showing dialogs with the text, or null. */
	protected static Dialog showing(String text) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				found = d;
			}
		}
		return found;
	}

	/** What the pay service does on a payment: POSTs its notification form to the server, which answers 200. */
	protected static void notifyPaid(String action, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/newpad/dlp/" + action
				+ ".action").openConnection(Proxy.NO_PROXY);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}

	/** The member's newest order on the server. */
	protected static Ledger.Order lastOrder(Member m) {
		Ledger.Order last = null;
		synchronized (server().store()) {
			for (Ledger.Order o : server().store().ledger.orders) {
				if (o.memberId.equals(m.id)) {
					last = o;
				}
			}
		}
		return last;
	}

	/** All texts of the visible TextViews below the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
