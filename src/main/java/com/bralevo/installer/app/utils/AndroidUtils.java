/*
 * Reads the app's declared target SDK level from its application info.
 */
package com.bralevo.installer.app.utils;

import android.content.Context;

public class AndroidUtils {

  public static int getTargetSdk(Context context) {
    return context.getApplicationInfo().targetSdkVersion;
  }
}
