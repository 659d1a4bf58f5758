package com.telrevia.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.activity.LoginActivity;
import com.telrevia.activity.NewVersionUI;
import com.telrevia.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionServiceTest extends ShopTestSupport {

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// LoginActivity starts the version check as a service, which Robolectric records instead
		// of running, so the test builds the service from that recorded intent and starts it
		// itself.
		Intent check = shadowOf(login).getNextStartedService();
		Robolectric.buildService(VersionService.class, check).create().startCommand(0, 1);
		// The offer appears only after the service's work has completed, so the test waits for a
		// started activity before reading it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		NewVersionUI offer = next(login, NewVersionUI.class);
		assertEquals("1.1", ((TextView) offer.findViewById(R.id.versionname_tv)).getText().toString());
		assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.version_tv)).getText().toString());

		offer.findViewById(R.id.update_btn).performClick();
		waitFor(() -> shadowOf(offer).peekNextStartedActivity() != null);
		Intent install = shadowOf(offer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install URI goes through the app's file provider authority and its files/download
		// mapping, with the fixed file name posPhone_new.apk.
		assertEquals("content://com.example.lakala_pos.fileprovider/files/download/posPhone_new.apk", install.getData().toString());
		File apk = new File(FileUtils.getPath(FileUtils.FolderType.DOWNLOAD), "posPhone_new.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/download/pos_1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(offer.isFinishing());
	}

	@Test
	public void onlyANewerVersionOpensTheOffer() throws Exception {
		VersionService service = Robolectric.buildService(VersionService.class).create().get();
		server.db.getJSONObject("version").put("versioncode", 1);
		service.run();
		waitFor(() -> true);
		// With versioncode 1 the service starts no activity.
		assertNull(shadowOf(service).getNextStartedActivity());
		server.db.getJSONObject("version").put("versioncode", 2);
		service.run();
		waitFor(() -> true);
		// With versioncode 2 the service itself starts the offer screen.
		assertEquals(NewVersionUI.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
	}
}
