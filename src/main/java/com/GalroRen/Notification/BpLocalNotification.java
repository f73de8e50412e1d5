/*
 * Schedules one-shot local notifications with AlarmManager and shows them when the alarm broadcast
 * arrives. LocalNotification_Set puts the message and id into a broadcast PendingIntent aimed at
 * this receiver, using the id as request code, and LocalNotification_Cancel rebuilds a matching
 * PendingIntent to drop that alarm. When it fires, onReceive reads both extras back, wakes the
 * screen and posts a notification that opens Monster2048_google when tapped. Set and Cancel get
 * their context from MainActivity.GetInstance(), so that activity must already exist.
 */
package com.GalroRen.Notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.BPApp.MainActivity.MainActivity;
import com.retrobox.Monster2048_google.Monster2048_google;

import java.util.Calendar;

public class BpLocalNotification extends BroadcastReceiver
{
	
	public static final int DefaultNotiValue = 2;
	//LocalNotification Event ( Set, Cancel )  
	
	public static final int e_BpLocalNotification_Set = 0;
	public static final int e_BpLocalNotification_Cancel = 1;
	
	/**
	 * Shared instance for Set and Cancel; onReceive reads everything it needs from the intent it
	 * receives.
	 */
	private static BpLocalNotification m_BpLocalNotification = null;
	
	private String m_alert;
	private int m_NotificationId;
	
	public static BpLocalNotification GetInstance()
	{
		if (m_BpLocalNotification == null)
		{
			m_BpLocalNotification = new BpLocalNotification();
		}
		
		return m_BpLocalNotification;
	}

    @SuppressWarnings("deprecation")
	private PowerManager.WakeLock createAndAcquireCpuWakeLock(Context context)
    {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
																						 | PowerManager.ACQUIRE_CAUSES_WAKEUP
																						 | PowerManager.ON_AFTER_RELEASE
																						 ,
																						 "hello");
		wl.acquire();

		return wl;
    }

	public void LocalNotification_Cancel(int notificationId)
	{
		// The intent has the same component and request code as in LocalNotification_Set, and
		// PendingIntent matching ignores extras, so this finds the scheduled alarm; a notification
		// already shown stays.
		AlarmManager am = (AlarmManager)MainActivity.GetInstance().getSystemService(Context.ALARM_SERVICE);
		
	   	Intent notifyIntent = new Intent(MainActivity.GetInstance(), BpLocalNotification.class); 
	   	PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.GetInstance(), notificationId, notifyIntent, 0); 
	   	am.cancel(pendingIntent);
	}

	public void LocalNotification_Set(int notificationId, int reservationTime , String message)
	{
	    AlarmManager am = (AlarmManager)MainActivity.GetInstance().getSystemService(Context.ALARM_SERVICE);
	     
	    // 몇시에 알람이 울리게 할지 calendar로 설정 
	    Calendar sCalendar = Calendar.getInstance();
	    sCalendar.setTimeInMillis(System.currentTimeMillis());
	    // reservationTime counts seconds from now; a value of 90 fires the alarm a minute and a
	    // half later.
	    sCalendar.add(Calendar.SECOND, reservationTime);
		
		Intent intent = new Intent(MainActivity.GetInstance(), BpLocalNotification.class);
		intent.putExtra("alarm_message", message);		
		intent.putExtra("notificationId", notificationId);
		
		// With the id as request code each id has its own alarm; reusing an id updates the stored
		// message through FLAG_UPDATE_CURRENT, and set() replaces that alarm's earlier time.
		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.GetInstance(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, sCalendar.getTimeInMillis(), sender);
	}

	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		m_alert = bundle.getString("alarm_message");
		m_NotificationId = bundle.getInt("notificationId");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if ( notificationManager != null ) 
		{
			PowerManager.WakeLock mWakelock = createAndAcquireCpuWakeLock(context);

		    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    
		  	Intent contentIntent = new Intent(context, Monster2048_google.class);
		  	contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  	
		    // Request code 0 gives every notification the same tap intent into the game activity.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);
		    

		    Notification mNotification = null;
		    // Set the info for the views that show in the notification panel.
		    
		    // This sets the content text for collapsed view.
		    NotificationCompat.Builder myNotybuilder = new NotificationCompat.Builder(context.getApplicationContext())
			    														  .setContentTitle(context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())))
			    														  .setContentText(m_alert)
			    														  .setSmallIcon(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()))
			    														  .setContentIntent(pendingIntent);
		    
			// Builds the notification and returns it
			mNotification =  myNotybuilder.build();    	
		    Log.i("LOG", "PackageName : "+context.getPackageName());

		    mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		    // Posted under the scheduled id plus 2, so id 5 appears as notification 7.
		    notificationManager.notify(m_NotificationId + 2 , mNotification);                                       

		    if(mWakelock != null)
		    {
		    	mWakelock.release();
		    }
		}
	}
}
