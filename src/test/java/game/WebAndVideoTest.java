/*
 * Drives the web view and video player bridges the way the engine would, through GameTestBase's
 * engine(...) calls, then checks the Android views they build and the native callbacks recorded by
 * ShadowNatives. Web views live in the BPWebView singleton's m_WebViewArr, read here by reflection
 * through slot. Video events are read as the first argument of each
 * nativeBpVideoPlayerSystemCallback call, in order, and polled for because some arrive from other
 * threads.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.Video.BpVideoPlayer;
import com.GalroRen.WebView.BPWebView;

import engine.ShadowNatives;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class WebAndVideoTest extends GameTestBase {
	/**
	 * Null when that index was never created or has been deleted.
	 */
	private Object slot(int index) throws Exception {
		return ((Object[]) field(BPWebView.GetInstance(), "m_WebViewArr"))[index];
	}

	/**
	 * An ACTION_UP at (1, 1), used as a tap.
	 */
	private static MotionEvent up() {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0);
	}

	@Test
	public void webViewShowsItsPageOverTheGameAndReportsToTheEngine() throws Exception {
		engine("BPWebView_Create", 3);
		engine("BPWebView_Rect_Set", 3, 10, 20, 300, 200);
		engine("BPWebView_URL_Set", 3, "http://localhost/news");
		// The colour is given as red, green, blue and alpha between 0 and 1, so 1,0,0,1 becomes
		// Color.RED.
		engine("BpWebView_BackgroundColor_Set", 3, 1.0, 0.0, 0.0, 1.0);
		engine("BPWebView_Button_Add", 3, "web/up.png", "web/down.png", 5.0, 6.0, 40.0, 20.0, BPWebView.BPWebView_FilePosition_Asset);
		engine("BPWebView_Active_Set", 3, true);
		idle();
		WebView web = (WebView) field(slot(3), "webView");
		FrameLayout frame = (FrameLayout) field(slot(3), "frameLayout");
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		// The page's frame is placed on the activity's content view. Its left padding is the
		// rect's x (10) and the web view's width is the rect's width (300).
		assertSame(activity.findViewById(android.R.id.content), frame.getParent());
		assertEquals(10, frame.getPaddingLeft());
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(Color.RED, shadowOf(web).getBackgroundColor());

		// Callback types seen here: 0 with the URL when a page finishes, 1 with the failing URL on
		// an error, and 2 with a null param for the button. clear() runs between them so each
		// await finds only the new call.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/news");
		assertEquals("[0, 3, http://localhost/news]", Arrays.toString(await("nativeBpWebViewCallback").args));
		ShadowNatives.clear();
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://localhost/gone");
		assertEquals("[1, 3, http://localhost/gone]", Arrays.toString(await("nativeBpWebViewCallback").args));

		ShadowNatives.clear();
		Button button = (Button) field(slot(3), "button");
		// the engine hears of the button on the GL thread: while that is held, it has not heard
		CountDownLatch held = new CountDownLatch(1);
		ViewGLSurface.GetInstance().queueEvent(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			button.dispatchTouchEvent(up());
			assertTrue(sent("nativeBpWebViewCallback").isEmpty());
		} finally {
			// Released in finally so the GL thread is never left blocked, even when the assertion
			// fails.
			held.countDown();
		}
		assertEquals("[2, 3, null]", Arrays.toString(await("nativeBpWebViewCallback").args));

		// shown again while shown, the page stays one frame on the game
		engine("BPWebView_Active_Set", 3, true);
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content, frame.getParent());
		// Still two children, the game's and this frame, so the second Active_Set added no second
		// frame.
		assertEquals(2, content.getChildCount());
		// a new button takes the old one's place on screen
		engine("BPWebView_Button_Add", 3, "web/down.png", "web/up.png", 5.0, 6.0, 40.0, 20.0, BPWebView.BPWebView_FilePosition_Asset);
		idle();
		assertNull(button.getParent());
		// a button whose image is missing is left out
		engine("BPWebView_Button_Add", 3, "web/up.png", "web/missing.png", 5.0, 6.0, 40.0, 20.0, BPWebView.BPWebView_FilePosition_Asset);
		idle();
		// The field is emptied, so the earlier button is no longer kept either.
		assertNull(field(slot(3), "button"));

		engine("BPWebView_LocalURL_Set", 3, "data/help.html", 1);
		engine("BPWebView_Active_Set", 3, false);
		engine("BPWebView_Active_Set", 3, true);
		idle();
		assertEquals("file:///data/help.html", shadowOf((WebView) field(slot(3), "webView")).getLastLoadedUrl());

		engine("BPWebView_Active_Set", 3, false);
		idle();
		// Hiding drops the frame reference, takes the frame off the content view and makes the old
		// web view invisible.
		assertNull(field(slot(3), "frameLayout"));
		assertEquals(1, content.getChildCount());
		assertEquals(View.INVISIBLE, web.getVisibility());
		engine("BPWebView_Delete", 3);
		engine("BpWebView_Util_OpenBrowser", "http://localhost/store");
		// an index outside 0-19 is refused
		engine("BPWebView_Create", 20);
		idle();
		// Delete empties slot 3. Create with 20 gives no exception and leaves the slot empty.
		assertNull(slot(3));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/store", browser.getDataString());
	}

	/**
	 * The first argument of each video callback, space-separated, for example "0 3 4 6 8".
	 */
	private static String events() {
		StringBuilder events = new StringBuilder();
		for (ShadowNatives.Call call : sent("nativeBpVideoPlayerSystemCallback")) {
			events.append(call.args[0]).append(' ');
		}
		return events.toString().trim();
	}

	private static void awaitEvents(int count) throws InterruptedException {
		// Up to 300 rounds of 10 ms. If fewer calls arrive it returns without failing, and the
		// following assertion reports the shortfall.
		for (int i = 0; i < 300 && sent("nativeBpVideoPlayerSystemCallback").size() < count; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void videoPlaysOverTheGameAndReportsItsEvents() throws Exception {
		// The folder and file name are joined into "/sdcard/movies/intro.mp4". The video view sits
		// two levels below the activity's content view.
		engine("BpVideoPlayer_Initialize", "/sdcard/movies", "intro.mp4", 0, 0, 1);
		engine("BpVideoPlayer_Start");
		idle();
		VideoView video = (VideoView) field(BpVideoPlayer.getInstance(), "m_VideoView");
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/sdcard/movies/intro.mp4", shadow.getVideoPath());
		assertEquals(android.R.id.content, ((View) video.getParent().getParent()).getId());
		// refused before the video is prepared
		assertFalse(video.isPlaying());

		// Simulates the media being prepared. Only after this does Start make the video play.
		shadow.getOnPreparedListener().onPrepared(null);
		engine("BpVideoPlayer_Start");
		idle();
		assertTrue(video.isPlaying());
		engine("BpVideoPlayer_Pause");
		idle();
		engine("BpVideoPlayer_Resume");
		idle();
		// A tap during playback gives video event 8 and never reaches the engine as
		// nativeTouchesEnd.
		activity.dispatchTouchEvent(up());
		awaitEvents(5);
		assertEquals("0 3 4 6 8", events());
		assertTrue(sent("nativeTouchesEnd").isEmpty());

		// Completion and then Stop add events 7 and 5, in that order.
		shadow.getOnCompletionListener().onCompletion(null);
		engine("BpVideoPlayer_Stop");
		idle();
		awaitEvents(7);
		assertEquals("0 3 4 6 8 7 5", events());

		// a second video before the first is released plays in the same place
		engine("BpVideoPlayer_Initialize", "/sdcard/movies", "outro.mp4", 0, 0, 1);
		idle();
		video = (VideoView) field(BpVideoPlayer.getInstance(), "m_VideoView");
		assertEquals("/sdcard/movies/outro.mp4", shadowOf(video).getVideoPath());
		// Still two children on the content view, so the second video replaced the first one's
		// view rather than adding another.
		assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

		engine("BpVideoPlayer_Release");
		idle();
		// After Release the view is gone, and the tap that follows reaches the engine as
		// nativeTouchesEnd again.
		assertNull(field(BpVideoPlayer.getInstance(), "m_VideoView"));
		activity.dispatchTouchEvent(up());
		await("nativeTouchesEnd");
	}

	@Test
	public void aVideoThatFailsReportsIt() throws Exception {
		engine("BpVideoPlayer_Initialize", "/sdcard/movies", "broken.mp4", 0, 0, 1);
		idle();
		VideoView video = (VideoView) field(BpVideoPlayer.getInstance(), "m_VideoView");
		// An error (what 1, extra 0) gives event 2 and nothing else.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		awaitEvents(1);
		assertEquals("2", events());
	}
}
