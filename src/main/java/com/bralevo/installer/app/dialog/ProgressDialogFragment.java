/*
 * Shows a spinner dialog that cannot be cancelled, with its text taken from the "message"
 * argument. The back key closes the whole host activity instead of only the dialog. The static
 * hide finds the fragment by DIALOG_TAG, so it reaches only an instance that was added under that
 * tag, and does nothing when none is found.
 */
package com.bralevo.installer.app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class ProgressDialogFragment extends DialogFragment {

  private static String DIALOG_TAG =
      "DIALOG_TAG".concat(ProgressDialogFragment.class.getSimpleName());
  ProgressDialog dialog;

  private String message;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setCancelable(false);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    dialog = new ProgressDialog(getActivity(), getTheme());
    dialog.setTitle("Please wait");
    dialog.setMessage(getArguments().getString("message"));
    dialog.setIndeterminate(true);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Because the dialog cannot be cancelled, back would otherwise do nothing. Acting only on
        // ACTION_UP finishes the activity once per press, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          getActivity().finish();
          return true;
        }
        // not interested in other events
        return false;
      }
    });
    return dialog;
  }

  public static void hide(FragmentManager fragmentManager) {
    if (fragmentManager.findFragmentByTag(DIALOG_TAG) != null) {
      ((DialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG)).dismissAllowingStateLoss();
    }
  }

  public void setMessage(String message) {
    // This works only after onCreateDialog has built the dialog, because before that the field is
    // null.
    dialog.setMessage(message);
  }
}
