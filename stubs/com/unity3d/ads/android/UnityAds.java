/*
 * Stand-in for the video-ad SDK, which is not rebuilt here: it has no ad to show, so every
 * question answers no and show() shows nothing.
 */
package com.unity3d.ads.android;

public class UnityAds
{
	private static String m_Zone = null;

	public static boolean setZone(String zoneId)
	{
		m_Zone = zoneId;
		return true;
	}

	public static boolean canShow()
	{
		return false;
	}

	public static boolean canShowAds()
	{
		return false;
	}

	public static boolean show()
	{
		return false;
	}
}
