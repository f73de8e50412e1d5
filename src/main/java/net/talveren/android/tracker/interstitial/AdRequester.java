/*
 * Sends the ad request as an HTTP POST and turns the JSON answer into button data. postRequest
 * writes the signed body and returns the response text, and fetchAd requires its result field to
 * equal OK before ButtonData parses it. Each failure leaves as an AdException: I/O as
 * NETWORK_ERROR, bad JSON as VERSION_TOO_LOW, a non-OK result as INVALID_REQUEST and a non-200
 * status as SERVER_ERROR.
 */
package net.talveren.android.tracker.interstitial;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.talveren.android.tracker.common.DeviceUtil;
import net.talveren.android.tracker.common.ErrorCode;
import net.talveren.android.tracker.common.InterstitialListener;
import net.talveren.android.tracker.common.ServerConfig;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequester {
	public AdRequester() {
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
	}
	
	private static String postRequest(String url, InterstitialListener request)
			throws IOException, AdException {
		URL url2 = new URL(url);
		HttpURLConnection con;
		if (url.startsWith("https")) {
			// This sets a process-wide system property, so keep-alive is off for every later
			// connection in the app, not only this one.
			System.setProperty("http.keepAlive", "false");
			con = (HttpsURLConnection) url2.openConnection();
		} else {
			con = (HttpURLConnection) url2.openConnection();
		}

		con.setRequestMethod("POST");
		Map<String, String> headers = request.getHeaders("adrequest");
		for (String key : headers.keySet()) {
			con.setRequestProperty(key, headers.get(key));
		}
		// The signature is computed over the same body string that is written below, so both must
		// come from the same getBody text.
		con.setRequestProperty("X-GREE-Tracker-Signature",
				DeviceUtil.createSignature(request.getBody()));

		con.setConnectTimeout(10000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.connect();

		try {
			OutputStream out = con.getOutputStream();
			out.write(request.getBody().getBytes("UTF-8"));
			out.close();

			// The status is read after the body is written; anything but 200 ends the request with
			// SERVER_ERROR before any response is read.
			if (HttpURLConnection.HTTP_OK != con.getResponseCode()) {
				throw new AdException("", ErrorCode.SERVER_ERROR);
			}

			InputStream in = con.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			// Copies the response in 8 KB chunks until read returns -1; a 20 KB body takes reads
			// of 8192, 8192 and 4096 bytes, then the end-of-stream read.
			while (true) {
				int i = in.read(buffer);
				if (i < 0) {
					break;
				}
				output.write(buffer, 0, i);
			}
			in.close();

			if (output.size() > 0) {
				String result = new String(output.toByteArray(), "UTF-8");
				return result;
			}
		
			// Null is returned for an empty body, and fetchAd turns it into a JSON parse failure.
			return null;
		} finally {
			// Released on every outcome, a non-200 answer or a failed write included.
			con.disconnect();
		}
	}

	public static ButtonData fetchAd(InterstitialListener request)
			throws AdException {
		ButtonData result = new ButtonData();
		String respText = "";
		try {
			respText = AdRequester.postRequest(ServerConfig.getBaseUrl() 
					+ "v1.0/adrequest", request);
			// an empty body is no JSON either
			JSONObject respJson = new JSONObject(respText == null ? "" : respText);
			try {
				// A missing result key throws JSONException and is reported as VERSION_TOO_LOW; a
				// different value is logged and becomes INVALID_REQUEST, which passes out
				// unchanged because only JSONException is caught here.
				if (!respJson.getString("result").equals("OK")) {
					Log.e("TrackerLog", respJson.toString());
					throw new AdException("status error",
							ErrorCode.INVALID_REQUEST);
				}
				result.parse(respJson);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new AdException(e, ErrorCode.VERSION_TOO_LOW);
			}
		} catch (JSONException e) {
			Log.e("TrackerLog", "not a json object...: " + respText);
			throw new AdException(e, ErrorCode.VERSION_TOO_LOW);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AdException(e, ErrorCode.NETWORK_ERROR);
		}
		return result;
	}

}
