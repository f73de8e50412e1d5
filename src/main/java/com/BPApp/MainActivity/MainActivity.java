/*
 * Hosts the native game engine on Android. onCreate loads the BPApp library, hands the engine
 * (through Natives) a handler for each subsystem, and makes a ViewGLSurface the whole content
 * view. Effect sound, web view, keyboard and video requests arrive as Messages on handlers built
 * on the main thread, while network sends run on a HandlerThread of their own. The lifecycle
 * callbacks pause and resume the GL view, the game thread, the sounds and the accelerometer
 * together. Static helpers reach resources and connectivity through the instance onCreate stores,
 * so they need onCreate to have run, and the save-data methods need SaveData_Open before any save
 * or load.
 */
package com.BPApp.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.GalroRen.Audio.BpAudioTrack;
import com.GalroRen.Dialog.DialogDraw;
import com.GalroRen.EffectSound.BpEffectSound;
import com.GalroRen.InputEvent.TouchKeyboard;
import com.GalroRen.InputEvent.touchEvent;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.Network.BpNetwork;
import com.GalroRen.Sensor.BpAccelerometer;
import com.GalroRen.Video.BpVideoPlayer;
import com.GalroRen.WebView.BPWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.talveren.android.tracker.GreeServiceTracker;

import services.GamesService;
import services.KinsightSession;
import services.StoreService;

/**
 * The engine's base activity: it hosts the GL view, hands the engine its handlers and reaches the
 * device and outside services on the engine's behalf.
 */
public class MainActivity extends Activity
{
	private static final String TAG = "BPApp";
	/**
	 * Request code that openGallery starts the picker with and onActivityResult matches, so
	 * results of other requests are ignored.
	 */
	private static final int e_GalleryRequest = 1;
	/**
	 * File name under the app's private files folder (getFilesDir), not external storage.
	 */
	private static final String SaveDataFileName = "SaveData.txt";
	// Package names of cheat tools that HackCheckToName looks for.
	private static final String[] m_HackToolNames = {
		"com.cih.game_cih", "catch_.me_.if_.you_.can_", "cn.mc.sq", "org.sbtools.gamehack",
		"com.chelpus.lackypatch", "com.dimonvideo.luckypatcher", "cc.madkite.freedom"
	};

	/**
	 * Set in onCreate and never cleared; GetInstance and every static helper below read it, so
	 * before onCreate it is null.
	 */
	private static MainActivity m_MainActivity = null;
	/**
	 * Created in onCreate and public so other classes can reach the session without an activity
	 * reference.
	 */
	public static KinsightSession kinsightSession = null;

	/**
	 * hashCode of the first certificate in the package's signatures; stays 0 when there are none
	 * or the package lookup fails.
	 */
	public int m_SignatureValue = 0;
	private ViewGLSurface m_ViewGLSurface = null;
	/**
	 * While true, onTouchEvent gives touches to the video player instead of the engine; set
	 * through SetMoviePlaying.
	 */
	private boolean m_IsMoviePlaying = false;
	/**
	 * Recorded in onPause so that onResume re-registers the accelerometer listener only if it was
	 * running before the pause.
	 */
	private boolean m_AccelerometerWasActive = false;
	/**
	 * False until the first onResume; onResume uses it to tell the first start from a return from
	 * the background.
	 */
	private boolean m_IsStarted = false;
	/**
	 * Offset of the GL area inside the screen, set by GLSurface_ScreenSize_Set; touches are
	 * shifted by it and ViewRenderer passes it to nativeResize.
	 */
	private int m_WindowRePosX = 0;
	private int m_WindowRePosY = 0;
	/**
	 * Null until SaveData_Open and again after SaveData_Close; SaveData_Save and SaveData_Load use
	 * it as it stands.
	 */
	private File m_SaveDataFile = null;
	/**
	 * Started in onCreate to give NetworkHandler its Looper, and quit in onDestroy.
	 */
	private HandlerThread m_NetworkThread = null;
	private final StoreService m_Store = new StoreService();
	private final GamesService m_Games = new GamesService();

	public static MainActivity GetInstance()
	{
		return m_MainActivity;
	}

	public static void JAVALOG(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void JAVALOG(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static int GetResID(String name, String type)
	{
		// Looks the name up in this app's own package; getIdentifier returns 0 when no resource of
		// that name and type exists.
		return m_MainActivity.getResources().getIdentifier(name, type, m_MainActivity.getPackageName());
	}

	public static String GetResString(String name, String type)
	{
		return m_MainActivity.getResources().getString(GetResID(name, type));
	}

	public static Drawable GetResDrawable(String name, String type)
	{
		return m_MainActivity.getResources().getDrawable(GetResID(name, type));
	}

	/**
	 * Reports true only when the system has a NetworkInfo for that type and it is connected; a
	 * device with no such network gets null and so false.
	 */
	private static boolean IsConnected(int type)
	{
		ConnectivityManager cm = (ConnectivityManager)m_MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	public static boolean IsWifiAvailable()
	{
		return IsConnected(ConnectivityManager.TYPE_WIFI);
	}

	public static boolean Is3GAvailable()
	{
		return IsConnected(ConnectivityManager.TYPE_MOBILE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_MainActivity = this;
		// The library is loaded before the first Natives call below.
		System.loadLibrary("BPApp");

		try
		{
			// GET_SIGNATURES is needed for info.signatures to be filled in.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0)
				m_SignatureValue = info.signatures[0].hashCode();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			m_SignatureValue = 0;
		}

		// These Handlers use the Looper of the thread that runs onCreate, the main thread, so
		// their handleMessage runs on the UI thread.
		Natives.Sound_Hander_Set(new Handler());
		Natives.EffectSound_Hander_Set(new EffectSoundHandler());
		Natives.BPWebBanner_Hander_Set(new WebViewHandler());
		Natives.BPTouchKeyboard_Hander_Set(new TouchKeyboardHandler());
		Natives.BpVideoPlayer_Handler_Set(new VideoPlayerHandler());
		m_NetworkThread = new HandlerThread("BpNetwork");
		// start() must come before getLooper(), which waits for the thread's Looper to be ready
		// and returns null for a thread that was never started.
		m_NetworkThread.start();
		Natives.BpNetwork_Handler_Set(new NetworkHandler(m_NetworkThread.getLooper()));

		m_ViewGLSurface = new ViewGLSurface(this);
		setContentView(m_ViewGLSurface);
		// Without external memory the dialog is shown, but set-up goes on.
		if (!Natives.externalMemoryAvailable())
			DialogDraw.GetInstance().DialogExptionNotEnoughMemory();

		TouchKeyboard.TouchKeyboardInit();
		// extra sound paths are relative to the external files folder, which the sound core
		// puts in front of every path itself
		BpEffectSound.GetInstance().Initialize(this, "");

		// The session and the tracker both get this activity when it is created.
		kinsightSession = new KinsightSession(this);
		GreeServiceTracker.getInstance().startNewSession(this, getPackageName());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_ViewGLSurface.onPause();
		// The GL view is paused first, then the game thread, then both sound systems, matching the
		// order onResume undoes them in.
		ViewGLSurface.mGameThread.pauseThread();
		BpEffectSound.GetInstance().SuspendToBackground();
		BpAudioTrack.GetInstance().SuspendToBackground();
		// The accelerometer state is read before the listener is removed; afterwards IsActive
		// would no longer tell what to restore.
		m_AccelerometerWasActive = BpAccelerometer.GetInstance().IsActive();
		if (m_AccelerometerWasActive)
			BpAccelerometer.GetInstance().onPause_unregisterListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// the first resume starts the game; back from the background, the pause prompt's OK does
		if (m_IsStarted)
			DialogDraw.GetInstance().DialogPause();
		// For example, the first resume sees m_IsStarted false and shows no dialog, then sets it;
		// every later resume shows DialogPause before the view and thread go on.
		m_ViewGLSurface.onResume();
		m_IsStarted = true;
		ViewGLSurface.mGameThread.resumeThread();
		BpEffectSound.GetInstance().ResumeFromBackground();
		BpAudioTrack.GetInstance().ResumeFromBackground();
		if (m_AccelerometerWasActive)
			BpAccelerometer.GetInstance().onResume_registerListener();
	}

	@Override
	protected void onDestroy()
	{
		// isRun is cleared before resumeThread, so when the paused game thread runs again the flag
		// is already false.
		ViewGLSurface.isRun = false;
		ViewGLSurface.mGameThread.resumeThread();
		// quit() drops network messages still waiting in the queue.
		m_NetworkThread.quit();
		GreeServiceTracker.getInstance().stopSession();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_IsMoviePlaying)
			return BpVideoPlayer.getInstance().onTouchEvent(event);
		// Touch coordinates go to touchEvent with the GL offset, so the engine works in
		// coordinates of the centred GL area.
		touchEvent.touchUpdate(event, m_WindowRePosX, m_WindowRePosY);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The tracker gets the back key first; only when it doesn't take it is the exit dialog
		// shown, and the key is consumed in both cases so the activity isn't finished by default.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!GreeServiceTracker.getInstance().onBackPressed())
				DialogDraw.GetInstance().DialogExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but a successful pick from this activity's own gallery request, with a content
		// Uri, is ignored.
		if (requestCode != e_GalleryRequest || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try
		{
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot decode, and then nothing reaches the
			// engine.
			if (bitmap == null)
				return;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One packed ARGB int per pixel, row after row with stride width; a 640x480 image
			// gives 307200 ints.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Natives.nativeGalleryResult(width, height, pixels);
		}
		catch (IOException e)
		{
			JAVALOG(TAG, "gallery image not read: " + e);
		}
	}

	public String getExternalFilePath()
	{
		return getExternalFilesDir(null).getAbsolutePath();
	}

	public void SetMoviePlaying(boolean isPlaying)
	{
		m_IsMoviePlaying = isPlaying;
	}

	public boolean IsUseExitDialog()
	{
		// Always true, so the back key's exit dialog is always in use on this side.
		return true;
	}

	public boolean openGallery()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The pick comes back through onActivityResult; the true returned only means the picker
		// was started.
		startActivityForResult(intent, e_GalleryRequest);
		return true;
	}

	public int getWindowRePosX()
	{
		return m_WindowRePosX;
	}

	public int getWindowRePosY()
	{
		return m_WindowRePosY;
	}

	/**
	 * The GL area is centred on the screen; the offset is what touches and overlays are moved by.
	 */
	public void GLSurface_ScreenSize_Set(int GLSurface_AccW, int GLSurface_AccH, int screen_width, int screen_height)
	{
		// For a 1280x720 screen and a 1024x720 GL area the offset is (128, 0); an odd difference
		// such as 257 truncates to 128, and a GL area wider than the screen gives a negative
		// offset.
		m_WindowRePosX = (screen_width - GLSurface_AccW) / 2;
		m_WindowRePosY = (screen_height - GLSurface_AccH) / 2;
	}

	public void USB_Media_Unmounted_Quit()
	{
		finish();
	}

	private void SendKakao(Intent intent)
	{
		// The intent is bound to one app's package, so no chooser is shown.
		intent.setPackage("com.kakao.talk");
		startActivity(intent);
	}

	public void SendKakaoLink()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The text is the app's name followed by a store link built from this app's package name.
		intent.putExtra(Intent.EXTRA_TEXT, GetResString("app_name", "string") + " market://details?id=" + getPackageName());
		SendKakao(intent);
	}

	public void SendKakaoLinkImageStringButton(String imageLocation, String callBackURL)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, GetResString("app_name", "string") + " " + callBackURL);
		// imageLocation is parsed into a Uri and attached as the shared stream, with the callback
		// URL after the app name in the text.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageLocation));
		SendKakao(intent);
	}

	// Save data: the game's save text, kept in the app's own files.
	public void SaveData_Open()
	{
		// Only names the file; it is created by the first SaveData_Save.
		m_SaveDataFile = new File(getFilesDir(), SaveDataFileName);
	}

	public void SaveData_Save(String saveData)
	{
		try
		{
			// Append is false, so each save replaces the whole file with the new text.
			FileOutputStream out = new FileOutputStream(m_SaveDataFile, false);
			out.write(saveData.getBytes("UTF-8"));
			out.close();
		}
		catch (IOException e)
		{
			JAVALOG(TAG, "save data not written: " + e);
		}
	}

	public String SaveData_Load()
	{
		// A missing file gives the same empty string as a read error, so a first run and a failed
		// read look alike to the caller.
		if (!m_SaveDataFile.exists())
			return "";
		try
		{
			FileInputStream in = new FileInputStream(m_SaveDataFile);
			// The buffer is sized to the file's length and filled by one read.
			byte[] data = new byte[(int)m_SaveDataFile.length()];
			int read = in.read(data);
			in.close();
			// Math.max turns a -1 from read into 0, so the String is then empty rather than built
			// with a negative length.
			return new String(data, 0, Math.max(read, 0), "UTF-8");
		}
		catch (IOException e)
		{
			JAVALOG(TAG, "save data not read: " + e);
			return "";
		}
	}

	public void SaveData_Close()
	{
		m_SaveDataFile = null;
	}

	// Games service
	public void Playgame_Login()
	{
		// The result of signIn goes straight to the engine as the connection outcome.
		Natives.nativePlayGameConnect(m_Games.signIn());
	}

	public void Playgame_SavedGame_Save(String data)
	{
		m_Games.saveGame(data);
	}

	public void Playgame_ShowAchivement()
	{
		startActivity(m_Games.getAchievementsIntent());
	}

	public void Playgame_ShowLeaderBoard()
	{
		startActivity(m_Games.getLeaderboardIntent());
	}

	public void Playgame_SendAchievement(String achievementId)
	{
		m_Games.unlockAchievement(achievementId);
	}

	public void Playgame_SendSward(int sward)
	{
		// Sword, score and stage each go to their own board, keyed by the name passed to
		// submitScore.
		m_Games.submitScore("sword", sward);
	}

	public void Playgame_SendScore(int score)
	{
		m_Games.submitScore("score", score);
	}

	public void Playgame_SendStage(int stage)
	{
		m_Games.submitScore("stage", stage);
	}

	// Store
	public void Inapp_Restore()
	{
		// An empty list gives a single fail call with an empty message; otherwise each owned
		// product gets its own success call.
		List<String> owned = m_Store.restore();
		if (owned.isEmpty())
			Natives.nativeRestoreFail("");
		for (String productID : owned)
			Natives.nativeRestoreSuccess(productID);
	}

	public void Inapp_setBuy(String productID)
	{
		// The product is reported complete with an empty second argument, or failed with the
		// message "not paid".
		if (m_Store.purchase(productID))
			Natives.nativePurchaseComplete(productID, "");
		else
			Natives.nativePurchaseFail(productID, "not paid");
	}

	public void HackCheckToName(final String message)
	{
		PackageManager packageManager = getPackageManager();
		// Names are tried in order; getPackageInfo throws NameNotFoundException for a package that
		// isn't installed, and the loop moves on to the next one.
		for (String name : m_HackToolNames)
		{
			try
			{
				packageManager.getPackageInfo(name, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				continue;
			}
			// the engine calls from its GL thread, which has no Looper to build a dialog on
			runOnUiThread(new Runnable() {
				public void run() {
					// The dialog cannot be cancelled, so its OK button, which finishes the
					// activity, is the only way out of it.
					new AlertDialog.Builder(MainActivity.this).setMessage(message).setCancelable(false)
						.setPositiveButton(GetResString("OK", "string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).create().show();
				}
			});
			// Returns after the first installed match, so at most one dialog is posted per call.
			return;
		}
	}

	public boolean GetPhoneRooted()
	{
		// A build whose TAGS contain "test-keys" counts as rooted before any file is checked;
		// otherwise any one of the listed paths existing is enough.
		String tags = android.os.Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };
		for (String path : paths)
		{
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	public int BatteryRate_Get()
	{
		// With a null receiver, registerReceiver only returns the last sticky battery broadcast
		// and registers nothing.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return 0;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Level is scaled to a percentage with integer division: level 3 of scale 4 gives 75,
		// level 45 of scale 100 gives 45; a scale of 0 or less gives 0.
		return scale > 0 ? level * 100 / scale : 0;
	}

	/**
	 * Effect-sound codes 0-7: load, load with extra path, unload, play, stop, pause, resume,
	 * volume; msg.obj is the Object[] that Natives builds.
	 */
	private static class EffectSoundHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every code reads its sound path from o[0]; the other slots depend on the code.
			Object[] o = (Object[])msg.obj;
			BpEffectSound sound = BpEffectSound.GetInstance();
			String path = (String)o[0];
			switch (msg.what)
			{
				case BpEffectSound.e_LoadSound:
					sound.LoadSound(path, (Integer)o[1], (Float)o[2], (Integer)o[3]);
					break;
				case BpEffectSound.e_LoadExtraPathSound:
					// The fifth argument of LoadSoundExtra is read from o[5] and the sixth from
					// o[4].
					sound.LoadSoundExtra(path, (String)o[1], (Boolean)o[2], (Float)o[3], (Integer)o[5], (Integer)o[4]);
					break;
				case BpEffectSound.e_UnLoadSound:
					sound.UnloadSound(path);
					break;
				case BpEffectSound.e_PlaySound:
					sound.PlaySound(path, (Boolean)o[1], (Float)o[2], (Integer)o[3]);
					break;
				case BpEffectSound.e_StopSound:
					sound.StopSound(path);
					break;
				case BpEffectSound.e_PauseSound:
					sound.PauseSound(path);
					break;
				case BpEffectSound.e_ResumeSound:
					sound.ResumeSound(path, (Boolean)o[1], (Float)o[2], (Integer)o[3]);
					break;
				case BpEffectSound.e_VolumeSet:
					sound.VolumeSet(path, (Float)o[1]);
					break;
			}
		}
	}

	/**
	 * Web-view codes 0-9; arg1 is the web view's index.
	 */
	private static class WebViewHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			BPWebView web = BPWebView.GetInstance();
			switch (msg.what)
			{
				case BPWebView.e_BPWebView_Create:
					// Every web view code but OpenURL uses msg.arg1 to pick the web view.
					web.BpWebView_Create_WebView(msg.arg1);
					break;
				case BPWebView.e_BPWebView_Delete:
					web.BpWebView_Delete_WebView(msg.arg1);
					break;
				case BPWebView.e_BPWebView_Active:
					// Active and Disable call the same method, with true and with false.
					web.BPWebView_Active(msg.arg1, true);
					break;
				case BPWebView.e_BPWebView_Disable:
					web.BPWebView_Active(msg.arg1, false);
					break;
				case BPWebView.e_BPWebView_RectSet:
				{
					// Four ints in the order BPWebView_Rect_Set takes them after the index.
					int[] rect = (int[])msg.obj;
					web.BPWebView_Rect_Set(msg.arg1, rect[0], rect[1], rect[2], rect[3]);
					break;
				}
				case BPWebView.e_BPWebView_URLSet:
					web.BpWebView_URL_Set(msg.arg1, (String)msg.obj);
					break;
				case BPWebView.e_BPWebView_LocalURLSet:
					web.BpWebView_LocalURL_Set(msg.arg1, (String)msg.obj);
					break;
				case BPWebView.e_BPWebView_OpenURL:
					web.BpWebView_OpenURL((String)msg.obj);
					break;
				case BPWebView.e_BPWebView_BackgroundColor_Set:
				{
					// Four colour components, passed on in the same order.
					double[] c = (double[])msg.obj;
					web.BPWebView_BackgroundColor_Set(msg.arg1, c[0], c[1], c[2], c[3]);
					break;
				}
				case BPWebView.e_BPWebView_CreateButton:
				{
					// callback (the web view's index), two image names, rect (x, y, width, height),
					// where the images are read from
					Object[] o = (Object[])msg.obj;
					Rect rect = (Rect)o[3];
					web.BpWebView_AddButton((Integer)o[0], (String)o[1], (String)o[2], rect.left, rect.top, rect.right, rect.bottom, (Integer)o[4]);
					break;
				}
			}
		}
	}

	/**
	 * Keyboard codes 0-17, as Natives sends them.
	 */
	private static class TouchKeyboardHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// d is null unless msg.obj is an int[]; the cases that read arg1, arg2 or a String
			// don't use it.
			int[] d = msg.obj instanceof int[] ? (int[])msg.obj : null;
			switch (msg.what)
			{
				case TouchKeyboard.e_TextFieldADD:
				{
					// id, x, y, width, height, secure, anchor x*10, anchor y*10, appendix id,
					// background id: the anchor point of the field sits at x, y
					int left = d[1] - d[3] * d[6] / 10;
					int top = d[2] - d[4] * d[7] / 10;
					// The field is made with the Default keyboard type and zero for the other
					// settings; the secure flag from d[5] is applied just after.
					TouchKeyboard.TextFieldADD(d[0], left, top, d[3], d[4], 0, 0, 0, TouchKeyboard.BpTouchKeyboard_KeyboardType_Default, 0);
					TouchKeyboard.TextFieldSecureText_Set(d[0], d[5] == 1);
					break;
				}
				case TouchKeyboard.e_TextFieldDelete:
					TouchKeyboard.TextFieldDelete(msg.arg1);
					break;
				case TouchKeyboard.e_TextFieldString_Set:
					TouchKeyboard.TextFieldString_Set(msg.arg1, (String)msg.obj);
					break;
				case TouchKeyboard.e_TextFieldString_Get:
					TouchKeyboard.TextFieldString_Get((Integer)msg.obj);
					break;
				case TouchKeyboard.e_TextFieldStringSecure:
					TouchKeyboard.TextFieldSecureText_Set(msg.arg1, msg.arg2 == 1);
					break;
				case TouchKeyboard.e_TextFieldStringKorean:
					TouchKeyboard.TextFieldKoreanText_Set(msg.arg1, msg.arg2 == 1);
					break;
				case TouchKeyboard.e_TextFieldString_FontSize_Set:
					TouchKeyboard.TextFieldString_FontSize_Set(d[0], d[1]);
					break;
				case TouchKeyboard.e_TextFieldString_Color_Set:
					TouchKeyboard.TextFieldString_Color_Set(d[0], d[1], d[2], d[3], d[4]);
					break;
				case TouchKeyboard.e_TextFieldBackGround_Color_Set:
					TouchKeyboard.TextFieldBackGround_Color_Set(d[0], d[1], d[2], d[3], d[4]);
					break;
				case TouchKeyboard.e_TextFieldKeyboardType_Set:
					TouchKeyboard.TextFieldKeyboardType_Set(d[0], d[1]);
					break;
				case TouchKeyboard.e_TextFieldRect_Set:
					TouchKeyboard.TextFieldRect_Set(d[0], d[1], d[2], d[3], d[4]);
					break;
				case TouchKeyboard.e_TextFieldKeyboard_Active_Set:
					// 1 turns the field's keyboard on and any other value turns it off.
					if (d[1] == 1)
						TouchKeyboard.TextField_KeyboardEnable(d[0]);
					else
						TouchKeyboard.TextField_KeyboardDisable(d[0]);
					break;
				case TouchKeyboard.e_TextFieldMaximumInputSize_Set:
					TouchKeyboard.TextField_MaximumInputSize_Set(d[0], d[1]);
					break;
				case TouchKeyboard.e_TextFieldHintString_Set:
					TouchKeyboard.TextFieldHintString_Set(msg.arg1, (String)msg.obj);
					break;
				case TouchKeyboard.e_TextFieldUserInteraction_Set:
					// Only 1 has an effect here; other values leave the field as it is.
					if (d[1] == 1)
						TouchKeyboard.TextField_Enable(d[0]);
					break;
				case TouchKeyboard.e_TextFIeldKeyboardWillShow_Set:
					TouchKeyboard.TextFieldKeyboardWillShow_Set(msg.arg1, msg.arg2 == 1);
					break;
			}
		}
	}

	/**
	 * Video codes 0-5; code 0 carries the folder, the file name, the corner x, y and the repeat
	 * count as strings.
	 */
	private static class VideoPlayerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			BpVideoPlayer player = BpVideoPlayer.getInstance();
			switch (msg.what)
			{
				case BpVideoPlayer.e_BpVideoPlayer_Initialize:
				{
					String[] args = (String[])msg.obj;
					// The folder and file name are passed on, with the file location type, false
					// and 0 fixed.
					player.Initialize(args[0], args[1], BpVideoPlayer.e_BpVideoPlayer_Location_File, false, 0);
					break;
				}
				case BpVideoPlayer.e_BpVideoPlayer_Start:
					player.Start();
					break;
				case BpVideoPlayer.e_BpVideoPlayer_Stop:
					player.Stop();
					break;
				case BpVideoPlayer.e_BpVideoPlayer_Pause:
					player.Pause();
					break;
				case BpVideoPlayer.e_BpVideoPlayer_Resume:
					player.Resume();
					break;
				case BpVideoPlayer.e_BpVideoPlayer_Release:
					player.Release();
					break;
			}
		}
	}

	/**
	 * Network code 0: send msg.obj's bytes, arg1 long. Runs on its own thread, off the UI thread.
	 */
	private static class NetworkHandler extends Handler
	{
		NetworkHandler(Looper looper)
		{
			// Built on the HandlerThread's Looper, so Send runs off the UI thread.
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Codes other than 0 are ignored.
			if (msg.what == 0)
				BpNetwork.GetInstance().Send((byte[])msg.obj, msg.arg1);
		}
	}
}
