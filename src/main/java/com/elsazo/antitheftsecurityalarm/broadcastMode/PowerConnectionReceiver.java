/*
 * When power is disconnected, stops ScreenStatusService and opens StopAlarmActivity in a new,
 * cleared task with Type "Charging". Every other action is ignored.
 */
package com.elsazo.antitheftsecurityalarm.broadcastMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// getAction is dereferenced directly, so the broadcast must carry an action.
		if(action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")){

			context.stopService(new Intent(context, ScreenStatusService.class));
			Intent intent1=new Intent();

			intent1.setClassName("com.elsazo.antitheftsecurityalarm", "com.elsazo.antitheftsecurityalarm.StopAlarmActivity");
	        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK
	        // replaces whatever task the activity had.
	        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intent1.putExtra("Type", "Charging");
			context.startActivity(intent1);


	}
}
}
