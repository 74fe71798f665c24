/*
 * Offers two static helpers. The first broadcasts a launcher request for a home-screen shortcut
 * that opens InstallerActivity, and stops repeating once a done flag is saved in the default
 * shared preferences. The second probes a URL with an HTTP HEAD request to decide whether it
 * answers.
 */
package com.bralevo.installer.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bralevo.installer.app.InstallerActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InstallerUtils {

  private static String INSTALLER_SHORTCUT_CREATED = "INSTALLER_SHORTCUT_CREATED";
  private static final String HEAD_METHOD = "HEAD";
  private static final int SECOND = 1000;

  public static void createShortcutFromInstaller(Context context, String shortcutUrl,
      String shortcutName) {
    Log.d("InstallerUtils", shortcutUrl + " " + shortcutName);
    // shortcutUrl only gates the work and is logged; the shortcut itself always launches
    // InstallerActivity.
    if (!TextUtils.isEmpty(shortcutUrl)) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      boolean shortCutCreated = preferences.getBoolean(INSTALLER_SHORTCUT_CREATED, false);
      if (!shortCutCreated) {
        try {
          // A decoded PNG asset is a BitmapDrawable, which the cast below relies on. An
          // IOException is swallowed before the flag is written, so a later call tries again.
          Drawable drawable = Drawable.createFromStream(context.getAssets().open("shourtcut.png"), null);

          Intent shortcutIntent = new Intent();
          shortcutIntent.setClass(context, InstallerActivity.class);
          shortcutIntent.setAction(Intent.ACTION_MAIN);

          Intent addIntent = new Intent();
          addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
          addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
          addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable) drawable).getBitmap());

          addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
          context.sendBroadcast(addIntent);
          // commit writes synchronously, so the flag is stored before the method returns.
          preferences.edit().putBoolean(INSTALLER_SHORTCUT_CREATED, true).commit();
        } catch (IOException e) {
        }
      }
    }
  }

  public static boolean isUrlAccessible(@Nullable String stringUrl) {
    boolean isOnline = false;
    if (!TextUtils.isEmpty(stringUrl)) {
      try {
        URL url = new URL(stringUrl);
        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
        // 30 * SECOND gives 30000 ms for both connecting and reading. The request blocks, so it
        // must run off the main thread.
        urlc.setConnectTimeout(30 * SECOND);
        urlc.setReadTimeout(30 * SECOND);
        // HTTP HEAD method will be used - only the HTTP-header is returned.
        urlc.setRequestMethod(HEAD_METHOD);

        // Get HTTP response
        int responseCode = urlc.getResponseCode();
        // Any 2xx or 3xx response counts as reachable, so 204 or 302 gives true while 404 or 500
        // gives false. An IOException leaves the result false.
        isOnline = 200 <= responseCode && responseCode <= 399;
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return isOnline;
  }
}
