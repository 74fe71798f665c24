/*
 * Walks the app's chain of activity starts from the launcher intent. Each activity is set up, any
 * permission it requests is granted and answered, and the next component-targeted start becomes
 * the next activity. When none remains, the last activity's decor view is drawn with native
 * graphics into a bitmap and saved as a PNG.
 */
package com.bralevo.installer.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the installer as a phone would, with Robolectric as the host: not part of the test run.
 * Run it with {@code mvn test -Dtest=StartInstaller}; the last screen is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartInstaller {

	@Test public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Activity activity = null;
		// Stops when no component-targeted start is queued, leaving activity at the last screen
		// reached. A null launch intent skips the loop entirely and leaves activity null.
		while (intent != null) {
			// The class is loaded from the intent's component name, so the target must be on the
			// test classpath.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Answers as if the user allowed everything: the shadow grant makes later checks pass,
			// and the callback gets GRANTED for each permission.
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				System.out.println("Allowing " + Arrays.toString(request.requestedPermissions));
				shadowOf(application).grantPermissions(request.requestedPermissions);
				int[] results = new int[request.requestedPermissions.length];
				Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			// Starts without a component, such as implicit intents, are skipped because
			// Class.forName needs a class name.
			do {
				intent = shadowOf(application).getNextStartedActivity();
			} while (intent != null && intent.getComponent() == null);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + activity.getClass().getSimpleName() + ", screen " + visibleScreen(activity)
				+ "; saved target/screen.png");
	}

	/**
	 * Returns the resource entry name of the first visible child of main_screen_holder. It returns
	 * "-" when the activity has no such holder or no child is visible.
	 */
	private static String visibleScreen(Activity activity) {
		ViewGroup holder = activity.findViewById(R.id.main_screen_holder);
		for (int i = 0; holder != null && i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i).getVisibility() == View.VISIBLE) {
				return activity.getResources().getResourceEntryName(holder.getChildAt(i).getId());
			}
		}
		return "-";
	}
}
