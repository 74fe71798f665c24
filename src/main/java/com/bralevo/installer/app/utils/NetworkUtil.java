/*
 * Reports whether the device has a connected active network, either as a boolean or as one of two
 * int status codes.
 */
package com.bralevo.installer.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
  public static final int TYPE_NOT_CONNECTED = 0;
  /**
   * Private, so callers can only compare results against TYPE_NOT_CONNECTED.
   */
  private static final int TYPE_CONNECTED = 1;

  public static int getConnectivityStatus(Context context) {
    return isNetworkAvailable(context) ? TYPE_CONNECTED : TYPE_NOT_CONNECTED;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // With no active network the manager returns null, which counts as not connected.
    return activeNetwork != null && activeNetwork.isConnected();
  }
}
