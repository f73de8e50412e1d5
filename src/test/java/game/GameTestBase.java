/*
 * Base for the Robolectric game tests. Before each test it clears the app's static singletons,
 * swaps in a fresh tracker, empties the engine-call log, grants permissions, marks storage mounted
 * and launches the game activity; afterwards the activity is torn down if it is still alive.
 * Subclasses reach the bridge through engine(...) or call(...), which pick a declared method by
 * name and argument types and invoke it by reflection. sent(...) and await(...) read what the app
 * passed to the engine.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.retrobox.Monster2048_google.Monster2048_google;

import engine.ShadowNatives;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.talveren.android.tracker.GreeServiceTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game activity as the launcher does, and plays the engine's part: its calls into
 * Natives' private methods go through reflection, as JNI reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** Singletons the app keeps per process; each test is a fresh process for them. */
	private static final String[][] SINGLETONS = {
		{"com.GalroRen.Dialog.DialogDraw", "mDialog"},
		{"com.GalroRen.Dialog.BpAlert", "m_CustomInstantDialog"},
		{"com.GalroRen.Dialog.BpIndicator", "mIndicator"},
		{"com.GalroRen.Sensor.BpAccelerometer", "m_BpAccelerometer"},
		{"com.GalroRen.Vibrator.BpVibrator", "m_BPVibrator"},
		{"com.GalroRen.WebView.BPWebView", "m_BPWebView"},
		{"com.GalroRen.Video.BpVideoPlayer", "m_BpVideoPlayer"},
		{"com.GalroRen.Audio.BpAudioTrack", "m_BpAudioTrack"},
		{"com.GalroRen.EffectSound.BpEffectSound", "m_BpAudioTrack"},
		{"com.GalroRen.Network.BpNetwork", "m_BpNetwork"},
		{"com.GalroRen.Network.BpHttpDownloadManager", "m_BpHttpDownloadManager"},
		{"com.GalroRen.Notification.BpLocalNotification", "m_BpLocalNotification"},
		{"com.GalroRen.JNI.Natives", "m_alt_bld"},
	};

	protected ActivityController<Monster2048_google> game;
	protected MainActivity activity;

	@Before
	public void startGame() throws Exception {
		// Each listed static field is nulled before the activity starts, so none carries over from
		// an earlier test in the same JVM.
		for (String[] singleton : SINGLETONS) {
			setStatic(Class.forName(singleton[0]), singleton[1], null);
		}
		// The old event store is closed before the tracker instance is replaced through its
		// private constructor.
		Object events = field(GreeServiceTracker.getInstance(), "mPersistEventStore");
		if (events != null) {
			((SQLiteOpenHelper) events).close();
		}
		Constructor<GreeServiceTracker> tracker = GreeServiceTracker.class.getDeclaredConstructor();
		tracker.setAccessible(true);
		setStatic(GreeServiceTracker.class, "mTracker", tracker.newInstance());
		// The call log starts empty, so the tests' counts and indexes cover this test only.
		ShadowNatives.clear();
		// granted at install, as the manifest asks
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// a device with its storage mounted (the host reports it removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(Monster2048_google.class).setup();
		activity = game.get();
	}

	/** The game is closed and started again, in the same process. */
	protected void restart() {
		// The old activity is fully taken down before the new one is built, and statics are not
		// reset, so only what the app persisted or kept in statics survives.
		game.pause().stop().destroy();
		game = Robolectric.buildActivity(Monster2048_google.class).setup();
		activity = game.get();
	}

	@After
	public void endGame() {
		// Only an activity that is still alive is torn down, so one already destroyed is not
		// destroyed again.
		if (!activity.isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object field(Object owner, String name) throws Exception {
		// Walks up from the object's class until some class declares the field, so inherited
		// private fields are found; the top class's lookup failure is rethrown.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** The engine calls a Natives method by name, as JNI does. */
	protected static Object engine(String name, Object... args) throws Exception {
		// Each call uses a new Natives instance, so nothing held on the instance carries from one
		// call to the next.
		return call(Natives.class, new Natives(), name, args);
	}

	protected static Object call(Class<?> type, Object target, String name, Object... args) throws Exception {
		// The first declared method, in getDeclaredMethods order, whose name matches and whose
		// parameters fit the arguments is invoked; no match throws NoSuchMethodException.
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean fits(Class<?>[] params, Object[] args) {
		if (params.length != args.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			// A primitive parameter is matched by its wrapper: the element of a new one-element
			// array of that type, for example new int[1] read at 0, boxes to Integer.
			Class<?> param = params[i].isPrimitive()
					? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(params[i], 1), 0).getClass()
					: params[i];
			if (args[i] != null && !param.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/** Runs what is queued on the UI thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<ShadowNatives.Call> sent(String nativeName) {
		return ShadowNatives.calls(nativeName);
	}

	/** Waits up to ten seconds, running the UI thread, until the engine has had the call. */
	protected static ShadowNatives.Call await(String nativeName) throws InterruptedException {
		// 1000 rounds of idle plus a 10 ms sleep give about ten seconds; the most recent matching
		// call is returned, and a timeout reports the whole log.
		for (int i = 0; i < 1000; i++) {
			idle();
			List<ShadowNatives.Call> calls = sent(nativeName);
			if (!calls.isEmpty()) {
				return calls.get(calls.size() - 1);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("engine never got " + nativeName + ": " + ShadowNatives.calls());
	}
}
