// Stand-in for the ad SDK's interstitial (the ad service is not rebuilt): loadAD answers at once, with
// no network, and show() and showAsPopupWindow() show a plain placeholder dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAD {

	private final Activity activity;
	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		listener.onADReceive();
	}

	public void show() {
		new AlertDialog.Builder(activity).setMessage("广告").show();
	}

	public void showAsPopupWindow() {
		show();
	}
}
