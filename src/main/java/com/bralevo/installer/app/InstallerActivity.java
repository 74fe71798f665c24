/*
 * Runs the installer's single screen, whose holder view contains alternative screens that the
 * navigateTo...Screen methods switch between. onCreate inflates the layout, binds views, injects
 * the Presenter and Navigator through Dagger, and only then calls presenter.onCreate. Clicks and
 * lifecycle events are forwarded to the presenter. The public methods switch screens, show
 * dialogs, apply colors, text and icon, open the support fragment and start the APK install. A
 * receiver registered in onCreate and unregistered in onDestroy closes the app when it gets a
 * matching broadcast.
 */
package com.bralevo.installer.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bralevo.installer.app.di.components.ApplicationComponent;
import com.bralevo.installer.app.di.components.DaggerActivityComponent;
import com.bralevo.installer.app.di.modules.ActivityModule;
import com.bralevo.installer.app.dialog.MessageDialog;
import com.bralevo.installer.app.navigation.Navigator;
import com.bralevo.installer.app.support.FragmentSupport;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

public class InstallerActivity extends Activity {

	public static final String TAG = "InstallerActivity";

	@Inject Presenter presenter;
	@Inject Navigator navigator;

	@Bind(R.id.pb_loading) ProgressBar loading;
	@Bind(R.id.main_screen_holder) ViewGroup mainScreenHolder;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * the activity exists.
	 */
	private CloseAppReceiver closeAppReceiver = new CloseAppReceiver();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Binding must follow setContentView because the views are looked up in the layout that
		// setContentView has just inflated.
		ButterKnife.bind(this);
		DaggerActivityComponent.builder()
				.activityModule(new ActivityModule(this))
				.applicationComponent(getApplicationComponent())
				.build().inject(this);
		// The presenter field is null until inject runs, so this call has to come after the
		// component is built.
		presenter.onCreate();
		// The filter matches only on the action, and onReceive also checks that the intent targets
		// this package.
		registerReceiver(closeAppReceiver, new IntentFilter("com.bralevo.CLOSE_APP"));
	}

	@Override protected void onResume() {
		super.onResume();
		presenter.onResume();
	}

	protected ApplicationComponent getApplicationComponent() {
		// The cast requires the application class to be AndroidApplication; any other class throws
		// ClassCastException here.
		return ((AndroidApplication) getApplication()).getApplicationComponent();
	}

	@OnClick(R.id.btn_download)
	void onButtonDownloadClick() {
		presenter.onDownloadClick();
	}

	@OnClick({R.id.tv_support_start_screen, R.id.tv_support_install_screen})
	void onSupportClicked() {
		presenter.onSupportClicked();
	}

	@OnClick(R.id.btn_ok)
	void onInstallClick() {
		// The button is made unclickable here and clickable again in navigateToInstallActivity, so
		// it ignores taps while the install is being prepared.
		findViewById(R.id.btn_ok).setClickable(false);
		presenter.onInstallClicked();
	}


	public void showErrorDialog(DialogInterface.OnClickListener onClickListener) {
		MessageDialog.showDialog(this, "",
				getString(R.string.error_processing_updates),
				getString(R.string.support),
				getResources().getColor(R.color.primary_background_color),
				onClickListener);
	}

	void navigateToInstallActivity(String apkFilePath) {
		// The OK button is re-enabled only after installApk returns, whichever branch it took.
		installApk(this, apkFilePath);
		findViewById(R.id.btn_ok).setClickable(true);
	}

	/**
	 * Deletes any earlier file with the same name in the app's files directory, copies the source
	 * in 1024-byte chunks, and makes the result readable and writable for all. If an exception is
	 * thrown, it is logged and the File is still returned, holding whatever was written before the
	 * failure.
	 */
	private File copyFileToInternalMemory(Context context, File fileToBeCopied) {
		context.deleteFile(fileToBeCopied.getName());
		try {
			InputStream is = new FileInputStream(fileToBeCopied);
			OutputStream os = context.openFileOutput(fileToBeCopied.getName(), Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop stops at the end and also on any
			// zero-length read.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			is.close();
			os.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		File internalFile = new File(context.getFilesDir(), fileToBeCopied.getName());
		internalFile.setReadable(true, false);
		internalFile.setWritable(true, false);
		return internalFile;
	}

	private void installApk(Context context, String filePath) {
		// From Android N on, the APK is copied to internal storage and shared through the FileProvider
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File oldfile = new File(Uri.parse(filePath).getPath());
			File fileToBeInstalled = copyFileToInternalMemory(this, oldfile);
			// The authority passed is the package name, so the manifest's FileProvider must
			// declare that authority and expose the files directory.
			Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName(), fileToBeInstalled);
			context.grantUriPermission(context.getPackageName(), uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent promptInstall = new Intent(Intent.ACTION_VIEW);
			promptInstall.setDataAndType(uriForFile, "application/vnd.android.package-archive");
			// This flag lets the app that handles ACTION_VIEW read the content URI.
			promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(promptInstall);
		} else {
			// Before Android N, the path is handed unchanged to the Navigator.
			navigator.navigateToInstall(this, filePath);

		}
	}

	public void navigateToEmptyScreen() {
		navigateToScreen(mainScreenHolder, R.id.rl_empty_screen);
	}

	public void navigateToStartScreen() {
		navigateToScreen(mainScreenHolder, R.id.rl_start_screen);
	}

	public void navigateToCheckingScreen() {
		navigateToScreen(mainScreenHolder, R.id.rl_checking_for_updates);
	}

	public void navigateToInstallScreen() {
		navigateToScreen(mainScreenHolder, R.id.rl_install_screen);
	}

	public void navigateToLoadingScreen() {
		navigateToScreen(mainScreenHolder, R.id.rl_loading_screen);
	}


	public void showNetworkIsNotAvailableDialog(DialogInterface.OnClickListener onClickListener) {
		MessageDialog.showDialog(this, "Network is not available",
				getString(R.string.network_is_not_available),
				getString(R.string.retry),
				Color.BLACK,
				onClickListener);
	}

	public void navigateToSupport(String defaultSupportUrls, String backgroundColor, String textColor) {
		FragmentSupport fragmentSupport = new FragmentSupport();
		Bundle arguments = new Bundle();
		arguments.putString("defaultSupportURL", defaultSupportUrls);
		arguments.putString("BACKGROUND_COLOR", backgroundColor);
		arguments.putString("TEXT_COLOR", textColor);
		fragmentSupport.setArguments(arguments);
		addFragment(R.id.fragmentContainer, fragmentSupport);

	}

	/**
	 * Hides every direct child, then shows the view with the given id. findViewById also searches
	 * deeper descendants, and an id that is not found gives null and a NullPointerException.
	 */
	private void navigateToScreen(ViewGroup mainScreenHolder, int childToShow) {
		int count = mainScreenHolder.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mainScreenHolder.getChildAt(i);
			view.setVisibility(View.GONE);
		}
		mainScreenHolder.findViewById(childToShow).setVisibility(View.VISIBLE);
	}

	public void setDownloadProgress(int progress) {
		// Animates the "progress" property from its current value to the new one instead of
		// jumping there.
		ObjectAnimator anim = ObjectAnimator.ofInt(loading, "progress", progress);
		anim.start();
	}

	public void setTextColor(String textColor) {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on text it cannot parse. For example, "#FF5722" gives opaque
		// orange.
		int parsedTextColor = Color.parseColor(textColor);
		((TextView) findViewById(R.id.tv_licensee)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_explanation)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_support_start_screen)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_support_install_screen)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_checking_for_updates)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_loading)).setTextColor(parsedTextColor);
		((TextView) findViewById(R.id.tv_updates_text)).setTextColor(parsedTextColor);
		findViewById(R.id.btn_download).setBackgroundColor(parsedTextColor);
		findViewById(R.id.btn_ok).setBackgroundColor(parsedTextColor);
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb_loading);
		// The progress drawable must be a LayerDrawable. Layer 0 takes the text color here, and
		// layer 1 takes the background color in setBackgroundColor.
		LayerDrawable loadingDrawable = (LayerDrawable) pb.getProgressDrawable();
		Drawable indeterminateDrawable = loadingDrawable.getDrawable(0);
		indeterminateDrawable.setColorFilter(parsedTextColor, PorterDuff.Mode.SRC_ATOP);
		ProgressBar pb2 = (ProgressBar) findViewById(R.id.pb_check_for_update);
		Drawable indeterminateDrawable2 = pb2.getIndeterminateDrawable();
		indeterminateDrawable2.setColorFilter(parsedTextColor, PorterDuff.Mode.MULTIPLY);
	}

	public void setBackgroundColor(String backgroundColor) {
		// The background color is also used as the button text color, while setTextColor fills the
		// buttons with the text color, so the buttons show the two colors swapped.
		findViewById(R.id.background).setBackgroundColor(Color.parseColor(backgroundColor));
		((TextView) findViewById(R.id.btn_download)).setTextColor(Color.parseColor(backgroundColor));
		((TextView) findViewById(R.id.btn_ok)).setTextColor(Color.parseColor(backgroundColor));
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		LayerDrawable loadingDrawable = (LayerDrawable) progressBar.getProgressDrawable();
		Drawable indeterminateDrawable = loadingDrawable.getDrawable(1);
		indeterminateDrawable.setColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC_ATOP);
	}

	public void setWelcomeScreenText(String welcomeScreenText) {
		((TextView) findViewById(R.id.tv_explanation)).setText(welcomeScreenText);
	}

	public void setLicenseeName(String licenseeName) {
		// Capitalises only the first character, so "acme" becomes "Acme". An empty name throws
		// StringIndexOutOfBoundsException.
		licenseeName = licenseeName.substring(0, 1).toUpperCase() + licenseeName.substring(1);
		((TextView) findViewById(R.id.tv_licensee)).setText(licenseeName);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
		// Hides any open dialog before the activity goes away.
		MessageDialog.hide();
		unregisterReceiver(closeAppReceiver);
	}

	public void hideDialogs() {
		MessageDialog.hide();
	}

	private void addFragment(int containerViewId, Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction
				.add(containerViewId, fragment)
				.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public void setIcon(String iconUrl) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_installer_icon);
		// Picasso loads the image in the background and sets it on the view when it arrives.
		Picasso.with(this).load(iconUrl).into(imageView);

	}

	public void finishInstaller() {
		finish();
	}

	private class CloseAppReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// intent.getPackage() is null for broadcasts with no package set, so only broadcasts
			// explicitly addressed to this package pass.
			if (intent.getAction().equals("com.bralevo.CLOSE_APP") && context.getPackageName().equals(intent.getPackage())) {
				Log.d("Installer", "CloseAppReceived with intentPackage:" + intent.getPackage());
				InstallerActivity.this.finish();
				// After finish, System.exit ends the whole process, including any other components
				// running in it.
				System.exit(0);
			}
		}
	}

	public void navigateToPermissionsActivity(Bundle bundle) {
		Intent permissionsActivity = new Intent(InstallerActivity.this, PermissionsActivity.class);
		permissionsActivity.putExtras(bundle);
		startActivity(permissionsActivity);
	}
}
