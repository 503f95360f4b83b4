package com.valnovio.impp;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * The start command (README), outside the test run: the stand-in server, then the app from its launcher through
 * its Application and manifest until the start chain settles; prints the text of each screen and writes it as a
 * PNG under target/. With -Dimpp.start.login=PHONE it also logs in on the login screen (a wrong code first).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// login() returns once the start chain has settled, so the first picture shows its end
		// state.
		MainActivity main = login();
		show(main, "start");
		// Clicks the first-use guide's mask before the tabs are drawn.
		main.findViewById(R.id.mask1).performClick();
		// Robolectric's TabHost shows no tab and starts no tab activity: add the indicators and start the first tab's screen.
		TabHost host = main.getTabHost();
		for (String tag : new String[] { "MyPackage", "MyMap", "MyRecord", "More" }) {
			View indicator = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
			// A view has one parent, so each indicator leaves the host before the tab widget takes
			// it; width 0 with weight 1 gives the four tabs equal shares.
			host.removeView(indicator);
			host.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// The tab activity is built by hand and its decor view placed in tabcontent, since nothing
		// here attaches it.
		MyPackageActivity tab = Robolectric.buildActivity(MyPackageActivity.class, new Intent(main, MyPackageActivity.class))
				.create().start().postCreate(null).resume().get();
		((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle(); // the tiles' pending layout runs before the screen is drawn
		show(main, "main");
		String phone = System.getProperty("impp.start.login");
		if (phone == null)
			return;
		main.handler.sendEmptyMessage(2); // the chain's login step, as when auto-login is refused
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		TextView phoneView = login.findViewById(R.id.txtLoginPhonenumber), code = login.findViewById(R.id.txtLoginCode);
		shadowOf(login).setCurrentFocus(phoneView);
		phoneView.setText(phone);
		tap(login, R.id.btnLoginGetCode);
		String right = StubServer.identifyCode(phone);
		// The wrong code is 0000, or 1111 when 0000 is right, so the first try always fails.
		for (String c : new String[] { right.equals("0000") ? "1111" : "0000", right }) {
			code.setText(c);
			tap(login, R.id.btnLogin);
			show(login, c.equals(right) ? "login" : "login-wrong-code");
		}
		// Hands the login screen's result to main as onActivityResult would.
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitUntil(() -> !main.loadingDialog.isShowing());
		show(main, "main-after-login");
	}

	/** Clicks the view and waits for the toast that answers it. */
	private static void tap(Activity activity, int id) throws InterruptedException {
		// Counting before the click makes the wait end on a new toast even if its text repeats the
		// last.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size follows the w360dp-h640dp qualifiers scaled by the display density.
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		// Measured and laid out by hand at screen size before drawing.
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		texts(root, text);
		System.out.println("[screen " + activity.getClass().getSimpleName() + "]" + text + "\n[png] " + png.getAbsolutePath());
	}

	/**
	 * Invisible and gone subtrees add nothing; texts come depth-first, each after " | ".
	 */
	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" | ").append(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), text);
	}
}
