/*
 * Holds one parsed ad response, split into its meta, adarea and campaign objects, and answers
 * lookups against the campaign for the current screen orientation. Most getters take a campaign id
 * and return a value only when it equals the campaign's own id, reading from
 * campaign.insti.landscape or campaign.insti.portrait. A mismatch or a missing key gives null or
 * -1. selectCampaign records the chosen campaign and its insti id, and openLink relies on that
 * choice.
 */
package net.talveren.android.tracker.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.android.tracker.common.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ButtonData {
	
	private final String emptyJson;
	private JSONObject meta;
	private JSONObject adArea;
	private JSONObject campaign;
	/**
	 * Stays -1 until selectCampaign runs; openLink looks up its href with this value.
	 */
	private int campaignId;
	private int instiId;
	
	public ButtonData() {
		this.emptyJson = "{}";
		this.meta = new JSONObject();
		this.adArea = new JSONObject();
		this.campaign = new JSONObject();
		this.campaignId = -1;
		this.instiId = -1;
	}
	
	private String getOrientationHref(final int campaignId) {
		String result = null;
		try {
			if (this.campaign != null && campaignId == this.campaign.getInt("id")) {
				result = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getString("href");
			}
		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * Writes {"cstore": ...} to the app-private file cstore.json, replacing earlier content; if
	 * meta has no cstore object, the JSONException comes before the file is opened, so nothing is
	 * written and false is returned.
	 */
	private boolean saveCstore() {
		try {
			JSONObject cstore = new JSONObject();
			cstore.put("cstore", this.meta.getJSONObject("cstore"));
			Context context = GreeServiceTracker.getInstance().getContext();
			FileOutputStream fileOutputStream = context.openFileOutput("cstore.json", Context.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
			writer.write(cstore.toString());
			writer.flush();
			writer.close();
			fileOutputStream.close();
			return true;
		} catch (IOException e) {
		} catch (JSONException e) {
		}

		return false;
	}

	private static String getOrientation() {
		if (Configuration.ORIENTATION_LANDSCAPE == DeviceUtil.getOrientation()) {
			return "landscape";
		} else if (Configuration.ORIENTATION_PORTRAIT == DeviceUtil.getOrientation()) {
			return "portrait";
		} else {
			return null;
		}
	}
	
	/**
	 * Reads the campaign's id with no match check; -1 when the campaign has no numeric id.
	 */
	public final int getJsonCampaignId() {
		int result = -1;

		try {
			result = this.campaign.getInt("id");
		} catch (JSONException e) {
		}

		return result;
	}
	
	@SuppressWarnings("unused")
	public final String getSrc(final int campaignId) {
		String result = null;

		try {
			if (this.campaign != null && campaignId == this.campaign.getInt("id")) {
				result = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getString("src");
			} else {
				Log.e("TrackerLog", "No valid URL of campaign id " + campaignId);
			}
		} catch (JSONException e) {
		}

		return result;
	}
	
	/**
	 * Opens the href for the selected campaign and orientation, so selectCampaign must first be
	 * called with the campaign's own id.
	 */
	public final void openLink(final Context context) {
		final String url = getOrientationHref(this.campaignId);
		// no link to open
		if (url == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
	
	/**
	 * A missing section becomes an empty object, so hasCampaign is then false. A section that is
	 * present but not an object throws: sections assigned before it keep their new values, later
	 * ones keep their old values, and cstore is not saved.
	 */
	public final void parse(final JSONObject result) {
		try {
			if (result.has("meta"))
				this.meta = result.getJSONObject("meta");
			else
				this.meta = new JSONObject("{}");
			
			if (result.has("adarea"))
				this.adArea = result.getJSONObject("adarea");
			else
				this.adArea = new JSONObject("{}");
			
			if (result.has("campaign"))
				this.campaign = result.getJSONObject("campaign");
			else
				this.campaign = new JSONObject("{}");
			
			saveCstore();
		} catch (JSONException e) {
			Log.e("TrackerLog", "Illegal Response Format : " + result.toString());
		}
	}
	
	public final String getFrameUrl(final int campaignId) {
		String result = null;
		
		try {
			if (this.campaign != null && campaignId == this.campaign.getInt("id")) {
				result = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getString("frame");
			} else {
				Log.e("TrackerLog", "No valid URL of campaign id " + campaignId);
			}
		} catch (JSONException e) {
		}

		return result;
	}
	/**
	 * The NO_AD check relies on this being false when no campaign object with an id key was
	 * parsed.
	 */
	public final boolean hasCampaign() {
		return this.campaign != null && this.campaign.has("id");
	}
	
	/**
	 * Reads adarea.insti.id; -1 when any part of that path is missing.
	 */
	public final int getAdId () {
		int result = -1;
		
		try {
			result = adArea.getJSONObject("insti").getInt("id");
		} catch (JSONException e) {
			// error なら何もしない
		}
		
		return result;
	}
	
	public final String getButtonUrl(final int campaignId) {
		String result = null;
		
		try {
			if (this.campaign != null && campaignId == this.campaign.getInt("id")) {
				result = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getString("button");
			} else {
				Log.e("TrackerLog", "No valid URL of campaign id " + campaignId);
			}
		} catch (JSONException e) {
		}

		return result;
	}
	
	public final int getCampaignId() {
		return this.campaignId;
	}
	
	/**
	 * Scales the frame offset by buttonscale: x 4, y -3 and buttonscale 2 give {8, -6}. A
	 * mismatched id gives null. A failed lookup returns {9, -9}, or {x times scale, -9} when only
	 * the y read fails.
	 */
	public final int[] getFrameOffset(final int campaignId) {
		int[] result = {9, -9};

		try {
			if (this.campaign != null && campaignId == this.campaign.getInt("id")) {
				JSONObject offset = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getJSONObject("frameoffset");
				int scale = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getInt("buttonscale");
				result[0] = offset.getInt("x") * scale;
				result[1] = offset.getInt("y") * scale;
			} else {
				Log.e("TrackerLog", "No valid URL of campaign id " + campaignId);
				result = null;
			}
		} catch (JSONException e) {
		}

		return result;
	}
	
	public final int getInstiId() {
		return this.instiId;
	}
	
	/**
	 * instiId is reset first, so a mismatch or a failed lookup leaves -1 instead of a stale value.
	 */
	public final void selectCampaign(int campaignId) {
		this.campaignId = campaignId;
		this.instiId = -1;

		try {
			if (this.campaign != null && this.campaign.getInt("id") == this.campaignId) {
				this.instiId = this.campaign.getJSONObject("insti").getJSONObject(getOrientation()).getInt("id");
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Returns the two JSON texts joined directly, meta first, with no separator.
	 */
	public final String toJsonString() {
		return this.meta.toString() + this.campaign.toString();
	}
}
