// Stand-in for the ad SDK's interstitial listener (the ad service is not rebuilt): only what MainActivity calls.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceive();
}
