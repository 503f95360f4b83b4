package com.valnovio.impp;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.valnovio.impp.framework.IMPP;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server on 127.0.0.1, the host's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		// The URL properties below take this server's addresses, so they are set only after it has
		// started.
		StubServer.start(0, 0);
		// Set before any activity is built in a test, so every screen uses this server's URLs.
		System.setProperty("impp.server.url", StubServer.serverUrl());
		System.setProperty("impp.gateway.url", StubServer.gatewayUrl());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** With the SD card mounted, opens the launcher and runs its start chain (auto-login by the card's serial, user init) until the main screen is ready. */
	protected static MainActivity login() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> IMPP.getInstance().getServiceManager().getBoolean("user_init", false) && !main.loadingDialog.isShowing());
		return main;
	}

	/** Runs the main looper (its clock too) until the condition holds (background requests answer meanwhile). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// A 20-second wall-clock limit, so a condition that never holds fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Advancing the looper's clock runs posted and delayed messages, and the real sleep
			// gives background threads time to answer and post back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
