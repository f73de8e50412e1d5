/*
 * Receives storage broadcasts and closes the app through the main activity when external media is
 * reported unmounted, unmountable or shared. Every action is logged first, and any other action
 * does nothing further.
 */
package com.GalroRen.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BPApp.MainActivity.MainActivity;

public class SDCardMountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MainActivity.JAVALOG("SDTEST"); 
		if ( action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
				|| action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)
				|| action.equals(Intent.ACTION_MEDIA_SHARED)
				) {
			// External storage was removed or is no longer available
			MainActivity.GetInstance().USB_Media_Unmounted_Quit();
		}
	}
}
