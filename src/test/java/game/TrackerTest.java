/*
 * Exercises the game's analytics tracker and its interstitial ad against a local TrackerServer,
 * whose address reaches the game through the tracker.baseUrl system property set before each
 * launch and cleared after each test. The tests read what the tracker keeps from the app's
 * analytics.db and what it has sent from the server's event list. Sending happens off the test
 * thread, so the helpers poll: they drain the main looper, sleep and look again, up to a fixed
 * number of rounds. The relaunch helper restarts the game and waits until the interstitial reports
 * display state 1; the ad tests start from there.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.retrobox.Monster2048_google.Monster2048_google;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.android.tracker.common.ErrorCode;
import net.talveren.android.tracker.common.InterstitialListener;
import net.talveren.android.tracker.common.ServerConfig;
import net.talveren.android.tracker.inject.Inject;
import net.talveren.android.tracker.inject.Injector;
import net.talveren.android.tracker.interstitial.AdBaseLayout;
import net.talveren.android.tracker.interstitial.AdViewListener;
import net.talveren.android.tracker.interstitial.ButtonData;
import net.talveren.android.tracker.interstitial.InterstitialView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tracker.TrackerServer;

public class TrackerTest extends GameTestBase {
	/**
	 * A new server for each test, made in startGame and stopped in stopServer.
	 */
	private TrackerServer server;

	@Override
	public void startGame() throws Exception {
		server = new TrackerServer();
		// Set before super.startGame() so the property is already in place when the game is
		// launched.
		System.setProperty("tracker.baseUrl", server.getBaseUrl());
		super.startGame();
	}

	@After
	public void stopServer() {
		// Clearing the property keeps this test's server address from reaching a game started by
		// the next test.
		server.stop();
		System.clearProperty("tracker.baseUrl");
	}

	private GreeServiceTracker tracker() {
		return GreeServiceTracker.getInstance();
	}

	/** event name and data of each stored event, oldest first */
	private List<String> stored() {
		// Opened read-only and closed before returning. Ordering by id gives insertion order, and
		// each entry reads "event data", for example "login {\"user_id\":\"player-1\"}".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("analytics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> events = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT event, data FROM events ORDER BY id", null);
		while (cursor.moveToNext()) {
			events.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		db.close();
		return events;
	}

	/** names of the events the server has had, once it has at least count */
	private List<String> serverEvents(int count) throws Exception {
		// Up to 500 rounds of idle plus a 10 ms sleep. If count is never reached it returns
		// whatever did arrive, and the caller's assertion reports the shortfall.
		for (int i = 0; i < 500 && server.getEvents().size() < count; i++) {
			idle();
			Thread.sleep(10);
		}
		// The extra wait lets events beyond count arrive too, so a test expecting an exact list
		// also sees any extras.
		Thread.sleep(50);
		idle();
		List<String> names = new ArrayList<String>();
		for (JSONObject event : server.getEvents()) {
			names.add(event.getString("event"));
		}
		return names;
	}

	/** the data of the first event of that name the server has had */
	private JSONObject serverEvent(String name) throws Exception {
		// Waits for one event, then keeps asking for one more than the server has until the name
		// appears or 500 rounds pass. If the name never arrives, index stays -1 and the final
		// lookup fails the test.
		int index = serverEvents(1).indexOf(name);
		for (int i = 0; i < 500 && index < 0; i++) {
			index = serverEvents(server.getEvents().size() + 1).indexOf(name);
		}
		return server.getEvents().get(index).getJSONObject("data");
	}

	@Test
	public void sessionStoresAppStartSendsItAndStoresTheSession() throws Exception {
		// At launch app_start goes to the server and nothing stays in the table. The session row
		// is written only when the activity is torn down.
		assertEquals("[app_start]", serverEvents(1).toString());
		assertTrue(stored().isEmpty());

		game.pause().stop().destroy();
		List<String> events = stored();
		assertEquals(1, events.size());
		// The data after the "session " prefix is JSON holding start_time and end_time.
		JSONObject session = new JSONObject(events.get(0).substring("session ".length()));
		assertTrue(session.getLong("end_time") >= session.getLong("start_time"));
		assertTrue(session.getLong("start_time") > 0);

		// a session started while that one is still unsent starts when it does
		Thread.sleep(5);
		game = Robolectric.buildActivity(Monster2048_google.class).setup();
		activity = game.get();
		assertTrue((Long) field(tracker(), "mStartTime") > session.getLong("end_time"));
	}

	@Test
	public void loggingStoresEachEventAndRefusesBadInput() throws Exception {
		// Waits for the launch's app_start so it cannot mix with the events counted below.
		serverEvents(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		assertTrue(tracker().logEvent("level_up", params));
		// An empty name returns false and stores nothing. That is why the eight calls that return
		// true give exactly eight rows below.
		assertFalse(tracker().logEvent("", params));
		assertTrue(tracker().setUserId("player-1"));
		assertFalse(tracker().setUserId(""));
		// Stored as birthday "1990-4-12" and gender 0, not the 7 passed in.
		assertTrue(tracker().setUserProfile("1990", "4", "12", 7));
		// The purchase JSON supplies transaction_id from orderId. The price string is parsed into
		// an amount and currency: "€1.50" gives EUR 1.5, "₩1200" gives KRW, and "1,50 €" (comma
		// decimal, no-break space) also gives EUR 1.5.
		assertTrue(tracker().logPayment("{\"productId\":\"gems\",\"orderId\":\"o-1\",\"purchaseState\":0}", "{\"title\":\"Gems\",\"price\":\"€1.50\"}"));
		assertTrue(tracker().logPayment(null, "{\"title\":\"Gems\",\"price\":\"₩1200\"}"));
		assertTrue(tracker().logPayment(null, "{\"title\":\"Gems\",\"price\":\"1,50\u00a0€\"}"));
		// A price with no number, a purchase string that is not JSON, and both arguments null are
		// each refused.
		assertFalse(tracker().logPayment(null, "{\"title\":\"Gems\",\"price\":\"free\"}"));
		assertFalse(tracker().logPayment("not json", null));
		assertFalse(tracker().logPayment(null, null));
		assertTrue(tracker().logClick(3, 7, 11, 100, 200));
		assertFalse(tracker().logClick(-1, 7, 11, 100, 200));
		assertTrue(tracker().logImpression(3, 7, 11));
		assertFalse(tracker().logImpression(3, -1, 11));

		List<String> events = stored();
		assertEquals(8, events.size());
		assertEquals("custom {\"name\":\"level_up\",\"params\":{\"level\":\"3\"}}", events.get(0));
		assertEquals("login {\"user_id\":\"player-1\"}", events.get(1));
		JSONObject segment = new JSONObject(events.get(2).substring("segment_update ".length()));
		assertEquals("1990-4-12", segment.getString("birthday"));
		assertEquals(0, segment.getInt("gender"));
		JSONObject euro = new JSONObject(events.get(3).substring("payment ".length()));
		assertEquals("EUR", euro.getString("price_locale"));
		assertEquals(1.5, euro.getDouble("price"), 0);
		assertEquals("o-1", euro.getString("transaction_id"));
		assertEquals("KRW", new JSONObject(events.get(4).substring("payment ".length())).getString("price_locale"));
		JSONObject comma = new JSONObject(events.get(5).substring("payment ".length()));
		assertEquals("EUR", comma.getString("price_locale"));
		assertEquals(1.5, comma.getDouble("price"), 0);
		// Compared as a whole string, so the click keys must keep this order.
		assertEquals("click {\"campaign_id\":3,\"ad_area_id\":7,\"creative_id\":11,\"click_position_x\":100,\"click_position_y\":200}", events.get(6));
		assertTrue(events.get(7).startsWith("impression "));

		// The server ends with 10 events: the launch's app_start, the 8 stored ones and a second
		// app_start last. The table is then empty.
		tracker().forceSend(true);
		List<String> sent = serverEvents(10);
		assertEquals(10, sent.size());
		assertEquals("app_start", sent.get(9));
		assertTrue(stored().isEmpty());
	}

	@Test
	public void dispatchWithoutNetworkOrWhileBusyIsRescheduled() throws Exception {
		serverEvents(1);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the second half of the test.
		android.net.NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tracker().forceSend(true);
		idle();
		Thread.sleep(200);
		idle();
		// With no active network nothing is sent: the server still has its single event, and one
		// event waits in the table.
		assertEquals(1, server.getEvents().size());
		assertEquals(1, stored().size());
		// The retry is scheduled about 600000 ms (ten minutes) ahead on the main looper, checked
		// within a one-second tolerance.
		assertEquals(600000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis(), 1000);

		shadowOf(cm).setActiveNetworkInfo(mobile);
		tracker().forceSend(true);
		tracker().forceSend(false);
		// the first dispatch sends both stored events; the second finds the dispatcher busy
		assertEquals("[app_start, app_start, app_start]", serverEvents(3).toString());
		// Waiting longer brings no fourth event, so the call that found the dispatcher busy sends
		// nothing later either.
		Thread.sleep(300);
		idle();
		assertEquals(3, server.getEvents().size());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void eventsLoggedAfterAnEmptyCycleGoOutWithTheNextOne() throws Exception {
		serverEvents(1);
		// a cycle that finds nothing to send
		ShadowLooperIdleFor(600000);
		assertTrue(tracker().logEvent("level_up", null));
		ShadowLooperIdleFor(600000);
		assertEquals("[app_start, custom]", serverEvents(2).toString());
	}

	/** The game's second launch, which shows the interstitial. */
	private InterstitialView relaunch() throws Exception {
		// Waits for the first launch's app_start before restarting. The view is returned even if
		// state 1 never comes, leaving the caller's assertion to report it.
		serverEvents(1);
		restart();
		InterstitialView view = tracker().getInterstitial();
		for (int i = 0; i < 500 && InterstitialView.getDisplayState() != 1; i++) {
			idle();
			Thread.sleep(10);
		}
		return view;
	}

	@Test
	public void secondLaunchShowsTheAdAndATapOnItLogsTheClickAndOpensItsLink() throws Exception {
		InterstitialView view = relaunch();
		assertEquals(1, InterstitialView.getDisplayState());
		assertTrue(InterstitialView.isAdded());
		// One ad request only, carrying the app's package name as app_id.
		assertEquals(1, server.getAdRequests().size());
		assertEquals(activity.getPackageName(), new JSONObject(server.getAdRequests().get(0)).getString("app_id"));
		assertEquals(60, ((android.graphics.drawable.BitmapDrawable) view.getImageView().getDrawable()).getBitmap().getWidth());

		// After 400 ms of looper time the impression reaches the server with the campaign, area
		// and creative ids.
		ShadowLooperIdleFor(400);
		assertEquals("{\"campaign_id\":3,\"ad_area_id\":7,\"creative_id\":11}", serverEvent("impression").toString());

		android.widget.ImageView image = view.getImageView();
		// Gives the image a 60x40 layout so the tap at (30, 20) lands inside it.
		image.layout(0, 0, 60, 40);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30f, 20f, 0));
		Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The tap opens the ad's link, the server's "landing" page, in a new activity.
		assertEquals(server.getBaseUrl() + "landing", opened.getDataString());
		// The click is logged with click_position_x 32767, not the tap's 30.
		assertEquals(32767, serverEvent("click").getInt("click_position_x"));
		// Another 400 ms later the ad is gone: state -1 and no longer added to the window.
		ShadowLooperIdleFor(400);
		assertEquals(-1, InterstitialView.getDisplayState());
		assertFalse(InterstitialView.isAdded());
	}

	@Test
	public void anAdTheWindowRefusedCanBeShownLater() throws Exception {
		InterstitialView view = relaunch();
		// the window refuses the container while it still holds it
		setStatic(InterstitialView.class, "isAdded", false);
		assertFalse(view.show());
		assertFalse(InterstitialView.isAdded());
		((android.view.WindowManager) field(view, "windowManager")).removeViewImmediate((android.view.View) field(view, "container"));
		assertTrue(view.show());
		assertTrue(InterstitialView.isAdded());
	}

	@Test
	public void backClosesTheAdInsteadOfAskingToQuit() throws Exception {
		InterstitialView view = relaunch();
		// Back while the ad is up closes the ad, and the engine is never told an exit was
		// requested.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, InterstitialView.getDisplayState());
		assertFalse(InterstitialView.isAdded());
		assertTrue(sent("nativeBpSystem_ExitRequestCallback").isEmpty());
	}

	/**
	 * Advances the main looper's clock by millis, running every task that falls due in that span.
	 */
	private static void ShadowLooperIdleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aTapOutsideTheAdClosesIt() throws Exception {
		InterstitialView view = relaunch();
		long now = SystemClock.uptimeMillis();
		// A tap at (5000, 5000), outside the image, moves the ad to state 3 at once. It reaches -1
		// and leaves the window only after 400 ms more.
		view.getImageView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5000f, 5000f, 0));
		assertEquals(3, InterstitialView.getDisplayState());
		ShadowLooperIdleFor(400);
		assertEquals(-1, InterstitialView.getDisplayState());
		assertFalse(InterstitialView.isAdded());
	}

	/** loads an ad into a fresh interstitial and returns what reached its listener */
	private String loadError() throws Exception {
		// A fresh view registered with the tracker. The listener records "loaded" or the error
		// code's name, so the result reads like "[NO_AD]", or "[]" if nothing arrived within 500
		// rounds.
		InterstitialView view = new InterstitialView(activity);
		tracker().setInterstitial(view);
		final List<String> results = new ArrayList<String>();
		view.setListener(new AdViewListener() {
			public void onLoaded(AdBaseLayout loaded) {
				results.add("loaded");
			}

			public void onError(ErrorCode code) {
				results.add(code.name());
			}
		});
		view.load(new InterstitialListener());
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			idle();
			Thread.sleep(10);
		}
		return results.toString();
	}

	@Test
	public void anAdWithoutALinkOpensNothing() {
		// ButtonData built with its no-argument constructor, given no link, starts no activity.
		new ButtonData().openLink(activity);
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** built by the tracker's injector through its marked constructor */
	static final class Needs {
		final Context context;

		@Inject
		Needs(Context context) {
			this.context = context;
		}
	}

	@Test
	public void theInjectorBuildsBoundClassesFromTheirMarkedConstructor() {
		// Context is bound to the activity instance and Needs to its own class. After resolveAll,
		// the Needs built holds that same activity.
		Injector injector = Injector.create();
		injector.bind(Context.class, activity);
		injector.bind(Needs.class, Needs.class);
		injector.resolveAll();
		assertSame(activity, ((Needs) injector.getInstances().get(Needs.class)).context);
	}

	@Test
	public void failedAdLoadsReachTheListenerAsTheirErrorCode() throws Exception {
		server.setHasCampaign(false);
		assertEquals("[NO_AD]", loadError());

		// After ServerConfig.init with these arguments, the load ends in SERVER_ERROR.
		ServerConfig.init("", "missing");
		assertEquals("[SERVER_ERROR]", loadError());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("[NETWORK_UNAVAILABLE]", loadError());
		// Only the first load reached this server. The SERVER_ERROR load and the load without
		// network made no request to it.
		assertEquals(1, server.getAdRequests().size());
	}
}
