/*
 * Shows a permission screen styled from intent extras, then moves on to the installer screen once
 * permissions are granted. It asks on start and again each time the allow button is tapped. If a
 * request can no longer be made, it shows an explanation instead. On success it starts
 * InstallerActivity and finishes itself, so Back does not return here.
 */
package com.bralevo.installer.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.installer.app.utils.PermissionUtils;
import com.squareup.picasso.Picasso;

public class PermissionsActivity extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permissions);
		// The extras bundle must be present, because getExtras returns null for an intent without
		// extras and the getString calls below would then throw.
		Bundle bundle = getIntent().getExtras();
		String backgroundColor = bundle.getString(Model.BACKGROUND_COLOR);
		String textColor = bundle.getString(Model.TEXT_COLOR);
		String imageUrl = bundle.getString(Model.IMAGE_URL);
		String licenseeName = bundle.getString(Model.LICENSEE_NAME);
		TextView licensee = (TextView) findViewById(R.id.tv_licensee);
		TextView explanation = (TextView) findViewById(R.id.tv_explanation);
		TextView allow = (TextView) findViewById(R.id.btn_allow);
		if (!TextUtils.isEmpty(backgroundColor)) {
			// Each color string must be in a form Color.parseColor accepts, such as "#FF0000", or
			// it throws. The allow button inverts the palette: it takes the background color as
			// its text and the text color as its fill.
			findViewById(R.id.background).setBackgroundColor(Color.parseColor(backgroundColor));
			allow.setTextColor(Color.parseColor(backgroundColor));
		}
		if (!TextUtils.isEmpty(textColor)) {
			licensee.setTextColor(Color.parseColor(textColor));
			explanation.setTextColor(Color.parseColor(textColor));
			allow.setBackgroundColor(Color.parseColor(textColor));
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.iv_installer_icon));
		}
		if (!TextUtils.isEmpty(licenseeName)) {
			// Only the first character is uppercased, so "north shop" becomes "North shop".
			licensee.setText(licenseeName.substring(0, 1).toUpperCase() + licenseeName.substring(1));
		}
		allow.setOnClickListener(v -> askPermissions());
		askPermissions();
	}

	private void askPermissions() {
		if (PermissionUtils.arePermissionsGranted(this)) {
			navigateToInstaller();
		} else if (PermissionUtils.canRequestPermissions(this, false)) {
			PermissionUtils.requestPermissions(this);
		} else {
			((TextView) findViewById(R.id.tv_explanation)).setText(R.string.permissions_never_ask_again);
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Navigates only when the request code matches and PermissionUtils reports the result as
		// success; otherwise the screen stays up for another tap.
		if (requestCode == PermissionUtils.PERMISSIONS_REQUEST_CODE
				&& PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			navigateToInstaller();
		}
	}

	private void navigateToInstaller() {
		startActivity(new Intent(this, InstallerActivity.class));
		finish();
	}
}
