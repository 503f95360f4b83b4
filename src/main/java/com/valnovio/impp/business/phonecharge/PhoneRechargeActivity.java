/*
 * Runs a phone-recharge flow on three pages held in an IMPPViewManager: number entry with six
 * face-value tiles, a contact picker and a confirmation page. Typing or picking a number starts a
 * RechargeService fee query, answered through AreaHandler, when the input grows to seven
 * characters or its first eight change. Tapping a tile checks the number and asks RechargeService
 * to create a bill, answered through PaymentHandler. The confirmation page opens PaywayActivity
 * with request code 500, and result code 0 saves the number so initPages prefills it next time.
 */
package com.valnovio.impp.business.phonecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;

public class PhoneRechargeActivity extends IMPPActivity implements
		TextWatcher, View.OnClickListener, ContactSelectListener {

	private IMPPViewManager viewFlipper;    // 放置视图切换器
	private View homeView;                  // 输入手机号码界面
	private View phoneBookView;             // 调用手机通讯录获取手机号码
	private View sureView;                  // 充值确认界面
	private ContactBookView contactBook;

	private LayoutInflater inflater;
	private EditText phoneInput;
	/**
	 * Tiles 1 to 6 each use the icon, price text and wrap with the same digit. showDefaultLayout
	 * shows each icon and hides each price text.
	 */
	ImageView phoneIcon1;
	ImageView phoneIcon2;
	ImageView phoneIcon3;
	ImageView phoneIcon4;
	ImageView phoneIcon5;
	ImageView phoneIcon6;
	RelativeLayout priceWrap1;
	RelativeLayout priceWrap2;
	RelativeLayout priceWrap3;
	RelativeLayout priceWrap4;
	RelativeLayout priceWrap5;
	RelativeLayout priceWrap6;
	TextView priceText1;
	TextView priceText2;
	TextView priceText3;
	TextView priceText4;
	TextView priceText5;
	TextView priceText6;
	TextView addressText;
	private TextView payAmountText;
	private TextView faceValueText;
	private InputMethodManager inputMethodManager;
	/**
	 * Text before the latest edit, set in beforeTextChanged. onTextChanged and onContactSelected
	 * compare its length with the new text's length.
	 */
	private String previousInput = "";
	/**
	 * Amount charged per tile, with index 0 for tile 1. showSureView reads it, and
	 * showPriceAnimation and showDefaultLayout reset it to faceValues.
	 */
	String[] payAmounts = {"50", "100", "200", "300", "500", "1000"};
	private final String[] faceValues = {"50", "100", "200", "300", "500", "1000"};
	private boolean contactBookLoaded = false;
	private ButtonTouchListener touchListener = new ButtonTouchListener();
	ProgressDialog loadingDialog;
	private TextView surePhoneText;
	private TextView sureAddressText;
	String address;
	PaymentOrder paymentOrder;

	/**
	 * Each call loads a new scale-out animation, so every tile gets its own AnimationEndListener,
	 * which holds showText and that tile's icon, price text and wrap.
	 */
	final Animation buildHideAnimation(View wrap, View icon, View priceText, boolean showText) {
		Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.scale2d_out_h);
		hideAnimation.setAnimationListener(new AnimationEndListener(this, showText, icon, priceText, wrap));
		return hideAnimation;
	}

	/**
	 * bindHomeViews must run before the saved number is restored, because phoneInput is null until
	 * then. The ContactBookView is built here, but its view joins the picker page only on the
	 * first visit, in setupContactBook.
	 */
	private void initPages() {
		contactBook = new ContactBookView(this);
		preferences = getSharedPreferences("phone_number", MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		inflater = getLayoutInflater();
		homeView = inflater.inflate(R.layout.phone_recharge_home, null);
		phoneBookView = inflater.inflate(R.layout.phone_recharge_phonebook, null);
		sureView = inflater.inflate(R.layout.phone_recharge_sure, null);

		viewFlipper.addView(homeView);
		viewFlipper.addView(phoneBookView);
		viewFlipper.addView(sureView);
		viewFlipper.setDisplayedChild(0);// 首页 通讯录 确认

		bindHomeViews();
		bindSureViews();

		if (preferences.contains("last_number")) {
			String lastInput = preferences.getString("last_number", null);
			// setText reaches onTextChanged while previousInput is still empty, so none of its
			// length checks fire. The direct loadPrice call below does the lookup.
			phoneInput.setText(lastInput);
			loadPrice(lastInput);
		}

		// 初始化加载数据提示框
		loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);

	}

	/**
	 * Starts a lookup for the number; the result goes to an AreaHandler holding this
	 * activity.
	 */
	private void loadPrice(String cellPhone) {
		RechargeService.getInstance().queryFeeInfo(cellPhone, new AreaHandler(this));
	}

	private void bindHomeViews() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		Button contactsBtn = (Button) homeView.findViewById(R.id.contactBookBtn);
		contactsBtn.setOnTouchListener(touchListener);
		contactsBtn.setOnClickListener(this);
		Button homeBack = (Button) homeView.findViewById(R.id.homeBack);
		homeBack.setOnTouchListener(touchListener);
		homeBack.setOnClickListener(this);

		phoneInput = (EditText) homeView.findViewById(R.id.inputPhoneNumeber);
		phoneInput.addTextChangedListener(this);

		priceText1 = (TextView) homeView.findViewById(R.id.price1);
		priceText2 = (TextView) homeView.findViewById(R.id.price2);
		priceText3 = (TextView) homeView.findViewById(R.id.price3);
		priceText4 = (TextView) homeView.findViewById(R.id.price4);
		priceText5 = (TextView) homeView.findViewById(R.id.price5);
		priceText6 = (TextView) homeView.findViewById(R.id.price6);
		addressText = (TextView) homeView.findViewById(R.id.phoneAddress);

		phoneIcon1 = (ImageView) homeView.findViewById(R.id.phone1);
		phoneIcon2 = (ImageView) homeView.findViewById(R.id.phone2);
		phoneIcon3 = (ImageView) homeView.findViewById(R.id.phone3);
		phoneIcon4 = (ImageView) homeView.findViewById(R.id.phone4);
		phoneIcon5 = (ImageView) homeView.findViewById(R.id.phone5);
		phoneIcon6 = (ImageView) homeView.findViewById(R.id.phone6);

		priceWrap1 = (RelativeLayout) homeView.findViewById(R.id.wrap1);
		priceWrap2 = (RelativeLayout) homeView.findViewById(R.id.wrap2);
		priceWrap3 = (RelativeLayout) homeView.findViewById(R.id.wrap3);
		priceWrap4 = (RelativeLayout) homeView.findViewById(R.id.wrap4);
		priceWrap5 = (RelativeLayout) homeView.findViewById(R.id.wrap5);
		priceWrap6 = (RelativeLayout) homeView.findViewById(R.id.wrap6);

		priceWrap1.setOnTouchListener(touchListener);
		priceWrap2.setOnTouchListener(touchListener);
		priceWrap3.setOnTouchListener(touchListener);
		priceWrap4.setOnTouchListener(touchListener);
		priceWrap5.setOnTouchListener(touchListener);
		priceWrap6.setOnTouchListener(touchListener);

		priceWrap1.setOnClickListener(this);
		priceWrap2.setOnClickListener(this);
		priceWrap3.setOnClickListener(this);
		priceWrap4.setOnClickListener(this);
		priceWrap5.setOnClickListener(this);
		priceWrap6.setOnClickListener(this);

	}

	final void showToast(String content) {
		Toast.makeText(this, content, 3000).show();
	}

	/**
	 * The first visit attaches the contact view to the picker page's container and registers this
	 * activity as the listener. Later visits only clear the search, which reloads the list.
	 */
	private void setupContactBook() {
		if (!contactBookLoaded) {
			contactBookLoaded = true;

			Button backBtn = (Button) phoneBookView.findViewById(R.id.phonebookBack);
			backBtn.setOnTouchListener(touchListener);
			backBtn.setOnClickListener(this);

			LinearLayout rootView = (LinearLayout) findViewById(R.id.contactBookContainer);
			rootView.addView(contactBook.getRootView());
			contactBook.setContactSelectListener(this);
		} else {
			contactBook.setSearchText("");
		}
	}

	private void bindSureViews() {
		Button backBtn = (Button) sureView.findViewById(R.id.sureBack);
		backBtn.setOnTouchListener(touchListener);
		backBtn.setOnClickListener(this);

		sureAddressText = (TextView) sureView.findViewById(R.id.sureAdress);
		surePhoneText = (TextView) sureView.findViewById(R.id.surePhone);
		faceValueText = (TextView) sureView.findViewById(R.id.sureMarkRecharge);
		payAmountText = (TextView) sureView.findViewById(R.id.sureRecharge);
		TextView sureNext = (TextView) sureView.findViewById(R.id.sureNext);
		sureNext.setOnTouchListener(touchListener);

		sureNext.setOnClickListener(this);
	}

	/**
	 * Called after a tile sets selectedIndex. Empty input and anything under 11 characters is
	 * rejected, so both 11- and 12-character numbers pass. For example, tile 3 requests a bill for
	 * faceValues[2], "200". The card's app card id must parse as an int.
	 */
	private void checkNumberAndQuery() {
		// getCurrentFocus can be null, so the keyboard is hidden only when some view has focus and
		// a window token.
		if(null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(0 == phoneInput.getText().length()) {
			showToast("充值号码为空，请输入！");
		} else {
			int effectiveLength = 11;
			if(effectiveLength > phoneInput.getText().length()) {
				showToast("请输入有效充值号码！");
			} else {
				loadingDialog.show();
				CardInfo currentCard = StorageManager.getInstance().getCurrentCard();
				RechargeService.getInstance().createBill(phoneInput.getText().toString(), faceValues[selectedIndex - 1], Integer.parseInt(currentCard.getAppCardId()), new PaymentHandler(this));
			}
		}
	}


	/**
	 * Switches to the confirmation page, child 2, and fills it from address, the typed number and
	 * the selected tile's amounts. selectedIndex must be between 1 and 6.
	 */
	final void showSureView() {
		viewFlipper.setInAnimation(this, R.anim.in_from_right);
		viewFlipper.setOutAnimation(this, R.anim.out_to_left);
		viewFlipper.setDisplayedChild(2);

		sureAddressText.setText(address);
		surePhoneText.setText(phoneInput.getText());
		payAmountText.setText("应付金额:" + payAmounts[selectedIndex - 1] + "元");
		faceValueText.setText("充值面额:" + faceValues[selectedIndex - 1] + "元");
	}

	/**
	 * paymentOrder must be set before the confirm button is tapped. Its transaction name is
	 * overwritten here, and PaywayActivity is opened with request code 500, which onActivityResult
	 * handles.
	 */
	private void goToPayment() {
		PaymentOrder paymentOrder = this.paymentOrder;
		paymentOrder.setTransName("话费充值");
		Bundle data = new Bundle();
		data.putString("APP_ID", StorageManager.getInstance().getCurrentCard().getAppId());
		data.putSerializable("PAYMENT_ORDER", paymentOrder);
		data.putBoolean("PAYMENT_ISDEFINEDSUC", false);
		IMPP.getInstance().getNavigator().open(PaywayActivity.class, data,
				500, R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Runs when the input shrinks below seven characters. It resets the charged amounts and the
	 * address label, then plays the scale-out on every tile with showText false.
	 */
	private void showPriceAnimation() {
		payAmounts[0] = faceValues[0];
		payAmounts[1] = faceValues[1];
		payAmounts[2] = faceValues[2];
		payAmounts[3] = faceValues[3];
		payAmounts[4] = faceValues[4];
		payAmounts[5] = faceValues[5];
		addressText.setText("归属地:");
		priceWrap1.startAnimation(buildHideAnimation(priceWrap1, phoneIcon1, priceText1, false));
		priceWrap2.startAnimation(buildHideAnimation(priceWrap2, phoneIcon2, priceText2, false));
		priceWrap3.startAnimation(buildHideAnimation(priceWrap3, phoneIcon3, priceText3, false));
		priceWrap4.startAnimation(buildHideAnimation(priceWrap4, phoneIcon4, priceText4, false));
		priceWrap5.startAnimation(buildHideAnimation(priceWrap5, phoneIcon5, priceText5, false));
		priceWrap6.startAnimation(buildHideAnimation(priceWrap6, phoneIcon6, priceText6, false));
	}

	/**
	 * Same reset as showPriceAnimation, but applied at once: every tile shows its icon and hides
	 * its price.
	 */
	private void showDefaultLayout() {
		payAmounts[0] = faceValues[0];
		payAmounts[1] = faceValues[1];
		payAmounts[2] = faceValues[2];
		payAmounts[3] = faceValues[3];
		payAmounts[4] = faceValues[4];
		payAmounts[5] = faceValues[5];
		addressText.setText("归属地:");
		phoneIcon1.setVisibility(View.VISIBLE);
		priceText1.setVisibility(View.GONE);
		phoneIcon2.setVisibility(View.VISIBLE);
		priceText2.setVisibility(View.GONE);
		phoneIcon3.setVisibility(View.VISIBLE);
		priceText3.setVisibility(View.GONE);
		phoneIcon4.setVisibility(View.VISIBLE);
		priceText4.setVisibility(View.GONE);
		phoneIcon5.setVisibility(View.VISIBLE);
		priceText5.setVisibility(View.GONE);
		phoneIcon6.setVisibility(View.VISIBLE);
		priceText6.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		if (s != null)
			previousInput = s.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent params) {
		// Only the payment page's request 500 is handled. Animations are cleared so the jump home
		// is instant, then restored for later page changes.
		switch(requestCode) {
			case 500:
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
				viewFlipper.setDisplayedChild(0);
				viewFlipper.setInAnimation(this, R.anim.in_from_right);
				viewFlipper.setOutAnimation(this, R.anim.out_to_left);
				switch(resultCode) {
					// Result code 0 stores the number under last_number. commit writes
					// synchronously, and initPages reads the value on the next start.
					case 0:
						preferencesEditor.putString("last_number", phoneInput.getText().toString());
						preferencesEditor.commit();
						break;
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.homeBack:
				IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
				break;
			case R.id.contactBookBtn:
				if(null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				setupContactBook();
				viewFlipper.setInAnimation(this, R.anim.in_from_right);
				viewFlipper.setOutAnimation(this, R.anim.out_to_left);
				viewFlipper.setDisplayedChild(1);// phonebook
				break;
			// Tiles record a 1-based index. checkNumberAndQuery and showSureView subtract one from
			// it to index faceValues and payAmounts.
			case R.id.wrap1:
				selectedIndex = 1;
				checkNumberAndQuery();
				break;
			case R.id.wrap2:
				selectedIndex = 2;
				checkNumberAndQuery();
				break;
			case R.id.wrap3:
				selectedIndex = 3;
				checkNumberAndQuery();
				break;
			case R.id.wrap4:
				selectedIndex = 4;
				checkNumberAndQuery();
				break;
			case R.id.wrap5:
				selectedIndex = 5;
				checkNumberAndQuery();
				break;
			case R.id.wrap6:
				selectedIndex = 6;
				checkNumberAndQuery();
				break;
			case R.id.phonebookBack:
				if(null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				viewFlipper.setInAnimation(this, R.anim.in_from_left);
				viewFlipper.setOutAnimation(this, R.anim.out_to_right);
				viewFlipper.setDisplayedChild(0);// home
				break;
			case R.id.sureBack:
				viewFlipper.setInAnimation(this, R.anim.in_from_left);
				viewFlipper.setOutAnimation(this, R.anim.out_to_right);
				viewFlipper.setDisplayedChild(0);
				break;
			case R.id.sureNext:
				goToPayment();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewFlipper = new IMPPViewManager(this);
		setContentView(viewFlipper);
		initPages();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (viewFlipper.getDisplayedChild() == 0) {
				IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
			} else {
				viewFlipper.setInAnimation(this, R.anim.in_from_left);
				viewFlipper.setOutAnimation(this, R.anim.out_to_right);
				viewFlipper.setDisplayedChild(0);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Last tapped tile, 1 to 6; it stays 0 until a tile is tapped.
	 */
	private int selectedIndex;


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentInput = s.toString();

		if (currentInput == null || currentInput.length() == 0)
			return;

		// A leading '1' caps the input at 11 characters, and any other start caps it at 12. Input
		// starting with "00" is cleared; that setText re-enters this method with empty text, which
		// returns at the check above.
		if ('1' == currentInput.charAt(0)) {
			int length = 11;
			InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
			InputFilter[] inputFilters = new InputFilter[] {lengthFilter};
			phoneInput.setFilters(inputFilters);
		} else {
			int length = 12;
			InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
			InputFilter[] inputFilters = new InputFilter[] {lengthFilter};
			phoneInput.setFilters(inputFilters);
			if (1 < currentInput.length() && '0' == currentInput.charAt(0) && '0' == currentInput.charAt(1)) {
				phoneInput.setText("");
			}
		}

		// 号码达到7位时查询，少于7位时恢复默认价格
		if (7 == s.length() && 6 == previousInput.length()) {
			loadPrice(currentInput);
		}

		if (6 == s.length() && 7 == previousInput.length()) {
			showPriceAnimation();
		}

		// Both texts have at least eight characters here, so substring stays in range. Editing
		// only the ninth character onward skips the lookup, while a change among the first eight
		// repeats it.
		if (7 < s.length() && 7 < previousInput.length()) {
			if (!currentInput.substring(0, 8).equals(previousInput.substring(0, 8))) {
				loadPrice(currentInput);
			}
		}

	}

	/**
	 * Latest text seen by onTextChanged. onContactSelected reads it right after its own setText.
	 */
	private String currentInput;

	@Override
	public void onContactSelected(ContactItem entry) {
		if(null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// entry.phone is the tapped row's phone text, and onItemClick passes only rows where it is
		// non-empty. After spaces are removed, a leading '1' cuts the number to 11 characters.
		String cellphone = (entry.phone).replace(" ", "");
		if ('1' == cellphone.charAt(0)) {
			int effectiveLength = 11;
			if (effectiveLength < cellphone.length()) {
				cellphone = cellphone.substring(0, 11);
			}
		}
		// The previous number's 11-character limit must not cut a 12-digit number; the watcher sets
		// the limit that fits the new one.
		phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
		phoneInput.setText(cellphone);

		showDefaultLayout();
		viewFlipper.setInAnimation(this, R.anim.in_from_left);
		viewFlipper.setOutAnimation(this, R.anim.out_to_right);
		viewFlipper.setDisplayedChild(0);// home

		// setText has already run onTextChanged, so currentInput holds the picked number and
		// previousInput the one it replaced. Any result of seven or more characters is looked up,
		// and falling from seven or more characters to fewer animates the tiles back.
		if (7 <= currentInput.length() && 7 > previousInput.length()) {
			loadPrice(currentInput);
		}

		if (7 <= currentInput.length() && 7 <= previousInput.length()) {
			loadPrice(currentInput);
		}

		if (7 > currentInput.length() && 7 <= previousInput.length()) {
			showPriceAnimation();
		}
	}

	/**
	 * Static, so every instance of this activity shares it. It is assigned in initPages and
	 * written in onActivityResult.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor preferencesEditor;

}
