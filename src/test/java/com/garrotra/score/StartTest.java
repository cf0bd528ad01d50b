package com.garrotra.score;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the app starts as Android starts it (Application, then the launcher) and lands on Login. */
public class StartTest extends AppTestBase {

	@Test
	public void startLandsOnLoginWithoutCachedAccount() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = nextStarted();
		System.out.println("The app landed on " + next.getComponent().getShortClassName());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
