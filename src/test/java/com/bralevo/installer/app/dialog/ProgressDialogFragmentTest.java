/*
 * Robolectric tests of ProgressDialogFragment on a plain Activity. The message comes in through
 * the message argument, and the shown dialog is an indeterminate ProgressDialog displaying it. The
 * static hide() dismisses it given only the fragment manager. A back key released on the dialog
 * finishes the host activity.
 */
package com.bralevo.installer.app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

	private static ProgressDialog show(Activity activity) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("message", "Installing");
		fragment.setArguments(arguments);
		fragment.show(activity.getFragmentManager(), "DIALOG_TAGProgressDialogFragment");
		// Idling runs the pending fragment transaction, so getDialog() returns the created dialog
		// instead of null.
		shadowOf(Looper.getMainLooper()).idle();
		return (ProgressDialog) fragment.getDialog();
	}

	@Test public void showsMessageUntilHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = show(activity);
		assertTrue(dialog.isShowing());
		assertTrue(dialog.isIndeterminate());
		assertTrue(shadowOf(dialog).getMessage().toString().equals("Installing"));

		ProgressDialogFragment.hide(activity.getFragmentManager());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test public void backFinishesTheActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sends the back key straight to the dialog, bypassing the activity's own key handling.
		show(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
