/*
 * Builds and shows the same step-by-step alert as BpAlert, with the same button mapping and native
 * callback. It has no UI-thread wrappers, so every method must be called on the UI thread. The
 * activity is captured once in the constructor, and later Reset calls reuse it.
 */
package com.GalroRen.Dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

public class CustomInstantDialog {
	/**
	 * One integer code for each public operation, numbered 0 to 9 in the order listed.
	 */
	public static final int e_CustomInstantDialog_Active = 0;
	public static final int e_CustomInstantDialog_Disable = 1;
	public static final int e_CustomInstantDialog_Reset = 2;
	public static final int e_CustomInstantDialog_TitleSet = 3;
	public static final int e_CustomInstantDialog_TitleGet = 4;
	public static final int e_CustomInstantDialog_BodyMessage_Set = 5;
	public static final int e_CustomInstantDialog_BodyMessage_Get = 6;
	public static final int e_CustomInstatnDialog_ExtraButtomMessage_ADD = 7;
	public static final int e_CustomInstantDialog_ExtraButtonMessage_Get = 8;
	public static final int e_CustomInstantDialog_ExtraButtonMessage_GetCount = 9;
	AlertDialog m_AlertDialog = null;
	AlertDialog.Builder m_alt_bld = null;
	AlertDialog.Builder m_DialogBuilder = null;
	private static CustomInstantDialog m_CustomInstantDialog = null;
	/**
	 * Fixed at construction. Unlike BpAlert, Reset keeps using this activity and does not fetch
	 * the current one.
	 */
	private MainActivity m_SuperStarK = null;
	private String[] m_ButtonMessage = null;
	private String m_TitleMessage = null;
	private String m_BodyMessage = null;
	private int m_NowButtonNum = 0;
	private final int m_MaxButtonNum = 10;

	public static CustomInstantDialog CustomInstantDialog_Get() {
		if (m_CustomInstantDialog == null)
			m_CustomInstantDialog = new CustomInstantDialog();

		return m_CustomInstantDialog;
	}

	/**
	 * Field initializers run before this body, so m_SuperStarK is always null here and the
	 * activity is always fetched.
	 */
	CustomInstantDialog() {
		if (this.m_SuperStarK == null)
			CustomInstantDialog_MainContext_Set();
		this.m_alt_bld = new AlertDialog.Builder(this.m_SuperStarK);
		this.m_DialogBuilder = new AlertDialog.Builder(this.m_SuperStarK);
		this.m_ButtonMessage = new String[10];
		this.m_NowButtonNum = 0;
	}

	/**
	 * Label 0 becomes the positive button (reports 0), and the last label becomes the negative
	 * button (reports 1). With three labels the middle one is overwritten.
	 */
	public void CustomInstantDialog_Active() {
		this.m_DialogBuilder.setCancelable(false);
		for (int buttonIndex = 0; buttonIndex < this.m_NowButtonNum; ++buttonIndex) {
			MainActivity.JAVALOG("buttonIndex : " + buttonIndex);
			if (buttonIndex == 0) {
				this.m_DialogBuilder.setPositiveButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						CustomInstantDialog.this.CustomInstantDialog_Disable();
						ViewGLSurface.GetInstance().queueEvent(new Runnable() {
							public void run() {
								Natives.nativeCustomInstantDialog_SystemCallback_Touched(0);
							}
						});
					}
				});
			} else if ((buttonIndex + 1) == this.m_NowButtonNum) {
				// The last of two or more labels. It reports 1, just like any middle label.
				this.m_DialogBuilder.setNegativeButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						CustomInstantDialog.this.CustomInstantDialog_Disable();
						ViewGLSurface.GetInstance().queueEvent(new Runnable() {
							public void run() {
								Natives.nativeCustomInstantDialog_SystemCallback_Touched(1);
							}
						});
					}
				});
			} else {
				// This negative button is replaced by the next iteration's call.
				this.m_DialogBuilder.setNegativeButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						CustomInstantDialog.this.CustomInstantDialog_Disable();
						ViewGLSurface.GetInstance().queueEvent(new Runnable() {
							public void run() {
								Natives.nativeCustomInstantDialog_SystemCallback_Touched(1);
							}
						});
					}
				});
			}
		}

		// The builder keeps its state, so a second Active without Reset shows the same content
		// again.
		this.m_AlertDialog = this.m_DialogBuilder.create();
		this.m_AlertDialog.show();
	}

	public String CustomInstantDialog_BodyMessage_Get() {
		return this.m_BodyMessage;
	}

	public void CustomInstantDialog_BodyMessage_Set(String message) {
		this.m_DialogBuilder.setMessage(message);
		this.m_BodyMessage = message;
	}

	public void CustomInstantDialog_Disable() {
		MainActivity.JAVALOG("start");
		if (this.m_AlertDialog != null) {
			this.m_AlertDialog.dismiss();
		}
		MainActivity.JAVALOG("end");
	}

	/**
	 * No bound check against the count. Labels from before a Reset remain readable.
	 */
	public String CustomInstantDialog_ExtraButtonMessage_Get(int buttonNum) {
		return this.m_ButtonMessage[buttonNum];
	}

	public int CustomInstantDialog_ExtraButtonMessage_GetCount() {
		return this.m_NowButtonNum;
	}

	void CustomInstantDialog_MainContext_Set() {
		this.m_SuperStarK = MainActivity.GetInstance();
	}

	/**
	 * Title, body and labels are kept, so the getters still return their earlier values.
	 */
	public void CustomInstantDialog_Reset() {
		this.m_alt_bld = new AlertDialog.Builder(this.m_SuperStarK);
		this.m_DialogBuilder = new AlertDialog.Builder(this.m_SuperStarK);
		this.m_NowButtonNum = 0;
	}

	public String CustomInstantDialog_TitleGet() {
		return this.m_TitleMessage;
	}

	public void CustomInstantDialog_TitleSet(String m_TitleMessage) {
		this.m_DialogBuilder.setTitle(m_TitleMessage);
		this.m_TitleMessage = m_TitleMessage;
	}

	/**
	 * The count is not limited, so an eleventh add throws ArrayIndexOutOfBoundsException.
	 */
	public void CustomInstatnDialog_ExtraButtomMessage_ADD(String message) {
		MainActivity.JAVALOG("message : " + message);
		this.m_ButtonMessage[this.m_NowButtonNum] = message;
		++this.m_NowButtonNum;
	}
}
