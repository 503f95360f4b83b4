/*
 * Robolectric tests of the "more" screens: password lock with idle unlock, logout and login with
 * another phone, feedback, update check and the user guide. Each test has the SD card mounted and
 * moves between screens by taking the intent a click started and building that activity from it.
 * Logging in again goes through BindPhoneActivity and LoginActivity, with the login's result
 * handed back by hand. The user id is shared through singletons (the service manager,
 * CipherHelper, UserStore) and the saved password through PasswordVerifier, so the relogin tests
 * put the first user back in a finally block.
 */
package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.impp.crypto.CipherHelper;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.PasswordVerifier;
import com.valnovio.impp.user.UserStore;

import stubserver.StubServer;

public class MoreTest extends AppTest {

	/** Clicks a view and starts the screen that the click opened from the current activity. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity screen, int id) throws Exception {
		// The click may start the screen from whichever activity IMPP holds as current, not from
		// the given screen, so the intent is taken from there.
		screen.findViewById(id).performClick();
		Intent intent = shadowOf(IMPP.getInstance().getCurrentActivity()).getNextStartedActivity();
		// The class comes from the intent's component name; the cast to T is unchecked and fails
		// only where the caller's variable type differs.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void slide(View slipSwitch, float x) {
		// Down and up at the same x, with times and y of 0: x = 1000 lands past the right end and
		// x = -1000 past the left, which the tests use to turn the switch on and off.
		slipSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		slipSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The host's SD card is mounted (the start chain checks it, the update is saved on it). */
	@Before
	public void mountSdCard() {
		// Runs after AppTest's server start, since JUnit 4 runs superclass @Before methods first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void lockTurnedOnThenUnlockRefusesWrongPassword() throws Exception {
		login();
		PasswordProtectionActivity protection = open(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.password);
		View slip = protection.findViewById(R.id.slip_switch);
		// Turning the lock on asks for the password twice.
		slide(slip, 1000);
		type(protection, R.id.input, "1234");
		type(protection, R.id.input_again, "1234");
		protection.findViewById(R.id.submit).performClick();
		assertEquals("密码保护已开启", ShadowToast.getTextOfLatestToast());

		// Five idle minutes bring up the lock screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// The idle timeout started the unlock screen from the protection screen.
		Intent intent = shadowOf(protection).getNextStartedActivity();
		UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
		type(unlock, R.id.input, "4321");
		unlock.findViewById(R.id.submit).performClick();
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the unlock screen open.
		assertFalse(unlock.isFinishing());
		type(unlock, R.id.input, "1234");
		unlock.findViewById(R.id.submit).performClick();
		assertTrue(unlock.isFinishing());

		// Turned off with the same password (this also leaves no lock to the next test's start).
		slide(slip, -1000);
		type(protection, R.id.input, "1234");
		// Turning the lock off asks for the password only once.
		protection.findViewById(R.id.submit).performClick();
		assertEquals("密码保护已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAndLoginWithAnotherPhoneSetsUpThatUser() throws Exception {
		// A bound phone makes the bind screen's header button log out, which relogin needs.
		AppConfig.saveUserPhone("13800000000");
		relogin("13800000001");
		int first = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
		// The first user gets a password that the second one must not inherit.
		PasswordVerifier.savePassword(RuntimeEnvironment.getApplication(), "1234");
		try {
			relogin("13900000002");
			// that user's data is set up as at start: its own folder, without the first user's lock
			int second = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
			assertNotEquals(first, second);
			// The user folder path ends in the new user's id.
			assertTrue(UserStore.getInstance().getUserDir().endsWith("/" + second + "/"));
			assertFalse(PasswordVerifier.hasPassword(RuntimeEnvironment.getApplication()));
		} finally { // the first user's files outlive the test
			// The first user's id is put back in both singletons before its password is
			// overwritten, so the overwrite reaches that user's data.
			CipherHelper.getInstance().setUserId(first);
			UserStore.getInstance().setUserId(first);
			PasswordVerifier.savePassword(RuntimeEnvironment.getApplication(), "");
		}
	}

	@Test
	public void reloginHandsTheIdleLockToTheNewUser() throws Exception {
		AppConfig.saveUserPhone("13800000000");
		// Visiting 13900000002 first gives that phone existing data when the test comes back to
		// it; the user of 13800000001 becomes the first one.
		relogin("13900000002");
		relogin("13800000001");
		int first = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
		try {
			PasswordProtectionActivity protection = open(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.password);
			slide(protection.findViewById(R.id.slip_switch), 1000);
			type(protection, R.id.input, "1357");
			type(protection, R.id.input_again, "1357");
			protection.findViewById(R.id.submit).performClick();

			relogin("13900000002"); // a user without a password (none of the first user's) gets no lock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			// Drains every started intent recorded by the application; none of them may be the
			// unlock screen.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				assertNotEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());

			relogin("13800000001"); // the first user's password arms it again
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			// After switching back, the very next start must be the unlock screen.
			assertEquals(UnlockActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			CipherHelper.getInstance().setUserId(first);
			UserStore.getInstance().setUserId(first);
			PasswordVerifier.savePassword(RuntimeEnvironment.getApplication(), "");
		}
	}

	/** Bind phone: logout, then login with another phone and its SMS code; waits until that user's data is set up. */
	private static void relogin(String phone) throws Exception {
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		// With a bound phone the header button logs out and starts the login screen for a result.
		bind.findViewById(R.id.headerRightBtn).performClick();
		Intent request = shadowOf(bind).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		type(login, R.id.txtLoginPhonenumber, phone);
		login.findViewById(R.id.btnLoginGetCode).performClick();
		// The method reference binds the code field once; its gaining focus is the sign that the
		// SMS request was answered.
		waitUntil(login.findViewById(R.id.txtLoginCode)::hasFocus); // the SMS is sent
		// StubServer hands out the code it expects for this phone.
		type(login, R.id.txtLoginCode, StubServer.identifyCode(phone));
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.txtLoginCode));
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(login::isFinishing);
		// Robolectric does not deliver results between activities, so the login's result is passed
		// to the bind screen by hand.
		shadowOf(bind).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The number is masked after its first three digits up to index 7: 13800000001 shows as
		// 138****0001.
		assertEquals("绑定手机号码：" + phone.substring(0, 3) + "****" + phone.substring(7), text(bind, R.id.phoneNumber));
		// The new user's setup ends asynchronously, so callers wait for the init flag.
		waitUntil(() -> IMPP.getInstance().getServiceManager().getBoolean("user_init", false));
	}

	@Test
	public void feedbackReachesServerAndEmptyOrTooLongIsRefused() throws Exception {
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		// An empty box is refused.
		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("您的意见对我们很重要，请输入", ShadowToast.getTextOfLatestToast());
		// Exactly 200 characters are already refused.
		type(feedBack, R.id.input, "意".repeat(200));
		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("您输入的字数超出限制200字，请您修改后提交", ShadowToast.getTextOfLatestToast());
		type(feedBack, R.id.input, "希望支持更多银行卡");
		feedBack.findViewById(R.id.submit).performClick();
		waitUntil(() -> "您的意见已收到，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
		// An accepted message clears the box.
		assertEquals("", text(feedBack, R.id.input));
	}

	@Test
	public void updateCheckWithoutAndWithNewerVersion() throws Exception {
		// The APK start is taken from the main screen, so login() has to build it.
		MainActivity main = login();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// A session by the card's serial has no bound phone to show.
		assertEquals(View.GONE, more.findViewById(R.id.bind).getVisibility());
		// The server first reports version 1.00, then 1.30, to get both answers.
		StubServer.setClientVersion("1.00");
		more.findViewById(R.id.update).performClick();
		waitUntil(() -> "您安装已是最新版".equals(ShadowToast.getTextOfLatestToast()));

		StubServer.setClientVersion("1.30");
		more.findViewById(R.id.update).performClick();
		// Waits until the latest dialog is one with a positive button, not an earlier dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
		dialog.findViewById(R.id.negativeButton).performClick(); // 以后再说
		assertFalse(dialog.isShowing());
		more.findViewById(R.id.update).performClick();
		// The second check must open a new dialog, not show the dismissed one again.
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The update leads to a start whose type is the Android package MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
	}

	@Test
	public void guideLastPageClosesIt() throws Exception {
		login();
		UserGuideActivity guide = open(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.help);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the fifth page; the idle lays out its views.
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof RelativeLayout)
				((ViewGroup) pager.getChildAt(i)).getChildAt(1).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void bindPhoneOpensAgainAfterALogoutWhoseLoginWasLeft() throws Exception {
		AppConfig.saveUserPhone("13800000000");
		// Logs out through the header button; the login screen it starts is never built.
		Robolectric.buildActivity(BindPhoneActivity.class).setup().get().findViewById(R.id.headerRightBtn).performClick();
		// the login screen is left without logging in: no phone is bound any more
		assertEquals("绑定手机号码：", text(Robolectric.buildActivity(BindPhoneActivity.class).setup().get(), R.id.phoneNumber));
	}
}
