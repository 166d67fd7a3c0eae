package com.alritor.mobile;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alritor.mobile.activity.LoginActivity;
import com.alritor.mobile.activity.WelcomeActivity;

import org.junit.Test;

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
	}
}
