// Stand-in for the ad SDK's banner listener (the ad service is not rebuilt): only what MainActivity calls.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}
