/*
 * Checks whether the broadcast is boot-completed and then does nothing, whichever action arrives.
 */
package com.elsazo.antitheftsecurityalarm.broadcastMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
        }
    }
}
