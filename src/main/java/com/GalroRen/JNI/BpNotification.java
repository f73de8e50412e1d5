/*
 * Static bridges that schedule the local-notification set and cancel calls on the UI thread
 * through MainActivity.runOnUiThread. The parameters are final so the anonymous Runnable can
 * capture them, and each call returns before the notification work runs.
 */
package com.GalroRen.JNI;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.Notification.BpLocalNotification;

public class BpNotification
{
	private static void LocalNotification_Set(final int n_ID, final int n_second, final String str_title)
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BpLocalNotification.GetInstance().LocalNotification_Set(n_ID, n_second, str_title);
			}
		});
	}
	
	private static void LocalNotification_Cancel(final int n_ID)
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BpLocalNotification.GetInstance().LocalNotification_Cancel(n_ID);
			}
		});
	}
}
