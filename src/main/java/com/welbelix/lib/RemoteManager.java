package com.welbelix.lib;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Keeps what the remote config last reported: {"review": true} while the app is in review.
 */
public class RemoteManager {

	// The remote config's address; the stand-in in stubs/remote is served here (see README).
	public static String CONFIG_URL = "http://localhost:8765/config.json";

	private static RemoteManager instance;

	private volatile boolean review = false;

	public static RemoteManager sharedManager() {
		if (instance == null) {
			instance = new RemoteManager();
		}
		return instance;
	}

	public boolean inReview() {
		return review;
	}

	/** Fetches the config off the main thread; a failed fetch keeps the last answer. */
	public void updateConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(CONFIG_URL).openStream()) {
					String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					review = new JSONObject(text).getBoolean("review");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
