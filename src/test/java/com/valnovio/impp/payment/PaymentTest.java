/*
 * Robolectric tests of the top-up, payment channel and bank-balance screens against the stub
 * server. openCard makes a hand-built card current and opens a screen. Robolectric does not start
 * the activities a screen launches, so next() builds each one from the caller's recorded intent,
 * and returnTo() feeds its result back, chaining the top-up, channel-list and payment screens by
 * hand. PINs are typed by clicking PasswordKeyboard keys, and switches on the stub server and the
 * Alipay service decide whether a payment is declined or approved.
 */
package com.valnovio.impp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.dramenia.UnionPayLib.CardReader;
import com.valnovio.impp.AppTest;
import com.valnovio.impp.R;
import com.valnovio.impp.business.CashChargeActivity;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.PasswordKeyboard;

import stubserver.StubServer;

public class PaymentTest extends AppTest {

	/**
	 * The number the payment and enquiry screens show once the card has been read; tests wait on
	 * it before typing a PIN.
	 */
	private static final String CARD_NO = "6228 4800 0000 0000 001";

	/** As runCardApp does after the certificate check: the card made current, its screen opened with no extras. */
	private static <T extends Activity> T openCard(String appId, Class<T> screen) throws Exception {
		login();
		CardInfo card = new CardInfo();
		// The app id picks the flow: 1 is the one-card top-up through the channel list, 4 the
		// e-cash flows that go straight to PaymentActivity.
		card.setAppId(appId);
		card.setAppCardId("1001");
		StorageManager.getInstance().setCurrentCard(card);
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The balance that the top-up screen shows, in fen; -1 before it is read. */
	private static long shownBalance(Activity charge) {
		// Every non-digit is dropped, so a shown "50.00" reads as 5000 fen; no digits at all gives
		// -1.
		String shown = text(charge, R.id.tvBalanceMoney).replaceAll("\\D", "");
		return shown.isEmpty() ? -1 : Long.parseLong(shown);
	}

	/** The screen that the caller started for a result, opened with its intent. */
	private static <T extends Activity> T next(Activity caller, Class<T> screen) throws Exception {
		// Peek waits without consuming, and get then takes the intent, so a later call sees the
		// next started screen.
		waitUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
	}

	private static void returnTo(Activity caller, Activity finished) throws Exception {
		waitUntil(finished::isFinishing);
		// receiveResult finds the caller's request by the finished screen's own intent and
		// delivers that screen's result code and data to the caller.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Taps the keyboard's keys: digits, '-' delete, '=' confirm. */
	private static void keys(TextView field, PasswordKeyboard keyboard, String keys) {
		field.performClick();
		for (char key : keys.toCharArray()) {
			// Only the twelve characters of this string are keys. Example: '0' is index 10, row 3,
			// column 1; '=' is 11, row 3, column 2. Any other character gives -1, whose child is
			// null.
			int at = "123456789-0=".indexOf(key);
			((ViewGroup) ((ViewGroup) keyboard.getContentView()).getChildAt(at / 3)).getChildAt(at % 3).performClick();
		}
		// Runs the work the key clicks posted before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one-card top-up of the 50 yuan tile, up to the channel list. */
	private static PaywayActivity payway(CashChargeActivity charge) throws Exception {
		// The confirmation text shows once the 50 yuan tile has been chosen.
		waitUntil(() -> text(charge, R.id.tvSureAmout).equals("充值金额：50元"));
		charge.findViewById(R.id.btnSureCashCharge).performClick();
		PaywayActivity payway = next(charge, PaywayActivity.class);
		waitUntil(payway.findViewById(R.id.payway_holder)::isShown);
		return payway;
	}

	private static CashChargeActivity oneCardFifty() throws Exception {
		CashChargeActivity charge = openCard("1", CashChargeActivity.class);
		// Waiting for the first balance read lets tests take it as the starting balance.
		waitUntil(() -> shownBalance(charge) >= 0);
		charge.findViewById(R.id.btnCFifty).performClick();
		return charge;
	}

	@Test
	public void oneCardTopUpPaysByBankCardFromTheChannelList() throws Exception {
		CashChargeActivity charge = oneCardFifty();
		long before = shownBalance(charge);
		PaywayActivity payway = payway(charge);
		// The server lists two channels, bank card and Alipay; the first, bank card, is taken here
		// without selecting it.
		assertEquals(2, payway.paywayList.getCount());
		payway.findViewById(R.id.btnNextPayment).performClick();
		PaymentActivity payment = next(payway, PaymentActivity.class);
		waitUntil(() -> text(payment, R.id.tvPayCardNo).equals(CARD_NO));
		keys(payment.payPasswordText, payment.keyboard, "12345=");
		// Five digits are refused with a toast, and no payment is sent.
		assertEquals("密码输入不足六位", ShadowToast.getTextOfLatestToast());
		keys(payment.payPasswordText, payment.keyboard, "6=");
		waitUntil(() -> payment.animator.getDisplayedChild() == 2);
		// The gateway is still declining, so the payment ends on the failure page with its error
		// text.
		assertEquals("失败原因：错误码01,发卡方原因拒绝该笔交易！", text(payment, R.id.tverrinfos));
		payment.findViewById(R.id.btnBackPay).performClick();
		waitUntil(() -> payment.animator.getDisplayedChild() == 0);
		StubServer.setPaymentsPay(true);
		keys(payment.payPasswordText, payment.keyboard, "123456=");
		waitUntil(() -> payment.animator.getDisplayedChild() == 1);
		payment.findViewById(R.id.btnSurePayResult).performClick();
		returnTo(payway, payment);
		returnTo(charge, payway);
		// Result code 0 is the paid outcome that the top-up screen acts on.
		assertEquals(0, shadowOf(payway).getResultCode());
		// 50 yuan is 5000 fen on top of the balance read before paying.
		waitUntil(() -> shownBalance(charge) == before + 5000);
	}

	/** Pays the order through the Alipay channel; the channel list's result. */
	private static int payByAlipay(CashChargeActivity charge) throws Exception {
		PaywayActivity payway = payway(charge);
		ListView list = payway.paywayList;
		// Selects row 1, the Alipay channel, before going on.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		payway.findViewById(R.id.btnNextPayment).performClick();
		returnTo(charge, payway);
		return shadowOf(payway).getResultCode();
	}

	@Test
	public void alipayResultDecidesThePayment() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// The installed package and the bound service let the channel reach AlixPayService inside
		// the test.
		shadowOf(app.getPackageManager()).installPackage(alipay);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.alipay.android.app.IAlixPay").setPackage(alipay.packageName),
				new ComponentName(app, AlixPayService.class), new AlixPayService().onBind(null));
		CashChargeActivity charge = oneCardFifty();
		long before = shownBalance(charge);
		// Until setPaying(true), the service does not pay, and the channel list returns 1.
		assertEquals(1, payByAlipay(charge));
		AlixPayService.setPaying(true);
		assertEquals(0, payByAlipay(charge));
		// the service told the backend, which now hands out the load script: the purse is raised
		waitUntil(() -> shownBalance(charge) == before + 5000);
	}

	@Test
	public void balanceEnquiryShowsTheBankBalance() throws Exception {
		QueryBalanceActivity query = openCard("4", QueryBalanceActivity.class);
		waitUntil(() -> text(query, R.id.tvQueryBalanceCardNo).equals(CARD_NO));
		// A bank card is used here, so the PIN goes through the same keyboard as payments.
		keys(query.pinText, query.keyboard, "123456=");
		waitUntil(() -> query.animator.getDisplayedChild() == 1);
		assertEquals("余额：1000.00", text(query, R.id.tvSucQueryBalance));
	}

	@Test
	public void eCashTopUpLoadsATypedAmount() throws Exception {
		CashChargeActivity charge = openCard("4", CashChargeActivity.class);
		waitUntil(() -> shownBalance(charge) >= 0);
		long before = shownBalance(charge);
		charge.findViewById(R.id.btnCOtherMoney).performClick();
		EditText amount = (EditText) charge.findViewById(R.id.etOtherMoney);
		charge.findViewById(R.id.btnGoCashCharge).performClick();
		// Empty, zero and valid amounts are tried in turn; each of the first two only raises a
		// toast and stays on the screen.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		amount.setText("0");
		charge.findViewById(R.id.btnGoCashCharge).performClick();
		assertEquals("充值金额最小为1元", ShadowToast.getTextOfLatestToast());
		amount.setText("20");
		charge.findViewById(R.id.btnGoCashCharge).performClick();
		waitUntil(() -> text(charge, R.id.tvSureAmout).equals("充值金额：20元"));
		charge.findViewById(R.id.btnSureCashCharge).performClick();
		// For e-cash the top-up opens PaymentActivity directly, with no channel list.
		PaymentActivity payment = next(charge, PaymentActivity.class);
		StubServer.setPaymentsPay(true);
		waitUntil(() -> text(payment, R.id.tvPayCardNo).equals(CARD_NO));
		keys(payment.payPasswordText, payment.keyboard, "123456=");
		waitUntil(() -> payment.animator.getDisplayedChild() == 1);
		payment.findViewById(R.id.btnSurePayResult).performClick();
		returnTo(charge, payment);
		// 20 yuan is 2000 fen.
		waitUntil(() -> shownBalance(charge) == before + 2000);
	}

	@Test
	public void paymentLeavesNoCardNumberOrServerDataInTheLog() throws Exception {
		CashChargeActivity charge = oneCardFifty();
		// The card number is set to the reader's PAN so that any logging of it could be found
		// below.
		StorageManager.getInstance().getCurrentCard().setCardNumber(CardReader.PAN);
		PaywayActivity payway = payway(charge);
		payway.findViewById(R.id.btnNextPayment).performClick();
		PaymentActivity payment = next(payway, PaymentActivity.class);
		waitUntil(() -> text(payment, R.id.tvPayCardNo).equals(CARD_NO));
		keys(payment.payPasswordText, payment.keyboard, "123456=");
		// Without setPaymentsPay the gateway declines, so the whole exchange runs, through to the
		// failure page, before the logs are read.
		waitUntil(() -> payment.animator.getDisplayedChild() == 2);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains(CardReader.PAN) || item.msg.contains("\"ACTION_MODULE\":\"PAYMENT\""));
	}

	@Test
	public void purchaseWithoutAPayTypeReportsAFailure() throws Exception {
		Message[] reply = new Message[1];
		// The message is copied because the looper recycles the original after dispatch; the
		// callback returns true, so the message counts as handled.
		Handler caller = new Handler(Looper.getMainLooper(), m -> (reply[0] = Message.obtain(m)) != null);
		new PaymentProcessor(RuntimeEnvironment.getApplication(), null).purchaseOnServer("123456", null, StubServer.gatewayUrl(), caller);
		waitUntil(() -> reply[0] != null);
		// what 1 is the failure reply, sent when no pay type is given.
		assertEquals(1, reply[0].what);
	}

	@Test
	public void balanceEnquiryOnAnotherCardTypeClosesTheLoadingDialog() throws Exception {
		QueryBalanceActivity query = openCard("1", QueryBalanceActivity.class);
		// Card type 1 has no bank balance to query; the test passes once the loading dialog is no
		// longer showing.
		waitUntil(() -> !query.loadingDialog.isShowing());
	}
}
