package com.alritor.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alritor.mobile.activity.AccountBalanceActivity;
import com.alritor.mobile.activity.InviteFriendsActivity;
import com.alritor.mobile.activity.LoginActivity;
import com.alritor.mobile.activity.MainTabActivity;
import com.alritor.mobile.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void welcomeShowsPickerAndFirstRunOpensLogin() {
		WelcomeActivity welcome = launch();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.select_layout).getVisibility());
		// In a test type the splash timer does not jump: only a picked server does.
		idleFor(3000);
		click(welcome, R.id.button1);
		assertEquals("http://203.0.113.10/newpad/dlp/", AppConfig.mInterface);
		assertEquals("203.0.113.10", AppConfig.hostPay);
		next(LoginActivity.class);

		// a server picked before the splash delay ends: the delay opens nothing more
		click(launch(), R.id.button3);
		next(LoginActivity.class);
		idleFor(3000);
		org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void storedSessionOpensTabs() {
		signIn();
		click(launch(), R.id.button1);
		next(MainTabActivity.class);
	}

	@Test
	public void launchUriLinksOpenBalanceOrInvite() {
		signIn();
		// The tabs are alive: Welcome opens the linked screen itself.
		click(launch("recharge"), R.id.button1);
		next(AccountBalanceActivity.class);
		assertEquals("", MSystem.link);
		// A new process with the session stored: the tabs start and open the link.
		MainTabActivity.mainTabActivity = null;
		click(launch("inviteFriend"), R.id.button1);
		next(MainTabActivity.class);
		next(InviteFriendsActivity.class);
		assertEquals("", MSystem.link);
	}

	private static WelcomeActivity launch(String link) {
		Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse("alritor://open?link=" + link))
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		return open(WelcomeActivity.class, intent);
	}
}
