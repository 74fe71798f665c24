/*
 * Robolectric tests of the storage-permission screen, launched with the colour, image and licensee
 * extras InstallerActivity sends. The screen shows the capitalised licensee name in the given
 * colours and requests both storage permissions with PermissionUtils' request code. A granted
 * result starts InstallerActivity and finishes. After a refusal it stays open, and the allow
 * button asks again until Android reports that no rationale should be shown; from then on it shows
 * the never-ask-again text instead of requesting.
 */
package com.bralevo.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.bralevo.installer.app.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

	/**
	 * Both permissions the screen requests; answer() replies to them as a pair.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create through resume, during which the first permission request is expected,
	 * since answer() reads it straight after launch.
	 */
	private PermissionsActivity launch() {
		Intent intent = new Intent(application, PermissionsActivity.class)
				.putExtra(Model.BACKGROUND_COLOR, "#000000")
				.putExtra(Model.TEXT_COLOR, "#FFFFFF")
				.putExtra(Model.IMAGE_URL, "http://localhost:8080/icon.png")
				.putExtra(Model.LICENSEE_NAME, "bralevo");
		return Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
	}

	/**
	 * Replays the system callback for the latest request. It checks the request code, then reports
	 * the same result for both permissions. The request is returned so callers can compare
	 * requests by identity.
	 */
	private static ShadowActivity.PermissionsRequest answer(PermissionsActivity activity, int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PermissionUtils.PERMISSIONS_REQUEST_CODE, request.requestCode);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result});
		return request;
	}

	@Test public void showsBrandAndOpensInstallerOnceGranted() {
		PermissionsActivity activity = launch();
		TextView licensee = activity.findViewById(R.id.tv_licensee);
		assertEquals("Bralevo", licensee.getText().toString());
		assertEquals(Color.WHITE, licensee.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());

		// Granting in the shadow application as well as reporting GRANTED keeps the callback
		// result and any self-check in agreement.
		shadowOf(application).grantPermissions(STORAGE);
		answer(activity, PackageManager.PERMISSION_GRANTED);
		assertEquals(InstallerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test public void refusedStaysAndAsksAgainUntilAndroidWillNotAsk() {
		PermissionsActivity activity = launch();
		ShadowActivity.PermissionsRequest first = answer(activity, PackageManager.PERMISSION_DENIED);
		assertFalse(activity.isFinishing());

		// With the rationale flag set, allow must issue a new request, seen as a distinct
		// PermissionsRequest object.
		for (String permission : STORAGE) {
			shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		activity.findViewById(R.id.btn_allow).performClick();
		ShadowActivity.PermissionsRequest askedAgain = answer(activity, PackageManager.PERMISSION_DENIED);

		// Once the rationale flag is cleared after a refusal, allow must not request again: the
		// last request is still askedAgain, and the explanation switches to the never-ask-again
		// string.
		for (String permission : STORAGE) {
			shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
		}
		activity.findViewById(R.id.btn_allow).performClick();
		assertNotSame(first, askedAgain);
		assertSame(askedAgain, shadowOf(activity).getLastRequestedPermission());
		assertEquals(application.getString(R.string.permissions_never_ask_again),
				((TextView) activity.findViewById(R.id.tv_explanation)).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
