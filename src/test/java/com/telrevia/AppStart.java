package com.telrevia;

import android.app.Activity;
import android.content.Intent;

import com.telrevia.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric from its launcher (LakalaApplication, then LoginActivity)
 * against the shop server stand-in that start.sh runs, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.lakala_pos");
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		System.out.println("=== " + login.getTitle() + " ===");
		System.out.print(ShopTestSupport.texts(login.getWindow().getDecorView()));
	}
}
