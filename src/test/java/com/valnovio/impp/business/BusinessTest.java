package com.valnovio.impp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovio.impp.AppTest;
import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.business.game.GameRechargeActivity;
import com.valnovio.impp.business.phonecharge.PhoneRechargeActivity;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.stubs.ContactsStubProvider;

public class BusinessTest extends AppTest {

	/** As runCardApp does after the certificate check: the stored card made current, the screen opened with no extras. */
	private <T extends Activity> T open(String appId, Class<T> screen) throws Exception {
		com.valnovio.impp.model.CardInfo c = new com.valnovio.impp.model.CardInfo(); c.setAppId(appId); c.setAppCardId("1001"); c.setName("x");
		StorageManager.getInstance().setCurrentCard(c);
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PhoneRechargeActivity openPhone() throws Exception {
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		return open("2345257", PhoneRechargeActivity.class);
	}

	@Test
	public void typedNumberShowsItsAreaAndPrices() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		EditText input = (EditText) activity.findViewById(R.id.inputPhoneNumeber);
		input.setText("138001");
		input.append("3");
		waitUntil(() -> text(activity, R.id.phoneAddress).contains("南京"));
		assertEquals("归属地:江苏南京移动", text(activity, R.id.phoneAddress));
		assertEquals("售价:49.75", text(activity, R.id.price1));
		assertEquals("售价:995.00", text(activity, R.id.price6));
	}

	@Test
	public void tileMakesBillShowsConfirmAndOpensPayway() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		EditText input = (EditText) activity.findViewById(R.id.inputPhoneNumeber);
		input.setText("1380013800");
		input.append("0");
		activity.findViewById(R.id.wrap2).performClick();
		waitUntil(() -> activity.findViewById(R.id.sureNext).isShown());
		assertEquals("13800138000", text(activity, R.id.surePhone));
		assertEquals("充值面额:100元", text(activity, R.id.sureMarkRecharge));
		activity.findViewById(R.id.sureNext).performClick();
		Intent payway = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaywayActivity.class.getName(), payway.getComponent().getClassName());
		assertEquals("9950", ((PaymentOrder) payway.getSerializableExtra("PAYMENT_ORDER")).getAmount());
	}

	@Test
	public void phoneBookSearchByInitialsFindsContact() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		activity.findViewById(R.id.contactBookBtn).performClick();
		((EditText) activity.findViewById(R.id.searchInput)).setText("zs");
		ListView list = (ListView) activity.findViewById(R.id.contact);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(row, 1, 1);
		assertEquals("13800138000", text(activity, R.id.inputPhoneNumeber));
	}

	@Test
	public void qqOrderCarriesChosenTile() throws Exception {
		GameRechargeActivity activity = open("2345254", GameRechargeActivity.class);
		activity.findViewById(R.id.game_qq).performClick();
		activity.findViewById(R.id.thirty).performClick();
		((EditText) activity.findViewById(R.id.account)).setText("10001");
		activity.findViewById(R.id.submitButton).performClick();
		waitUntil(() -> activity.findViewById(R.id.payMoeny) != null);
		assertEquals("应付金额：30.00", text(activity, R.id.payMoeny));
		assertEquals("充值面额：30元", text(activity, R.id.chongzhiMoney));
	}

	@Test
	public void badEmailRefusedOnOtherGame() throws Exception {
		GameRechargeActivity activity = open("2345254", GameRechargeActivity.class);
		activity.findViewById(R.id.game_moshou).performClick();
		((EditText) activity.findViewById(R.id.account)).setText("player.example.com");
		((EditText) activity.findViewById(R.id.arginAccount)).setText("player");
		activity.findViewById(R.id.submitButton).performClick();
		assertEquals("战网账号输入的邮箱格式错误", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.payMoeny) == null);
	}
}
