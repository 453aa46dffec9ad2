package com.welbelix.baobao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsMainScreenWithBanner() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.text_result).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_share).getVisibility());
		ViewGroup ad = a.findViewById(R.id.adcontent);
		assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof BannerView);
		assertTrue(UIApplication.mAppPath.endsWith("/"));
		// onResume registers the app with WeChat: the SDK's broadcast towards the WeChat app.
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
				shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
