/*
 * One queued touch: action code, pointer id, offset-adjusted coordinates.
 */
package com.GalroRen.InputEvent;

public class touchEventItem 
{
	public int mn_EventType;
	public int mn_ID;
	public float mf_X;
	public float mf_Y;
}
