/*
 * Starts the SADP service once the device reports boot completion, naming both the service action
 * and its package; every other broadcast action is only logged.
 */
package com.hikvision.sadp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootAutoStart extends BroadcastReceiver {
    private static final String TAG = "Root_BootAutoStart";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action="+action);
        if ( Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent bootIntent = new Intent("com.hikvision.service.SADP_SERVICE");
            // Setting the package makes the service intent explicit, which startService needs in
            // order to find the target service.
            bootIntent.setPackage("com.hikvision.sadp");
            context.startService(bootIntent);
        }
    }

}
