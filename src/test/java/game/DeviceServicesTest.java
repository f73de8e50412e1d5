/*
 * Exercises the game's device services from the engine's side by calling Natives methods by name
 * through engine(...). Each test checks the returned value or what Robolectric recorded. The areas
 * covered are text rendered to pixel buffers, image decoding from assets, files, byte arrays and
 * HTTP, screen capture through a proxied GL, file access, device facts and IDs, clipboard, save
 * data, intents, local notifications, storage events and a package check. Helpers here read
 * assets, write into the external files folder and pick values out of returned buffers.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.GalroRen.BroadcastReceiver.SDCardMountReceiver;
import com.GalroRen.JNI.BpNotification;
import com.GalroRen.NDKRender.ViewRenderer;
import com.GalroRen.Notification.BpLocalNotification;
import com.retrobox.Monster2048_google.Monster2048_google;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class DeviceServicesTest extends GameTestBase {
	/**
	 * Reads a whole asset into an array sized by available() and filled by a single read.
	 */
	private byte[] asset(String name) throws Exception {
		InputStream in = activity.getAssets().open(name);
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		return data;
	}

	/**
	 * Creating the parent folders lets names with a folder, such as pictures/own.png, be written
	 * the first time.
	 */
	private File external(String name, byte[] data) throws Exception {
		File file = new File(activity.getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** the pixel at x, y of the bitmap that BpSystemFontInit returns, behind its 28-byte header */
	private static int alpha(ByteBuffer font, int width, int x, int y) {
		// Pixels follow the header row by row at 4 bytes each, and +3 takes each pixel's last
		// byte, unsigned; for width 200, x 10, y 2 that is 28 + (400 + 10) * 4 + 3 = 1671.
		return font.get(28 + (y * width + x) * 4 + 3) & 0xff;
	}

	/**
	 * Returns true as soon as any pixel in the half-open box x0 <= x < x1, y0 <= y < y1 has a
	 * non-zero byte there; an empty box gives false.
	 */
	private static boolean inked(ByteBuffer font, int width, int x0, int x1, int y0, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if (alpha(font, width, x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void textIsDrawnToABitmapAlignedAndWrapped() throws Exception {
		ByteBuffer left = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "Hi", 0, 200, 40, 0, "", 20f, 0f));
		// The buffer is the 28-byte header plus 4 bytes per pixel, 28 + 200 * 40 * 4 = 32028; the
		// header holds 1, the width and the height at offsets 0, 4 and 8, and two positive ints at
		// 20 and 24.
		assertEquals(28 + 200 * 40 * 4, left.capacity());
		assertEquals(1, left.getInt(0));
		assertEquals(200, left.getInt(4));
		assertEquals(40, left.getInt(8));
		assertTrue(left.getInt(20) > 0 && left.getInt(24) > 0);
		// With the fifth argument 0, the ink for Hi lies in the first 40 columns and none appears
		// from column 60 on.
		assertTrue(inked(left, 200, 0, 40, 0, 40));
		assertFalse(inked(left, 200, 60, 200, 0, 40));

		// With 2 the text moves to the right edge: nothing before column 140, and ink in the last
		// 40 columns.
		ByteBuffer right = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "Hi", 0, 200, 40, 2, "", 20f, 0f));
		assertFalse(inked(right, 200, 0, 140, 0, 40));
		assertTrue(inked(right, 200, 160, 200, 0, 40));

		// With 1 the ink sits around the middle column 100, and both outer bands, 0 to 70 and 130
		// to 200, stay blank.
		ByteBuffer centre = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "Hi", 0, 200, 40, 1, "", 20f, 0f));
		assertFalse(inked(centre, 200, 0, 70, 0, 40));
		assertTrue(inked(centre, 200, 80, 120, 0, 40));
		assertFalse(inked(centre, 200, 130, 200, 0, 40));
		// a long line is centred too
		ByteBuffer long_ = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "i".repeat(70), 0, 1000, 40, 1, "", 20f, 0f));
		// Seventy i's in 1000 columns leave the first quarter blank and put ink around column 500.
		assertFalse(inked(long_, 1000, 0, 250, 0, 40));
		assertTrue(inked(long_, 1000, 450, 550, 0, 40));

		// a line break and a line too wide both go on to the next row of 20 pixels
		ByteBuffer lines = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "A\nB", 0, 100, 60, 0, "", 20f, 0f));
		// Rows 24 to 42 fall in the second 20-pixel row, where B lands after the break.
		assertTrue(inked(lines, 100, 0, 100, 24, 42));
		ByteBuffer wrapped = ByteBuffer.wrap((byte[]) engine("BpSystemFontInit", "WWWWWWWWWWWW", 0, 60, 60, 0, "", 20f, 0f));
		// Twelve W's are expected not to fit in 60 columns, so part of the run spills into the
		// second row.
		assertTrue(inked(wrapped, 60, 0, 60, 24, 42));
		// The one-line Hi has nothing in rows 24 to 40, so the ink found there in the other
		// buffers comes from breaking, not from tall glyphs.
		assertFalse(inked(left, 200, 0, 200, 24, 40));
	}

	/** the width, height and row bytes of a BitmapDataGet-style buffer, from its 16-byte trailer */
	private static String trailer(byte[] data) {
		// Reads the four ints in the last 16 bytes as "a bxc d"; a 12x12 image with 12 * 4 = 48
		// row bytes gives "1 12x12 48".
		ByteBuffer buffer = ByteBuffer.wrap(data);
		int at = data.length - 16;
		return buffer.getInt(at) + " " + buffer.getInt(at + 4) + "x" + buffer.getInt(at + 8) + " " + buffer.getInt(at + 12);
	}

	@Test
	public void imagesAreDecodedFromAssetsFilesBuffersAndURLs() throws Exception {
		// Mode 1 loads the asset web/up.png.
		assertEquals("1 12x12 48", trailer((byte[]) engine("BitmapDataGet", "web/up.png", 1)));
		// in a folder of their own: the decode of the bare name looks in the working folder too
		external("pictures/own.png", asset("web/down.png"));
		// Mode 2 finds the copy written under the external files folder: 8x8, with 32 row bytes.
		assertEquals("1 8x8 32", trailer((byte[]) engine("BitmapDataGet", "pictures/own.png", 2)));
		Bitmap broken = BitmapFactory.decodeResource(activity.getResources(), activity.getResources()
				.getIdentifier("bp_broken_icon", "drawable", activity.getPackageName()));
		// A file that exists but does not decode is expected to yield the bundled bp_broken_icon
		// drawable, so the expected trailer is built from that resource's own size.
		String brokenTrailer = "1 " + broken.getWidth() + "x" + broken.getHeight() + " " + broken.getRowBytes();
		external("pictures/garbage.png", "not an image".getBytes("UTF-8"));
		assertEquals(brokenTrailer, trailer((byte[]) engine("BitmapDataGet", "pictures/garbage.png", 2)));
		// a file in neither place can't be loaded
		assertNull(engine("BitmapDataGet", "missing.png", 1));
		assertNull(engine("BitmapDataGet", "missing.png", 2));
		assertNull(engine("BitmapDataGet", "web/up.png", 7));

		byte[] fromBuffer = (byte[]) engine("GetBitmapFromPngBuffer", asset("web/up.png"));
		assertEquals("1 12x12 48", trailer(fromBuffer));
		// The first pixel byte, ahead of the trailer, is 230, the same e6 value the gallery test
		// finds in this image's first pixel.
		assertEquals((byte) 230, fromBuffer[0]);
		assertNull(engine("GetBitmapFromPngBuffer", "not an image".getBytes("UTF-8")));
		// Bytes that are not an image and a string that is not a URL both give null rather than
		// throwing.
		assertNull(engine("GetImageToURL", "not a url"));

		// Port 0 lets the system pick a free port, which is read back through getAddress(); the
		// handler answers every path with down.png.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final byte[] png = asset("web/down.png");
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		ByteBuffer fromUrl = ByteBuffer.wrap((byte[]) engine("GetImageToURL", "http://localhost:" + server.getAddress().getPort() + "/frame.png"));
		// GetImageToURL returns with the data already read, so the server can stop right after it,
		// with no delay.
		server.stop(0);
		assertEquals(1, fromUrl.getInt(0));
		assertEquals(8, fromUrl.getInt(4));
		assertEquals(8, fromUrl.getInt(8));
		// This layout puts a 12-byte header in front instead of a trailer: the ints 1, 8 and 8,
		// then 8 * 8 * 4 = 256 pixel bytes, 268 in all.
		assertEquals(12 + 8 * 8 * 4, fromUrl.capacity());

		File saved = new File(activity.getExternalFilesDir(null), "shot.png");
		byte[] raw = new byte[2 * 2 * 4];
		for (int i = 0; i < raw.length; i += 4) {
			raw[i] = (byte) 255;
			raw[i + 3] = (byte) 255;
		}
		engine("BpGraphicSavePngWithRawData", saved.getPath(), raw, 2, 2);
		Bitmap back = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(2, back.getWidth());
		// The expected pixel comes from Bitmap's own reading of the same raw bytes, so the check
		// does not depend on a hand-picked colour or byte order.
		Bitmap expected = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		expected.copyPixelsFromBuffer(ByteBuffer.wrap(raw));
		assertEquals(expected.getPixel(1, 1), back.getPixel(1, 1));
	}

	@Test
	public void theScreenIsCapturedFromTheRenderersGL() throws Exception {
		// the GL host: every pixel it reads back is opaque red, stored as ABGR
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glReadPixels")) {
				// glReadPixels takes its destination buffer as the seventh argument, and filling
				// it to its limit covers any capture size; every other GL call does nothing and
				// returns null.
				IntBuffer pixels = (IntBuffer) args[6];
				while (pixels.hasRemaining()) {
					pixels.put(0xff0000ff);
				}
			}
			return null;
		});
		// onSurfaceCreated hands the proxy to the renderer before the capture is taken.
		ViewRenderer.GetInstance().onSurfaceCreated(gl, null);
		byte[] shot = (byte[]) engine("BpScreenCaptureUnit_Capture");
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth() * display.getHeight() * 4, shot.length);
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(shot));
		// Loaded into an ARGB_8888 bitmap, the captured bytes read back as Color.RED, so they
		// already come in the order Bitmap takes.
		assertEquals(Color.RED, bitmap.getPixel(0, 0));
	}

	@Test
	public void filesAreReadFromTheAssetsAndTheExternalFolder() throws Exception {
		// With 0, 0 as the last two arguments, the whole asset comes back.
		assertArrayEquals(asset("web/up.png"), (byte[]) engine("BpFile_Asset_Load", "web/up.png", 0, 0));
		assertEquals(asset("web/up.png").length, engine("BpFile_Asset_GetSize", "web/up.png"));
		// A missing asset reports size 0 and loads as null.
		assertEquals(0, engine("BpFile_Asset_GetSize", "none.txt"));
		assertNull(engine("BpFile_Asset_Load", "none.txt", 0, 0));
		assertEquals(true, engine("BpFile_Asset_IsExist", "web/up.png"));
		assertEquals(false, engine("BpFile_Asset_IsExist", "none.txt"));

		external("save.txt", "hello".getBytes("UTF-8"));
		assertEquals("hello", new String((byte[]) engine("BpFile_External_Load", "save.txt", 0, 0), "UTF-8"));
		assertNull(engine("BpFile_External_Load", "none.txt", 0, 0));
		assertEquals(activity.getExternalFilesDir(null).getPath(), engine("BpFile_External_GetDirectory"));
		assertEquals(activity.getExternalCacheDir().getPath(), engine("BpFile_ExternalCache_GetDirectory"));
	}

	/** a native heap of 64 MB, 40 MB of it allocated and 24 MB free */
	@Implements(android.os.Debug.class)
	public static class ShadowNativeHeap {
		@Implementation
		protected static long getNativeHeapSize() {
			// 64L << 20 is 64 * 1,048,576 = 67,108,864 bytes; allocated plus free, 40 + 24, makes
			// the 64 MB heap.
			return 64L << 20;
		}

		@Implementation
		protected static long getNativeHeapAllocatedSize() {
			return 40L << 20;
		}

		@Implementation
		protected static long getNativeHeapFreeSize() {
			return 24L << 20;
		}
	}

	@Test
	@Config(shadows = ShadowNativeHeap.class)
	public void deviceFactsComeFromTheSystem() throws Exception {
		assertEquals(Build.MODEL, engine("DeviceName_Get"));
		assertEquals(Build.VERSION.RELEASE, engine("DeviceVersion_Get"));
		assertEquals(35, engine("BpSystem_DeviceOSVersion_Get"));
		assertEquals("en", engine("BpSystem_Language_GetString"));
		assertEquals("US", engine("BpSystem_Country_GetString"));

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 2, 15}));
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("10.0.2.15", engine("BpSystem_IpAddress_Get"));

		// Used is the allocated size, real is the whole heap and free is the free size, each taken
		// straight from the shadowed Debug.
		assertEquals(40L << 20, engine("BpSystem_Memory_GetUsed"));
		assertEquals(64L << 20, engine("BpSystem_Memory_GetReal"));
		assertEquals(24L << 20, engine("BpSystem_Memory_GetFree"));
		// registerStats sets 1000 blocks, 500 free and 300 available; the expected 300 * 4096 =
		// 1,228,800 bytes counts only the available blocks, at the shadow's 4096-byte block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 300);
		assertEquals(300L * 4096, engine("BpSystem_Storage_GetFreeSpace_Get"));

		// Before any battery broadcast the rate is 0; with level 90 on a scale of 200 it is 90 *
		// 100 / 200 = 45.
		assertEquals(0, engine("BpSystem_BatteryRate_Get"));
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
		assertEquals(45, engine("BpSystem_BatteryRate_Get"));

		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		assertEquals(false, engine("BpSystem_GetLockScreen_State"));
		shadowOf(keyguard).setinRestrictedInputMode(true);
		assertEquals(true, engine("BpSystem_GetLockScreen_State"));

		// Build.TAGS decides the result: release-keys reads as not rooted and test-keys as rooted.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
		assertEquals(false, engine("BpSystem_GetPhoneRooted"));
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
		assertEquals(true, engine("BpSystem_GetPhoneRooted"));

		int[] date = (int[]) engine("GregorianDate_Get");
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), date[0]);
		// Calendar months start at 0, so the engine's 1-based month is Calendar's value plus one;
		// the hour sits at index 3.
		assertEquals(now.get(Calendar.MONTH) + 1, date[1]);
		assertEquals(now.get(Calendar.HOUR_OF_DAY), date[3]);
	}

	@Test
	public void deviceIdAndPhoneNumberFallBack() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		assertEquals("356938035643809", engine("DeviceID_Get"));
		shadowOf(phone).setDeviceId(null);
		// With no telephony ID and Wi-Fi off, the Android ID comes next; when that is null too,
		// the engine gets the fixed text DEVICEID_IS_NULL.
		wifi.setWifiEnabled(false);
		android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", engine("DeviceID_Get"));
		android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
		assertEquals("DEVICEID_IS_NULL", engine("DeviceID_Get"));

		// A missing line-1 number reads as the text NULL, not as a null reference.
		assertEquals("NULL", engine("DeviceTelephoneNum_Get"));
		shadowOf(phone).setLine1Number("01012345678");
		assertEquals("01012345678", engine("DeviceTelephoneNum_Get"));
	}

	@Test
	public void clipboardAndSignature() throws Exception {
		assertNull(engine("BpSystem_GetStringFromClipBoard"));
		assertEquals(true, engine("BpSystem_SetStringToClipBoard", "code-42"));
		// idle() lets queued main-looper work finish before the value is read back.
		idle();
		assertEquals("code-42", engine("BpSystem_GetStringFromClipBoard"));

		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// The package signature is replaced and the game restarted before the check, and the
		// expected value is Signature.hashCode of that signature.
		info.signatures = new Signature[] {new Signature("3082")};
		restart();
		assertEquals(new Signature("3082").hashCode(), engine("getPackageSignature"));
	}

	@Test
	public void saveDataOutlivesARestart() throws Exception {
		engine("SaveData_Init");
		assertEquals("", engine("SaveData_Load"));
		engine("SaveData_Save", "level=3;gold=120");
		engine("SaveData_Close");
		// After Close, a restart in the same process and Init again, Load returns the text saved
		// before; before any save it gave an empty string.
		restart();
		engine("SaveData_Init");
		assertEquals("level=3;gold=120", engine("SaveData_Load"));
	}

	@Test
	public void pagesOpenAndTheGalleryHandsItsPixelsToTheEngine() throws Exception {
		engine("WebPage_Open", "http://localhost/event");
		// Each page call starts an activity whose data is the link, and the review link names the
		// app's own package.
		assertEquals("http://localhost/event", shadowOf(activity).getNextStartedActivity().getDataString());
		engine("ReviewPage_Open");
		assertEquals("market://details?id=com.retrobox.Monster2048_google", shadowOf(activity).getNextStartedActivity().getDataString());

		assertEquals(true, engine("openGallery"));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(asset("web/up.png")));
		// The picked content URI is registered to stream up.png, and delivering RESULT_OK with it
		// makes the game hand the image to the engine; await runs the main looper until
		// nativeGalleryResult appears.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		ShadowNatives_Call_check(await("nativeGalleryResult"));
	}

	private static void ShadowNatives_Call_check(engine.ShadowNatives.Call call) {
		// up.png is 12x12, and its first pixel as an ARGB int is 0xffe6e6e6.
		assertEquals(12, call.args[0]);
		assertEquals(12, call.args[1]);
		assertEquals(0xffe6e6e6, ((int[]) call.args[2])[0]);
	}

	@Test
	public void localNotificationsAreScheduledCancelledAndPosted() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long now = ShadowSystem.currentTimeMillis();
		// LocalNotification_Set is static, hence the null target; 3600 seconds is 3,600,000 ms,
		// and the alarm time may differ from that by up to 2000 ms.
		call(BpNotification.class, null, "LocalNotification_Set", 5, 3600, "Your monsters miss you");
		idle();
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(now + 3600000, alarm.getTriggerAtMs(), 2000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Your monsters miss you", fired.getStringExtra("alarm_message"));

		// Cancelling with the same number 5 leaves no alarm scheduled.
		call(BpNotification.class, null, "LocalNotification_Cancel", 5);
		idle();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// Passing the saved intent straight to the receiver posts a notification under id 7,
		// titled Puzzle Game, whose tap intent opens the game activity.
		new BpLocalNotification().onReceive(activity, fired);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Your monsters miss you", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Puzzle Game", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(Monster2048_google.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void removedStorageEndsTheGameAndOtherActionsDoNot() {
		// A mount event leaves the activity running, while a shared-storage event with a file URI
		// finishes it.
		new SDCardMountReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		assertFalse(activity.isFinishing());
		new SDCardMountReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aCheatToolOnTheDeviceShowsTheMessage() throws Exception {
		// With none of the listed packages installed, the check shows no dialog.
		engine("BpSystem_HackCheck", "Please remove the cheat tool.");
		assertNull(ShadowDialog.getLatestDialog());

		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cc.madkite.freedom";
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		// from the engine's GL thread, which has no Looper
		FutureTask<Object> check = new FutureTask<>(() -> engine("BpSystem_HackCheck", "Please remove the cheat tool."));
		// FutureTask.get waits for the check and rethrows anything it threw; idle() then runs the
		// dialog work the check posted to the main thread.
		new Thread(check).start();
		check.get();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please remove the cheat tool.", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
