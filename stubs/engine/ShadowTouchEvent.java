/*
 * Stand-in for the native game engine's touch entry points: a Robolectric shadow of the native
 * methods of com.GalroRen.InputEvent.touchEvent, recorded with the engine's other calls in
 * ShadowNatives.
 */
package engine;

import com.GalroRen.InputEvent.touchEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(touchEvent.class)
public class ShadowTouchEvent
{
	@Implementation
	protected static void nativeTouchesBegin(int n_ID, float f_X, float f_Y) { ShadowNatives.record("nativeTouchesBegin", n_ID, f_X, f_Y); }
	@Implementation
	protected static void nativeTouchesCancel(int[] n_ID, float[] f_X, float[] f_Y) { ShadowNatives.record("nativeTouchesCancel", n_ID, f_X, f_Y); }
	@Implementation
	protected static void nativeTouchesEnd(int n_ID, float f_X, float f_Y) { ShadowNatives.record("nativeTouchesEnd", n_ID, f_X, f_Y); }
	@Implementation
	protected static void nativeTouchesMove(int[] n_ID, float[] f_X, float[] f_Y) { ShadowNatives.record("nativeTouchesMove", n_ID, f_X, f_Y); }
}
