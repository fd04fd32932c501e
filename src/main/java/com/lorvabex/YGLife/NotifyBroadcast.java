/*
 * Handles two broadcast actions: after boot it starts YGLifeService, and on the custom TEST action
 * it posts a notification whose tap opens StartPage with START set to NOTIFICATION. Any other
 * action is ignored.
 */
package com.lorvabex.YGLife;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	 if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
    		  Intent serviceIntent=new Intent(context,YGLifeService.class);
              context.startService(serviceIntent);
         	
    	 } else if (intent.getAction().equals(
                 "com.lorvabex.YGHelpTools.TEST")) {

             NotificationManager mNotificationManager = (NotificationManager) context
                     .getSystemService(Context.NOTIFICATION_SERVICE);
             // A fixed resource id serves as the notification id, so each new broadcast replaces
             // the earlier notification instead of adding another one.
             final int NOTIFICATION_ID = R.id.notify_layout;

             Intent intentActivity = new Intent(context
                     , StartPage.class);
             // StartPage can read this extra to tell that it was opened from the notification.
             intentActivity.putExtra("START", "NOTIFICATION");

             // Request code 0 and no flags mean every broadcast builds the same PendingIntent for
             // StartPage.
             PendingIntent contentIntent = PendingIntent.getActivity(context,
                     0, intentActivity, 0);
             // Set the icon, scrolling text and timestamp
             Notification mNotification = new Notification(R.drawable.ico_app096,
                     "天天养生", System.currentTimeMillis());
             mNotification.setLatestEventInfo(context, "天天养生","赶快查看今天的养生秘诀吧！", contentIntent);
	         mNotificationManager.notify(NOTIFICATION_ID, mNotification);
         
    	 }

    }
}
