/*
 * Checks start-up and network behaviour against the test server. It covers the start chain's login
 * by terminal serial and the tiles that chain leaves, phone login by code, and the unlock screen
 * followed by the SD-card warning and idle lock. It also covers rekeying an unknown session, retry
 * after a network error, download without a content length and Wi-Fi state reporting. Tests that
 * drive screens poll with waitUntil, since the app's work ends on later looper turns or other
 * threads.
 */
package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.DataStore;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.PasswordVerifier;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.FileDownloader;
import com.valnovio.impp.net.NetStateManager;
import com.valnovio.impp.net.NetworkType;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

public class StartupTest extends AppTest {

	/**
	 * Eleven digits; also the body served in the download test.
	 */
	private static final String PHONE = "13800138000";

	@Test
	public void startChainLogsInByTheCardSerialAndFinishes() throws Exception {
		// login() runs the start chain to its end; the checks below read what it stored.
		MainActivity main = login();
		DataStore data = IMPP.getInstance().getServiceManager();
		assertEquals("86A1000000000001", data.getString("TERMINAL_SN"));
		// The default 0 means no user, so any positive id shows the login was accepted.
		assertTrue(data.getInt("USER_ID", 0) > 0);
		// The default is true, so false proves the flag was written, not just absent.
		assertEquals(false, data.getBoolean(DataStore.needLoginKey, true));
		// finishInit showed the first-use guide once
		assertEquals(View.VISIBLE, main.findViewById(R.id.mask1).getVisibility());
		assertEquals(false, AppConfig.isPackageGuideShown());
		// the four bundled cards, unpacked from assets/cards, stand in My cards as installed tiles
		MyPackageActivity tab = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
		// The tiles sit in the drag view's first child; children with no cardName view are
		// skipped.
		ViewGroup grid = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.scrollDragView)).getChildAt(0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (tile.findViewById(R.id.cardName) == null)
				continue;
			names.add(((TextView) tile.findViewById(R.id.cardName)).getText().toString());
			assertNull(((ImageView) tile.findViewById(R.id.cardState)).getDrawable()); // no "not downloaded" mark
		}
		// Order matters: names are collected in grid order.
		assertEquals(List.of("话费充值", "游戏充值", "噗啪次卡", "咖啡会员卡"), names);
	}

	@Test
	public void phoneLoginRefusesAWrongCodeAndSavesTheRightOne() throws Exception {
		// No card serial in this session, so the phone and code are kept for the next auto-login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView phone = login.findViewById(R.id.txtLoginPhonenumber), code = login.findViewById(R.id.txtLoginCode);
		shadowOf(login).setCurrentFocus(phone);
		phone.setText(PHONE);
		login.findViewById(R.id.btnLoginGetCode).performClick();
		// The code request runs in the background; the server holding a code for this phone shows
		// it arrived.
		waitUntil(() -> StubServer.identifyCode(PHONE) != null);
		String right = StubServer.identifyCode(PHONE);
		// 1111 when the right code is 0000, otherwise 0000, so the code is always wrong.
		code.setText(right.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must leave no user id stored.
		assertEquals(0, IMPP.getInstance().getServiceManager().getInt("USER_ID", 0));
		code.setText(right);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) > 0);
		assertEquals(PHONE, AppConfig.getUserPhone());
		// The accepted code is kept as the password for the next auto-login.
		assertEquals(right, AppConfig.getUserPassword());
	}

	@Test
	public void aSetPasswordLocksTheStartThenTheSdCheckAndTheIdleLockFollow() throws Exception {
		StubServer.setClientVersion("1.00"); // no update to offer at the second start
		login();
		// With a password saved, the next MainActivity start asks for it before the rest of the
		// chain.
		PasswordVerifier.savePassword(RuntimeEnvironment.getApplication(), "1234");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
			Intent unlock = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
			// Set before the unlock result, since the step after unlocking checks the SD card.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			// The chain waits on UnlockActivity's result, which the test delivers by hand.
			shadowOf(main).receiveResult(unlock, Activity.RESULT_OK, null);
			waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
			assertEquals("嘿，您未插入SD卡，某些功能将无法使用！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
			// Five minutes of idle looper time bring the lock back with no input.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			assertEquals(UnlockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally { // the user's files outlive the test
			PasswordVerifier.savePassword(RuntimeEnvironment.getApplication(), "");
		}
	}

	@Test
	public void handshakeRekeysOnceWhenTheSessionIsUnknown() throws Exception {
		// A code request needs a session, so each call goes through the handshake.
		JSONObject info = new JSONObject().put("PHONE_NUMBER", PHONE).put("PID", "1");
		ApiClient.getInstance().request("GET_IDENTIFY_CODE", "USER", info);
		// a restarted server knows no session: it answers 001801 and the client exchanges a new key
		StubServer.start(0, 0);
		// Points the client at the new server while it keeps its old session, which that server
		// does not know.
		System.setProperty("impp.server.url", StubServer.serverUrl());
		ApiClient.getInstance().request("GET_IDENTIFY_CODE", "USER", info);
		// A stored code shows the second request got through after rekeying.
		assertTrue(StubServer.identifyCode(PHONE) != null);
	}

	@Test
	public void networkErrorOffersARetryThatLogsIn() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// No active network stops the start chain at the retry dialog.
		shadowOf(network).setActiveNetworkInfo(null);
		// Storage is mounted so the network warning, not the SD one, is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("嘿，您的网络有问题哦", ((TextView) retry.findViewById(R.id.message)).getText().toString());
		// The network must be back before the retry, or the dialog would return.
		shadowOf(network).setActiveNetworkInfo(connected);
		retry.findViewById(R.id.positiveButton).performClick();
		// user_init set and the loading dialog gone mark the chain's end after the retry.
		waitUntil(() -> IMPP.getInstance().getServiceManager().getBoolean("user_init", false) && !main.loadingDialog.isShowing());
		assertTrue(IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) > 0);
	}

	@Test
	public void fileSentWithoutALengthIsDownloadedWhole() throws Exception {
		// Port 0 takes a free port, read back below to build the URL.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes the JDK server send the body chunked with no Content-Length, so
			// the downloader must read to end of stream.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(PHONE.getBytes());
			ex.close();
		});
		chunked.start();
		File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked");
		new FileDownloader().download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/", dest.getPath());
		// download() has returned, so the file is written before the server stops.
		chunked.stop(0);
		assertEquals(PHONE, new String(Files.readAllBytes(dest.toPath())));
	}

	@Test
	public void connectedWifiIsReportedAsWifi() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A network id of 1 marks Wi-Fi as connected; −1 would mean no network.
		shadowOf(info).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(info);
		// The receiver is called directly with the connectivity action; networkState is static, so
		// the result is read from the class.
		new NetStateManager.NetStateReceive().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(NetworkType.WIFI, NetStateManager.networkState);
	}
}
