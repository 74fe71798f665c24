package com.bralevo.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {

	private final Application application = RuntimeEnvironment.getApplication();

	@Test public void launchShowsBrandedStartScreenAndSharesConfig() throws Exception {
		shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_screen).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_loading_screen).getVisibility());
		TextView licensee = activity.findViewById(R.id.tv_licensee);
		assertEquals("Bralevo", licensee.getText().toString());
		assertEquals(Color.WHITE, licensee.getCurrentTextColor());
		assertEquals(Color.parseColor("#1A237E"),
				((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
		String shared = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "config.json").toPath()));
		assertTrue(shared.contains("com.bralevo.client"));
	}

	@Test public void launchWithoutPermissionsOpensPermissionsScreen() {
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bralevo", next.getStringExtra(Model.LICENSEE_NAME));
		assertEquals("#1A237E", next.getStringExtra(Model.BACKGROUND_COLOR));
		assertTrue(activity.isFinishing());
	}
}
