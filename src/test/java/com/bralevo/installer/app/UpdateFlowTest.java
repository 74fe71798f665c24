/*
 * Robolectric tests of the update and download flow in InstallerActivity, with a MockWebServer
 * serving update info and APK checks. Each test writes an installer config into default
 * preferences that points updateURL and the support URL at the server. The activity fetches the
 * update JSON with GET, checks the APK with HEAD, enqueues it in DownloadManager, and reports
 * progress, completion, errors and connectivity through preference keys and its visible screen.
 * Results arrive asynchronously, so waitFor alternates sleeps with looper idles until the expected
 * state appears.
 */
package com.bralevo.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
	private final DownloadManager downloadManager =
			(DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
	private final ConnectivityManager connectivity =
			(ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final MockWebServer server = new MockWebServer();
	/**
	 * Base URL of the mock server, set in setUp once its port is known.
	 */
	private String local;

	@Before public void setUp() throws Exception {
		server.start();
		local = "http://localhost:" + server.getPort();
		shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeConfig(local + "/", "");
	}

	@After public void tearDown() throws Exception {
		// ends the progress loop of a download that the test left running
		application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		server.shutdown();
	}

	/**
	 * Stores the config as raw JSON under INSTALLER_CONFIG and sets FIRST_LAUNCH false. commit()
	 * writes synchronously, so an activity built right afterwards reads the new values. domainList
	 * is empty unless a test passes fallback hosts.
	 */
	private void writeConfig(String updateUrl, String domainList) {
		preferences.edit().putBoolean("FIRST_LAUNCH", false).putString("INSTALLER_CONFIG",
				"{\"package\":\"com.bralevo.client\",\"updateURL\":\"" + updateUrl + "\",\"updateConfigFile\":\"client.json\","
						+ "\"data\":{\"installerBGColor\":\"#000000\",\"installerTextColor\":\"#FFFFFF\","
						+ "\"defaultSupportURL\":\"" + local + "/support\",\"domainList\":\"" + domainList + "\"}}").commit();
	}

	private InstallerActivity launch() {
		InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Checks once, then up to 200 more times at 50 ms intervals (about 10 seconds), idling the
	 * main looper before each re-check. Fails the test if the condition never holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean done = condition.getAsBoolean();
		for (int i = 0; i < 200 && !done; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			done = condition.getAsBoolean();
		}
		assertTrue(done);
	}

	private static boolean showing(InstallerActivity activity, int screen) {
		return activity.findViewById(screen).getVisibility() == View.VISIBLE;
	}

	/**
	 * Looks up the Robolectric request for the id stored under APK_ENQUEUE_ID, with -1 when none
	 * was stored.
	 */
	private ShadowDownloadManager.ShadowRequest enqueuedDownload() {
		return Shadow.extract(shadowOf(downloadManager).getRequest(preferences.getLong("APK_ENQUEUE_ID", -1)));
	}

	/**
	 * Simulates a download left from an earlier run: enqueue it, store its id where the activity
	 * looks, and force its status.
	 */
	private void enqueueDownload(int status) {
		long id = downloadManager.enqueue(new DownloadManager.Request(Uri.parse(local + "/Client.apk"))
				.setDestinationInExternalFilesDir(application, null, "Client.apk"));
		preferences.edit().putLong("APK_ENQUEUE_ID", id).commit();
		enqueuedDownload().setStatus(status);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Queues two responses in order: the update JSON for the GET and a default 200 for the HEAD.
	 * It then clicks download and waits for an enqueue id. A size of 4 matches the four-byte APK
	 * written in the install test.
	 */
	private InstallerActivity downloadFromUpdateServer(String apkUrl) throws Exception {
		server.enqueue(new MockResponse().setBody("{\"downloadUrl\": \"" + apkUrl + "\", \"size\": 4}"));
		server.enqueue(new MockResponse());
		InstallerActivity activity = launch();
		activity.findViewById(R.id.btn_download).performClick();
		assertTrue(showing(activity, R.id.rl_checking_for_updates));
		waitFor(() -> preferences.contains("APK_ENQUEUE_ID"));
		return activity;
	}

	@Test public void downloadChecksForUpdateAndEnqueuesApkFollowingItsProgress() throws Exception {
		InstallerActivity activity = downloadFromUpdateServer(local + "/Client.apk");

		RecordedRequest updateRequest = server.takeRequest();
		assertEquals("GET", updateRequest.getMethod());
		// The path is updateConfigFile, client.json, under the configured updateURL.
		assertEquals("/client.json", updateRequest.getPath());
		assertEquals("HEAD", server.takeRequest().getMethod());
		assertEquals(local + "/Client.apk", preferences.getString("UPDATE_FILE_URL", ""));
		assertEquals(4, preferences.getLong("UPDATE_FILE_SIZE", 0));
		assertTrue(preferences.getBoolean("UPDATE_INFO_DOWNLOADED", false));
		ShadowDownloadManager.ShadowRequest request = enqueuedDownload();
		assertEquals(local + "/Client.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Client.apk"));
		waitFor(() -> showing(activity, R.id.rl_loading_screen));

		// With 2 of 4 bytes the bar must reach 2 * 100 / 4 = 50. Each poll advances the clock a
		// second so delayed progress refreshes run.
		request.setTotalSize(4);
		request.setBytesSoFar(2);
		ProgressBar progressBar = activity.findViewById(R.id.pb_loading);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return progressBar.getProgress() == 50;
		});
	}

	@Test public void updateInfoAndApkFallBackToTheDomainList() throws Exception {
		// The update host uses the reserved .invalid domain, so it cannot resolve. Both the update
		// request and the APK URL must be retried on the domainList host localhost, keeping port
		// and path.
		writeConfig("http://updates.invalid:" + server.getPort() + "/", "localhost");
		downloadFromUpdateServer("http://updates.invalid:" + server.getPort() + "/Client.apk");

		assertEquals("/client.json", server.takeRequest().getPath());
		assertEquals(local + "/Client.apk", enqueuedDownload().getUri().toString());
	}

	@Test public void invalidUpdateInfoShowsErrorWhoseSupportRemovesTheDownload() throws Exception {
		// Registers a stale download; its id is stored after launch, so the error path must remove
		// it and leave a request count of 0.
		long staleDownload = downloadManager.enqueue(new DownloadManager.Request(Uri.parse(local + "/Old.apk")));
		// The first attempt gets a 404 for the update info, the second gets JSON without
		// downloadUrl; both must end in the error dialog.
		server.enqueue(new MockResponse().setResponseCode(404));
		server.enqueue(new MockResponse().setBody("{\"size\": 4}"));
		InstallerActivity activity = launch();
		preferences.edit().putLong("APK_ENQUEUE_ID", staleDownload).commit();
		for (int attempt = 0; attempt < 2; attempt++) {
			activity.findViewById(R.id.btn_download).performClick();
			waitFor(() -> latestDialog() != null && latestDialog().isShowing());

			// The positive button opens the support fragment, and the activity falls back to the
			// start screen with nothing queued.
			latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));
			assertEquals(0, shadowOf(downloadManager).getRequestCount());
			assertTrue(showing(activity, R.id.rl_start_screen));
		}
		assertFalse(preferences.contains("UPDATE_FILE_URL"));
	}

	@Test public void unreachableApkShowsError() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"downloadUrl\": \"" + local + "/Client.apk\", \"size\": 4}"));
		// The update JSON is valid but the HEAD check gets 404, so nothing is enqueued and the
		// processing error is shown.
		server.enqueue(new MockResponse().setResponseCode(404));
		InstallerActivity activity = launch();
		activity.findViewById(R.id.btn_download).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());

		assertEquals(application.getString(R.string.error_processing_updates),
				shadowOf(latestDialog()).getMessage().toString());
		assertEquals(0, shadowOf(downloadManager).getRequestCount());
	}

	@Test public void completedDownloadOpensInstallScreenAndOkInstallsTheApk() throws Exception {
		InstallerActivity activity = downloadFromUpdateServer(local + "/Client.apk");
		ShadowDownloadManager.ShadowRequest request = enqueuedDownload();
		// Writes four bytes at the destination, matching the advertised size, before marking the
		// download successful and broadcasting completion.
		File apk = new File(request.getDestination().getPath());
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {1, 2, 3, 4});
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		waitFor(() -> showing(activity, R.id.rl_install_screen));

		activity.findViewById(R.id.btn_ok).performClick();
		Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it polled. The APK is expected to be copied
		// into internal files and offered through a content URI whose authority is the app's
		// package name.
		waitFor(() -> (install[0] = shadowOf(application).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("content", install[0].getData().getScheme());
		assertEquals(application.getPackageName(), install[0].getData().getAuthority());
		assertEquals(4, new File(application.getFilesDir(), "Client.apk").length());
		assertTrue(activity.findViewById(R.id.btn_ok).isClickable());
	}

	@Test public void launchWithSuccessfulDownloadOpensInstallScreen() throws Exception {
		// A download already successful at launch goes straight to the install screen.
		enqueueDownload(DownloadManager.STATUS_SUCCESSFUL);
		InstallerActivity activity = launch();
		waitFor(() -> showing(activity, R.id.rl_install_screen));
	}

	@Test public void noNetworkShowsEmptyScreenAndRetryQueriesAgain() throws Exception {
		// Kept so connectivity can be restored before the retry.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InstallerActivity activity = launch();
		waitFor(() -> showing(activity, R.id.rl_empty_screen));
		assertEquals(application.getString(R.string.network_is_not_available),
				shadowOf(latestDialog()).getMessage().toString());

		// Restoring the network before pressing the dialog's positive button lets the retry reach
		// the start screen.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> showing(activity, R.id.rl_start_screen));
	}

	@Test public void connectivityLostWhileDownloadingShowsNetworkDialog() throws Exception {
		enqueueDownload(DownloadManager.STATUS_RUNNING);
		InstallerActivity activity = launch();
		waitFor(() -> showing(activity, R.id.rl_loading_screen));

		// Dropping the network and broadcasting CONNECTIVITY_ACTION during a running download must
		// switch to the empty screen with the network dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> showing(activity, R.id.rl_empty_screen));
		assertEquals(application.getString(R.string.network_is_not_available),
				shadowOf(latestDialog()).getMessage().toString());
	}
}
