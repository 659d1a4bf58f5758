/*
 * Checks the app's uncaught-exception handling by letting a worker thread throw. The process is
 * marked killed and the trace is written to crash.log in the files directory. CrashActivity is
 * started with the trace in its errorinfo extra and shows it, and exactly one crash report with
 * the same text reaches the test server.
 */
package com.telrevia.application;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.activity.CrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends ShopTestSupport {

	@Test
	public void anUncaughtExceptionIsLoggedShownAndReported() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("打印机未连接");
		});
		worker.start();
		// The default handler runs on the worker thread before it ends, so after join its effects
		// can be checked at once.
		worker.join();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		String log = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("java.lang.IllegalStateException: 打印机未连接"));

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
		String errorinfo = intent.getStringExtra("errorinfo");
		assertTrue(errorinfo, errorinfo.startsWith("java.lang.IllegalStateException: 打印机未连接"));
		CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
		assertEquals(errorinfo.trim(), texts(crash.findViewById(R.id.error_tv)).trim());
		// The report upload is asynchronous, so the test waits for the server to create the
		// crashReports array.
		waitFor(() -> server.db.getJSONArray("crashReports") != null);
		JSONArray reports = server.db.getJSONArray("crashReports");
		assertEquals(1, reports.size());
		assertEquals(errorinfo, reports.getJSONObject(0).getString("content"));
	}
}
