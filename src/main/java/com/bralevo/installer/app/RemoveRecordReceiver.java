/*
 * Handles a broadcast that carries a package name: it deletes that package's stored config through
 * Model, then sends CLOSE_APP_ACTION restricted to this app's own package, so only this app's
 * receivers get it.
 */
package com.bralevo.installer.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemoveRecordReceiver extends BroadcastReceiver {

    private static final String EXTRA_PACKAGE = "extra_package";
    public static final String CLOSE_APP_ACTION = "com.bralevo.CLOSE_APP";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives null, which is passed unchanged to the delete call.
        String packageName = intent.getStringExtra(EXTRA_PACKAGE);
        Log.d("Installer", "Receive Broadcast from app: " + packageName);
        Model.deleteConfigFromExternalStorage(context, packageName);

        Intent closeAppIntent = new Intent(CLOSE_APP_ACTION);
        closeAppIntent.setPackage(context.getPackageName());
        Log.d("Installer", "Receive Broadcast from app package: " + intent.getPackage());
        context.sendBroadcast(closeAppIntent);
    }
}
