package com.talvatec.gszc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.talvatec.gszc.util.PayResult;
import com.talvatec.gszc.wxapi.WXPayEntryActivity;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test gets a fresh activity from setUp, while the server and its port are shared by all of
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The page the default start answer tells the app to load; tests compare the last loaded URL
	 * against it.
	 */
	private static final String PAGE = "http://127.0.0.1/shop.html";

	// the shop's server: /start answers the start request, anything else is a package that is not signed
	private static HttpServer server;
	/**
	 * volatile because the server thread reads it while the test thread sets it.
	 */
	private static volatile String answer;

	private MainActivity app;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		// Created once and reused by later tests; port 0 lets the system choose a free port, which
		// base reads back.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = (exchange.getRequestURI().getPath().equals("/start")
						? answer : "not a package").getBytes("UTF-8");
				// A body length of 0 would mean chunked encoding here, not an empty reply.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			// Directs the app's start request to /start on this server.
			System.setProperty("gszc.starturl", base() + "/start");
		}
		// Mounted storage is where each test starts; the camera test switches it to removed
		// partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Default answer: obj.url is PAGE, with no vercode or updateurl.
		start("{\"obj\":{\"url\":\"" + PAGE + "\"}}");
	}

	private static String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * answer is set before the activity is built, since building it can send the start request at
	 * once.
	 */
	private void start(String startAnswer) throws Exception {
		answer = startAnswer;
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = app.findViewById(R.id.webView);
		// Returns when the page is loaded or a dialog shows, or after await's ten seconds.
		await(() -> shadowOf(web).getLastLoadedUrl() != null
				|| ShadowDialog.getLatestDialog() != null);
	}

	/**
	 * Polls up to 400 times 25 ms apart, about ten seconds, idling the main looper each time so
	 * results from other threads are delivered; on timeout it returns silently and the next
	 * assertion fails.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// a message from the page, as the page sends it
	private void send(String json) throws Exception {
		// Calling the client directly runs BridgeWebView's interception as for a real navigation,
		// without loading anything.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"yy://" + URLEncoder.encode(json, "UTF-8"));
		// Runs what the handler posted to the main thread before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the last call that the page received: qmbGetApp(json)
	private JSONObject received() throws Exception {
		// Only a javascript: URL counts as a reply; the loaded page alone does not.
		await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:qmbGetApp(") && url.endsWith(")"));
		// 21 is the length of javascript:qmbGetApp(, so the substring is the JSON between the
		// parentheses.
		return new JSONObject(url.substring(21, url.length() - 1));
	}

	private JSONObject data(int cmdidx) throws Exception {
		JSONObject json = received();
		// The reply must echo the request's cmdidx.
		assertEquals(cmdidx, json.getInt("cmdidx"));
		return json.getJSONObject("data");
	}

	/**
	 * Only the newest dialog is checked; it must be an AlertDialog on screen with exactly this
	 * message.
	 */
	private AlertDialog dialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage());
		return dialog;
	}

	private void click(AlertDialog dialog, int which, String text) {
		// The label is checked first, so a changed button order fails here instead of clicking the
		// wrong choice.
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Runs what the click posted, such as closing the app after the exit dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity takes each start in turn, so two calls check two starts in order.
	 */
	private Intent started(String action, String data) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
		return intent;
	}

	// the camera or the gallery answers with a picture; the page gets it with the phone
	private void picture(String action, String phone) throws Exception {
		IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		Intent result = new Intent().putExtra("data",
				Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, result);
		// The picture reply always comes under cmdidx 103, also after the camera command 102.
		JSONObject data = data(103);
		assertEquals(phone, data.getString("phone"));
		// pic is URL-encoded Base64 with flag 0, the default; 0xFF 0xD8 opens every JPEG.
		byte[] jpeg = Base64.decode(URLDecoder.decode(data.getString("pic"), "UTF-8"), 0);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	// a payment's answer: its state and the message's url, URL-encoded
	private void paid(int cmdidx, int state, String url) throws Exception {
		JSONObject data = data(cmdidx);
		assertEquals(state, data.getInt("state"));
		assertEquals(url, data.getString("url"));
	}

	/**
	 * The default answer loads PAGE; an answer without obj.url shows the connection error, whose
	 * confirm button closes the app.
	 */
	@Test
	public void startLoadsTheServersPageOrClosesWithoutOne() throws Exception {
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		start("{\"obj\":{}}");
		click(dialog("无法连接到服务器,请检查网络后再试！"), AlertDialog.BUTTON_POSITIVE, "确定");
		assertTrue(app.isFinishing());
	}

	@Test
	public void updateDeletesAPackageNotSignedAsTheApp() throws Exception {
		// With vercode 2 the app offers an update, and the package fetched from /app.apk is plain
		// text, so the check fails, a toast reports it and no versionupgrade.apk is left behind.
		start("{\"obj\":{\"url\":\"" + PAGE + "\",\"vercode\":2,\"updateurl\":\""
				+ base() + "/app.apk\"}}");
		click(dialog("发现新版本，请更新！"), AlertDialog.BUTTON_POSITIVE, "确定");
		// The failure arrives asynchronously, so the toast is awaited.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("更新包校验失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(),
				"versionupgrade.apk").exists());
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(dialog("确定退出？"), AlertDialog.BUTTON_POSITIVE, "确定");
		assertTrue(app.isFinishing());
	}

	@Test
	public void browserOpensTheUrl() throws Exception {
		// cmdidx 119 opens data.url through ACTION_VIEW.
		send("{\"cmdidx\":119,\"data\":{\"url\":\"http://a.example/\"}}");
		started(Intent.ACTION_VIEW, "http://a.example/");
	}

	@Test
	public void locationIsTheLastKnownOrTheDefault() throws Exception {
		// With no last known fix the app answers longitude 112.0 and latitude 36.0.
		located(112.0, 36.0);
		LocationManager locMan = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLongitude(103.8);
		last.setLatitude(36.1);
		// a fix from the first provider only stays, though the later ones have none
		shadowOf(locMan).setLastKnownLocation(locMan.getAllProviders().get(0), last);
		located(103.8, 36.1);
	}

	// asks for the location; the page gets these
	private void located(double longitude, double latitude) throws Exception {
		// cmdidx 105 needs no data object.
		send("{\"cmdidx\":105}");
		JSONObject data = data(105);
		// A delta of 0 demands exact values.
		assertEquals(longitude, data.getDouble("longitude"), 0);
		assertEquals(latitude, data.getDouble("latitude"), 0);
	}

	@Test
	public void networkTypeIsSent() throws Exception {
		// TYPE_WIFI is 1, so the reply's type must be 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED));
		send("{\"cmdidx\":104}");
		assertEquals(ConnectivityManager.TYPE_WIFI, data(104).getInt("type"));
	}

	@Test
	public void pictureSourceIsAsked() throws Exception {
		// cmdidx 118 asks for the source: the positive button 拍照 starts the camera, the neutral 相册
		// the gallery; each choice needs a new request because the click closes the dialog.
		send("{\"cmdidx\":118,\"data\":{\"phone\":\"138\"}}");
		click(dialog("选择图像来源？"), AlertDialog.BUTTON_POSITIVE, "拍照");
		// The action of MediaStore.ACTION_IMAGE_CAPTURE, with no data URI attached.
		started("android.media.action.IMAGE_CAPTURE", null);
		send("{\"cmdidx\":118,\"data\":{\"phone\":\"138\"}}");
		click(dialog("选择图像来源？"), AlertDialog.BUTTON_NEUTRAL, "相册");
		started(Intent.ACTION_PICK, null);
	}

	@Test
	public void cameraPictureReachesThePageOrAsksForTheCard() throws Exception {
		// 102 takes a photo, and the reply carries the phone sent with the request.
		send("{\"cmdidx\":102,\"data\":{\"phone\":\"138\"}}");
		picture("android.media.action.IMAGE_CAPTURE", "138");
		// With storage removed the camera is not started and a toast asks for the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		send("{\"cmdidx\":102,\"data\":{\"phone\":\"138\"}}");
		assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPictureReachesThePage() throws Exception {
		send("{\"cmdidx\":103,\"data\":{\"phone\":\"139\"}}");
		picture(Intent.ACTION_PICK, "139");
	}

	@Test
	public void alipayAnswersUnpaidWithTheUrl() throws Exception {
		send("{\"cmdidx\":106,\"data\":{\"payinfo\":\"p\",\"url\":\"http://a.example/paid\"}}");
		paid(106, 1, "http%3A%2F%2Fa.example%2Fpaid");
	}

	@Test
	public void wxpayAnswersThroughItsResultActivity() throws Exception {
		// WXAPIFactory's sendReq starts WXPayEntryActivity with errCode -2; running it broadcasts
		// -2 and finishes, and the app passes -2 to the page as the state.
		send("{\"cmdidx\":107,\"data\":{\"prepayId\":\"w1\",\"url\":\"http://a.example/wx\"}}");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup()
				.get().isFinishing());
		// Delivers the broadcast to the app's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		paid(107, -2, "http%3A%2F%2Fa.example%2Fwx");
	}

	@Test
	public void telDialsThePhone() throws Exception {
		// 117 uses ACTION_CALL, which places the call rather than opening the dialer.
		send("{\"cmdidx\":117,\"data\":{\"phone\":\"10086\"}}");
		started(Intent.ACTION_CALL, "tel:10086");
	}

	@Test
	public void userIsKeptAndTheTokenSent() throws Exception {
		// 113 stores name and password in SPInfo under account and password and answers with the
		// name and the push token.
		send("{\"cmdidx\":113,\"data\":{\"name\":\"li\",\"password\":\"pw\"}}");
		SharedPreferences sp = app.getSharedPreferences("SPInfo", Context.MODE_PRIVATE);
		assertEquals("li", sp.getString("account", null));
		assertEquals("pw", sp.getString("password", null));
		JSONObject data = data(113);
		assertEquals("li", data.getString("name"));
		assertEquals(XGPushConfig.getToken(app), data.getString("token"));
	}

	@Test
	public void progressShowsAndStops() throws Exception {
		// 108 with start true shows a ProgressDialog titled T with message X; start false
		// dismisses the same dialog.
		send("{\"cmdidx\":108,\"data\":{\"start\":true,\"title\":\"T\",\"txt\":\"X\"}}");
		ProgressDialog progress = (ProgressDialog) dialog("X");
		assertEquals("T", shadowOf(progress).getTitle());
		send("{\"cmdidx\":108,\"data\":{\"start\":false}}");
		assertFalse(progress.isShowing());
	}

	@Test
	public void messageIsToasted() throws Exception {
		// 101 shows data.msg as a toast.
		send("{\"cmdidx\":101,\"data\":{\"msg\":\"你好\"}}");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareCarriesTitleTextAndLink() throws Exception {
		// 109 opens a chooser whose inner intent carries the title as subject and txt, img and url
		// joined in the text.
		send("{\"cmdidx\":109,\"data\":{\"title\":\"T\",\"txt\":\"X\",\"img\":\"i\",\"url\":\"http://a.example/\"}}");
		Intent share = started(Intent.ACTION_CHOOSER, null)
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("X") && text.contains("http://a.example/"));
	}

	@Test
	public void userInfoHidesTheSplashAndSendsTheKeptUser() throws Exception {
		// 115 hides the splash image and answers with the user that 113 stored.
		send("{\"cmdidx\":113,\"data\":{\"name\":\"li\",\"password\":\"pw\"}}");
		send("{\"cmdidx\":115}");
		assertEquals(View.GONE, app.findViewById(R.id.imgSplash).getVisibility());
		JSONObject data = data(115);
		assertEquals("li", data.getString("name"));
		assertEquals("pw", data.getString("password"));
	}

	@Test
	public void whatIsNotARequestChangesNothing() throws Exception {
		// Text that is not JSON, and JSON without cmdidx, leave isParse false and are ignored: no
		// page call, toast, dialog or started activity.
		send("not json");
		send("{\"data\":{\"msg\":\"x\"}}");
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void payResultReadsTheSdksText() {
		// memo is skipped because PayResult keeps only three keys; result keeps its inner quotes
		// and url keeps its ?a=1.
		PayResult result = new PayResult(
				"resultStatus={9000};memo={};result={success=\"true\"};url={http://a.example/?a=1}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("success=\"true\"", result.getResult());
		assertEquals("http://a.example/?a=1", result.getUrl());
	}
}
