/*
 * Keeps at most one non-cancelable alert dialog on screen, using a static reference so that
 * showing a new dialog dismisses and replaces the previous one.
 */
package com.bralevo.installer.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageDialog {

  private static AlertDialog dialog;

  public static void showDialog(Activity activity, String title, String message, String buttonText,
      int buttonColor, DialogInterface.OnClickListener onClickListener) {
    hide();
    dialog = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(buttonText, onClickListener)
        .show();
    // Recolored after show(), because getButton returns the button only once the dialog has been
    // shown.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
  }

  public static void hide() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
