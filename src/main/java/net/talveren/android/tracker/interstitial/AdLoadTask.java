/*
 * Runs one ad request off the main thread and reports the outcome back on the main thread. The
 * background step checks permissions and an active network, then asks the requester for button
 * data. Any failure is stored in the error field instead of being thrown. onPostExecute turns a
 * null result into onError with the stored code, or UNKNOWN when none was stored, and a non-null
 * result into onLoaded; a cancelled task reports CANCELLED instead.
 */
package net.talveren.android.tracker.interstitial;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import net.talveren.android.tracker.common.ErrorCode;
import net.talveren.android.tracker.common.InterstitialListener;
import net.talveren.android.tracker.inject.Core;

public final class AdLoadTask extends AsyncTask<InterstitialListener, Void, ButtonData> {
	
	protected Context context;

	protected AdException error;
	protected AdRequester requester;
	protected InterstitialListener request;
	protected ButtonData result;
	protected AdLoadListener listener;
	
	public AdLoadTask(final Context context, final AdLoadListener listener) {
		this.context = context;
		this.requester = new AdRequester();
		this.error = null;
		this.result = null;
		this.listener = listener;
	}
	
	private ButtonData loadAd(InterstitialListener... request)
	{
		this.request = request[0];
		try {
			// ネットワーク接続が必要です
			Context context = this.context;
			// Both network permissions must be granted and an active network must exist; a missing
			// permission fails the same way as no network, with NETWORK_UNAVAILABLE.
			final boolean isConnected =
				PackageManager.PERMISSION_GRANTED == Core.getInstance().getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) &&
				PackageManager.PERMISSION_GRANTED == Core.getInstance().getContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) &&
				((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;

			if (!isConnected) {
				throw new AdException("", ErrorCode.NETWORK_UNAVAILABLE);
			}
			
			ButtonData result = requester.fetchAd(this.request);
			return result;
		} catch (AdException e) {
			error = e;
		} catch (Exception e) {
			// Any other failure, such as a runtime exception from the request, is logged and
			// wrapped as UNKNOWN.
			Log.w("LoadAdTask", e);
			e.printStackTrace();
			error = new AdException(e, ErrorCode.UNKNOWN);
		}
		
		// Null tells onPostExecute the request failed, and onPostExecute then reads the reason
		// from the error field.
		return null;
	}
	
	@Override
	protected final ButtonData doInBackground(final InterstitialListener... request)
	{
		return loadAd(request);
	}
	
	@Override
	protected final void onCancelled () {
		if (listener != null)
			listener.onError(ErrorCode.CANCELLED);
	}

	@Override
	protected final void onPostExecute(final ButtonData result)
	{
		this.result = result;
		
		if (this.result == null) {
			if (listener != null)
				if (error != null)
					listener.onError(error.getErrorCode());
				else
					listener.onError(ErrorCode.UNKNOWN);
		} else {
			if (listener != null)
				listener.onLoaded(this.result);
		}
	}
}
