/*
 * Launches the game and checks the engine calls in order: surface creation, two resizes, one
 * frame, pause and resume. It then checks the back key's exit dialog, which sends an exit request
 * to the engine, does not stack on a second press, and resumes the engine when declined.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.NDKRender.ViewRenderer;

import engine.ShadowNatives;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends GameTestBase {
	@Test
	public void startDrivesTheEngineThroughTheRenderer() {
		ViewGLSurface view = ViewGLSurface.GetInstance();
		assertSame(view, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		ViewRenderer renderer = ViewRenderer.GetInstance();

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);

		// The resize flag is true for the taller 480x800 surface and false for the wider 800x480
		// one.
		assertEquals("[nativeResume[], nativeInit[com.retrobox.Monster2048_google, 1], nativeStart[], "
				+ "nativeResize[0, 0, 480, 800, true], nativeResize[0, 0, 800, 480, false]]",
				ShadowNatives.calls().subList(0, 5).toString());
		// One frame logs a single nativeUpdate and puts nativeRender seventh in the log.
		assertEquals(1, sent("nativeUpdate").size());
		assertEquals("nativeRender", ShadowNatives.calls().get(6).name);

		game.pause();
		assertEquals(1, sent("nativePause").size());
		// back from the background, the game waits for the pause prompt
		game.resume();
		// This is still only the nativeResume logged at start-up.
		assertEquals(1, sent("nativeResume").size());
	}

	@Test
	public void backShowsTheExitDialogAndNoResumesTheGame() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to quit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(1, sent("nativeBpSystem_ExitRequestCallback").size());

		// a second back while the dialog is up does not stack another one
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// Each back press still reaches the engine, two in all, while the dialog stays the same
		// one.
		assertEquals(2, sent("nativeBpSystem_ExitRequestCallback").size());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Declining with the negative button closes the dialog and logs a second nativeResume.
		assertEquals(2, sent("nativeResume").size());
	}
}
