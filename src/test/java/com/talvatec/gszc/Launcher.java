/*
 * Runs MainActivity under Robolectric and drives it from standard input. run fakes a Wi-Fi
 * connection and mounted storage, starts the activity and waits for a first page or dialog. Each
 * input line then becomes a back press, a click on a visible dialog button with that text, or
 * otherwise a message from the page. After each line settle drains the main looper and answers
 * activities the app starts, and report prints only what changed since the last report, using the
 * last* fields as shared state.
 */
package com.talvatec.gszc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// The start: plays the phone and the page around MainActivity, a line of standard input at a time (see README).
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * This order fixes the order in which describe lists buttons and in which button matches them.
	 */
	private static final int[] BUTTONS = { AlertDialog.BUTTON_POSITIVE,
			AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };

	private PrintStream out;
	private MainActivity app;
	private WebView web;
	/**
	 * What report printed last; a line is printed only when the current value differs.
	 */
	private String lastUrl;
	private Toast lastToast;
	private Dialog lastDialog;
	private boolean dialogShown;

	/**
	 * Runs the run test through JUnitCore so Robolectric's runner loads the Android classes;
	 * failures go to standard error and make main end with an exception.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (!result.wasSuccessful()) {
			throw new IllegalStateException("the run failed");
		}
	}

	@Test
	public void run() throws Exception {
		// Autoflush writes each line out at once, before the next input line is read, and UTF-8
		// keeps the Chinese dialog and toast text intact.
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		// Mounted storage, so camera requests are not refused with the SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager connectMgr = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi connection, so network checks in the app find a connected network.
		shadowOf(connectMgr).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED));
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = app.findViewById(R.id.webView);
		// Waits at most 30 seconds for start-up to end in a loaded page or a dialog; report then
		// prints whichever came.
		long end = System.currentTimeMillis() + 30000;
		while (shadowOf(web).getLastLoadedUrl() == null
				&& ShadowDialog.getLatestDialog() == null
				&& System.currentTimeMillis() < end) {
			// idle runs the work that other threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// Stops at the end of input or once the app is finishing, e.g. after the exit dialog is
		// confirmed.
		while (!app.isFinishing() && (line = in.readLine()) != null) {
			// Because back is tested first, a dialog button whose text is literally back cannot be
			// clicked.
			Button button = button(line);
			if (line.equals("back")) {
				app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (button != null) {
				button.performClick();
			} else {
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
						"yy://" + URLEncoder.encode(line, "UTF-8"));
			}
			// settle runs before report so the printed state includes what the line caused.
			settle();
			report();
		}
	}

	// the button of the dialog on screen whose text is the line
	private Button button(String text) {
		// Only the newest dialog is considered, and only while it is an AlertDialog on screen;
		// ProgressDialog extends AlertDialog, so its buttons count too.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return null;
		}
		for (int which : BUTTONS) {
			Button button = ((AlertDialog) dialog).getButton(which);
			// The text must match exactly, e.g. the line 确定 clicks a button labelled 确定.
			if (button != null && button.getVisibility() == View.VISIBLE
					&& text.equals(button.getText().toString())) {
				return button;
			}
		}
		return null;
	}

	// runs the main looper, and answers what the app starts, until a second passes with nothing to do
	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 5000;
		long quiet = System.currentTimeMillis() + 1000;
		// Ends after one quiet second or five seconds overall, whichever is first; e.g. work at
		// 0.3 s and 0.8 s moves quiet to 1.8 s, so settle returns about 1.8 s after it began.
		while (System.currentTimeMillis() < Math.min(quiet, end)) {
			// Because of ||, answer runs only when the looper is idle; idle then runs whatever the
			// answered activity posted.
			if (!looper.isIdle() || answer()) {
				looper.idle();
				quiet = System.currentTimeMillis() + 1000;
			}
			// The sleep gives background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Takes the next activity the app started and plays its part, returning false when none is
	 * pending so settle can count the round as quiet; the requestCode check below tells plain
	 * starts from starts for a result.
	 */
	private boolean answer() throws Exception {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		if (started == null) {
			return false;
		}
		Intent intent = started.intent;
		ComponentName component = intent.getComponent();
		// Activities of the app's own package, such as WXPayEntryActivity started by
		// WXAPIFactory.sendReq, are built with the same intent so their onCreate runs.
		if (component != null && component.getPackageName().equals(app.getPackageName())) {
			Robolectric.buildActivity(Class.forName(component.getClassName())
					.asSubclass(Activity.class), intent).setup();
			return true;
		}
		// A chooser carries the real share intent in EXTRA_INTENT; its subject and text print on
		// one line, with newlines turned into spaces.
		Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (shared != null) {
			out.println("share: " + shared.getStringExtra(Intent.EXTRA_SUBJECT)
					+ " | " + shared.getStringExtra(Intent.EXTRA_TEXT).replace("\n", " "));
		} else {
			// Other intents print as action and data, e.g. a call with tel:10086.
			out.println("intent: " + intent.getAction() + " " + intent.getData());
		}
		if (started.requestCode >= 0) {
			// the camera or the gallery answers with a picture
			Intent data = new Intent();
			data.putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
			// receiveResult matches the result to the request by its intent, so the app's
			// activity-result handling gets RESULT_OK with the bitmap.
			shadowOf(app).receiveResult(intent, Activity.RESULT_OK, data);
		}
		// true even when nothing is sent back, so settle keeps looping for the effects of the
		// start.
		return true;
	}

	private void report() {
		String url = shadowOf(web).getLastLoadedUrl();
		if (url != lastUrl) { // every call that the app makes is a new string
			out.println("page: " + url);
			lastUrl = url;
		}
		Toast toast = ShadowToast.getLatestToast();
		// Compared by identity, so a new toast with the same text is still printed.
		if (toast != lastToast) {
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean shown = dialog != null && dialog.isShowing();
		// Prints when a different dialog appears or the same one is shown or dismissed.
		if (dialog != lastDialog || shown != dialogShown) {
			out.println(shown ? describe((AlertDialog) dialog) : "dialog closed");
			lastDialog = dialog;
			dialogShown = shown;
		}
		if (app.isFinishing()) {
			out.println("app closed");
		}
	}

	/**
	 * Gives dialog:, then the title and a colon when the title is non-empty, then the message,
	 * then each visible button in brackets in BUTTONS order, e.g. dialog: T: X [OK].
	 */
	private String describe(AlertDialog dialog) {
		CharSequence title = shadowOf(dialog).getTitle();
		StringBuilder text = new StringBuilder("dialog: ");
		if (title != null && title.length() > 0) {
			text.append(title).append(": ");
		}
		text.append(shadowOf(dialog).getMessage());
		for (int which : BUTTONS) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				text.append(" [").append(button.getText()).append("]");
			}
		}
		return text.toString();
	}
}
