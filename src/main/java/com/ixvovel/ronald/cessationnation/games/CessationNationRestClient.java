/*
 * Sends HTTP requests to the game web service, whose base address comes from a system property,
 * and holds the URL and JSON attribute names that callers share. Reads go through getJsonFromUrl
 * as a GET. Writes build a JSONObject, serialize it and send it as a POST body through
 * postJsonToUrl. Both posting helpers catch every exception and only print it, so callers get no
 * signal when a post fails. No fields hold state between calls, so one instance can serve any
 * number of requests.
 */
package com.ixvovel.ronald.cessationnation.games;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class CessationNationRestClient {

	/**
	 * Read once when the class loads, so the property must be set before any constant here is
	 * first used; every URL below is built from it.
	 */
	public static final String CESSATION_NATION_URL = System.getProperty("cessationnation.url", "http://www.quitsmokinggames.example");

	public static final String HIGH_SCORES_DOMAIN_BLOCK_DESTROYER = "CESSATION_NATION_BLOCK_DESTROYER";
	public static final String HIGH_BLOCK_DESTROYER_SCORE_URL = CESSATION_NATION_URL + "/rest/bd/scores";
	public static final String HIGH_SCORES_DOMAIN_FRIEND_OR_FOE = "CESSATION_NATION_FRIEND_OR_FOE";
	/**
	 * Used both to read the friend-or-foe high-score list and to post a new score to it.
	 */
	public static final String HIGH_FRIEND_OR_FOE_SCORE_URL = CESSATION_NATION_URL + "/rest/fvf/scores";
	public static final String STATE_OF_THE_NATION_URL = CESSATION_NATION_URL + "/rest/sotn";
	/**
	 * The state-of-the-nation statistics are posted to the base path, not to this suffixed one.
	 */
	public static final String STATE_OF_THE_NATION_ALL_URL = STATE_OF_THE_NATION_URL + "/all";
	public static final String STATE_OF_THE_NATION_DOMAIN = "STATE_OF_THE_NATION";
	/**
	 * These key names appear in request bodies and are also used to parse high-score entries, so
	 * they must match the server's field names exactly.
	 */
	public static final String PLAYER_ID_ATTRIBUTE = "PLAYER_ID";
	public static final String PLAYER_NAME_ATTRIBUTE = "PLAYER_NAME";
	public static final String SCORE_ATTRIBUTE = "SCORE";
	public static final String FACEBOOK_ID_ATTRIBUTE = "FACEBOOK_ID";
	public static final String DAYS_SMOKE_FREE_ATTRIBUTE = "DAYS_SMOKE_FREE";
	public static final String MONEY_SAVED_ATTRIBUTE = "MONEY_SAVED";
	public static final String TIME_SAVED_ATTRIBUTE = "TIME_SAVED";
	public static final String CIGARETTES_NOT_SMOKED_ATTRIBUTE = "CIGARETTES_NOT_SMOKED";
	public static final String CITIZENS_ATTRIBUTE = "CITIZENS";

	/**
	 * @param urlString - Url to request data.
	 * @return String representation of JSON based data from url request.
	 */
	public String getJsonFromUrl(final String urlString) throws MalformedURLException, IOException {

		// Open a connections to the url.
		URL url = new URL(urlString);
		// A status of 400 or above makes getInputStream throw an IOException, which reaches the
		// caller after the finally block disconnects.
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		// Lines are joined with no separator, so newlines in the body are dropped; a JSON body
		// parses the same way either way.
		String rval = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line;
			while ((line = in.readLine()) != null) {
				rval += line;
			}

			in.close();
		} finally {
			urlConnection.disconnect();
		}

		return rval;
	}

	/**
	 * @param urlString - Url to post data to.
	 * @param postData - Data to post.
	 * @return String representation of JSON based data from url request.
	 */
	public String postJsonToUrl(final String urlString, String postData) throws MalformedURLException, IOException {

		// Open a connections to the url.
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		String rval = "";
		try {

			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Content-Length counts encoded bytes, not characters: a body of "é" is one char but
			// two UTF-8 bytes, so the header says 2.
			byte[] postBytes = postData.getBytes("UTF-8");
			urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(postBytes.length));
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.write(postBytes);
			wr.flush();
			wr.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line;
			while ((line = in.readLine()) != null) {
				rval += line;
			}

			in.close();
		} finally {
			urlConnection.disconnect();
		}

		// Log the response
		System.out.println("postJsonToUrl.rval :: " + rval);
		return rval;
	}

	/**
	 * Serializes the three values into a JSON object and posts it to the given score URL; any
	 * failure, including a network error, is printed and swallowed.
	 */
	public void postScoreToDomain(final String url, final String playerId, final String playerName, final int score) {
		try {
			JSONObject jsonRequest = new JSONObject();

			jsonRequest.put(PLAYER_ID_ATTRIBUTE, playerId);
			jsonRequest.put(PLAYER_NAME_ATTRIBUTE, playerName);
			jsonRequest.put(SCORE_ATTRIBUTE, score);

			postJsonToUrl(url, jsonRequest.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the player's days, money, time and cigarette totals to the state-of-the-nation
	 * endpoint, with the same print-and-continue error handling as postScoreToDomain.
	 */
	public void postUserStatistics(final String playerId, final String facebookId, final double daysSmokeFree, final double moneySaved,
			final double timeSaved, final double cigarettesNotSmoked) {
		try {
			JSONObject jsonRequest = new JSONObject();

			jsonRequest.put(PLAYER_ID_ATTRIBUTE, playerId);
			jsonRequest.put(FACEBOOK_ID_ATTRIBUTE, facebookId);
			jsonRequest.put(DAYS_SMOKE_FREE_ATTRIBUTE, daysSmokeFree);
			jsonRequest.put(MONEY_SAVED_ATTRIBUTE, moneySaved);
			jsonRequest.put(TIME_SAVED_ATTRIBUTE, timeSaved);
			jsonRequest.put(CIGARETTES_NOT_SMOKED_ATTRIBUTE, cigarettesNotSmoked);

			postJsonToUrl(STATE_OF_THE_NATION_URL, jsonRequest.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
