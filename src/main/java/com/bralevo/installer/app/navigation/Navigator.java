/*
 * Opens the system package installer for an APK path by firing a view intent with the Android
 * package MIME type.
 */
package com.bralevo.installer.app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

public class Navigator {

	@Inject public Navigator() {
	}

	public void navigateToInstall(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity Context, such as the application context, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
