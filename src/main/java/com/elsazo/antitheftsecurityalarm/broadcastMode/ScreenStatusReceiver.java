/*
 * Reacts to screen broadcasts by reading the function name that SessionManager stores and starting
 * the matching service: PowerSensorService for "charger", SensorService for "motion",
 * ProximitySensorService for "proximity" and SimChangeService for "SIMCard". Each branch also
 * calls stopService for three other classes. Any action other than screen-off takes the screen-on
 * path. A value that matches no branch, such as the empty default, starts and stops nothing.
 */
package com.elsazo.antitheftsecurityalarm.broadcastMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ProximitySensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SimChangeService;

public class ScreenStatusReceiver extends BroadcastReceiver {

    /**
     * Recreated on every broadcast rather than kept between calls.
     */
    SessionManager sessionManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        sessionManager = new SessionManager(context);
        // Logs "true" for screen-off and "false" for any other action.
        Log.e("status_screen", "" + intent.getAction().equals(Intent.ACTION_SCREEN_OFF));

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.e("SCREEN_OFF", Intent.ACTION_SCREEN_OFF);

            // Each condition reads the stored value again; matching is exact and case-sensitive,
            // so "Charger" matches no branch.
            if (sessionManager.getWhichFunctionIsActivated().equals("charger")) {
                Intent powerService = new Intent(context, PowerSensorService.class);
                // If the service is already running, startService delivers another start request
                // to the same instance rather than creating a second one.
                context.startService(powerService);
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("motion")) {
                Intent sensorService = new Intent(context, SensorService.class);
                context.startService(sensorService);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("proximity")) {
                Intent proxi_sense = new Intent(context, ProximitySensorService.class);
                context.startService(proxi_sense);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("SIMCard")) {
                Intent simCard_Service = new Intent(context, SimChangeService.class);
                context.startService(simCard_Service);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
            }
        } else {
            Log.e("ScreenON", Intent.ACTION_SCREEN_ON);

            // Same four branches as the screen-off path; the stop block below then runs on the
            // same stored value.
            if (sessionManager.getWhichFunctionIsActivated().equals("charger")) {
                Intent powerService = new Intent(context, PowerSensorService.class);
                context.startService(powerService);
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("motion")) {
                Intent sensorService = new Intent(context, SensorService.class);
                context.startService(sensorService);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("proximity")) {
                Intent proxi_sense = new Intent(context, ProximitySensorService.class);
                context.startService(proxi_sense);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, SimChangedReceiver.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("SIMCard")) {
                Intent simCard_Service = new Intent(context, SimChangeService.class);
                context.startService(simCard_Service);
                context.stopService(new Intent(context, PowerSensorService.class));
                context.stopService(new Intent(context, SensorService.class));
                context.stopService(new Intent(context, ProximitySensorService.class));
            }

            // This runs right after the start above. On screen-on, the charger, motion or proximity
            // watcher just started is stopped again. The SIM branch names the receiver class, so
            // SimChangeService keeps running.
            if (sessionManager.getWhichFunctionIsActivated().equals("charger")) {
                context.stopService(new Intent(context, PowerSensorService.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("motion")) {
                context.stopService(new Intent(context, SensorService.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("proximity")) {
                context.stopService(new Intent(context, ProximitySensorService.class));
            } else if (sessionManager.getWhichFunctionIsActivated().equals("SIMCard")) {
                context.stopService(new Intent(context, SimChangedReceiver.class));
            }

        }
    }
}
