/*
 * Holds one lazily created WeChat API object and shares a local image file either to a chat or to
 * the timeline. regWeixin must run before either send method, because sendImageReq uses the api
 * field and only regWeixin sets it. Both public send methods build the same image message with a
 * thumbnail, title and description, and differ only in the scene they pass.
 */
package com.welbelix.lib;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinManager {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	private static WeixinManager instance;

	private IWXAPI api;

	public static WeixinManager sharedManager() {
		if (instance == null) {
			instance = new WeixinManager();
		}
		return instance;
	}

	public void regWeixin(Activity activity) {
		if (api == null) {
			// Created once from the application context; later calls reuse it and only register
			// again.
			api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, false);
		}
		api.registerApp(APP_ID);
	}

	public void sendImageReqToWeixin(String path, byte[] thumbData, String title, String description) {
		sendImageReq(path, thumbData, title, description, SendMessageToWX.Req.WXSceneSession);
	}

	public void sendImageReqToSquare(String path, byte[] thumbData, String title, String description) {
		sendImageReq(path, thumbData, title, description, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendImageReq(String path, byte[] thumbData, String title, String description, int scene) {
		WXImageObject image = new WXImageObject();
		image.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage(image);
		msg.thumbData = thumbData;
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds after "img" gives each request its own transaction tag.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
