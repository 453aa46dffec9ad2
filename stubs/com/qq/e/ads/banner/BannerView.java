// Stand-in for the ad SDK's banner (the ad service is not rebuilt): loadAD answers at once, with no
// network, and the banner shows as a plain placeholder strip.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class BannerView extends TextView {

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		setText("广告");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setPadding(48, 12, 48, 12);
		listener.onADReceiv();
	}
}
