/*
 * Runs the app's whole interface as a bridged web page and answers numbered commands from that
 * page with native features: location, network type, camera and gallery images, payments, sharing,
 * phone calls, progress dialogs and a stored login. At start a background thread fetches a
 * start-up JSON that chooses the page URL and may offer an update download. Worker threads hand
 * their results to the UI thread through mHandler messages. Each native answer is built by
 * ResponseBase as a JSON string and pushed into the page by sendDataToWeb. Image results arrive
 * later in onActivityResult, and WeChat pay results arrive as a broadcast caught by MsgReceiver.
 */
package com.talvatec.gszc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.talvatec.gszc.lzyzsd.jsbridge.BridgeHandler;
import com.talvatec.gszc.lzyzsd.jsbridge.BridgeWebView;
import com.talvatec.gszc.lzyzsd.jsbridge.CallBackFunction;
import com.talvatec.gszc.model.ReqAlipay;
import com.talvatec.gszc.model.ReqBrowser;
import com.talvatec.gszc.model.ReqProgress;
import com.talvatec.gszc.model.ReqShare;
import com.talvatec.gszc.model.ReqTel;
import com.talvatec.gszc.model.ReqUser;
import com.talvatec.gszc.model.ReqWxPay;
import com.talvatec.gszc.model.RequstBase;
import com.talvatec.gszc.model.ResponseBase;
import com.talvatec.gszc.util.PayResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class MainActivity extends Activity implements BridgeHandler {

	private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Values for Message.what, each handled by a case in mHandler.
	 */
	private static final int RQF_AppStart = 0;
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int RQF_SysMsg = 3;
	private static final int RQF_AppUpdate = 4;
	private static final int RQF_AppClose = 5;
	private static final int RQF_WXPAY = 6;

	private static final int RQF_AppTest = 10;

	/**
	 * Request codes matched in onActivityResult; output_X and output_Y are the crop width and
	 * height, in pixels, asked of the gallery picker.
	 */
	private final int REQUEST_CODE_PICK_IMAGE = 1000;
	private final int REQUEST_CODE_CAPTURE_CAMEIA = 1001;
	private final int output_X = 200;
	private final int output_Y = 200;

	private BridgeWebView myWebView;
	private ImageView splashView;
	private Context mCx;
	/**
	 * Built only when the user accepts an update, shown by downFile and cancelled by down, so
	 * downFile must not run before it exists.
	 */
	private ProgressDialog pBar;
	/**
	 * Stays null until the first start request from onProgress, so a stop request that comes first
	 * does nothing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Kept across calls, so onLocation reuses the previous fix when no provider has one now.
	 */
	private Location mLocation = null;
	/**
	 * Set by onPicFile or onPhotoFile before the picker or camera starts, then read in
	 * onActivityResult and echoed in the image reply.
	 */
	private String strPhone = "";

	/**
	 * The system property gszc.starturl can override the start URL; onStartApp fetches it once per
	 * onCreate.
	 */
	private static String strStartUrl = System.getProperty("gszc.starturl",
			"http://m.shop.example/index/appIndex.do?flag=1");
	/**
	 * Written by onStartApp on the worker thread and read in the RQF_AppStart case after the
	 * message is sent.
	 */
	private String strWebviewUrl = "";
	private IWXAPI wxApi = null;
	private MsgReceiver msgReceiver;
	/**
	 * Saved by doWXPay so the later broadcast result can be reported with the URL of the same
	 * payment.
	 */
	private String respUrl = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCx = this;
		setContentView(R.layout.activity_main);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		// 注册广播接收器
		msgReceiver = new MsgReceiver();
		// The broadcast with this action carries the WeChat pay state; onDestroy unregisters this
		// receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talvatec.gszc.wxpay.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		myWebView = findViewById(R.id.webView);
		splashView = findViewById(R.id.imgSplash);
		// Page messages with no specific handler come to handler(), so this activity is the
		// command dispatcher.
		myWebView.setDefaultHandler(this);
		myWebView.setWebChromeClient(new WebChromeClient());
		// The HTTP call runs off the main thread, and onStartApp reports back only through
		// mHandler, never by touching views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onStartApp();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();

		XGPushManager.registerPush(mCx);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_AppStart:
				myWebView.loadUrl(strWebviewUrl);
				break;
			// When an update is offered, onStartApp also posts RQF_AppStart, so the page loads
			// whether the user picks download or cancel.
			case RQF_AppUpdate: {
				final String updateUrl = (String) msg.obj;
				Dialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle("系统更新")
						.setMessage("发现新版本，请更新！")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										pBar = new ProgressDialog(
												MainActivity.this);
										pBar.setTitle("正在下载");
										pBar.setMessage("请稍候...");
										pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										pBar.setCanceledOnTouchOutside(false);
										downFile(updateUrl);
									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();
			}
				break;
			// msg.obj is "<result>;url={<url>}" as built by doAlipay, which PayResult splits
			// apart; state stays 1 unless the status check passes, and the URL is URL-encoded
			// before it goes into the JSON.
			case RQF_PAY: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				Log.i(TAG, "resultinfo:" + resultInfo + ";url:"
						+ payResult.getUrl());
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				ResponseBase resp = new ResponseBase(106);
				int state = 1; // 0 是支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					state = 0;
				}
				String strJson = resp.getCmdAlipay(100, "123123", state,
						URLEncoder.encode(payResult.getUrl()));
				Log.i(TAG, "RQF_PAY:" + strJson);
				sendDataToWeb(strJson);
			}
				break;
			case RQF_LOGIN:
			// Both codes show msg.obj as a short toast; case 101 in handler() sends RQF_SysMsg
			// here.
			case RQF_SysMsg:
				Toast.makeText(MainActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			// Sent when start-up fails; the dialog's only button closes the activity.
			case RQF_AppClose: {
				Dialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setMessage("无法连接到服务器,请检查网络后再试！")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MainActivity.this.finish();
									}
								}).create();
				dialog.show();
			}
				break;
			// Shares a fixed sample title, text, link and image through onShare.
			case RQF_AppTest: {
				ReqShare reqShare = new ReqShare();
				reqShare.setTxt("测试分享内容!");
				reqShare.setUrl("http://m.shop.example/");
				reqShare.setImg("http://m.shop.example/image/index/logo.png");
				reqShare.setTitle("测试分享标题!");
				onShare(reqShare);
			}
				break;
			// arg1 holds the "wxpay" extra from MsgReceiver, 0 when the broadcast lacks it, and is
			// paired with respUrl from doWXPay.
			case RQF_WXPAY:{
				ResponseBase resp = new ResponseBase(107);
				String strJson = resp.getCmdWXpay(100, "123123", msg.arg1, URLEncoder.encode(respUrl));
				Log.i(TAG, "RQF_WXPAY:"+ strJson);
				sendDataToWeb(strJson);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Needs a 200 reply whose JSON holds an "obj" object with "url". isStart becomes true when
	 * there is no "vercode", when vercode is not newer, or when it is newer and "updateurl" is
	 * present. Example: installed code 3 and vercode 5 with updateurl posts RQF_AppUpdate and then
	 * RQF_AppStart; the same without updateurl leaves isStart false and posts RQF_AppClose even
	 * though the url was read. Any exception also ends in RQF_AppClose.
	 */
	private void onStartApp() {
		// 初始化发送请求
		boolean isStart = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// A 5 second connect timeout and a 20 second read timeout bound how long the start screen
		// can wait.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				20000);
		HttpGet httpGet = new HttpGet(strStartUrl);
		try {
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp != null) {
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = httpResp.getEntity().getContent();
					String result = readString(in);
					JSONObject jsonObject = new JSONObject(result)
							.getJSONObject("obj");
					if (jsonObject.has("url")) {
						strWebviewUrl = jsonObject.getString("url");
						if (jsonObject.has("vercode")) {
							int curCode = getVersionCode();
							int newVer = jsonObject.getInt("vercode");
							if (curCode < newVer) {
								if (jsonObject.has("updateurl")) {
									String updateUrl = jsonObject
											.getString("updateurl");
									Message msg = new Message();
									msg.what = RQF_AppUpdate;
									msg.obj = updateUrl;
									mHandler.sendMessage(msg);
									isStart = true;
								}
							} else {
								isStart = true;
							}
						} else {
							isStart = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isStart) {
			Message msg = new Message();
			msg.what = RQF_AppStart;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = RQF_AppClose;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Returns 0 when the package lookup fails, so any positive vercode then counts as newer.
	 */
	public int getVersionCode() {
		int i = 0;
		try {
			PackageInfo pi = mCx.getPackageManager().getPackageInfo(
					mCx.getPackageName(), 0);
			i = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Reads to the end of the stream in 1024-byte chunks and decodes all bytes at once as UTF-8,
	 * so a multibyte character split across two chunks is still decoded whole.
	 */
	private String readString(InputStream in) throws Exception {
		byte[] data = new byte[1024];
		int length = -1;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		while ((length = in.read(data)) != -1) {
			bout.write(data, 0, length);
		}
		return new String(bout.toByteArray(), "UTF-8");
	}

	/**
	 * Streams the response body into versionupgrade.apk at the external storage root, replacing
	 * any earlier copy; success and the caught I/O errors both end in down(), which closes pBar
	 * and lets update() check what was written.
	 */
	private void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(),
								"versionupgrade.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					down(); // 下载失败：关闭进度框，update() 删除残包并提示
				} catch (IOException e) {
					e.printStackTrace();
					down();
				}
			}
		}.start();
	}

	/**
	 * Posts to mHandler because cancelling the dialog, showing a toast and starting the installer
	 * must happen on the UI thread.
	 */
	private void down() {
		mHandler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Starts the package installer only when hasSameSignature passes; otherwise the file is
	 * deleted and a toast is shown. A missing or partial download fails the check, because archive
	 * info is then null.
	 */
	private void update() {
		File apkFile = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/versionupgrade.apk");
		if (!hasSameSignature(apkFile)) {
			apkFile.delete();
			Toast.makeText(MainActivity.this, "更新包校验失败！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads signatures from both the downloaded archive and the installed package. It returns true
	 * only when the package names match and the signature arrays are equal element by element in
	 * the same order. Any exception gives false.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = mCx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mCx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return mCx.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Back always asks for confirmation to close the app rather than stepping back in the page
	 * history; returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.btn_star).setMessage("确定退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							MainActivity.this.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			dialog.show();
			bHandle = true;
		} else {
			bHandle = super.onKeyDown(keyCode, event);
		}
		return bHandle;
	}

	/**
	 * The payload is URL-decoded and parsed by RequstBase; a failed parse is only logged and
	 * unknown indexes fall to default. Answers go out through sendDataToWeb, not through function.
	 * The log keeps the last 30 characters: a 10-character payload gives start max(0, -20) = 0, so
	 * the whole string is logged.
	 */
	@Override
	public void handler(String data, CallBackFunction function) {
		Log.i(TAG, "handler = init, data from web = "
				+ data.substring(Math.max(0, data.length() - 30)));
		try {
			String s = URLDecoder.decode(data);
			RequstBase objRequest = new RequstBase(s);
			if (objRequest.isParse()) {
				Log.i(TAG, "getCmdidx: " + objRequest.getCmdidx());
				switch (objRequest.getCmdidx()) {
				// Case 119 opens a page in an outside app; the image commands 118, 102 and 103 all
				// answer later with code 103 from onActivityResult.
				case 119: {
					ReqBrowser browser = objRequest.getCmdBrowser();
					onNewBrowser(browser);
				}
					break;
				case 105:
					onLocation();
					break;
				case 104:
					onNetworkInfo();
					break;
				case 118: {
					String strPhone = objRequest.getCmdPicPhoto();
					onSelectPic(strPhone);
				}
					break;
				case 102: {
					String strPhone = objRequest.getCmdPicPhoto();
					onPhotoFile(strPhone);
				}
					break;
				case 103: {
					String strPhone = objRequest.getCmdPicPhoto();
					onPicFile(strPhone);
				}
					break;
				// The payment runs asynchronously; its result returns through RQF_PAY for 106 or
				// RQF_WXPAY for 107.
				case 106: {
					ReqAlipay reqAlipay = objRequest.getCmdAlipay();
					doAlipay(reqAlipay.getPayinfo(), reqAlipay.getUrl());
				}
					break;
				case 107:{
					ReqWxPay reqWxpay = objRequest.getCmdWxpay();
					doWXPay(reqWxpay);
				}
					break;
				case 117:
				{
					ReqTel tel = objRequest.getCmdTel();
					onTelPhone(tel);
				}
					break;
				case 113:{
					ReqUser user = objRequest.getCmdSaveUser();
					onSaveUser(user);
				}
					break;
				case 108:{
					ReqProgress reqPro = objRequest.getCmdProgress();
					onProgress(reqPro);
				}
					break;
				case 101: {
					String strMsg = objRequest.getCmdMsgData();
					Message msg = new Message();
					msg.what = RQF_SysMsg;
					msg.obj = strMsg;
					mHandler.sendMessage(msg);
				}
					break;
				case 109: {
					ReqShare reqShare = objRequest.getCmdShare();
					onShare(reqShare);
				}
					break;
				// The first user-info request also hides the splash image, so the splash stays up
				// until the page asks for the login.
				case 115: {
					if(splashView.getVisibility() == View.VISIBLE)
						splashView.setVisibility(View.GONE);
					onGetUser();
				}
					break;
				default:
					break;
				}
			} else {
				Log.i(TAG, "request cmd is error!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 新建浏览器打开网页
	private void onNewBrowser(ReqBrowser browser) {
		Log.i(TAG, "loading url start ...;");
		if (browser != null) {
			Uri uri = Uri.parse(browser.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	// 上传对象到web网页
	private void sendDataToWeb(String data) {
		Log.i(TAG, "sendDataToWeb data length:" + data.length());
		myWebView.loadUrl("javascript:qmbGetApp(" + data + ")");
	}

	/**
	 * A null intent, as when the user cancels, gives no reply. Gallery images are read from the
	 * returned URI, or else from the cropped bitmap in the "data" extra. Either way the image
	 * becomes JPEG, then Base64 without line breaks, then URL-encoded text, sent as code 103 with
	 * strPhone.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			Uri uri = data.getData();
			Bitmap objPic = null;
			if (uri != null) {
				try {
					objPic = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					objPic = (Bitmap) bundle.get("data"); // 剪切后的图片
				}
			}

			if (objPic != null) {
				try {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					objPic.compress(Bitmap.CompressFormat.JPEG, 100, bao);// 100表示不压缩
					byte[] picBuf = bao.toByteArray();
					String ba1 = Base64.encodeToString(picBuf, 0, picBuf.length, Base64.NO_WRAP);
					Log.i(TAG, "ba1:" + ba1);
					ba1 = URLEncoder.encode(ba1);
					ResponseBase repObj = new ResponseBase(103);
					String strJson = repObj.getCmdPic(100, "123123", ba1, strPhone);
					sendDataToWeb(strJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap objPic = (Bitmap) bundle.get("data");
				// 压缩----begin
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				objPic.compress(Bitmap.CompressFormat.JPEG, 100, bao);// 100表示不压缩
				int options = 100;
				// Quality drops by 10 per pass until the integer kilobyte count is at most 50;
				// because of integer division, 52223 bytes gives 50 and stops the loop, while
				// 52224 gives 51 and goes on. Example: 120 KB at quality 100 is re-encoded at 90,
				// then 80, and so on.
				while (bao.toByteArray().length / 1024 > 50) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
					bao.reset();// 重置baos即清空baos
					options -= 10;// 每次都减少10
					objPic.compress(Bitmap.CompressFormat.JPEG, options, bao);// 这里压缩options%，把压缩后的数据存放到baos中
				}
				// 压缩----end
				byte[] picBuf = bao.toByteArray();
				String ba1 = Base64.encodeToString(picBuf, 0, picBuf.length, Base64.NO_WRAP);
				Log.i(TAG, "ba1:" + ba1);
				ba1 = URLEncoder.encode(ba1);
				ResponseBase repObj = new ResponseBase(103);
				String strJson = repObj.getCmdPic(100, "123123", ba1, strPhone);
				sendDataToWeb(strJson);
			} else {
				Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
			}
		}
	}

	
	//拨打电话
	private void onTelPhone(ReqTel tel){
		Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel.getPhone()));
		startActivity(intent); 
	}

	/**
	 * Both the camera and gallery buttons pass phone through, so the later reply carries it.
	 */
	private void onSelectPic(final String phone) {
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
		.setIcon(android.R.drawable.btn_star)
		.setMessage("选择图像来源？")// 设置提示框的消息
				// 设置确定按钮
		.setPositiveButton("拍照",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						onPhotoFile(phone);
					}
				})
				// 设置取消按钮
		.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				})
		.setNeutralButton("相册",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						onPicFile(phone);
					}
				})
		.create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	// 本地图像选择
	private void onPicFile(String phone) {
		strPhone = phone;
		Intent chooserIntent = new Intent(Intent.ACTION_PICK);
		chooserIntent.putExtra("crop", "true");
		chooserIntent.putExtra("aspectX", 1);
		chooserIntent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		chooserIntent.putExtra("outputX", output_X);
		chooserIntent.putExtra("outputY", output_Y);
		chooserIntent.putExtra("return-data", true);

		chooserIntent.setType("image/*");
		startActivityForResult(chooserIntent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Starts the camera only when external storage is mounted; otherwise it shows a toast and no
	 * reply reaches the page.
	 */
	private void onPhotoFile(String phone) {
		strPhone = phone;
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// 启动相机
			Intent chooserIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(chooserIntent,
					REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(),
					"请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Initialises the share SDK on each call, then opens its share sheet with the title, text,
	 * image URL and link from the request.
	 */
	private void onShare(ReqShare reqShare) {

		ShareSDK.initSDK(mCx);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(reqShare.getTitle());
		// text是分享文本
		oks.setText(reqShare.getTxt());
		// imageUrl是图片的网络路径
		oks.setImageUrl(reqShare.getImg());
		// url是分享链接
		oks.setUrl(reqShare.getUrl());
		oks.show(mCx);
	}

	/**
	 * A start request shows an indeterminate dialog and replaces the stored reference, so a later
	 * stop dismisses only the most recent one.
	 */
	private void onProgress(ReqProgress reqPro){
		if(reqPro.isStart()){
			progressDialog = ProgressDialog.show(mCx, reqPro.getTitle(), 
					reqPro.getTxt(), true);
		}
		else{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	
	// 自定义广播接收器
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int wxpayState = intent.getIntExtra("wxpay", 0);
			Message msg = new Message();
			msg.what = RQF_WXPAY;
			msg.arg1 = wxpayState;
			mHandler.sendMessage(msg);
		}
	}
	
	
	//获取定位信息
	@SuppressLint("InlinedApi")
	private void onLocation(){
		LocationManager locMan = (LocationManager) mCx
				.getSystemService(Context.LOCATION_SERVICE);
		if (locMan == null) {
			mLocation = new Location(LocationManager.PASSIVE_PROVIDER);
			mLocation.setLatitude(36.00);
			mLocation.setLongitude(112.00);
		}
		List<String> providers = locMan.getAllProviders();
		for (String provider : providers) {
			Location lastLocation = locMan.getLastKnownLocation(provider);
			if (lastLocation != null)
				mLocation = lastLocation;
		}
		if (mLocation == null) {
			mLocation = new Location(LocationManager.PASSIVE_PROVIDER);
			mLocation.setLatitude(36.00);
			mLocation.setLongitude(112.00);
		}
		ResponseBase gpsResp = new ResponseBase(105);
		String strJson = gpsResp.getCmdLocaltion(100, "123123",
				mLocation.getLongitude(), mLocation.getLatitude());
		sendDataToWeb(strJson);
	}
	
	
	// 上传当前网络类型
	private void onNetworkInfo(){
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			ResponseBase resp = new ResponseBase(104);
			String strJson = resp.getCmdNetInfo(100, "123123", info.getType());
			sendDataToWeb(strJson);
		}
	}
	
	
	//保存用户信息和绑定信鸽服务
	private void onSaveUser(ReqUser user){
		SharedPreferences sp = getSharedPreferences("SPInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); 
        editor.putString("account", user.getName());
        editor.putString("password", user.getPassword());
        editor.commit();
		String strToken = XGPushConfig.getToken(mCx);
		ResponseBase resp = new ResponseBase(113);
		String strJson = resp.getCmdSaveUser(100, "123123",user.getName(), strToken);
		sendDataToWeb(strJson);
	}
	
	//获取用户登录信息
	private void onGetUser(){
		ReqUser user = new ReqUser();
		SharedPreferences sp = getSharedPreferences("SPInfo", MODE_PRIVATE);
		user.setName(sp.getString("account", ""));
		user.setPassword(sp.getString("password", ""));
		ResponseBase resp = new ResponseBase(115);
		String strJson = resp.getCmdUserInfo(100, "123123", user.getName(), user.getPassword());
		sendDataToWeb(strJson);
	}
	
	// 支付宝支付
	private void doAlipay(final String s, final String url) {
		Thread payThread = new Thread() {
			public void run() {
				PayTask alipay = new PayTask(MainActivity.this);
				String res = alipay.pay(s);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = res + ";url={" + url + "}";
				mHandler.sendMessage(msg);
			}
		};
		payThread.start();
	}

	// 微信支付
	private void doWXPay(ReqWxPay reqWxpay) {
		respUrl = reqWxpay.getUrl();
		PayReq req = new PayReq();
		req.appId = reqWxpay.getAppId();
		req.partnerId = reqWxpay.getPartnerId();
		req.prepayId = reqWxpay.getPrepayId();
		req.packageValue = reqWxpay.getPackageValue();
		req.nonceStr = reqWxpay.getNonceStr();
		req.timeStamp = reqWxpay.getTimeStamp();
		req.sign = reqWxpay.getSign();
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(req);
	}

	@Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }
	
}
