/*
 * One Robolectric test of the receiver that a client triggers with its package in extra_package.
 * The test checks three effects: config.json is deleted from external storage; exactly one images
 * media-store delete is issued, selecting by the client's config-name prefix with % and by this
 * app's package; and the close action is broadcast last, limited to this app.
 */
package com.bralevo.installer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoveRecordReceiverTest {

	@Test public void clientBroadcastRemovesItsConfigAndClosesTheInstaller() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shared = new File(Environment.getExternalStorageDirectory(), "config.json");
		// The file must exist beforehand, so its absence afterwards proves the receiver removed
		// it.
		shared.createNewFile();

		application.sendBroadcast(new Intent(application, RemoveRecordReceiver.class)
				.putExtra("extra_package", "com.bralevo.client"));
		// Lets the broadcast be delivered and the receiver's work finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(shared.exists());
		List<ShadowContentResolver.DeleteStatement> deletes =
				shadowOf(application.getContentResolver()).getDeleteStatements();
		assertEquals(1, deletes.size());
		assertEquals(Model.getImagesContentUri(), deletes.get(0).getUri());
		assertArrayEquals(new String[] {"com.bralevo.client_installer_config_json%", application.getPackageName()},
				deletes.get(0).getSelectionArgs());
		List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
		// The close broadcast is expected to be the last one sent.
		Intent close = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.bralevo.CLOSE_APP", close.getAction());
		assertEquals(application.getPackageName(), close.getPackage());
	}
}
