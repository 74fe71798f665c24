/*
 * Checks, requests and interprets the runtime permissions for reading and writing external
 * storage. requestPermissions records in a private preferences file that a request was made.
 * isNeverAskAgainPermission needs that record to tell a first request from a permanent denial, and
 * canRequestPermissions combines it with the caller's cancel flag. onRequestPermissionsResult
 * turns the returned grant results into a single yes or no.
 */
package com.bralevo.installer.app.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
  /**
   * Sent with the request so the activity can match the result callback.
   */
  public static final int PERMISSIONS_REQUEST_CODE = 512;
  private static final String[] permissionsArray =
      new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE };
  private static String SHARED_PREFERENCES = "WebviewPermissionHandlerSharedPreferences";
  private static String USER_ASKED_PERMISSIONS_BEFORE = "userAskedPermissionsBefore";

  public static boolean arePermissionsGranted(Activity context) {
    // Below Android 6.0 permissions are granted at install time, so the loop is skipped and true
    // is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (int i = 0; i < permissionsArray.length; i++) {
        if (ContextCompat.checkSelfPermission(context, permissionsArray[i])
            != PackageManager.PERMISSION_GRANTED) {
          Log.d("Permissions", "arePermissionsGranted false");
          return false;
        }
      }
    }
    Log.d("Permissions", "arePermissionsGranted true");
    return true;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static boolean isNeverAskAgainPermission(Activity context) {
    SharedPreferences prefs =
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    // Before any request, shouldShowRequestPermissionRationale is also false, so the stored flag
    // keeps a first request from looking like never ask again. After a request, false for either
    // permission is read as the user choosing not to be asked again.
    if (prefs.getBoolean(USER_ASKED_PERMISSIONS_BEFORE, false)) {
      for (int i = 0; i < permissionsArray.length; i++) {
        if (!context.shouldShowRequestPermissionRationale(permissionsArray[i])) {
          Log.d("Permissions", "isNeverAskAgainPermission true");
          return true;
        }
      }
    }
    Log.d("Permissions", "isNeverAskAgainPermission false");
    return false;
  }

  public static boolean onRequestPermissionsResult(int aRequestCode, @NonNull String[] aPermissions,
      @NonNull int[] aGrantResults) {
    // Null or empty arrays count as not granted.
    if (aPermissions == null || aPermissions.length <= 0 || aGrantResults == null
        || aGrantResults.length <= 0) {
      return false;
    }
    List<String> requestedPermissionsList = Arrays.asList(permissionsArray);
    List<String> receivedPermissionsList = Arrays.asList(aPermissions);
    // Grant results are checked only when every returned permission is one of the two requested;
    // otherwise the method returns true.
    if (requestedPermissionsList.containsAll(receivedPermissionsList)) {
      for (int i = 0; i < permissionsArray.length; i++) {
        if (aGrantResults[i] != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean canRequestPermissions(Activity context,
      boolean werePermissionsCancelled) {
    return !isNeverAskAgainPermission(context) && !werePermissionsCancelled;
  }

  public static void requestPermissions(Activity context) {
    ActivityCompat.requestPermissions(context, permissionsArray, PERMISSIONS_REQUEST_CODE);
    SharedPreferences prefs =
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    // commit writes synchronously, so the next isNeverAskAgainPermission call sees the flag.
    prefs.edit().putBoolean(USER_ASKED_PERMISSIONS_BEFORE, true).commit();
  }
}
