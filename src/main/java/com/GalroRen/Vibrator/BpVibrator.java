/*
 * Lazily creates one shared wrapper around the system vibrator, fetched through MainActivity on
 * first use, and vibrates for 200 milliseconds on each Vibrator_Play call.
 */
package com.GalroRen.Vibrator;

import android.content.Context;
import android.os.Vibrator;

import com.BPApp.MainActivity.MainActivity;

public class BpVibrator
{
	static BpVibrator m_BPVibrator = null;
	Vibrator m_Vibrator;
	BpVibrator()
	{
		this.m_Vibrator =  (Vibrator)MainActivity.GetInstance().getSystemService(Context.VIBRATOR_SERVICE);
	}	
	
	public static BpVibrator GetInstance()
	{
		if(null == m_BPVibrator) m_BPVibrator = new BpVibrator();
		return m_BPVibrator;
	}
	
	public void Vibrator_Play()
	{
		m_Vibrator.vibrate(200);
	}
	
	
}
