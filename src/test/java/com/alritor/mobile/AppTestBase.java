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
import android.widget.TextView;

import com.alritor.mobile.activity.WelcomeActivity;
import com.alritor.stubserver.StubServer;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from WelcomeActivity against the server replacement of stubs/, reached through the
 * JVM proxy setting that surefire's argLine gives.
 */
@RunWith(RobolectricTestRunner.class)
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

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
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
