/*
 * Counts calls in the private "rate" preferences and shows a rating dialog only when the new count
 * is a multiple of RATE_EVERY and the "rated" flag is unset. The positive button sets the flag and
 * opens the store page for this package, so later calls stop early. The negative button sets
 * nothing, so the prompt comes back RATE_EVERY calls later.
 */
package com.welbelix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user, on every RATE_EVERY-th resume until they have rated, to rate the app in the store.
 */
public class RateManager {

	public static final int RATE_EVERY = 5;

	private static RateManager instance;

	public static RateManager sharedManager() {
		if (instance == null) {
			instance = new RateManager();
		}
		return instance;
	}

	public void updateRate(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("rate", Activity.MODE_PRIVATE);
		// The count is saved before the check, so every call advances it. With RATE_EVERY 5, the
		// calls that bring it to 5, 10 and 15 are the ones that may prompt.
		int count = prefs.getInt("count", 0) + 1;
		prefs.edit().putInt("count", count).apply();
		if (prefs.getBoolean("rated", false) || count % RATE_EVERY != 0) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("给宝宝长什么样评个分吧")
				.setMessage("喜欢这个应用的话，去应用商店给个好评吧~~")
				.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rated", true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("以后再说", null).show();
	}
}
