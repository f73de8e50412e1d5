/*
 * Bridges a native engine and the Android side in both directions. The native declarations let
 * Java push lifecycle, input, download, billing, ad and UI events into native code, while the
 * private static methods give the native side access to device queries, file and bitmap loading,
 * text rendering, sound, network and platform services. Most web view, text field, effect sound,
 * video and socket-send calls do not act directly: they pack their arguments into a Message and
 * post it to a Handler that the owning component registers through a matching *_Set method, so
 * those setters must run first. Other calls go straight to singletons reached through
 * GetInstance(), many through the current MainActivity. Image helpers return flat byte arrays of
 * raw pixels plus an int header or trailer whose layout differs from method to method.
 */
package com.GalroRen.JNI;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.Display;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.Audio.BpAudioTrack;
import com.GalroRen.EffectSound.BpEffectSound;
import com.GalroRen.InputEvent.TouchKeyboard;
import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.NDKRender.ViewRenderer;
import com.GalroRen.Network.BpHttpDownloadManager;
import com.GalroRen.Network.BpNetwork;
import com.GalroRen.Sensor.BpAccelerometer;
import com.GalroRen.Vibrator.BpVibrator;
import com.GalroRen.Video.BpVideoPlayer;
import com.GalroRen.WebView.BPWebView;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class Natives
{
	/**
	 * Callbacks a text-input or sound host implements: paired set and get for the text and the
	 * label, enable and disable switches for each, a keyboard-dismiss notice, and sound start and
	 * stop requests where a sound is started by path with a loop flag and stopped by an int
	 * parameter.
	 */
	public interface EventListener
	{  
		void SetText( final String text );
		String GetText();
		
		void SetLabel( final String label );
		String GetLabel();
		
		void EnabledText();
		void DisabledText();
		
		void EnabledLabel();
		void DisabledLabel();
		
		void KeyBoardOut();
		void OnStartSound(final String sound_path, final boolean loop);
		void OnStopSound(final int user_parm1);
	}
	
	/**
	 * These methods are implemented in the engine's shared library, which must already be loaded
	 * when any of them runs, or the call fails with UnsatisfiedLinkError; each runs on whichever
	 * thread calls it.
	 */
	public static native void nativeInit(String sEngineKey, int iVersion);
	public static native void nativeRelease();
	public static native void nativeStart();
	public static native void nativeStop();
	public static native void nativeResize(int x, int y, int surface_width, int surface_height, boolean bInit); 
	public static native int nativeUpdate( int delta_time, long uptime_mills); 
	public static native void nativeRender();   
	public static native void nativeBpTextFieldCallback(int TextField_ID, int Calback_Type);
	public static native void nativeBpTextFieldSyncText(int TextField_ID, String new_txt);
	public static native void nativeBpEffectSoundLoadCompleteCallback(int Inbuffer, int dwFinishCBParam);
	public static native void nativeBpHttpDownloadRecvFailed(int indexOfHttpObject_Final, int addressOfHttpObject_Final);
	public static native void nativeBpHttpDownloadRecving(int m_RecvBufferLength, int indexOfHttpObject_Final);
	public static native void nativeBpHttpDownloadRecvEnd(byte[] recvbuffer, int buffer_length, int indexOfHttpObject_Final );
	public static native int nativeBpHttpDownlaodRecvStart(int contentsLength, int indexOfHttpObject_Final);
	public static native void nativeBpHttpDownloadRecvCancel(int indexOfHttpObject_Final);
	public static native void nativeAccelerometerUpdate(float a1, float a2, float a3);
	public static native void nativeBpWebViewCallback( int BPWebView_ID, int callback_type, String param );
	public static native void nativeList_ListSelect( int select_menu_skill_user_motion, int select_menu, int category_index, int stage_index );
	public static native void nativeResume();
	public static native void nativePause();
	public static native void nativeCustomInstantDialog_SystemCallback_Touched(int userTag);
	public static native String nativeList_SongName_Get(int group_index, int cell_index);
	public static native String nativeList_SingerName_Get(int group_index, int cell_index);
	public static native int nativeList_GroupNum_Get();
	public static native int nativeList_GroupCellNum_Get(int group_index);
	public static native String nativeList_StarNum_Get(int group_index, int cell_index);
	public static native void nativeBpTextField_String_Get(String getText, int user_parm0, int user_parm2, int user_parm1); 
	public static native void nativeBpTextField_Active_Get(int user_parm0, int user_parm2, boolean return_active);
	public static native void nativeBpVideoPlayerSystemCallback(int userTag, boolean isUserSkipped);
	public static native int nativeAppVersion_Get(); 
	public static native void nativeAppScreenOff(); 
	public static native void nativeAppPresentAfterSceenOn(); 
	public static native void nativeAppScreenOn();
	public static native void nativeBpSystem_ExitRequestCallback();
	public static native void nativeGalleryResult(int width, int height, int[] galArray);
	public static native void nativeNetwork_DataRecv(byte[] recv_data, int recv_data_lenght);
	public static native void nativeNetwork_Callback(int bp_network_no, byte[] dataValueBuffer, int dataValue);
	
	// In App Billing
	public static native String nativePurchasePublicKey();
	public static native void nativePurchaseComplete(String purchaseID, String signData);
	public static native void nativePurchaseFail(String purchaseID, String errorData);
	public static native void nativeRestoreItemList(String purchaseID, String title, String price);
	public static native int nativeRestoreItem(String purchaseID);
	public static native void nativeRestoreFail(String purchaseID);
	public static native void nativeRestoreSuccess(String purchaseID);
	
	public static native void nativeVungleAdsComplete();
	public static native void nativeUnityAdsComplete();
	
	public static native void nativeInAppPurchaseFailed(int index);
	public static native void nativeInAppPurchaseFinish();
	public static native void nativeInAppPurchaseReceiptSet(String buff);
	
	public static native void nativePlayGameSetState( int state_ );
	public static native void nativePlayGameConnect(boolean isSuccess);
	public static native void nativePlayGameResultString(String result);
	
	public static native void nativeNotification_Regist(String locationName);

	/**
	 * Holds the exit-dialog builder while that dialog is up; while it is non-null DialogExit will
	 * not build a second dialog, and only the NO button sets it back to null.
	 */
	private static AlertDialog.Builder m_alt_bld 	= null;
	
	/**
	 * Each handler is registered from outside through its *_Hander_Set or *_Handler_Set method; a
	 * posting method that runs while its handler is still null throws NullPointerException at
	 * obtainMessage.
	 */
	private static Handler m_Sound_Hander	        = null;					
	private static Handler m_EffectSound_Hander	    = null; 
	private static Handler m_BPWebBanner_Handeler   = null;
	private static Handler m_BPTouchKeyboard_Handeler = null;
	private static Handler m_IAP_Handler			= null;
	@SuppressWarnings("unused")
	private static Handler m_CustomInstantDialog_Hander = null;
	@SuppressWarnings("unused")
	private static Handler m_BpVideoPlayer_Handler = null;
	@SuppressWarnings("unused")
	private static Handler m_BpNetwork_Handler     = null;
	
	/**
	 * Shows a YES/NO exit confirmation when the activity enables it and none is already up; YES
	 * ends the process with System.exit(0), NO dismisses the dialog, resumes the renderer and
	 * clears the builder so a later call can show one again. The native exit callback at the end
	 * runs on every call, whether or not a dialog was shown, and before the user answers, because
	 * show() returns without waiting.
	 */
	public static void DialogExit()
	{
		if(MainActivity.GetInstance().IsUseExitDialog() && m_alt_bld == null)
		{
			m_alt_bld = new AlertDialog.Builder(MainActivity.GetInstance());
			m_alt_bld.setMessage(MainActivity.GetResString("RequestAppExit", "string")).setCancelable(false).setPositiveButton(MainActivity.GetResString("YES", "string"),
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) {
					System.exit(0);
				}
			}).setNegativeButton(MainActivity.GetResString("NO", "string"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					ViewRenderer.GetInstance().onResume();
					m_alt_bld = null;
				}
			});
			AlertDialog alert = m_alt_bld.create();
			alert.setTitle(MainActivity.GetResString("Exit", "string"));
			alert.show();
		}
		nativeBpSystem_ExitRequestCallback();
	}
	
	/**
	 * Source selector for BitmapDataGet: 1 reads from the APK assets, 2 from the external files
	 * directory; any other value loads nothing, so BitmapDataGet returns null.
	 */
	private static final int  e_BitmapPosition_Asset				= 1;
	private static final int  e_BitmapPosition_External             = 2;
	
	/**
	 * Alignment codes read by BpSystemFontInit; a value outside 0 to 2 leaves the Paint at its
	 * default LEFT alignment and draws every line at x = 0.
	 */
	static final int  BpSystemFont_Alignment_Left			= 0; 
	static final int  BpSystemFont_Alignment_Center			= 1; 
	static final int  BpSystemFont_Alignment_Right			= 2; 
	
	// BPWebView
	private static void BPWebView_Create( int dwCallBack )
	{
		// arg1 carries the native callback value.
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_Create, dwCallBack, 0);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BPWebView_Delete( int dwCallBack )
	{
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_Delete, dwCallBack, 0);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private void BpWebView_Disable( int dwCallBack )
	{
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_Disable, dwCallBack, 0);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	/**
	 * false posts the same e_BPWebView_Disable message that BpWebView_Disable posts; the callback
	 * value rides in arg1 either way.
	 */
	private static void BPWebView_Active_Set( int dwCallBack, boolean bActive )
	{
		Message msg = null;
		if(bActive)
		{
			msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_Active, dwCallBack, 0);	
		}
		else
		{
			msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_Disable, dwCallBack, 0);
		}
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BPWebView_URL_Set( int dwCallBack, String url)
	{
		// The URL travels in msg.obj, the callback value in arg1, and arg2 stays 0.
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_URLSet, dwCallBack, 0, url);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BPWebView_LocalURL_Set( int dwCallBack, String url, int active)
	{
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_LocalURLSet, dwCallBack, 0, url);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BPWebView_Button_Add( int dwCallBack, 
			String button_title, 
			String url,
			double x, 
			double y,
			double width,
			double height,
			int buttonIndex
			)
	{
		// The receiver must read the Object[] in this order: callback value (Integer), title, URL,
		// Rect, button index (Integer).
		Object[] objButtonInfo = new Object[5];
		objButtonInfo[0] = dwCallBack;
		objButtonInfo[1] = button_title;
		objButtonInfo[2] = url;
		// The doubles are truncated toward zero, so 10.9 becomes 10; Rect's four-int constructor
		// fills left, top, right and bottom, so width and height are stored in the right and
		// bottom fields and the receiver reads them from there.
		objButtonInfo[3] = new Rect((int)x,(int)y,(int)width,(int)height);
		objButtonInfo[4] = buttonIndex;
		// obtainMessage(what, obj) leaves arg1 and arg2 at 0, so the callback value reaches the
		// receiver only inside the array.
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_CreateButton,objButtonInfo);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BPWebView_Rect_Set( int dwCallBack, int ax, int ay, int awidth, int aheight)
	{
		// The rectangle goes as an int[4] in x, y, width, height order, with the callback value in
		// arg1.
		int[] pObj = new int[4];
		pObj[0] = ax;
		pObj[1] = ay;
		pObj[2] = awidth;
		pObj[3] = aheight;			
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_RectSet, dwCallBack, 0, pObj);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BpWebView_Util_OpenBrowser(String url)
	{
		// Carries no callback value: only the URL, in obj.
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_OpenURL, url);
		m_BPWebBanner_Handeler.sendMessage(msg);
	}
	
	private static void BpWebView_BackgroundColor_Set(int dwCallBack, double r, double g, double b, double a)
	{
		// The colour goes unchanged as a double[4] in r, g, b, a order, with the callback value in
		// arg1.
		double[] pValue = new double[4];
		pValue[0] = r;
		pValue[1] = g;
		pValue[2] = b;
		pValue[3] = a;
		Message msg = m_BPWebBanner_Handeler.obtainMessage(BPWebView.e_BPWebView_BackgroundColor_Set, dwCallBack, 0, pValue);
		m_BPWebBanner_Handeler.sendMessage(msg);		
	}
	
	public static void BPWebBanner_Hander_Set(Handler handler)
	{
		m_BPWebBanner_Handeler = handler;		
	}
	
	// BPTouchKeyboard
	public static void BPTouchKeyboard_Hander_Set(Handler handler)
	{
		m_BPTouchKeyboard_Handeler = handler;
	}
	
	/**
	 * Packs ten ints for the receiver: id, x, y, width, height, the secure flag as 1 or 0, both
	 * anchors scaled by 10, the appendix id and the background id.
	 */
	private static void TextFieldADD( 			
			int TextField_ID     , 
			int x                , 
			int y                , 
			int Width            , 
			int Height		     ,
			boolean isSecureText ,
			float anchorx		 ,
			float anchory		 ,
			int appendixId		 ,
			int backgroundId	 )
	{
		int[] data = new int[10];
		data[0] = TextField_ID;
		data[1] = x;
		data[2] = y ;
		data[3] = Width;
		data[4] = Height;
		data[5] = isSecureText == true ? 1 : 0;
		// Each anchor keeps one decimal digit and is truncated: 0.5 becomes 5, 0.55 becomes 5 (5.5
		// cut to 5), 1.0 becomes 10, so the receiver divides by 10 to get it back.
		data[6] = (int)(10.f*anchorx);
		data[7] = (int)(10.f*anchory);
		data[8] = appendixId;
		data[9] = backgroundId;
		
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldADD, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldSecureText_Set( int TextField_ID, boolean isSecure )
	{
		// The id rides in arg1 and the flag in arg2 as 1 or 0; TextFieldKoreanText_Set below uses
		// the same layout.
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldStringSecure, TextField_ID, (isSecure == true ? 1 : 0));
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldKoreanText_Set( int TextField_ID, boolean isKorean )
	{
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldStringKorean, TextField_ID,(isKorean == true ? 1 : 0));
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldDelete( int TextField_ID)
	{
		// The id goes in both arg1 and arg2.
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldDelete, TextField_ID, TextField_ID);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldString_Set( int TextField_ID, String string)
	{
		// The id sits in both args and the new text in obj; TextFieldHintString_Set uses the same
		// layout.
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldString_Set, TextField_ID, TextField_ID, string);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldString_Get( int TextField_ID)
	{
		// Posting returns before the handler reads the field, so the text cannot come back through
		// this call and has to be delivered later from the handler side; the id is boxed to
		// Integer because obj takes an Object.
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldString_Get, (Integer)TextField_ID);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldString_Color_Set( int TextField_ID, int r, int g, int b, int a )
	{
		// int[5]: the id first, then r, g, b and a.
		int[] data = new int[5];
		data[0] = TextField_ID;
		data[1] = r;
		data[2] = g;
		data[3] = b;
		data[4] = a;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldString_Color_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldString_FontSize_Set( int TextField_ID, int fontSize )
	{
		// Two-int messages put the id in slot 0 and the value in slot 1; the font size, keyboard
		// type, active flag, maximum input size and interaction flag all use this layout, booleans
		// as 1 or 0.
		int[] data = new int[2];
		data[0] = TextField_ID;
		data[1] = fontSize;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldString_FontSize_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldKeyboardType_Set(int TextField_ID, int type)
	{
		int[] data = new int[2];
		data[0] = TextField_ID;
		data[1] = type;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldKeyboardType_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldRect_Set(int TextField_ID, int x, int y, int width, int height)
	{
		int[] data = new int[5];
		data[0] = TextField_ID;
		data[1] = x;
		data[2] = y;
		data[3] = width;
		data[4] = height;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldRect_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldKeyboard_Active_Set(int TextField_ID, boolean isActive)
	{
		int[] data = new int[2];
		data[0] = TextField_ID;
		data[1] = isActive == true ? 1 : 0;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldKeyboard_Active_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldMaximumInputSize_Set(int TextField_ID, int maxSize)
	{
		int[] data = new int[2];
		data[0] = TextField_ID;
		data[1] = maxSize;
		
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldMaximumInputSize_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldHintString_Set(int TextField_ID, String hintString)
	{
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldHintString_Set, TextField_ID, TextField_ID ,hintString);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldUserInteraction_Set(int TextField_ID, boolean isInteraction)
	{
		int[] data = new int[2];
		data[0] = TextField_ID;
		data[1] = isInteraction == true ? 1 : 0;
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldUserInteraction_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldKeyboardWillShow_Set(int TextField_ID, boolean isActiveChange)
	{
		// Unlike the array-based setters, this one sends the id in arg1 and the flag as 1 or 0 in
		// arg2.
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFIeldKeyboardWillShow_Set, TextField_ID, isActiveChange == true ? 1 : 0);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private static void TextFieldBackGround_Color_Set(int TextField_ID, int r, int g, int b, int alpha)
	{
		// Same five-int layout as TextFieldString_Color_Set: id, then r, g, b and alpha.
		int[] data = new int[5];
		data[0] = TextField_ID;
		data[1] = r;
		data[2] = g;
		data[3] = b;
		data[4] = alpha;
		
		Message msg = m_BPTouchKeyboard_Handeler.obtainMessage(TouchKeyboard.e_TextFieldBackGround_Color_Set, data);
		m_BPTouchKeyboard_Handeler.sendMessage(msg);
	}
	
	private void KeyBoardOut()
	{
	}
	
	// BPEffectSound Function Block ======================================================	
	
	public static void EffectSound_Hander_Set(Handler  handler)
	{
		// Must be set before any EffectSound_ method that posts a message; LoopSet, IsPlaying,
		// IsPaused, the offset methods and PlayTime_Get skip the handler and call BpEffectSound
		// directly on the calling thread.
		m_EffectSound_Hander = handler;
	}
	
	private static void EffectSound_Load(String Path, int Inbuffer, float volumeFactor, int dwFinishCBParam)
	{
		// The load expects obj as [path, buffer, volume, finish param] in this order.
		Object[] obj = new Object[4];
		obj[0] = Path;
		// Autoboxing stores the buffer as Integer, the volume as Float and the finish parameter as
		// Integer, so the receiver's casts must match these boxed types.
		obj[1] = Inbuffer;
		obj[2] = volumeFactor;
		obj[3] = dwFinishCBParam;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_LoadSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_LoadWithExtraPath( String Path, String extraPath, boolean checkFileInOtherDirectory, float volumeFactor, int dwFinishCBParam, int loadSize)
	{
		// The extra-path load expects six entries: path, extra path, search flag, volume, finish
		// param, load size.
		Object[] obj = new Object[6];
		// The search flag is boxed as Boolean, the volume as Float, and the finish parameter and
		// load size as Integer.
		obj[0] = Path;
		obj[1] = extraPath;
		obj[2] = checkFileInOtherDirectory;
		obj[3] = volumeFactor;
		obj[4] = dwFinishCBParam;
		obj[5] = loadSize;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_LoadExtraPathSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_Unload(String Path)
	{
		Object[] obj = new Object[1];
		obj[0] = Path;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_UnLoadSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_Stop(String Path)
	{
		Object[] obj = new Object[1];
		obj[0] = Path;
		
		// Each effect-sound message carries an Object[] that begins with the path.
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_StopSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_Pause(String Path)
	{
		Object[] obj = new Object[1];
		obj[0] = Path;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_PauseSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}

	private static void EffectSound_Resume(String Path, boolean isLoop, float volumeFactor, int dwRepeatCount)
	{
		// Resume and Play share one four-slot layout, path, loop flag (Boolean), volume (Float)
		// and repeat count (Integer), and differ only in the message code.
		Object[] obj = new Object[4];
		obj[0] = Path;
		obj[1] = isLoop;
		obj[2] = volumeFactor;
		obj[3] = dwRepeatCount;

		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_ResumeSound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_Play(String Path, boolean isLoop, float volumeFactor, int dwRepeatCount)
	{
		Object[] obj = new Object[4];
		obj[0] = Path;
		obj[1] = isLoop;
		obj[2] = volumeFactor;
		obj[3] = dwRepeatCount;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_PlaySound, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_VolumeSet(String Path, float volumeFactor)
	{
		// Two slots: the path, then the volume as a Float.
		Object[] obj = new Object[2];
		obj[0] = Path;
		obj[1] = volumeFactor;
		
		Message msg = m_EffectSound_Hander.obtainMessage(BpEffectSound.e_VolumeSet, obj);
		m_EffectSound_Hander.sendMessage(msg);
	}
	
	private static void EffectSound_LoopSet( String Path, boolean active )
	{
		// Runs synchronously on the caller's thread, so it can act before Load or Play messages
		// posted earlier for the same path have been handled.
		BpEffectSound.GetInstance().LoopSet(Path, active);
	}
	
	private static boolean EffectSound_IsPlaying ( String Path )
	{
		// A query made right after EffectSound_Play can report the state from before the posted
		// play message has run.
		return BpEffectSound.GetInstance().IsPlaying(Path);
	}
	
	private static boolean EffectSound_IsPaused(String Path)
	{
		return BpEffectSound.GetInstance().IsPaused(Path);
	}
	
	private static void EffectSound_PlayOffset_Move( String Path, double seek_time)
	{
		BpEffectSound.GetInstance().PlayOffset_Move(Path, seek_time);
	}
	
	private static void EffectSound_PlayOffset_Set( String Path, double seek_time)
	{
		BpEffectSound.GetInstance().PlayOffset_Set(Path, seek_time);
	}
	
	private static int EffectSound_PlayTime_Get( String Path )
	{
		return BpEffectSound.GetInstance().PlayTime_Get(Path);
	}

	// Sound ==============================================================
	private static boolean Sound_Load( String Path )
	{
		// The music calls below reach BpAudioTrack directly and synchronously rather than through
		// a handler; this one returns BpAudioTrack's load result.
		return BpAudioTrack.GetInstance().LoadSound(Path);
	}
	
	private static void Sound_LoadWithExtraPath( String Path, String extraPath, boolean checkFileInOtherDirectory, float volumeFactor )
	{
		BpAudioTrack.GetInstance().LoadSoundExtra(Path, extraPath, checkFileInOtherDirectory, volumeFactor);
	}
	
	private static void Sound_Unload( String Path )
	{
		BpAudioTrack.GetInstance().UnloadSound(Path);
	}
	
	private static void Sound_Play( String Path )
	{
		BpAudioTrack.GetInstance().PlaySound(Path);
	}
	
	private static void Sound_Stop(	String Path	)
	{
		BpAudioTrack.GetInstance().StopSound( Path );
	}
	
	private static void Sound_Pause(String Path)
	{
		BpAudioTrack.GetInstance().PauseSound(Path);
	}
	
	private static void Sound_Resume(String Path)
	{
		BpAudioTrack.GetInstance().ResumeSound(Path);
	}
	
	private static void Sound_VolumeSet ( String Path, double value )
	{
		// Volume is passed on as a double here, while the effect-sound path uses a float.
		BpAudioTrack.GetInstance().VolumeSet(Path, value);
	}
	
	private static boolean Sound_IsPlaying ( String Path )
	{
		return BpAudioTrack.GetInstance().IsPlaying(Path);
	}
	
	private static boolean Sound_IsPaused(String Path)
	{
		return BpAudioTrack.GetInstance().IsPaused(Path);
	}
	
	public static void Sound_Hander_Set(Handler  handler)
	{
		m_Sound_Hander = handler;
	}
	
	private static void Sound_PlayOffset_Move( String Path, double seek_time )
	{
		BpAudioTrack.GetInstance().PlayOffset_Move(Path,seek_time);
	}
	
	private static void Sound_PlayOffset_Set( String Path, double seek_time )
	{
		BpAudioTrack.GetInstance().PlayOffset_Set(Path, seek_time);
	}
	
	private static void Sound_LoopSet( String Path, boolean active )
	{
		BpAudioTrack.GetInstance().LoopSet(Path, active);
	}

	private static int Sound_PlayTime_Get( String Path )
	{
		return BpAudioTrack.GetInstance().PlayTime_Get(Path);
	}

	private void SoundTest( String Path )
	{
		MainActivity.JAVALOG("SoundTest");
		MainActivity.JAVALOG("SoundTest2");
	}

	private static int BpSystem_DeviceOSVersion_Get()
	{
		// Returns the API level number, for example 21 on Android 5.0.
		return android.os.Build.VERSION.SDK_INT;
	}


	private static void Inapp_Restore()
	{
		MainActivity.GetInstance().Inapp_Restore();
	}
	
	private static void Inapp_SetBuy( String productID )
	{
		MainActivity.GetInstance().Inapp_setBuy(productID);
	}

	private static String DeviceName_Get()
	{
		// Returns the model string the device reports; DeviceVersion_Get returns the release
		// string, such as "5.0".
		return android.os.Build.MODEL;
	}

	private static String DeviceVersion_Get()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	private static boolean IsInternetConnectable()
	{
		ConnectivityManager cm = (ConnectivityManager)MainActivity.GetInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reports true while a connection is still being set up, not only once it is up; no active
		// network at all gives false.
		if(info == null || !info.isConnectedOrConnecting())
			return false;
		else
			return true;
	}
	
	private void GLSurface_ScreenSize_Set( int GLSurface_AccW, int GLSurface_AccH, int screen_width, int screen_height )
	{
		MainActivity.JAVALOG("========================= >>>>> GLSurface_ScreenSize_Set 0");
		MainActivity.GetInstance().GLSurface_ScreenSize_Set( GLSurface_AccW, GLSurface_AccH, 640, 480 );
	}
	
	private static String DeviceTelephoneNum_Get()
	{
		// A null line number is turned into the literal string "NULL", so the caller always
		// receives a non-null string.
		TelephonyManager info = (TelephonyManager)MainActivity.GetInstance().getSystemService(Context.TELEPHONY_SERVICE);	    
		String num = null;
		if(info.getLine1Number() == null)
			num = "NULL";
		else
			num = info.getLine1Number();    
		return num;
	}
	
	private static String DeviceID_Get()
	{
		// Tries the telephony device ID first; an exception there sets the sentinel at once and so
		// skips the fallbacks, while a null result falls back to the secure Android ID when Wi-Fi
		// is off or to the Wi-Fi MAC address when it is on. Anything still null becomes the same
		// sentinel string.
		TelephonyManager manager = (TelephonyManager)MainActivity.GetInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = null;
		try{
			if (manager.getDeviceId() != null) {
				deviceid = manager.getDeviceId();
			}
		}catch( Exception e )
		{
			deviceid = "DEVICEID_IS_NULL";
		}
		if(deviceid == null){
			WifiManager wm = (WifiManager)MainActivity.GetInstance().getSystemService(Context.WIFI_SERVICE);
			if(!wm.isWifiEnabled()){
				deviceid = Settings.Secure.getString(MainActivity.GetInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			}else{
				deviceid = wm.getConnectionInfo().getMacAddress();
			}
		}
		if(deviceid == null)
		{
			deviceid = "DEVICEID_IS_NULL";
		}
		return deviceid;
	}

	private String DevicePhoneNumber_Get()
	{
		return null;
	}
	
	private static boolean KakaoLinkEnable()
	{
		final PackageManager packageManager = MainActivity.GetInstance().getPackageManager();
		boolean kakaoTalkInstalled = false;
		try
		{
			// Looks up one fixed package name; NameNotFoundException means it is not installed and
			// leaves the result false.
			packageManager.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
			kakaoTalkInstalled = true;
		} catch (PackageManager.NameNotFoundException e){}
		return kakaoTalkInstalled;
	}
	
	private static boolean KakaoLinkSend()
	{
		// Returns false whatever SendKakaoLink does, so the result carries no outcome.
		MainActivity.GetInstance().SendKakaoLink();
		return false;
	}
	
	private static void KakaoLinkSendImageURL(String ImgLoc, String callBackURL)
	{
		MainActivity.GetInstance().SendKakaoLinkImageStringButton(ImgLoc, callBackURL);
	}
	
	private static String BpSystem_Country_GetString()
	{
		Locale systemLocale = MainActivity.GetInstance().getResources().getConfiguration().locale;
		// Returns the locale's country code, such as "US", or an empty string when the locale has
		// none.
		return systemLocale.getCountry();
	}
	
	private static boolean BpSystem_GetPhoneRooted()
	{
		return MainActivity.GetInstance().GetPhoneRooted();
	}

	private static String BpSystem_Language_GetString()
	{
		Locale systemLocale = MainActivity.GetInstance().getResources().getConfiguration().locale;
		// Returns the locale's language code, such as "en".
		return systemLocale.getLanguage();
	}

	private static boolean BpSystem_GetLockScreen_State()
	{
		KeyguardManager kgMgr = (KeyguardManager) MainActivity.GetInstance().getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard is restricting input, as on a shown lock screen.
		return kgMgr.inKeyguardRestrictedInputMode();
	}

	private static String BpSystem_IpAddress_Get()
	{
		// Returns null before any WifiManager lookup when no activity exists.
		if( MainActivity.GetInstance() == null )
			return null;

		WifiManager wm = (WifiManager)MainActivity.GetInstance().getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wm.getConnectionInfo().getIpAddress();

		// the address is stored little-endian: lowest byte first
		return String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);
	}

	private static void BpSystem_SystemGC()
	{
		// Only a request; the runtime decides whether and when to collect.
		System.gc();
	}

	private static long BpSystem_Memory_GetFree()
	{
		// Logs the Java heap figures but returns the native heap's free bytes.
		long nMemoryByte = 0;

		Runtime runtime = Runtime.getRuntime();
		MainActivity.JAVALOG("### getRuntime FreeMemory : " +runtime.freeMemory());
		MainActivity.JAVALOG("### getNativeHeapFreeSize : " +android.os.Debug.getNativeHeapFreeSize());

		// 1024이 K, 1024 K 가 메가
		nMemoryByte = android.os.Debug.getNativeHeapFreeSize();

		return nMemoryByte;
	}

	private static long BpSystem_Memory_GetUsed()
	{
		// As with GetFree, the logged figures are the Java heap's while the returned value is the
		// native heap's allocated bytes.
		long nMemoryByte = 0;

		Runtime runtime = Runtime.getRuntime();
		MainActivity.JAVALOG("### getRuntime TotalMemory : " +runtime.totalMemory());
		MainActivity.JAVALOG("### getNativeHeapAllocatedSize : " +android.os.Debug.getNativeHeapAllocatedSize());

		// 1024이 K, 1024 K 가 메가
		nMemoryByte = android.os.Debug.getNativeHeapAllocatedSize();

		return nMemoryByte;
	}

	private static long BpSystem_Memory_GetReal()
	{
		// Returns the native heap's total size in bytes, not the logged Java maximum.
		long nMemoryByte = 0;

		Runtime runtime = Runtime.getRuntime();
		MainActivity.JAVALOG("### getRuntime MaxMemory : " +runtime.maxMemory());
		MainActivity.JAVALOG("### getNativeHeapSize : " +android.os.Debug.getNativeHeapSize());

		// 1024이 K, 1024 K 가 메가
		nMemoryByte = android.os.Debug.getNativeHeapSize();

		return nMemoryByte;
	}

	private static long BpSystem_Storage_GetFreeSpace_Get()
	{
		// Measures external storage, not the app's own files directory.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are cast to long before multiplying: 4096-byte blocks times 1,000,000
		// available blocks is 4,096,000,000, past int's 2,147,483,647, so an int product would
		// wrap.
		long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();

		return bytesAvailable;
	}

	private static void BpSystem_AndroidSystem_Exit()
	{
		// Ends the process immediately, with no activity lifecycle callbacks.
		System.exit(0);
	}

	private static void BpSystem_HackCheck(String alertMessage)
	{
		MainActivity.GetInstance().HackCheckToName(alertMessage);
	}

	private static boolean	BpSystem_SetStringToClipBoard(final String clipStr)
	{
		MainActivity activityContext = MainActivity.GetInstance();
		// The write is posted to the UI thread, so the method returns true at once, before the
		// text is set and whether or not a clipboard service exists.
		activityContext.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				Context context;
				ClipboardManager clipboard = null;
				context = MainActivity.GetInstance().getApplicationContext();
				clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null ) {
					clipboard.setText(clipStr);
				}
		    }
		});
		return true;
	}

	private static String BpSystem_GetStringFromClipBoard()
	{
		Context context;
		ClipboardManager clipboard = null;
		context = MainActivity.GetInstance().getApplicationContext();
		clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

		// Reads on the calling thread and returns null when there is no clipboard service or it
		// holds no text.
		if ( clipboard != null && clipboard.hasText())
		{
			CharSequence sequence = clipboard.getText();
			return sequence.toString();
		}
		return null;
	}

	/**
	 * Copies in bufSize chunks until read returns -1 (or 0), and returns false at the first
	 * IOException; neither stream is closed here, so the caller keeps ownership. A bufSize of 0
	 * makes the first read return 0, ending the loop with nothing copied but a true result.
	 */
	private boolean copyFileBuffer(InputStream in, OutputStream out, int bufSize ) 
	{
		byte[] buffer = new byte[bufSize];
		int read = -1;
		try
		{
			while ((read = in.read(buffer)) > 0) 
			{
				out.write(buffer, 0, read);    
			}  
		}catch(IOException e)
		{
			e.printStackTrace();
			return false;
		} 
		return true;
    }
	
	public static boolean externalMemoryAvailable() {
	    // True only for MEDIA_MOUNTED; a read-only mount reports false.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	private void BpNetwork_RecvStart()
	{
		BpNetwork.GetInstance().RecvStart();
	}

	private static int BpNetwork_Connect(String InIPString, int InPort)
	{
		MainActivity.JAVALOG("BpNetwork_Connect");
		// Returns BpNetwork's own result code for the connect attempt.
		return BpNetwork.GetInstance().Connect(InIPString, InPort);
	}
	
	public static void BpNetwork_Handler_Set(Handler handler)
	{
		m_BpNetwork_Handler = handler;
		
	}

	private static int BpNetwork_ConnectWithDomain(String InDomainAdressString, int InPort)
	{
		MainActivity.JAVALOG("BpNetwork_Connect");
		return BpNetwork.GetInstance().ConnectWithDomainAdress(InDomainAdressString,  InPort);
	}
	
	private static int BpNetwork_Send(byte[] send_data, int send_data_length)
	{			
		// Sending is posted, so this returns 0 at once, before any byte goes out; the length rides
		// in both arg1 and arg2. The message holds the caller's array itself, so changing it
		// before the handler runs changes what is sent.
		Message msg = m_BpNetwork_Handler.obtainMessage(BpNetwork.e_Network_Send, send_data_length, send_data_length, send_data);
		m_BpNetwork_Handler.sendMessage(msg);
		return 0;
	}
	
	private static void BpNetwork_TimeoutInterval_Set(int newValue)
	{
		BpNetwork.GetInstance().set_TimeOut(newValue);
	}

	// BpHttpDownload
	public static void BpHttpDownloadManager_ObjectDelete(int indexOfHttpObject)
	{
		// Removes the download object registered at that index from the manager.
		BpHttpDownloadManager.GetInstance().DeleteOne(indexOfHttpObject);
	}

	public static int BpHttpDownloadManager_ObjectIndex_Get()
	{
		return BpHttpDownloadManager.GetInstance().ID_Get();
	}

	private static void BpHttpDownload_Download_Cancel(int indexOfHttpObject)
	{
		BpHttpDownloadManager.GetInstance().HttpDownload_Get(indexOfHttpObject).Download_Cancel();
	}

	private static void BpHttpDownload_Download_Start(final String urlAdd,
			final String m_szPostString,
			final String m_szPostDataFileNameInServer,
			final int dataLength,
			final int indexOfHttpObject_Final,
			final int addressOfHttpObject_Final,
			final String m_szContentType,
			final String m_szHeaderKey,
			final String m_szHeaderValue)
	{
		// The download starts from the GL thread's event queue rather than the caller's thread, so
		// it runs only after the events queued before it; the parameters are final so the Runnable
		// can capture them.
		ViewGLSurface.GetInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				BpHttpDownloadManager.GetInstance().HttpDownload_Get(indexOfHttpObject_Final).Download_Start(urlAdd, m_szPostString, m_szPostDataFileNameInServer, dataLength,
						addressOfHttpObject_Final, m_szContentType, m_szHeaderKey, m_szHeaderValue);
			}
		});
	}

	private static void BpHttpDownload_TimeoutInterval_Set(int timeoutSeconds, int indexOfHttpObject)
	{
		// Converts seconds to milliseconds: 30 becomes 30000.
		BpHttpDownloadManager.GetInstance().HttpDownload_Get(indexOfHttpObject).m_TimeoutInterval = timeoutSeconds * 1000;
	}
	
	private static int BpSystem_BatteryRate_Get()
	{
		// Returns 0 when no activity instance exists.
		if( MainActivity.GetInstance() != null )
		{
			return MainActivity.GetInstance().BatteryRate_Get();
		}
		
		return 0;
	}
	
	private byte[] BpScreenCaptureUnit_Capture()
	{
		// Uses the display size, so the GL surface is assumed to cover the screen; glReadPixels
		// needs the GL thread, where the renderer's context is current.
		Display display = MainActivity.GetInstance().getWindowManager().getDefaultDisplay();  
		int w = display.getWidth();
		int h = display.getHeight();  

		int screenBuffer[] = new int[w*h];

		int bitmapBuffer[] = new int[w*h]; 
		IntBuffer buffer  = IntBuffer.wrap(screenBuffer);
		buffer.position( 0 );
		// GL rows come bottom row first, because GL's origin is the bottom-left corner.
		ViewRenderer.m_gl10.glReadPixels(0, 0, w ,h, GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, buffer );

		int offset;
		int offset2;

		for (int i=0; i<h; i++) {
			offset= i*w;
			// Flips rows: with h = 480, source row 0 is written to row 479 and row 479 to row 0.
			offset2 = (h-i-1)*w;
			for (int j=0; j<w; j++) {

				// buffer는 ABGR 포맷으로 작성되어 있음.. 이를 ARGB 형식으로 변경해주어야한다.
				int t = buffer.get( offset + j );

				// Swaps red and blue and keeps alpha and green: t = 0xFF0000FF (opaque red in GL
				// byte order) gives 0xFF000000 | 0x00FF0000 | 0 | 0 = 0xFFFF0000, opaque red as
				// ARGB.
				bitmapBuffer[ offset2 + j  ] = (t & 0xff000000 ) | ( (t << 16) & 0x00ff0000 ) | ( (t >> 16) & 0x000000ff) | ( (t) & 0x0000ff00 );
			}

		}
		// ARGB_8888 matches the 4-bytes-per-pixel copy below.
		Bitmap bm = Bitmap.createBitmap(bitmapBuffer, w, h, Bitmap.Config.ARGB_8888 );

		// Returns the bitmap's raw pixel bytes with no header, w*h*4 long; 640x480 gives 1,228,800
		// bytes.
		ByteBuffer by = ByteBuffer.allocate(bm.getHeight()*bm.getWidth()*4); // RGBA
		bm.copyPixelsToBuffer( by );
		return by.array();
	}
	
	private void ShowMemory()
	{	
		Debug.MemoryInfo m = new Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(m);
		// Divides the kilobyte figures by 1024: 51200 KB is shown as 50.00 MB.
		String memoryInfo = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",  m.getTotalPss() / 1024.0, m.getTotalPrivateDirty() / 1024.0, m.getTotalSharedDirty() / 1024.0);

		MainActivity.JAVALOG("Memory_Check : "+memoryInfo);		
	}
	
	/**
	 * Renders white, anti-aliased, stroked text into an ARGB_8888 bitmap and returns a header plus
	 * its pixels. Each newline-separated line is wrapped to the bitmap width with Paint.breakText;
	 * when the bitmap is less than two font sizes tall, wrapped pieces are joined by a dot marker
	 * instead of a newline, and any marker forces left alignment.
	 */
	private static byte[] BpSystemFontInit( String strWork , int lineSpace , int bitmapWidth , int bitmapHeight , int textAlign , String ttf_path , float font_size , float stroke_size )
	{
		Rect fontRect = new Rect(); 
		Paint   pa=new Paint();  
		
		pa.setColor(Color.WHITE); 
		pa.setTextSize(font_size);     //Set SIZE  
		pa.setStrokeWidth( stroke_size );
		pa.setStyle(Style.FILL_AND_STROKE ); 
		pa.setAntiAlias(true);
		pa.setTextScaleX(1.f);
		
		// Bounds are measured on the string as passed in, before wrapping, and they end up in
		// bytes 12 to 27 of the result.
		pa.getTextBounds(strWork, 0, strWork.length(), fontRect );
		
		
		// A requested width of 2048 is drawn at 1024; the header reports the bitmap's actual
		// width, so callers read the width from there.
		if ( bitmapWidth == 2048 )
			bitmapWidth = 1024;
		
		Bitmap bitmapResult = Bitmap.createBitmap( bitmapWidth, bitmapHeight, 
				Bitmap.Config.ARGB_8888 );    
		Canvas canvas = new Canvas(bitmapResult); 
	
		pa.setAntiAlias( true );      
		// The first baseline sits one font size below the top so the first line's ascent stays
		// inside the bitmap.
		int curRaw = (int) font_size; // start to DRAW raw
		//split string by \n			
		
		StringBuffer strBuffer = new StringBuffer();
		StringBuffer afterBuffer = new StringBuffer();
		afterBuffer = afterBuffer.append(strWork);
		String[] items=strWork.split("\n");
		for(String str: items)
		{
			if( strBuffer.length() != 0 )
				strBuffer.append('\n');
			
			StringBuffer stringLineBuffer = new StringBuffer();
			stringLineBuffer.append(str);
			for (;;) 
			{			
				// breakText counts how many leading characters fit in bitmapWidth: with a width of
				// 100 and 10-pixel characters, a 25-character line splits into 10, then 10, then a
				// final 5 that fits whole and ends the loop.
				int len = pa.breakText(stringLineBuffer.toString() , true, bitmapWidth, null );
				// A result of 0 means not even one character fits; the rest is appended whole so
				// the loop cannot spin forever.
				if (len <= 0 || len >= stringLineBuffer.length() ) 
				{
					strBuffer.append(stringLineBuffer );
					break;
				}
				strBuffer.append( stringLineBuffer.substring(0, len) );
				stringLineBuffer.delete(0,len);
				
				if ( stringLineBuffer.length() == 0 )
				{
					strBuffer.append('\n');
					break;
				}
				
				// too low for a second line: keep on the same line behind the dot marker
				if ( bitmapHeight < (((int)font_size) *2) )
					strBuffer.append("...............................................................");
				else
				{
					// A tall enough bitmap puts each wrapped piece on its own row.
					strBuffer.append('\n');
				}
			}
		}
		strWork = strBuffer.toString();
		
		strWork.replace("...............................................................", "");
		
		// With the marker present, centre and right both drop to LEFT so the joined line starts at
		// x = 0.
		switch (textAlign) {
			case BpSystemFont_Alignment_Center:
					if( strWork.contains("..............................................................."))
						pa.setTextAlign(Align.LEFT);
					else 
						pa.setTextAlign(Align.CENTER);
					break;
			case BpSystemFont_Alignment_Left	:pa.setTextAlign(Align.LEFT);
					break;
			case BpSystemFont_Alignment_Right	:
					if( strWork.contains("..............................................................."))
						pa.setTextAlign(Align.LEFT);
					else 
						pa.setTextAlign(Align.RIGHT);
					break;

			default:					
				break;
		}	
	
		items=strWork.split("\n");
		for(String str: items)
		{			
			
			// Centre draws at bitmapWidth/2 with Align.CENTER and right at bitmapWidth with
			// Align.RIGHT, so on a 256-wide bitmap the anchor is 128 or 256.
			int x_pos = 0;
			switch (textAlign) {
			case BpSystemFont_Alignment_Center:
				if( !strWork.contains("..............................................................."))
					x_pos = bitmapWidth/2;
					break;
			case BpSystemFont_Alignment_Left	:x_pos = 0;
					break;
			case BpSystemFont_Alignment_Right	:
				if( !strWork.contains("..............................................................."))
					x_pos = bitmapWidth;
				else 
					x_pos = 0;
				break;
			default:					
				break;
			}
			
			canvas.drawText(str, x_pos, curRaw, pa);   
			// Rows advance by one font size: at 24 the baselines are 24, 48, 72; rows past
			// bitmapHeight fall outside the canvas and are clipped.
			curRaw = curRaw + (int)font_size;
		}
		
		ByteBuffer buffer;
		Bitmap bitmap = bitmapResult;      

		// Result layout with big-endian ints: type code at 0 (1 ARGB_8888, 2 RGB_565, 3 ARGB_4444,
		// 4 ALPHA_8, 5 other), width at 4, height at 8, text bounds left, top, width and height at
		// 12 to 24, then pixels from 28; a 256x64 bitmap gives 28 + 65,536 = 65,564 bytes.
		buffer = ByteBuffer.allocate(bitmap.getHeight()*bitmap.getWidth()*4); // RGBA
		ByteBuffer by = ByteBuffer.allocate( 3*4 +  // bitmap type + width + height
				4*4+ // bound ( left , top , width , height )
				bitmap.getHeight()*bitmap.getWidth()*4 );
		
		bitmap.copyPixelsToBuffer(buffer);
		// The bitmap was created as ARGB_8888, so code 1 is the one written here.
		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			by.putInt( 0, 1 );
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			by.putInt( 0, 2 );
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			by.putInt( 0, 3 );
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			by.putInt( 0, 4 );
		else
			by.putInt( 0, 5 );

		by.putInt( 4, bitmap.getWidth() );
		by.putInt( 8, bitmap.getHeight() );

		by.putInt( 12, fontRect.left );
		by.putInt( 16, fontRect.top );
		by.putInt( 20, fontRect.width() );
		by.putInt( 24, fontRect.height() );

		by.position( 4*7 );
		by.put( buffer.array() );
		by.position( 9 );

		// Recycled once its pixels are copied; the returned array stands on its own.
		bitmap.recycle();

		return by.array();
	}

	private byte[] BpOGGDecoder( String oggPathFileName )
	{		
		return null;
	}

	/**
	 * Loads file bytes from the chosen source, decodes them, substitutes a placeholder drawable
	 * when decoding fails, and returns the pixels followed by a 16-byte trailer.
	 */
	private static byte[] BitmapDataGet( String strFileName, int iLocation)
	{
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;

		byte[] buff = null;

		try
		{
			switch (iLocation) {
				case e_BitmapPosition_Asset:
					buff =  BpFile_Asset_Load(strFileName, 0, 0);
					break;
				case e_BitmapPosition_External:
					buff =  BpFile_External_Load(strFileName, 0, 0);
					break;
				default:
					break;
			}

			// A missing or unreadable file returns null here without the placeholder; only a
			// decode failure gets the placeholder icon.
			if ( buff == null )
				return null;

			boolean bExtersionBitmap = true;
			// The extension is the last dot-separated token, so "ui/bg.jpg" gives "jpg"; the match
			// is case-sensitive, so "JPG" takes the ARGB_8888 branch.
			String[] tokens  = strFileName.split("\\.");
			int len = tokens.length;

			if ( (len-1) >= 0 )
			{
				String extName = tokens[len-1];
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strFileName, options);

				bExtersionBitmap = false;
				// bmp and jpg ask for RGB_565, which has no alpha, and everything else for
				// ARGB_8888; the preferred config is a request the decoder may override.
				if( extName.equals("bmp") || extName.equals("jpg"))
					options.inPreferredConfig = Bitmap.Config.RGB_565; //RGB_565 no alpha
				else
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
			}

			if ( !bExtersionBitmap && options != null )
				bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
			else
				bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);

		}catch (Exception E)
		{
			// Any exception while loading or decoding leaves bitmap null and so leads to the
			// placeholder below.
			E.printStackTrace();
		}

		if ( bitmap == null )
		{
			// Decodes the bundled "bp_broken_icon" drawable so the caller always gets an image
			// once the file was read.
			bitmap = BitmapFactory.decodeResource( MainActivity.GetInstance().getResources(), MainActivity.GetResID("bp_broken_icon", "drawable" ) ) ;
		}

		int iBufferSize = 0;

		// Sizes the pixel area from the bitmap's config; an ARGB_8888 image of 100x50 gives 20,000
		// bytes.
		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*4;
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*3;
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*2;
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*1;

		// Pixels start at offset 0, and the trailer follows at iBufferSize: for 20,000 the type
		// code is at 20,000, width at 20,004, height at 20,008 and row bytes at 20,012, for 20,016
		// bytes in all.
		ByteBuffer by = ByteBuffer.allocate( iBufferSize + 4 * 4 ); // bitmap type + width + height + row bytes

		by.clear();
		// copyPixelsToBuffer writes from the buffer's position, which clear() set to 0, and throws
		// if fewer bytes remain than the bitmap holds.
		bitmap.copyPixelsToBuffer(by);


		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			by.putInt( iBufferSize + 0, 1 );
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			by.putInt( iBufferSize + 0, 2 );
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			by.putInt( iBufferSize + 0, 3 );
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			by.putInt( iBufferSize + 0, 4 );
		else
			by.putInt( iBufferSize + 0, 5 ); // ADD BITMAP TYPE

		by.position( 0 );

		by.putInt( iBufferSize + 4, bitmap.getWidth() );
		by.putInt( iBufferSize + 8, bitmap.getHeight() );
		by.putInt( iBufferSize + 12, bitmap.getRowBytes() );



		// position
		by.position( 0 );
		// Recycled once copied; the returned array holds all the data.
		bitmap.recycle();

		return by.array();
	}

	private static void BpGraphicSavePngWithRawData( String path, byte[] rawData, int width, int height ) throws IOException
	{
		// rawData must hold at least width*height*4 bytes in the bitmap's own pixel order, or
		// copyPixelsFromBuffer throws.
		File file = new File( path );
		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream( file );
			Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			bitmap.copyPixelsFromBuffer( ByteBuffer.wrap( rawData ) );
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
			// the caller is told the image was not saved
			throw e;
		}
		finally
		{
			// Closed on success and on failure; close() can itself throw IOException, which the
			// method declares.
			if ( outputStream != null )
				outputStream.close();
		}
	}

	private static int[] GregorianDate_Get()
	{
		// Holds year, month, day, 24-hour hour, minute and second, in that order.
		int resultDate[] = new int[6];
		Calendar calendar = new GregorianCalendar();
		int year = calendar.get( Calendar.YEAR );
		int month = calendar.get( Calendar.MONTH );
		int day = calendar.get( Calendar.DAY_OF_MONTH ); 
		int amPm = calendar.get( Calendar.AM_PM );
		int hour = calendar.get( Calendar.HOUR );  
		int minute = calendar.get( Calendar.MINUTE );
		int seconds = calendar.get( Calendar.SECOND );

		resultDate[0] = year;     
		// Calendar.MONTH counts from 0, so March (2) is returned as 3.
		resultDate[1] = month+1;  
		resultDate[2] = day;      
		// HOUR runs 0 to 11, so adding 12 for PM gives 24-hour time: 1:05 PM gives 13, noon gives
		// 12 and midnight gives 0.
		resultDate[3] = (amPm == Calendar.PM ? 12 : 0 ) + hour;
		resultDate[4] = minute;
		resultDate[5] = seconds;

		return resultDate;
	}
	
	private static void SaveData_Init()
	{
		MainActivity.GetInstance().SaveData_Open();
	}
	
	private static void SaveData_Save(String saveData)
	{
		MainActivity.GetInstance().SaveData_Save(saveData);
	}

	private static String SaveData_Load()
	{
		return MainActivity.GetInstance().SaveData_Load();
	}
	
	private static void SaveData_Close()
	{
		MainActivity.GetInstance().SaveData_Close();
	}
	
	private static void Playgame_Login()
	{
		MainActivity.GetInstance().Playgame_Login();
	}
	
	private static void Playgame_SavedGame_Save( String data )
	{
		MainActivity.GetInstance().Playgame_SavedGame_Save(data);
	}
	
	private static void Playgame_ShowAchivement()
	{
		MainActivity.GetInstance().Playgame_ShowAchivement();
	}
	
	private static void Playgame_ShowLeaderBoard()
	{
		MainActivity.GetInstance().Playgame_ShowLeaderBoard();
	}
	
	private static void Playgame_SendAchievement( String str )
	{
		MainActivity.GetInstance().Playgame_SendAchievement(str);
	}
	
	private static void Playgame_SendSward(int sward)
	{
		MainActivity.GetInstance().Playgame_SendSward(sward);
	}
	
	private static void Playgame_SendScore(int sward)
	{
		MainActivity.GetInstance().Playgame_SendScore(sward);
	}
	
	private static void Playgame_SendStage(int sward)
	{
		MainActivity.GetInstance().Playgame_SendStage(sward);
	}
	
	private static void WebPage_Open( final String strURL )
	{
		Uri uri = Uri.parse(strURL);
		// An unparseable or unhandled URI makes startActivity throw ActivityNotFoundException;
		// starting from the activity context needs no new-task flag.
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		MainActivity.GetInstance().startActivity(in);
	}
	
	private static void ReviewPage_Open()
	{
		// Opens the app's store page through the market: scheme. A device with no handler for it
		// makes startActivity throw.
		Uri uri = Uri.parse("market://details?id=" + MainActivity.GetInstance().getPackageName());
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		MainActivity.GetInstance().startActivity(in);
	}

	private static void IAP_Purcahse(String str)
	{
	}

	private static void IAP_Purcahse_Raven(String str, String raven, int count)
	{
	}

	private static void IAP_Init()
	{
	}

	private static void IAP_Init_Raven(int isAfricaCountry, int pricePointAfricaUsd, int pricePointRestUsd, String keyString, String africaOldKeyString, String africaMidKeyString, String africaNewKeyString, String restOldKeyString, String restNewKeyString)
	{
	}

	private static void Vibrator_Play()
	{
		BpVibrator.GetInstance().Vibrator_Play();
	}

	private static void BpAccelerometer_SetActive(boolean active)
	{
		// true registers the sensor listener and false unregisters it.
		if(active)
			BpAccelerometer.GetInstance().onResume_registerListener();
		else
			BpAccelerometer.GetInstance().onPause_unregisterListener();
	}

	private static boolean Vungle_CanShow(){
		return false;
	}

	private static boolean Vungle_Show(){
		return false;
	}

	private static boolean UnityAds_Show()
	{
		// The zone is set before checking so both checks and show() refer to it; returns true only
		// when show() was called.
		UnityAds.setZone("rewardedVideo");
		if( UnityAds.canShow() == true && UnityAds.canShowAds() == true ) {
			UnityAds.show();
			return true;
		}else{
			return false;
		}
	}

	private static boolean UnityAds_CanShow()
	{
		try
		{
			// Any exception from the ad library is swallowed and reported as false.
			UnityAds.setZone("rewardedVideo");
			if( UnityAds.canShow() == true && UnityAds.canShowAds() == true )
				return true;
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}

	private static boolean openGallery()
	{
		return MainActivity.GetInstance().openGallery();
	}

	private static void sendLog( String eventName, long data ) {
		// The value goes under the key "value", a long boxed to Long, and the event is added to
		// the activity's shared static session.
		Map< String, Object> info_map = new HashMap<String, Object>();
		info_map.put("value", data);

		MainActivity.kinsightSession.addEvent( eventName, info_map );
	}

	private static void sendLog( String eventName, String data ) {
		// Same as the long overload, with the string stored under "value".
		Map< String, Object> info_map = new HashMap<String, Object>();
		info_map.put("value", data);

		MainActivity.kinsightSession.addEvent( eventName, info_map );
	}

	private static int getPackageSignature()
	{
		return MainActivity.GetInstance().m_SignatureValue;
	}

	/**
	 * Downloads and decodes on the calling thread, so it blocks until the stream is read; a
	 * malformed URL gives null.
	 */
	private static byte[] GetImageToURL( String url )
	{
		MainActivity.JAVALOG("GetImageToURL URL : " + url);

		URL imgUrl = null;
		try{
			imgUrl = new URL(url);
		}catch (MalformedURLException e)
		{
			e.printStackTrace();
			MainActivity.JAVALOG("GetImageToURL Open Fail");
			return null;
		}



		Bitmap bitmap = null;
		try{
			 InputStream imgStream = imgUrl.openStream();
			 bitmap = BitmapFactory.decodeStream(imgStream);
			 imgStream.close();
		}catch (IOException e){
			e.printStackTrace();
			MainActivity.JAVALOG("GetImageToURL Decode Fail");
		}
		// A failed download or an undecodable image gives null, as BitmapDataGet does.
		if (bitmap == null)
			return null;

		// Unlike BitmapDataGet, the header comes first: type code at 0, width at 4, height at 8,
		// pixels from 12; a 100x100 image gives 12 + 40,000 = 40,012 bytes.
		ByteBuffer bitmapBuffer = ByteBuffer.allocate(bitmap.getHeight()*bitmap.getWidth()*4); // RGBA
		ByteBuffer by = ByteBuffer.allocate( 3 * 4 +  // bitmap type + width + height
				bitmap.getHeight()*bitmap.getWidth()*4 );

		bitmap.copyPixelsToBuffer(bitmapBuffer);
		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			by.putInt( 0, 1 );
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			by.putInt( 0, 2 );
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			by.putInt( 0, 3 );
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			by.putInt( 0, 4 );
		else
			by.putInt( 0, 5 );

		by.putInt( 4, bitmap.getWidth() );
		by.putInt( 8, bitmap.getHeight() );
		by.position( 12 ); // bitmap type + width + height
		by.put( bitmapBuffer.array() );
		by.position( 9 );
		return by.array();
	}

	private static byte[] GetBitmapFromPngBuffer( byte[] buffer )
	{
		Bitmap bitmap = null;

		try {
			// Decodes any format BitmapFactory accepts, not only PNG; a null buffer throws inside
			// the try and also ends in a null result.
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		}catch (Exception e)
		{
			e.printStackTrace();
			MainActivity.JAVALOG("GetBitmap Exception: " +e);
		}
		// Undecodable data gives null.
		if (bitmap == null)
			return null;

		int iBufferSize = 0;

		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*4;
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*3;
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*2;
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			iBufferSize = bitmap.getHeight()*bitmap.getWidth()*1;

		// Uses the same pixels-then-trailer layout as BitmapDataGet: type code, width, height and
		// row bytes after iBufferSize.
		ByteBuffer by = ByteBuffer.allocate( iBufferSize + 4 * 4 ); // bitmap type + width + height + row bytes

		by.clear();
		bitmap.copyPixelsToBuffer(by);


		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 )
			by.putInt( iBufferSize + 0, 1 );
		else if ( bitmap.getConfig() == Bitmap.Config.RGB_565 )
			by.putInt( iBufferSize + 0, 2 );
		else if ( bitmap.getConfig() == Bitmap.Config.ARGB_4444 )
			by.putInt( iBufferSize + 0, 3 );
		else if ( bitmap.getConfig() == Bitmap.Config.ALPHA_8 )
			by.putInt( iBufferSize + 0, 4 );
		else
			by.putInt( iBufferSize + 0, 5 );

		by.position( 0 );

		by.putInt( iBufferSize + 4, bitmap.getWidth() );
		by.putInt( iBufferSize + 8, bitmap.getHeight() );
		by.putInt( iBufferSize + 12, bitmap.getRowBytes() );

		// position
		by.position( 0 );
		bitmap.recycle();

		// Requests a collection after freeing the bitmap; the runtime decides whether to run it.
		System.gc();

		return by.array();
	}

	private static String BpFile_External_GetDirectory()
	{
		// Wrapping in File normalises the path, so a trailing separator such as in "/a/b/" comes
		// back as "/a/b".
		return new File(MainActivity.GetInstance().getExternalFilePath()).toString();
	}

	private static String BpFile_ExternalCache_GetDirectory()
	{
		return MainActivity.GetInstance().getExternalCacheDir().toString();
	}

	/**
	 * Reads a file named relative to the external files directory. The buffer is sized to the
	 * whole file; with length > 0 up to length bytes are read from the file's start into the
	 * buffer at index offset, otherwise one read fills the whole buffer. Returns null when the
	 * file cannot be opened or the read fails.
	 */
	private static byte[] BpFile_External_Load( String path, int offset, int length )
	{
		InputStream inputStream = null;

		// get full path
		String savePath = MainActivity.GetInstance().getExternalFilePath();

		File file_temp = new File( savePath + File.separator + path );


		MainActivity.JAVALOG( "BpFile_External_Load android2"+file_temp.toString() );
		try
		{
			inputStream = new FileInputStream( file_temp );
		}catch ( FileNotFoundException e )
		{

			e.printStackTrace();
			return null;
		}

		long fileLength = file_temp.length();

		MainActivity.JAVALOG( "BpFile_External_Load android3");

		byte[] fileBuffer = new byte[(int)fileLength];

		MainActivity.JAVALOG( "BpFile_External_Load android4 fileLength"+fileLength);

		try {
			if ( length > 0 )
				inputStream.read(fileBuffer,offset,length);
			else
				inputStream.read(fileBuffer);

		} catch (IOException e) {

			e.printStackTrace();
			try {
				if ( inputStream != null)
					inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			inputStream = null;
			file_temp = null;
			return null;
		}
		MainActivity.JAVALOG( "BpFile_External_Load android5");
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		inputStream = null;
		file_temp = null;
		MainActivity.JAVALOG( "BpFile_External_Load android6");
		return fileBuffer;
	}

	/**
	 * Reads an asset into a new buffer and returns null when it cannot be opened or read.
	 */
	private static byte[] BpFile_Asset_Load( String path, int offset, int length )
	{
		InputStream inputStream = null;
		// file length

		long file_lenght = 0;

		// A length of 0 or less means the whole asset, sized through BpFile_Asset_GetSize.
		if(length <= 0){
			file_lenght = BpFile_Asset_GetSize( path );
		} else {
			file_lenght =length;
		}

		MainActivity.JAVALOG( "BpFile_Asset_Load java1: FileName "+path +" size:"+file_lenght);
		try {
			// ACCESS_BUFFER asks the asset manager for mode suited to reading the whole asset into
			// memory at once.
			inputStream = MainActivity.GetInstance().getAssets().open(path,AssetManager.ACCESS_BUFFER);
		} catch (IOException e) {
			e.printStackTrace();
			// a missing asset gives null, as a failed read does
			return null;
		}

		byte[] fileBuffer = new byte[(int)file_lenght];
		try {
			if ( length > 0 )
				inputStream.read(fileBuffer,offset,length);
			else
				inputStream.read(fileBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if ( inputStream != null)
					inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			inputStream = null;
			return null;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		inputStream = null;
	    
		return  fileBuffer;
	} 

	/**
	 * Uses available() on a fresh stream as the size; any exception gives 0, so 0 can mean missing
	 * or unreadable as well as empty.
	 */
	private static int BpFile_Asset_GetSize( String path )
	{		
		String name = new String( path );
		InputStream inputStream = null;
		
		int iLength = 0;
       
		try {
			inputStream = MainActivity.GetInstance().getAssets().open(name);
			iLength = inputStream.available();
			inputStream.close();
		} catch (Exception e) {
			iLength = 0;
		}		
		return iLength;
	}


	private static boolean BpFile_Asset_IsExist( String path )
	{
		String name = new String( path );
		try {
			// Opens and closes at once only to probe; an IOException means not found.
			MainActivity.GetInstance().getAssets().open(name).close();
		} catch (IOException e) {

			MainActivity.JAVALOG( "BpFile_Asset_IsExist : "+path+" not found");
			return false;
		}

		MainActivity.JAVALOG( "BpFile_Asset_IsExist : "+path+"  found");

		return true;
	}
        
        private static void NetworkDisconnect()
        {
        	BpNetwork.GetInstance().Disconnecte();
        }
        
        private static boolean IsSocketConnectable()
        {
            return BpNetwork.GetInstance().IsSocketConnectable();
        }

	public static void BpVideoPlayer_Handler_Set(Handler  handler)
	{
		m_BpVideoPlayer_Handler = handler;
	}
	
	/**
	 * The ints are turned into decimal strings so all five fit in one String[], for example 120
	 * becomes "120"; the receiver parses them back.
	 */
	private static void BpVideoPlayer_Initialize(String local_full_path,
			String videoName,
			int playerCornerPointX,
			int playerCornerPointY,
			int repeatCount)
	{
		String args[] = new String[5]; 
		args[0] = local_full_path;
		args[1] = videoName;
		args[2] = String.valueOf(playerCornerPointX);
		args[3] = String.valueOf(playerCornerPointY);
		args[4] = String.valueOf(repeatCount);
		
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Initialize, args);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}
	
	private static void BpVideoPlayer_Start()
	{
		// Video messages are sent in call order to one handler.
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Start);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}
	
	private static void BpVideoPlayer_Stop()
	{
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Stop);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}
	
	private static void BpVideoPlayer_Pause()
	{
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Pause);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}
	
	private static void BpVideoPlayer_Resume()
	{
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Resume);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}

	private static void BpVideoPlayer_Release()
	{
		Message msg = m_BpVideoPlayer_Handler.obtainMessage(BpVideoPlayer.e_BpVideoPlayer_Release);
		m_BpVideoPlayer_Handler.sendMessage(msg);
	}
}
