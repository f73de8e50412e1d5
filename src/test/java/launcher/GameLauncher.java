package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.GalroRen.NDKRender.ViewRenderer;
import com.retrobox.Monster2048_google.Monster2048_google;

import engine.ShadowNatives;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tracker.TrackerServer;

/**
 * Runs the game in Robolectric, its host here: the activity's start, the GL thread's part, one
 * touch and the back key, then pause and destroy. Prints what the engine stand-in was called with
 * and what the tracker's server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void run() throws Exception {
		// The property is set before the activity is built, so the game's tracker sends to this
		// local server.
		TrackerServer tracker = new TrackerServer();
		System.setProperty("tracker.baseUrl", tracker.getBaseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Monster2048_google> game = Robolectric.buildActivity(Monster2048_google.class).setup();
		System.out.println("== started " + game.get().getClass().getName());

		// the GL thread's part: surface created and changed, a few frames
		ViewRenderer renderer = ViewRenderer.GetInstance();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < 3; i++) {
			// 16 ms is about one frame at 60 frames a second, so each update sees time pass.
			SystemClock.sleep(16);
			renderer.onDrawFrame(null);
		}

		long now = SystemClock.uptimeMillis();
		game.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 200f, 0));
		game.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120f, 200f, 0));
		SystemClock.sleep(100); // the game thread hands queued touches to the engine

		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling runs what the back key posted, such as a dialog.
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowNatives.Call call : ShadowNatives.calls()) {
			System.out.println("engine <- " + call);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / "
					+ ((TextView) dialog.findViewById(android.R.id.message)).getText());
			// If a dialog appeared, its negative button is pressed before the game is paused and
			// destroyed.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}

		game.pause().stop().destroy();
		System.out.println("== destroyed");
		for (JSONObject event : tracker.getEvents()) {
			System.out.println("tracker server <- " + event);
		}
		tracker.stop();
	}
}
