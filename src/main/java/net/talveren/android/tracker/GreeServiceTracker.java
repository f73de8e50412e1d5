package net.talveren.android.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.talveren.android.tracker.common.DeviceUtil;
import net.talveren.android.tracker.common.InterstitialListener;
import net.talveren.android.tracker.interstitial.InterstitialView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance(); all session, dispatch and interstitial
 * state lives here.
 */
public class GreeServiceTracker {
	
	private Activity mCallerActivity = null;
	private Context mCallerContext = null;
	
	EventStore mPersistEventStore = null;
	private NetworkDispatcher mNetworkDispatcher = null;
	
	private boolean mDispatcherIsBusy = false;
	private boolean mIsTrackerRunning = false;

	Handler mHandlerForNetworkToDispatch = null;
	private Runnable mRunnerForNetworkDispatcher;
	
	// analysis
	private long mStartTime = 0;
	private long mEndTime = 0;

	// interstitial
	InterstitialView mInterstitialView = null;

	
	// reportPeriod cycle count >> return 0
	//                sec       >> return reportPeriod
	//                -1        >> return -1
	private final int DEFAULT_REPORT_PERIOD = 10 * 60;
	/**
	 * 0 posts the next dispatch at once, a positive value delays it that many seconds, a negative
	 * value schedules nothing.
	 */
	private int mReportPeriod;
	
	/**
	 * Static so that TrackerUtil.initialize runs only once per process even across sessions; set
	 * only when it returns true.
	 */
	private static boolean mInnerInitialized = false;
	private static GreeServiceTracker mTracker = new GreeServiceTracker();
	private static boolean mFirstLaunch = false;
	private static boolean mShouldShowInterstitial;
	/**
	 * -1 means no orientation recorded yet, so start() never suppresses the interstitial before
	 * startInterstitial() has run once.
	 */
	private static int mPreviousOrientation;
	
	private GreeServiceTracker() {
		mInnerInitialized = false;	//  for InnerInit
		mShouldShowInterstitial = true;
		mPreviousOrientation = -1;	// undefined orientation
		mRunnerForNetworkDispatcher = new DispatchRunner(this);
	}

	public static GreeServiceTracker getInstance() {
		return mTracker;
	}
	
	/**
	 * set user's gender to user segment.
	 * @param gender
	 */	
	private final void setGender(int gender) {
		TrackerUtil.saveGender(gender);
	}

	/**
	 * set user's birthday to user segment
	 * @param birthday year-month-day format 
	 */
	private final void setBirthday(final String birthday) {
		TrackerUtil.saveBirthday(birthday);
	}
	
	/**
	 * store log event with its map values.
	 * @param event
	 * @param param
	 */
	private final void storeLogEvent(final String event, Map<String, String> param) {
		// Milliseconds since the epoch; "app_start" also fixes the session start later reported by
		// stop().
		long time = Calendar.getInstance().getTimeInMillis();	// 13 digit
		if(event.equals("app_start")) {
			mStartTime = time;
		}
		if (param != null) {
			mPersistEventStore.store(time, event, param);
		} else {
			// The cast picks the Map overload of store; a bare null would be ambiguous with the
			// JSONObject overload.
			mPersistEventStore.store(time, event, (Map<String, String>)null);	// null cast for map type.
		}
	}

	private final void storeLogEvent(final String event, JSONObject data) {
		long time = Calendar.getInstance().getTimeInMillis();	// 13 digit
		if(event.equals("app_start")) {
			mStartTime = time;
		}
		if (data != null) {
			mPersistEventStore.store(time, event, data);
		} else {
			// The cast picks the JSONObject overload of store for the same reason.
			mPersistEventStore.store(time, event, (JSONObject)null);	// null cast for json object type.
		}
	}
	
	/**
	 * log as page_view
	 * @param url
	 */
	private final void logPageView(final String url) {
		if(url == null) {
			throw new IllegalArgumentException("pageUrl cannot be null");			
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("url", url);
		storeLogEvent("page_view", param);
	}
	
	private final void cancelPendingDispatches() {
		if (mHandlerForNetworkToDispatch != null) {
			mHandlerForNetworkToDispatch.removeCallbacks(mRunnerForNetworkDispatcher);
		}
	}

	private final void requestNextDispatch() {
		if (mReportPeriod == 0) {
			// Runs the dispatch runner on the next handler turn; a report period of 0 only lasts
			// until dispatch() resets it.
			mHandlerForNetworkToDispatch.post(mRunnerForNetworkDispatcher);
		} else if (mReportPeriod >= 0) {
			// Seconds to milliseconds: the default of 600 gives a delay of 600000 ms.
			mHandlerForNetworkToDispatch.postDelayed(mRunnerForNetworkDispatcher, mReportPeriod * 1000); // 1sec * n
		}
	}

	/**
	 * send stored events when the dispatcher is free and the network is connected.
	 * @return true if events were handed to the dispatcher.
	 */
	final boolean dispatch() {
		// A period of 0 marks a one-shot immediate send; every later cycle falls back to the
		// ten-minute default.
		if (mReportPeriod == 0) {
			setDispatchPeriod(DEFAULT_REPORT_PERIOD);
		}

		// Only one batch may be in flight; dispatchFinished() clears this flag, so until then the
		// attempt is just rescheduled.
		if (mDispatcherIsBusy) {
			requestNextDispatch();
			return false;
		}

		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active connected network the events stay stored and the attempt is retried on
		// the next cycle.
		if (manager.getActiveNetworkInfo() == null || !manager.getActiveNetworkInfo().isConnected()) {
			requestNextDispatch();
			return false;
		}

		if (mPersistEventStore.getEventCount() != 0) {
			LogEvent[] events = mPersistEventStore.getEvents();
			// The busy flag is raised after sendEvents returns, so a listener calling
			// dispatchFinished() synchronously inside sendEvents would have it set again.
			mNetworkDispatcher.sendEvents(events);
			mDispatcherIsBusy = true;
			requestNextDispatch();
			return true;
		}
		// nothing to send yet: the next cycle looks again
		requestNextDispatch();
		return false;
	}

	private final void setDispatchPeriod(final int reportPeriod) {
		final int last = mReportPeriod;

		mReportPeriod = reportPeriod;

		// When the old period was positive a delayed run is pending; cancelling it first prevents
		// two runners being queued.
		if (last <= 0) {
			requestNextDispatch();
		} else {
			cancelPendingDispatches();
			requestNextDispatch();
		}

		final String period = String.valueOf(reportPeriod);
	}

	private void start(final Context context, final String id) {
		mCallerContext = context;
		mShouldShowInterstitial = true;// reset to show

		// Checked before the SqliteEventStore is created, so a missing database file marks the
		// first launch.
		final String path = mCallerContext.getFilesDir() + "/../databases/analytics.db";
		final File file = new File(path);
		mFirstLaunch = !file.exists();

		// Create EventStore
		if (mPersistEventStore == null) {
			mPersistEventStore = new SqliteEventStore(context);
		}

		if (!mInnerInitialized) {
			mInnerInitialized = TrackerUtil.initialize(mCallerContext, id);
		} else if (mInterstitialView != null) {
			// An interstitial in state 3 on an earlier session means it is not shown again in this
			// one.
			if (3 == InterstitialView.getDisplayState()) {
				mShouldShowInterstitial = false;
			}
		} else if (mInterstitialView == null &&	
				mPreviousOrientation != DeviceUtil.getOrientation() && mPreviousOrientation != -1) {
			mShouldShowInterstitial = false;
		}

		// app_start is logged only when no events are pending, so a restart with unsent events
		// does not add another; the session starts now either way.
		mStartTime = Calendar.getInstance().getTimeInMillis();
		if (mPersistEventStore.isEmpty()) {
			storeLogEvent("app_start", (Map) null);
		} else if (mInterstitialView != null && InterstitialView.getDisplayState() == 3) {
			mShouldShowInterstitial = false;
		}

		// Create NetworkDispatcher
		if (mNetworkDispatcher == null) {
			mNetworkDispatcher = new DefaultDispatcher();
		}
		final DispatchCallback DispatchCallback = new DispatchCallback(this);
		mNetworkDispatcher.setListener(DispatchCallback);
		// A fresh session drops any busy state left by a dispatcher that was shut down in stop().
		mDispatcherIsBusy = false;

		// Create EventDispatcher control handler
		if (mHandlerForNetworkToDispatch == null) {
			mHandlerForNetworkToDispatch = new Handler(context.getMainLooper());
		}
		
		// Period 0 sends the stored events right away, after which dispatch() moves to the default
		// period.
		setDispatchPeriod(0);	// as realtime
		
		mIsTrackerRunning = true;
	}
	
	private void stop() {
		// Guards against logging a session twice when stopSession is called without a running
		// tracker.
		if(mIsTrackerRunning) {
			mEndTime = Calendar.getInstance().getTimeInMillis();
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_time", String.valueOf(mStartTime) );
			param.put("end_time", String.valueOf(mEndTime) );
			storeLogEvent("session", param);
			
			if (mNetworkDispatcher != null) {
				mNetworkDispatcher.shutdown();
			}
			
			
			
			cancelPendingDispatches();
			
			Context context = mCallerContext;
			TrackerUtil.shutdown();
			mIsTrackerRunning = false;
		}
	}
	
	/**
	 * sending immediately.
	 * sending app_start : true
	 * sending instantly : false
	 * @param includeAppStart
	 */
	public void forceSend(boolean includeAppStart) {
		if(includeAppStart) {
			storeLogEvent("app_start", (Map) null);
		}
		
		setDispatchPeriod(0);	// do app launch
	}	
	
	public boolean logPayment(final String token, final String data) {
		// set data
		if( token == null && data == null) {
			Log.e("TrackerLog", "one of the input string must not be null.");
			return false;
		}
		
		boolean ret = false;
		// store with json
		try {
			JSONObject jobj = new JSONObject();
			JSONObject jtokenobj = null;
			JSONObject jdataobj = null;
			if( token != null ) {
				jtokenobj = new JSONObject(token);
				jobj.put("product_id", jtokenobj.getString("productId"));
				jobj.put("transaction_id", jtokenobj.getString("orderId"));
				jobj.put("status", jtokenobj.getInt("purchaseState"));
			}

			if (data != null) {
				jdataobj = new JSONObject(data);
				jobj.put("product_title", jdataobj.getString("title"));
				String price = jdataobj.getString("price");
				
				// value of price: a comma before one or two last digits, as in "1,50 €", is the
				// decimal point, and the other separators group thousands
				String number = price.replaceAll("[^0-9\\.,]", "");
				if (number.matches(".*,\\d{1,2}"))
					number = number.replace(".", "").replace(',', '.');
				double value = Double.parseDouble(number.replace(",", ""));
				// The remainder after removing digits, separators and spaces is treated as the
				// currency symbol.
				String strval = price.replaceAll("[0-9\\.,\\s\u00a0]", "");
				Locale[] locales = Locale.getAvailableLocales();
				if (strval.equals("¥")) {
					jobj.put("price_locale", "JPY");
				} else if (strval.equals("$")){
					jobj.put("price_locale", "USD");
				} else if (strval.equals("€")){
					jobj.put("price_locale", "EUR");
				} else {
					// Symbols other than the three common ones are matched by prefix against each
					// locale's currency symbol; the first match wins.
					for (int idx = 0; idx < locales.length; idx++) {
						try {
							Currency cur = Currency.getInstance(locales[idx]);
							String temp = DeviceUtil.normalizeSymbol(cur.getSymbol(locales[idx]));
							if( cur.getSymbol().startsWith(strval) || cur.getSymbol(locales[idx]).startsWith(strval) || temp.startsWith(strval) ){
								jobj.put("price_locale", cur.getCurrencyCode());
								break;
							}
						} catch (IllegalArgumentException e) {
							continue;
						}
					}
				}
				jobj.put("price", value);
			}
			// Set before storing so only a parse failure, bad JSON or a price without digits, turns the
			// result false.
			ret = true;
			storeLogEvent("payment", jobj);
			setDispatchPeriod(0);
		} catch (JSONException e) {
			ret = false;
			Log.e("TrackerLog", "input string isn't json format. : " + e.getMessage());
		} catch (NumberFormatException e) {
			ret = false;
			Log.e("TrackerLog", "price has no number. : " + e.getMessage());
		}
		
		return ret;
	}	
	
	public Activity getActivity() {
		return mTracker.mCallerActivity;
	}	
	
	public Context getContext() {
		return mTracker.mCallerContext;
	}
	
	NetworkDispatcher getDispatcher() {
		return mNetworkDispatcher;
	}

	void dispatchFinished() {
		mDispatcherIsBusy = false;
	}	

	/**
	 * manually setting user id
	 * @param id
	 */	
	public boolean setUserId(final String id) {
		if (id == null || id.equals("")) {
			Log.e("TrackerLog", "Empty ID.");
			return false;
		}
				
		boolean ret = false;
		// store with json
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("user_id", id);
			ret = true;
			storeLogEvent("login", jobj);
			setDispatchPeriod(0);
		} catch (JSONException e) {
			ret = false;
			Log.e("TrackerLog", "Illegal ID format : " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * set user profile to user segment.
	 * @param year
	 * @param month
	 * @param day
	 * @param gender : 1 or 2, anything else is stored as 0
	 */
	public boolean setUserProfile(final String year, final String month, final String day, final int gender) {
		boolean ret = true;
		JSONObject data = new JSONObject();

		if (year == null && month == null && day == null) {
			Log.e("TrackerLog", "No birthday info");
			return false;
		}

		String birthday = year + "-" + month + "-" + day;
		if (birthday != null) {
			try {
				data.put("birthday", birthday.toString());
			} catch (JSONException e) {
				String message = "Birthday illegal : " + e.getMessage();
			}
			setBirthday(birthday);
		}
		int sex = gender;
		// Only 1 and 2 are kept; any other value is stored as 0.
		if(!(sex==1 || sex==2)) {
			sex = 0;	//unknown sex
		}
		try {
			data.put("gender", sex);
		} catch (JSONException e) {
			String message = "gender illegal : " + e.getMessage();
		}
		setGender(sex);
		
		try {
			data.put("language", Locale.getDefault().getLanguage());
			data.put("locale", Locale.getDefault().toString());
		} catch (JSONException e) {
			String message = "gender locale : " + Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry();
		}
		storeLogEvent("segment_update", data);
		return ret;
	}	
	
	public void startNewSession(final Activity activity, final String id) {
		startNewSession(activity, id, true);
	}
	
	public void startNewSession(final Activity activity, final String id, final boolean showInterstitial) {
		if (activity == null || id == null) {
			throw new IllegalArgumentException("Null Activity or key is not allowed.");
		}

		final Context context = activity.getApplicationContext();
		// start() runs before the activity is stored, so getActivity() during start() still
		// returns the previous activity.
		start(context, id);
		mCallerActivity = activity;

		// The interstitial is skipped on the first launch, judged by the database file being
		// absent.
		if (!mFirstLaunch && showInterstitial) {
			startInterstitial(false);
		}

		return;
	}	
	
	/**
	 * This method only support from Android API 14, or Android 4.0.
	 * @param application
	 * @param id
	 */
	public void startNewSession(final Application application, final String id) {
		if (application == null || id == null) {
			throw new IllegalArgumentException("Null Application or key is not allowed.");
		}

		// A new callbacks object is registered on every call; repeated calls add more
		// registrations.
		application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
		
		// do start of tracker.
		final Context context = application.getApplicationContext();
		this.start(context, id);

		startInterstitial();
		return;
	}

	/**
	 * logging user event.
	 * @param event
	 * @param param : HashMap of parameters for this event
	 * @return boolean : true if successfully done.
	 */
	public boolean logEvent(String event, Map<String, String> param) {
		if (event == null || event.equals("")) {
			Log.e("TrackerLog", "event cannot be null");
			return false;
		}

		boolean ret = true;
		
		try {
		JSONObject data = new JSONObject();
			data.put("name", event);
			if (param != null && !param.isEmpty()) {
			data.put("params", new JSONObject(param));
			}
			storeLogEvent("custom", data);
		} catch (JSONException e) {
			Log.e("TrackerLog", "invalid data format. : " + e.getMessage()) ;
			ret = false;
		}
		return ret;
	}
		
	// @} internal methods
	
	// @{ Interstitial
	public boolean startInterstitial() {
		// Recorded so that start() can tell whether orientation changed since the interstitial was
		// last prepared.
		mPreviousOrientation = DeviceUtil.getOrientation();
		
		InterstitialListener listener = new InterstitialListener();

		// An existing view that is not ready is reopened only when no interstitial is showing,
		// loading or in any state other than -1.
		if (mInterstitialView != null  && !mInterstitialView.isReady()) { // re-use case.
			if (mInterstitialView.isShowing() || InterstitialView.isActive()
					|| (InterstitialView.getDisplayState() != -1)) {
				return false;
			}
			// not create instance!
			// re-open
			mInterstitialView.open();
			return true;
		}

		if (mInterstitialView == null) {
			mInterstitialView = new InterstitialView(this.getActivity());
		}

		// check interstitial if it is not used.
		if (InterstitialView.isActive() || mInterstitialView.isShowing()) {
			return false;
		}

		mInterstitialView.setListener(new InterstitialCallback(this));
		mInterstitialView.load(listener);

		return true;
	}

	public boolean onBackPressed() {
		boolean model_result = false;

		if (mInterstitialView != null && mInterstitialView.isShowing()) {
			mInterstitialView.dismiss();
			model_result = true;
		}

		return model_result;
	}

	public void stopInterstitial() {
		mShouldShowInterstitial = true;
		
		if (mInterstitialView != null) {
			if (mInterstitialView.isShowing()) {
				mInterstitialView.cancelAll();
			}
			mInterstitialView.dismiss();
			mInterstitialView = null;			
		}
	}
	
	public void stopSession() {
		// Cleared so the next session can show the interstitial even if this one began as a first
		// launch.
		mFirstLaunch = false;

		stopInterstitial();
		stop();
	}
	
	/**
	 * logging click
	 * @param campaignId
	 * @param adAreaId
	 * @param creativeId
	 * @param posX
	 * @param posY
	 * @return boolean : true if successfully done.
	 */
	public boolean logClick(final int campaignId, final int adAreaId, final int creativeId, final int posX, final int posY) {
		boolean ret = false;
		if(campaignId != -1 && adAreaId  != -1 && creativeId != -1) {
			JSONObject data = new JSONObject();
				try {
					data.put("campaign_id", campaignId );
					data.put("ad_area_id", adAreaId);
					data.put("creative_id", creativeId);
					data.put("click_position_x", posX);
					data.put("click_position_y", posY);
					storeLogEvent("click", data);
					setDispatchPeriod(0);
					ret = true;
				} catch (JSONException e) {
					Log.e("TrackerLog", "invalid input params exist. : " + e.getMessage());
				}
			
		}
		else {
			Log.e("TrackerLog", "all input prams cannot be null");
		}
		return ret;
	}
	
	/**
	 * logging impression
	 * @param campaignId
	 * @param adAreaId
	 * @param creativeId
	 * @return boolean : true if successfully done.
	 */
	public boolean logImpression(final int campaignId, final int adAreaId, final int creativeId) {
		boolean ret = false;
		if(campaignId != -1 && adAreaId  != -1 && creativeId != -1) {
			JSONObject data = new JSONObject();
				try {
					data.put("campaign_id", campaignId );
					data.put("ad_area_id", adAreaId);
					data.put("creative_id", creativeId);
					storeLogEvent("impression", data);
					setDispatchPeriod(0);
					ret = true;
				} catch (JSONException e) {
					Log.e("TrackerLog", "invalid input params exist. : " + e.getMessage());
				}
			
		}
		else {
			Log.e("TrackerLog", "all input prams cannot be null");
		}
		return ret;
	}	
	
	public boolean setDispatcher(final NetworkDispatcher dispatcher) {
		boolean result = false;
		
		// Replacing the dispatcher is refused while a batch is in flight, since the old one still
		// owes a completion callback.
		if(!mDispatcherIsBusy) {
			if(mNetworkDispatcher != null) {
				mNetworkDispatcher.shutdown();
			}
			
			mNetworkDispatcher = dispatcher;
			mNetworkDispatcher.setListener(new DispatchCallback(this));
			result = true;
		}
		return result;
	}
	
	/**
	 * getting bound interstitialView instance.
	 * @return bound InterstitialView instance
	 */
	public InterstitialView getInterstitial() {
		return mInterstitialView;
	}
	
	/**
	 * setting interstitialView instance.
	 * @param view InterstitialView instance
	 */
	public void setInterstitial(final InterstitialView view) {
		mInterstitialView = view;
	}
	
	/**
	 * start interstitial with process of the decision if it will appear or not. 
	 * @param isLaunch
	 * @return true if the interstitial was started
	 */
	public boolean startInterstitial(final boolean isLaunch) {
		// forced display
		if(isLaunch) {
			 startInterstitial();
			 return true;
		}
		// otherwise display only when allowed and this is not the first launch.
		String mes = "mShowInterstitial: " + mShouldShowInterstitial + " mFirstTime: " + mFirstLaunch;
		if ( mShouldShowInterstitial && !mFirstLaunch ){
			startInterstitial();
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * start interstitial with activity
	 * @param activity
	 * @return boolean
	 */
	public boolean startInterstitial(final Activity activity) {
		if (mInterstitialView != null) {
			if (InterstitialView.isActive() || mInterstitialView.isShowing()) {
				return false;
			}
			// An idle existing view is discarded and rebuilt for the given activity.
			mInterstitialView = new InterstitialView(activity);
		} else {
			mInterstitialView = new InterstitialView(activity);
		}
		
		startInterstitial();

		return true;
	}
}
