// Stand-in for the ad SDK's banner size (the ad service is not rebuilt): only what MainActivity calls.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
