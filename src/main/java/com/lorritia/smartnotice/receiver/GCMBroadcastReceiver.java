/*
 * Routes incoming broadcasts to the app's push and badge code. On boot it sets the service
 * preference flag and schedules a repeating alarm that starts NewMessageService to refresh the
 * launcher badge. A GCM registration or message intent is handed unchanged to GCMIntentService,
 * and the broadcast result is set to OK.
 */
package com.lorritia.smartnotice.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.service.GCMIntentService;
import com.lorritia.smartnotice.service.NewMessageService;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.util.Calendar;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogUtil.e(Global.TAG, "broadCastReceiver intent action : " + intent.getAction());
		
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 부팅 시 배지 갱신 알람 등록
            StartBadgeService(context);
        } else if (intent.getAction().equals(REGISTRATION)
				|| intent.getAction().equals(RECEIVE)) {

			// setClassName retargets the same intent object, so GCMIntentService receives the
			// original action and extras.
			GCMIntentService.runIntentInService(context, intent);
			// Reports success back to the sender of an ordered broadcast.
			setResult(Activity.RESULT_OK, null, null);

		}
	}

    private void StartBadgeService(Context context) {
        PrefUtil.getInstance(context).setStringPref(Global.IS_SERVICE, "yes");

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent resultIntent = new Intent(context, NewMessageService.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this service with request code
        // 0, so the new alarm is the one that fires it.
        PendingIntent pending = PendingIntent.getService(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());

		// RTC does not wake the device. The first run is due now, then about every 60*60*1000 ms
		// (one hour), with the system free to shift each run.
		mgr.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), (60*60*1000), pending );

    }
}
