/*
 * Drives MainActivity under Robolectric through its screen: picking parent photos from the album
 * or camera, generating a baby picture, sharing it, and the ad, remote-config and rating
 * behaviour. The helpers build on each other: pick and camera tap a slot and then call choose,
 * which taps a row in the latest sheet; bothParents fills both parent slots, which start and share
 * need. share then drives the share sheet and returns the activity that was started. The remote
 * config is served by an in-process HTTP server. RemoteManager keeps its answer in a static
 * singleton, so leaveReview turns review off again after a test that turned it on.
 */
package com.welbelix.baobao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * pause().resume() on this controller replays the resume path that the rating and config tests
	 * count on.
	 */
	ActivityController<MainActivity> controller;
	/**
	 * Reassigned in the review test to a freshly set up activity.
	 */
	MainActivity a;
	/**
	 * Null until serve runs; leaveReview stops it only when set.
	 */
	HttpServer server;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	/** Serves this remote config on a free local port and points RemoteManager at it. */
	void serve(String config) throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress so
		// repeated runs never clash.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The length given is config.length(), a char count, which equals the byte count only
			// for ASCII configs such as {"review": true}.
			exchange.sendResponseHeaders(200, config.length());
			exchange.getResponseBody().write(config.getBytes());
			exchange.close();
		});
		server.start();
		// CONFIG_URL is a public static, so the next fetch, started here by a pause and resume,
		// reads this server.
		RemoteManager.CONFIG_URL = "http://localhost:" + server.getAddress().getPort() + "/config.json";
	}

	void awaitReview(boolean review) throws InterruptedException {
		// Polls every 50 ms for up to 100 rounds, about 5 s, because updateConfig sets the flag on
		// its own thread. The assert then fails if the answer never arrived.
		for (int i = 0; i < 100 && RemoteManager.sharedManager().inReview() != review; i++) {
			Thread.sleep(50);
		}
		assertEquals(review, RemoteManager.sharedManager().inReview());
	}

	@After
	public void leaveReview() throws Exception {
		// Only a test that left review on needs this step: serving false and resuming makes the
		// next fetch clear the flag.
		if (RemoteManager.sharedManager().inReview()) {
			serve("{\"review\": false}");
			controller.pause().resume();
			awaitReview(false);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** Taps the row that shows this text in the sheet on screen. */
	void choose(String item) {
		// The latest shown AlertDialog is taken to be the sheet that was just opened.
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = sheet.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is rebuilt from the adapter with a null convertView, so its text is read as
			// the adapter sets it. Every matching row is clicked, not just the first.
			if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(item)) {
				list.performItemClick(null, i, i);
			}
		}
		// A click on a row closes an AlertDialog list, so a sheet still showing means no row had
		// this text.
		assertFalse(sheet.isShowing());
		// Drains the main looper so that work queued by the click has run before the caller
		// inspects the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	File photo(String path, int width) throws IOException {
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap 30 pixels high. Only the width varies, so a slot's decoded width (40,
			// 50, 60 or 70) shows which file it holds.
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	void pick(int slot, Intent data) {
		a.findViewById(slot).performClick();
		choose("相册");
		// The album row must have started an ACTION_PICK; receiveResult then hands data back
		// through onActivityResult, as a picker would.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
	}

	Intent camera(int slot) {
		a.findViewById(slot).performClick();
		choose("相机");
		// Returned unanswered, so each test can first write the photo at the EXTRA_OUTPUT path and
		// then deliver the result.
		return shadowOf(a).getNextStartedActivity();
	}

	Bitmap shown(int slot) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) a.findViewById(slot)).getDrawable();
		// Null when the slot shows nothing, as the baby slot does before a result.
		return drawable == null ? null : drawable.getBitmap();
	}

	void bothParents() throws IOException {
		// Widths 40 and 50 keep the two parents' photos apart.
		pick(R.id.image1, new Intent().setData(Uri.fromFile(photo(a.getCacheDir() + "/dad.png", 40))));
		pick(R.id.image2, new Intent().setData(Uri.fromFile(photo(a.getCacheDir() + "/mum.png", 50))));
	}

	/** The sex of the asset that the baby slot shows, 0 if none. */
	int babySex() {
		// Compares the baby slot pixel by pixel with each of the 16 assets per sex, named
		// result/child_<sex>_<i>.jpg with sex 1 or 2.
		for (int sex = 1; sex <= 2; sex++) {
			for (int i = 1; i <= 16; i++) {
				byte[] data = a.getFromAssets("result/child_" + sex + "_" + i + ".jpg");
				if (BitmapFactory.decodeByteArray(data, 0, data.length).sameAs(shown(R.id.image3))) {
					return sex;
				}
			}
		}
		// Also reached when the slot shows nothing, since sameAs is false against null.
		return 0;
	}

	@Test
	public void startShowsMainScreenWithBanner() {
		assertEquals(View.INVISIBLE, a.findViewById(R.id.text_result).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_share).getVisibility());
		ViewGroup ad = a.findViewById(R.id.adcontent);
		// Only the container's last child must be the banner; other views may come before it.
		assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof BannerView);
		// onResume registers the app with WeChat: the SDK's broadcast towards the WeChat app.
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
				shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void albumPhotoIsCopiedAndShownInFatherSlot() throws IOException {
		File dad = photo(a.getCacheDir() + "/dad.png", 40);
		pick(R.id.image1, new Intent().setData(Uri.fromFile(dad)));
		assertEquals(40, shown(R.id.image1).getWidth());
		assertTrue(MainActivity.fileCameraPath.startsWith(UIApplication.mAppPath));
		// Files.mismatch returns -1 only for identical content, so the file at fileCameraPath is a
		// byte-for-byte copy under the app's picture folder.
		assertEquals(-1, Files.mismatch(dad.toPath(), Path.of(MainActivity.fileCameraPath)));
	}

	@Test
	public void albumContentUriIsResolvedThroughMediaStore() throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "mum.png");
		// The picked data is then a content uri with no file path in it, so the activity has to go
		// through the content resolver to read it.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
			out.write(Files.readAllBytes(photo(a.getCacheDir() + "/mum.png", 50).toPath()));
		}
		pick(R.id.image2, new Intent().setData(uri));
		assertEquals(50, shown(R.id.image2).getWidth());
	}

	@Test
	public void cameraPhotoIsShownInMotherSlot() throws IOException {
		Intent capture = camera(R.id.image2);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture writes to the uri it was handed, so the test writes the photo there itself
		// and then reports RESULT_OK with no data intent.
		photo(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 60);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(60, shown(R.id.image2).getWidth());
	}

	@Test
	public void startGeneratesBabyWithHintAndShareButton() throws IOException {
		bothParents();
		a.findViewById(R.id.btn_start).performClick();
		// Some asset must be shown; which sex is not asserted.
		assertNotEquals(0, babySex());
		List<String> hints = Arrays.asList("好可爱的宝宝~~", "好漂亮的宝宝~~", "好萌的宝宝~~");
		TextView text = a.findViewById(R.id.text_result);
		// Any one of the three hints is accepted.
		assertTrue(hints.contains(text.getText().toString()));
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void chosenSexRegeneratesWithThatSex() throws IOException {
		bothParents();
		a.findViewById(R.id.image3).performClick();
		choose("女");
		assertEquals(2, babySex());
		a.findViewById(R.id.image3).performClick();
		choose("男");
		assertEquals(1, babySex());
	}

	@Test
	public void startAsksForMissingParentInOrder() throws IOException {
		a.findViewById(R.id.btn_start).performClick();
		// The father comes first: with both parents missing, only his message shows.
		assertEquals("请先选择爸爸照片", ShadowToast.getTextOfLatestToast());
		pick(R.id.image1, new Intent().setData(Uri.fromFile(photo(a.getCacheDir() + "/dad.png", 40))));
		a.findViewById(R.id.btn_start).performClick();
		assertEquals("请先选择妈妈照片", ShadowToast.getTextOfLatestToast());
		// While a parent is missing, no result and no share button appear.
		assertNull(shown(R.id.image3));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void newParentPhotoHidesEarlierResult() throws IOException {
		bothParents();
		a.findViewById(R.id.btn_start).performClick();
		Intent capture = camera(R.id.image1);
		photo(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 70);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		// A new parent photo after a result clears the baby slot and hides the hint and the share
		// button.
		assertNull(shown(R.id.image3));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.text_result).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void cancelledPickOrCaptureKeepsSlot() throws IOException {
		bothParents();
		Bitmap dad = shown(R.id.image1);
		a.findViewById(R.id.image1).performClick();
		choose("相册");
		// Both an album result and a camera result come back cancelled.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(camera(R.id.image1), Activity.RESULT_CANCELED, null);
		// assertSame requires the very same Bitmap object, not just an equal one.
		assertSame(dad, shown(R.id.image1));
	}

	/** Generates a baby, chooses this share item, and checks the screen's JPEG; returns what went to WeChat. */
	Intent share(String item) throws IOException {
		bothParents();
		a.findViewById(R.id.btn_start).performClick();
		a.findViewById(R.id.btn_share).performClick();
		choose(item);
		// Advances the main looper by 500 ms so that delayed work posted by the share has run
		// before the saved file is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = a.findViewById(R.id.root);
		Bitmap saved = BitmapFactory.decodeFile(MainActivity.fileCameraPath);
		// The saved image must match the root view's size, so the whole screen was captured into
		// fileCameraPath.
		assertEquals(root.getWidth(), saved.getWidth());
		assertEquals(root.getHeight(), saved.getHeight());
		// Null when nothing was started, as when saving to the album.
		return shadowOf(a.getApplication()).getNextStartedActivity();
	}

	SendMessageToWX.Req sentToWeixin(Intent sent) {
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		// Rebuilds the request from the intent's extras to check what the activity handed over for
		// sending.
		SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
		assertEquals(MainActivity.fileCameraPath, ((WXImageObject) req.message.mediaObject).imagePath);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail must fit within 300 by 300 pixels.
		assertTrue(thumb.getWidth() <= 300 && thumb.getHeight() <= 300);
		return req;
	}

	@Test
	public void shareToWeixinFriendSendsScreenToChat() throws IOException {
		assertEquals(SendMessageToWX.Req.WXSceneSession, sentToWeixin(share("微信好友")).scene);
	}

	@Test
	public void shareToMomentsSendsScreenToTimeline() throws IOException {
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeixin(share("微信朋友圈")).scene);
	}

	@Test
	public void saveToAlbumAddsImageToMediaStore() throws IOException {
		// Saving starts no activity, so share returns null; instead the image is expected as the
		// only row in MediaStore.
		assertNull(share("保存到相册"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void reviewModeShowsNoBannerAndNoInterstitial() throws Exception {
		serve("{\"review\": true}");
		// The pause and resume start the config fetch against the server that was just started.
		controller.pause().resume();
		awaitReview(true);
		// A new activity is set up once the flag is on, so its creation sees review mode; the
		// first activity was built before that.
		a = Robolectric.setupActivity(MainActivity.class);
		ViewGroup ad = a.findViewById(R.id.adcontent);
		assertFalse(ad.getChildAt(ad.getChildCount() - 1) instanceof BannerView);
		bothParents();
		// Twenty starts must add no shown dialog; InterstitialAD.show opens an AlertDialog, so any
		// interstitial would raise this count.
		int dialogs = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < 20; i++) {
			a.findViewById(R.id.btn_start).performClick();
		}
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void failedConfigFetchKeepsLastAnswer() throws Exception {
		serve("{\"review\": true}");
		controller.pause().resume();
		awaitReview(true);
		// With the server gone, the next fetch fails. The 500 ms sleep gives that thread time to
		// finish, and the flag must still be true.
		server.stop(0);
		controller.pause().resume();
		Thread.sleep(500);
		assertTrue(RemoteManager.sharedManager().inReview());
	}

	/** Resumes until the count comes round to the rating prompt, which only then shows. */
	AlertDialog resumeUntilPrompt() {
		// The resume in setUp was call 1, so RATE_EVERY - 1 more resumes, here 4, bring the count
		// to 5. No dialog may appear before the last of them.
		for (int i = 1; i < RateManager.RATE_EVERY; i++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			controller.pause().resume();
		}
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	@Test
	public void ratingPromptOpensStoreOnceRated() {
		// The positive button sets the rated flag and opens the market uri for the package.
		resumeUntilPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.welbelix.baobao", store.getDataString());
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Ten more resumes take the count from 5 to 15, past the multiples 10 and 15, yet the set
		// flag keeps the dialog count unchanged.
		for (int i = 0; i < 2 * RateManager.RATE_EVERY; i++) {
			controller.pause().resume();
		}
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void ratingPromptNoButtonOnlyCloses() {
		AlertDialog prompt = resumeUntilPrompt();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Five more resumes take the count from 5 to 10, so a new prompt, a different dialog
		// object, appears.
		for (int i = 0; i < RateManager.RATE_EVERY; i++) {
			controller.pause().resume();
		}
		assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}
