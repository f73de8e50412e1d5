/*
 * Drives the game's input and dialog layers through the engine's entry points and a Robolectric
 * activity, then checks what reaches the native side. Touches, text-field edits, sensor readings
 * and dialog buttons end up as calls recorded by ShadowNatives, which the tests read back with
 * sent() and await(). ShadowNatives.clear() comes before any step whose calls must be counted
 * alone. engine() invokes an engine-facing method, idle() lets posted UI work run before a view is
 * inspected, and private state such as the text-field table is reached by reflection.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalroRen.Dialog.BpIndicator;
import com.GalroRen.Dialog.CustomInstantDialog;
import com.GalroRen.Dialog.DialogDraw;
import com.GalroRen.InputEvent.TextField;
import com.GalroRen.InputEvent.TouchKeyboard;
import com.GalroRen.InputEvent.touchEvent;
import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.NDKRender.ViewRenderer;

import engine.ShadowNatives;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

public class InputAndDialogsTest extends GameTestBase {
	/**
	 * Builds a MotionEvent with one pointer per point, ids 0 to points.length - 1 in order, so
	 * each pointer's index and id match. Down time and event time are both the current uptime;
	 * meta state, buttons, device, edge flags, source and flags are zero, and both precisions are
	 * 1.
	 */
	private static MotionEvent touch(int action, float[][] points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithTheViewOffsetTakenOff() throws Exception {
		// the engine's GL area of 600x400 is centred on its 640x480 screen: offset 20, 40
		engine("GLSurface_ScreenSize_Set", 600, 400, 0, 0);
		// Worked offsets: the first point 120, 200 less 20, 40 gives 100, 160, and the second
		// point 300, 140 gives 280, 100, as the expected log below holds.
		float[][] one = {{120, 200}};
		float[][] two = {{120, 200}, {300, 140}};
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, one));
		// Putting index 1 in the pointer-index bits marks the second pointer as the one going
		// down, so only pointer 1 begins here; the same shift on the up event ends only pointer 1.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, two));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, one));

		// Touches are delivered on the game thread, so the test waits for the last expected call
		// before it reads the log.
		await("nativeTouchesCancel");
		StringBuilder touches = new StringBuilder();
		// Only touch calls are kept, so the text compared does not depend on which other natives
		// ran in the meantime.
		for (ShadowNatives.Call call : ShadowNatives.calls()) {
			if (call.name.startsWith("nativeTouches")) {
				touches.append(call).append('\n');
			}
		}
		// Begin and end carry only the pointer that changed, while the move reports each pointer
		// still down in a call of its own; the cancel covers pointer 0, the one left after pointer
		// 1 went up.
		assertEquals("nativeTouchesBegin[0, 100.0, 160.0]\n"
				+ "nativeTouchesBegin[1, 280.0, 100.0]\n"
				+ "nativeTouchesMove[[0], [100.0], [160.0]]\n"
				+ "nativeTouchesMove[[1], [280.0], [100.0]]\n"
				+ "nativeTouchesEnd[1, 280.0, 100.0]\n"
				+ "nativeTouchesCancel[[0], [100.0], [160.0]]\n", touches.toString());
	}

	@Test
	public void touchesQueuedWhileTheGameThreadDrainsAreAllDelivered() throws Exception {
		// a thread of ours drains the queue in the parked game thread's place
		ViewGLSurface.mGameThread.pauseThread();
		// The sleep gives the paused game thread time to park, so only this test's threads call
		// processTouches; the clear then drops whatever it sent before.
		Thread.sleep(50);
		ShadowNatives.clear();
		AtomicBoolean done = new AtomicBoolean();
		// This thread drains for as long as the main thread enqueues, so enqueue and drain race on
		// the shared queue for the whole loop.
		Thread drain = new Thread(() -> {
			while (!done.get()) {
				touchEvent.processTouches();
			}
		});
		drain.start();
		MotionEvent down = touch(MotionEvent.ACTION_DOWN, new float[][] {{1, 1}});
		// 50000 begins of one pointer at 1, 1 give many chances to interleave with a drain; the
		// count asserted below requires that none is lost or delivered twice.
		for (int i = 0; i < 50000; i++) {
			touchEvent.touchUpdate(down, 0, 0);
		}
		done.set(true);
		drain.join();
		// With the drain thread stopped, two more drains on this thread deliver whatever the
		// concurrent passes left queued, before the count is taken.
		touchEvent.processTouches();
		touchEvent.processTouches();
		ViewGLSurface.mGameThread.resumeThread();
		assertEquals(50000, sent("nativeTouchesBegin").size());
	}

	/**
	 * Reads the private static m_TextFields table and returns the entry at that id, which is null
	 * once the engine has deleted the field.
	 */
	private static TextField textField(int id) throws Exception {
		java.lang.reflect.Field fields = TouchKeyboard.class.getDeclaredField("m_TextFields");
		fields.setAccessible(true);
		return ((TextField[]) fields.get(null))[id];
	}

	@Test
	public void textFieldsFollowTheEngineAndReportToIt() throws Exception {
		// id, x, y, width, height, secure, anchor 0.5, 0.5: the field's centre sits at 200, 100
		engine("TextFieldADD", 2, 200, 100, 100, 40, true, 0.5f, 0.5f, 0, 0);
		idle();
		TextField field = textField(2);
		// The field's position is held as padding on its parent LinearLayout, so the checks read
		// the layout and not the field.
		LinearLayout layout = (LinearLayout) field.getParent();
		// Worked position: the centre x 200 less half the 100 width gives 150, and the centre y
		// 100 less half the 40 height gives 80.
		assertEquals(150, layout.getPaddingLeft());
		assertEquals(80, layout.getPaddingTop());
		// A secure field masks its text with a password transformation, and its input type turns
		// suggestions off.
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());

		// These setters are all queued before one idle(), so they apply in order: the string set
		// last is cut to the maximum of 5 set before it.
		engine("TextFieldSecureText_Set", 2, false);
		engine("TextFieldMaximumInputSize_Set", 2, 5);
		engine("TextFieldHintString_Set", 2, "name");
		engine("TextFieldString_FontSize_Set", 2, 30);
		engine("TextFieldString_Color_Set", 2, 255, 0, 0, 128);
		engine("TextFieldBackGround_Color_Set", 2, 0, 0, 255, 64);
		engine("TextFieldRect_Set", 2, 10, 20, 300, 50);
		engine("TextFieldKeyboardType_Set", 2, 1);
		engine("TextFieldString_Set", 2, "abcdefgh");
		idle();
		assertNull(field.getTransformationMethod());
		assertEquals("name", field.getHint().toString());
		assertEquals(30f, field.getTextSize(), 0);
		assertEquals(Color.argb(128, 255, 0, 0), field.getCurrentTextColor());
		assertEquals(Color.argb(64, 0, 0, 255), ((ColorDrawable) field.getBackground()).getColor());
		// TextFieldRect_Set puts its x and y, 10 and 20, straight into the padding, with no anchor
		// offset such as TextFieldADD applied.
		assertEquals(10, layout.getPaddingLeft());
		assertEquals(20, layout.getPaddingTop());
		assertEquals(81, field.getInputType());
		assertEquals("abcde", field.getText().toString());
		// The text is synced to the engine after it has been cut, so the last sync carries the
		// five characters that were kept.
		List<ShadowNatives.Call> synced = sent("nativeBpTextFieldSyncText");
		assertEquals("nativeBpTextFieldSyncText[2, abcde]", synced.get(synced.size() - 1).toString());
		assertEquals("nativeBpTextFieldCallback[2, 4]", sent("nativeBpTextFieldCallback").get(0).toString());

		engine("TextFieldString_Get", 2);
		idle();
		// The reply to a get carries the text, its length 5, and the field id last.
		assertEquals("nativeBpTextField_String_Get[abcde, 5, 0, 2]", sent("nativeBpTextField_String_Get").get(0).toString());

		// Activating focuses the field and raises the shared active flag that TextField_IsActive
		// reads; deactivating lowers it.
		engine("TextFieldKeyboard_Active_Set", 2, true);
		idle();
		assertTrue(field.isFocused());
		assertTrue(TouchKeyboard.TextField_IsActive());
		engine("TextFieldKeyboard_Active_Set", 2, false);
		idle();
		assertFalse(TouchKeyboard.TextField_IsActive());

		// a second field keeps its own rules; tapped again, the first keeps its own
		engine("TextFieldADD", 4, 200, 300, 100, 40, false, 0.5f, 0.5f, 0, 0);
		engine("TextFieldMaximumInputSize_Set", 4, 3);
		idle();
		field.performClick();
		field.setText("abcdefgh");
		assertEquals("abcde", field.getText().toString());

		// The clear leaves only the callbacks from the five events below, which together give
		// four.
		ShadowNatives.clear();
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// enter reports done once; its up taps the field
		assertEquals("[nativeBpTextFieldCallback[2, 2], nativeBpTextFieldCallback[2, 3], nativeBpTextFieldCallback[2, 2], nativeBpTextFieldCallback[2, 1]]",
				sent("nativeBpTextFieldCallback").toString());

		// Deleting empties the table entry and hides the view; a get on the deleted id still
		// answers, with empty text and length -1.
		engine("TextFieldDelete", 2);
		engine("TextFieldString_Get", 2);
		idle();
		assertNull(textField(2));
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertEquals("nativeBpTextField_String_Get[, -1, 0, 2]", sent("nativeBpTextField_String_Get").get(0).toString());
	}

	@Test
	public void accelerometerReadingsReachTheEngineEachFrameWhileActive() throws Exception {
		// The shadow SensorManager has no accelerometer until one is added, so without it the
		// engine's registration would find none.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ViewRenderer renderer = ViewRenderer.GetInstance();

		engine("BpAccelerometer_SetActive", true);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {4.9f, -9.8f, 19.6f}).build());
		// The reading reaches the engine on the frame drawn here. Worked: 4.9, -9.8, 19.6 arrive
		// as -0.5, -1.0, 2.0, each divided by 9.8 with the x axis's sign flipped.
		renderer.onDrawFrame(null);
		assertEquals("[nativeAccelerometerUpdate[-0.5, -1.0, 2.0]]", sent("nativeAccelerometerUpdate").toString());

		// the activity going to the background takes the sensor with it, and gives it back
		game.pause();
		// While the engine keeps the sensor active, pausing the activity unregisters the listener
		// and resuming registers it again.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		game.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());

		// Once deactivated, a drawn frame sends nothing more and the listener is gone even though
		// the activity is running.
		engine("BpAccelerometer_SetActive", false);
		renderer.onDrawFrame(null);
		assertEquals(1, sent("nativeAccelerometerUpdate").size());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void vibrationLastsTwoHundredMilliseconds() throws Exception {
		// Vibrator_Play takes no duration, so the 200 ms checked below is chosen on the Java side.
		engine("Vibrator_Play");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	/**
	 * Formats an AlertDialog as "title: message" from the shadow's title and the standard message
	 * view, the form the assertions compare.
	 */
	private static String text(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getTitle() + ": "
				+ ((TextView) dialog.findViewById(android.R.id.message)).getText();
	}

	@Test
	public void systemDialogsShowTheirStringsAndThePauseResumesTheGame() {
		// storage missing at the start: the notice shows
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// restart() rebuilds the activity, so its start-up storage check sees the unmounted state.
		restart();
		AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(storage.isShowing());
		assertEquals("Not enough storage: There is not enough storage space to continue.", text(storage));
		assertEquals("Exit", storage.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// back from the background, only the pause prompt's OK resumes the game
		ShadowNatives.clear();
		// A trip to the background and back raises the pause prompt instead of resuming the
		// engine.
		game.pause();
		game.resume();
		DialogDraw dialogs = DialogDraw.GetInstance();
		AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Pause: Continue the game?", text(pause));
		assertTrue(dialogs.isDialogPause());
		// A second trip while the prompt is up opens no other dialog and still does not resume the
		// engine.
		game.pause();
		game.resume();
		assertSame(pause, ShadowDialog.getLatestDialog());
		assertTrue(sent("nativeResume").isEmpty());
		// Only OK resumes: after idle() the pause flag is down and nativeResume has been called
		// exactly once.
		pause.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialogs.isDialogPause());
		assertEquals(1, sent("nativeResume").size());

		// The loading dialog takes a progress value and is closed by the dismiss call.
		dialogs.Dialog_NowLoading();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		dialogs.DialogProgressUpdate(50);
		dialogs.DialogProgressDismiss();
		assertFalse(loading.isShowing());
	}

	@Test
	public void alertFromTheEngineReportsTheTouchedButton() throws Exception {
		// The BpAlert entry points are static, so call() invokes them with a null receiver: the
		// dialog is reset, given a title, a message and two extra buttons, then shown.
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_Reset");
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_Title_Set", "Gift");
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_Message_Set", "Take it?");
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_ExtraButtonMessage_ADD", "Take");
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_ExtraButtonMessage_ADD", "Leave");
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_Active");
		idle();
		assertEquals(2, com.GalroRen.Dialog.BpAlert.CustomInstantDialog_Get().CustomInstantDialog_ExtraButtonMessage_GetCount());
		CustomInstantDialog instant = CustomInstantDialog.CustomInstantDialog_Get();
		// The instance from CustomInstantDialog_Get is reset and given three labels, yet the
		// dialog already shown keeps the title, message and buttons it was shown with.
		instant.CustomInstantDialog_Reset();
		for (String label : new String[] {"Yes", "No", "Later"}) {
			instant.CustomInstatnDialog_ExtraButtomMessage_ADD(label);
		}
		assertEquals(3, instant.CustomInstantDialog_ExtraButtonMessage_GetCount());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Gift: Take it?", text(alert));
		// The second button added takes the negative slot; touching it reports index 1 and closes
		// the dialog.
		assertEquals("Leave", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("[1]", Arrays.toString(await("nativeCustomInstantDialog_SystemCallback_Touched").args));
		assertFalse(alert.isShowing());

		// Shown again, the positive button reports index 0; the clear keeps the earlier report
		// away from await.
		call(com.GalroRen.Dialog.BpAlert.class, null, "BpCustomInstantDialog_Active");
		idle();
		ShadowNatives.clear();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[0]", Arrays.toString(await("nativeCustomInstantDialog_SystemCallback_Touched").args));
	}

	@Test
	public void indicatorShowsAndHidesTheSpinner() throws Exception {
		// The custom indicator type shows the spinner after idle(); a false state hides it
		// whatever type is passed.
		BpIndicator.SetIndicatorState(true, BpIndicator.e_BpActivityIndicator_Type_Custom);
		idle();
		assertTrue(BpIndicator.BpIndicatorIsShowing());
		BpIndicator.SetIndicatorState(false, 0);
		idle();
		assertFalse(BpIndicator.BpIndicatorIsShowing());
	}
}
