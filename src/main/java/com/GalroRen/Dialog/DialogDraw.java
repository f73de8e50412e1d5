/*
 * Shows the app's system dialogs: exit confirmation, pause notice, out-of-storage and a loading
 * spinner. All are built on the stored context and renderer. Flags stop a second pause or exit
 * dialog from stacking while one is open. Closing either one with its dismissing button resumes
 * the renderer and clears its flag.
 */
package com.GalroRen.Dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewRenderer;

public class DialogDraw {
	AlertDialog alert2;
	private Context m_Context;
	private boolean m_IsExit;
	private boolean m_IsPause;
	AlertDialog.Builder m_alt_bld;
	AlertDialog.Builder m_alt_bld2;
	AlertDialog.Builder m_alt_bld3;
	private ProgressDialog m_Dialog = null;
	private ViewRenderer m_ViewRenderer;

	/**
	 * Set by every constructor call, so GetInstance returns the most recently constructed object.
	 */
	public static DialogDraw mDialog = null;

	public static final int e_SystemDialog_NotEnoughStorage			 = 0;

	public static DialogDraw GetInstance() {
		if (mDialog == null)
			mDialog = new DialogDraw(MainActivity.GetInstance(), ViewRenderer.GetInstance());

		return mDialog;
	}

	public DialogDraw(final Context context, final ViewRenderer viewrenderer) {
		this.m_Context = context;
		this.m_ViewRenderer = viewrenderer;
		this.m_alt_bld = new AlertDialog.Builder(this.m_Context);
		this.m_alt_bld2 = new AlertDialog.Builder(this.m_Context);
		this.m_alt_bld3 = new AlertDialog.Builder(this.m_Context);
		this.m_IsPause = false;
		this.m_IsExit = false;
		mDialog = this;
	}

	/**
	 * The native exit callback fires in both branches as soon as this runs, not after the user
	 * answers. Answering YES ends the process.
	 */
	public void DialogExit() {
		if (MainActivity.GetInstance().IsUseExitDialog() && !this.m_IsExit) {
			this.m_IsExit = true;
			// The same builder is reused on each call, and its message and buttons are set again
			// before create.
			this.m_alt_bld.setMessage(MainActivity.GetResString("RequestAppExit", "string")).setCancelable(false).setPositiveButton(MainActivity.GetResString("YES", "string"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(0);
				}
			}).setNegativeButton(MainActivity.GetResString("NO", "string"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					DialogDraw.this.m_ViewRenderer.onResume();
					DialogDraw.this.m_IsExit = false;
				}
			});
			AlertDialog alert = this.m_alt_bld.create();
			alert.setTitle(MainActivity.GetResString("Exit", "string"));
			alert.show();
			ExitRequest_CallBack_Call();
			return;
		}
		// Reached when the exit dialog is turned off or one is already open; only the callback
		// runs.
		ExitRequest_CallBack_Call();
	}

	/**
	 * There is no guard flag, so each call shows another dialog, and its only button ends the
	 * process.
	 */
	public void DialogExptionNotEnoughMemory() {
		this.m_alt_bld3.setMessage(MainActivity.GetResString("NotEnoughStorage", "string")).setCancelable(false).setPositiveButton(MainActivity.GetResString("Exit", "string"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.exit(0);
			}
		});
		AlertDialog alert3 = this.m_alt_bld3.create();
		alert3.setTitle(MainActivity.GetResString("NotEnoughStorageTitle", "string"));
		alert3.show();
	}

	public void DialogPause() {
		if (!this.m_IsPause) {
			this.m_IsPause = true;
			// A fresh builder is made on each pause, unlike the exit dialog's reused builder.
			this.m_alt_bld2 = new AlertDialog.Builder(this.m_Context);
			this.m_alt_bld2.setMessage(MainActivity.GetResString("Continue", "string")).setCancelable(false).setPositiveButton(MainActivity.GetResString("OK", "string"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					DialogDraw.this.m_ViewRenderer.onResume();
					DialogDraw.this.m_IsPause = false;
				}
			});
			this.alert2 = this.m_alt_bld2.create();
			this.alert2.setTitle(MainActivity.GetResString("Pause", "string"));
			this.alert2.show();
		}
	}

	public void DialogProgressDismiss() {
		if (this.m_Dialog != null) {
			this.m_Dialog.dismiss();
		}
	}

	/**
	 * Throws NullPointerException if Dialog_NowLoading has never run.
	 */
	public void DialogProgressUpdate(int value) {
		this.m_Dialog.setProgress(value);
	}

	/**
	 * Each call shows a new dialog and keeps only the newest, which is the one
	 * DialogProgressDismiss closes.
	 */
	public void Dialog_NowLoading() {
		this.m_Dialog = ProgressDialog.show(this.m_Context, "Please Wait", "Now Loading....", true);
	}

	public void ExitRequest_CallBack_Call() {
		Natives.nativeBpSystem_ExitRequestCallback();
	}

	/**
	 * Checks the dialog's visibility rather than m_IsPause.
	 */
	public boolean isDialogPause() {
		return this.alert2 != null && this.alert2.isShowing();
	}
}
