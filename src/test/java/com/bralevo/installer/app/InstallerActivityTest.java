/*
 * Robolectric tests of the installer's launch activity. With storage granted and mounted, it shows
 * the start screen in the configured colours and shares the config both as config.json on external
 * storage and as a media-store insert. Without permissions, it hands off to the permissions
 * screen. Other tests cover the client hand-off (nothing starts at versionCode 91, the splash
 * activity starts at 92), the one-time launcher shortcut, and the support web view's back and
 * close buttons.
 */
package com.bralevo.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {

	/**
	 * Package name installed as the client; the shared config, the media-store record name and the
	 * hand-off intent are all expected to refer to it.
	 */
	private static final String CLIENT = "com.bralevo.client";
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Grants both storage permissions and mounts external storage. Without this the activity
	 * redirects to PermissionsActivity, as the last test shows.
	 */
	private void grantStorage() {
		shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Registers a package under the client name with the given versionCode, so the activity's
	 * installed-client check sees it.
	 */
	private void installClient(int versionCode) {
		PackageInfo client = new PackageInfo();
		client.packageName = CLIENT;
		client.versionCode = versionCode;
		shadowOf(application.getPackageManager()).installPackage(client);
	}

	@Test public void launchShowsBrandedStartScreenAndSharesConfig() throws Exception {
		grantStorage();
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		// Flushes main-looper work posted during the lifecycle callbacks before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_screen).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_loading_screen).getVisibility());
		TextView licensee = activity.findViewById(R.id.tv_licensee);
		assertEquals("Bralevo", licensee.getText().toString());
		assertEquals(Color.WHITE, licensee.getCurrentTextColor());
		assertEquals("Welcome! Press Download to get the app.",
				((TextView) activity.findViewById(R.id.tv_explanation)).getText().toString());
		assertEquals(Color.parseColor("#1A237E"),
				((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
		String shared = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "config.json").toPath()));
		assertTrue(shared.contains(CLIENT));
		// The first media-store insert is named from the client package plus a fixed suffix;
		// RemoveRecordReceiverTest deletes by that prefix with a trailing %.
		assertEquals(CLIENT + "_installer_config_json", shadowOf(application.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test public void installedClientIsStartedWithTheSharedConfigOnlyAboveVersion91() throws Exception {
		grantStorage();
		File shared = new File(Environment.getExternalStorageDirectory(), "config.json");
		// At version 91 the shared file is still written, but the activity stays open and starts
		// nothing.
		installClient(91);
		ActivityController<InstallerActivity> old = Robolectric.buildActivity(InstallerActivity.class).setup();
		assertTrue(shared.exists());
		assertFalse(old.get().isFinishing());
		assertNull(shadowOf(application).getNextStartedActivity());

		// After the upgrade to 92, a pause/resume cycle makes the running activity re-check. It
		// then starts the splash activity without FLAG_ACTIVITY_CLEAR_TASK and finishes.
		installClient(92);
		old.pause().resume();
		Intent resumed = shadowOf(application).getNextStartedActivity();
		assertEquals("com.bralevo.unified.splashscreen.SplashScreenActivity", resumed.getComponent().getClassName());
		assertEquals(0, resumed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertTrue(old.get().isFinishing());

		// For a fresh activity, create() alone triggers the hand-off. That hand-off targets the
		// client, carries the config in configJson, clears the task and deletes config.json.
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).create().get();
		Intent handOff = shadowOf(application).getNextStartedActivity();
		assertEquals(CLIENT, handOff.getComponent().getPackageName());
		assertEquals("com.bralevo.unified.splashscreen.SplashScreenActivity", handOff.getComponent().getClassName());
		assertTrue(handOff.getStringExtra("configJson").contains(CLIENT));
		assertTrue((handOff.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(shared.exists());
		assertTrue(activity.isFinishing());
	}

	/**
	 * No permissions are granted here, yet exactly one shortcut is expected across two launches,
	 * so state kept between activity instances must suppress the second.
	 */
	@Test public void shortcutIsInstalledOnFirstLaunchOnly() {
		Robolectric.buildActivity(InstallerActivity.class).setup();
		Robolectric.buildActivity(InstallerActivity.class).setup();

		List<Intent> shortcuts = new ArrayList<>();
		// Only the launcher install-shortcut action counts; other broadcasts sent during launch
		// are ignored.
		for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				shortcuts.add(broadcast);
			}
		}
		assertEquals(1, shortcuts.size());
		assertEquals("Bralevo", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test public void supportLinksOpenSupportScreenThatGoesBackOrCloses() {
		grantStorage();
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		// Both support links must load the config's support URL with the action bar in the
		// background colour. Back removes the web view, so the loop can repeat for the second
		// link.
		for (int link : new int[] {R.id.tv_support_start_screen, R.id.tv_support_install_screen}) {
			activity.findViewById(link).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			WebView webView = activity.findViewById(R.id.wv_support);
			assertEquals("http://localhost:8080/support", shadowOf(webView).getLastLoadedUrl());
			assertEquals(Color.parseColor("#1A237E"),
					((ColorDrawable) activity.findViewById(R.id.action_bar).getBackground()).getColor());

			activity.findViewById(R.id.btn_back).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.findViewById(R.id.wv_support));
		}
		activity.findViewById(R.id.tv_support_start_screen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Close, unlike back, finishes the whole activity.
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test public void launchWithoutPermissionsOpensPermissionsScreen() {
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
		// The name is forwarded in lower case, and PermissionsActivityTest shows the receiving
		// screen capitalises it.
		assertEquals("bralevo", next.getStringExtra(Model.LICENSEE_NAME));
		assertEquals("#1A237E", next.getStringExtra(Model.BACKGROUND_COLOR));
		assertTrue(activity.isFinishing());
	}
}
