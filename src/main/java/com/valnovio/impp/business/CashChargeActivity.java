/*
 * Top-up screen for the current card. onCreate picks payType from the card's app ID and queries
 * the balance, which ChargeHandler writes into both balance labels. Choosing an amount builds an
 * order locally for type 2, or requests one from WalletProcessor for type 3 with the reply going
 * to OrderHandler. Either way the confirmation page follows. Confirming opens a payment activity
 * with request code 500. On return, onActivityResult goes back to page 0 and refreshes the
 * balance, directly for type 2, or for type 3 after a delayed payOrder handled by
 * PayResultHandler. The helper classes work through this activity's package-private fields.
 */
package com.valnovio.impp.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.payment.PaymentActivity;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.payment.WalletProcessor;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.view.DialogHelper;

public class CashChargeActivity extends IMPPActivity {

	/**
	 * Holds three pages: 0 preset amounts, 1 custom amount entry, 2 confirmation.
	 */
	IMPPViewManager mViewFlipper = null;
	private Button mBtnBackCCharge = null;
	TextView mTvBalanceMoney = null;
	TextView mTvBalanceMoney2 = null;
	private Button mBtnCTen = null;
	private Button mBtnCThirty = null;
	private Button mBtnCFifty = null;
	private Button mBtnCHundred = null;
	private Button mBtnCTwoHundred = null;
	private Button mBtnCOtherMoney = null;
	private Button mBtnGoCashCharge = null;
	private Button mBtnBackCChargeMain = null;
	
	EditText mEtOtherMoney = null;
	private TextView mTvSureTerminal = null;
	private TextView mTvSureAmout = null;
	private Button mBtnSureCashCharge = null;
	private Button mBtnBackCChargeOther = null;

	/**
	 * Last custom amount that passed AmountTextWatcher's checks, restored when new input is
	 * rejected.
	 */
	String m_lastAmount = ""; // 记录上次输入的金额

	private CardInfo account = null;
	PaymentOrder order = null;

	/**
	 * Stays 0 if the card's app ID is neither "4" nor "1". In that case queryBalance and both
	 * payment branches of startPay do nothing.
	 */
	private int payType = 0; // 支付类型，2: eCash，3: 一卡通

	/**
	 * Read by the back button handlers to decide whether the confirmation page returns to page 0
	 * or page 1.
	 */
	int OTHERMODE = 0; // 充值模式，0: 固定金额，1: 其他金额

	/**
	 * Shown on the confirmation page; set only after startPay's checks pass.
	 */
	private String chargeAmount = "";

	String merchantName = ""; // 商户名称
	/**
	 * Raw, unformatted balance from the last successful query, sent along with every payOrder
	 * call.
	 */
	String balance = ""; // 余额

	/**
	 * Covers both the balance query and order creation. It is dismissed by ChargeHandler,
	 * showConfirmView or an OrderHandler failure.
	 */
	Dialog balanceWaitingDialog = null;
	/**
	 * Shown while a payment result is pending after returning from the payment activity. It is
	 * dismissed by ChargeHandler or PayResultHandler.
	 */
	Dialog topUpWaitingDialog = null;

	private ButtonTouchListener buttonTouchListener = new ButtonTouchListener();

	WalletProcessor ecashPM = new WalletProcessor();
	
	/**
	 * Set by PayResultHandler on success so the next successful balance reply shows a one-time
	 * success toast.
	 */
	boolean isPaied=false;

	View.OnClickListener onClick = new AmountClickListener(this);

	/**
	 * The no-argument Handler constructor binds each of these to the thread building the activity,
	 * so replies run on that thread.
	 */
	Handler queryBalanceHandler = new ChargeHandler(this);

	Handler payToPayServeHandler = new OrderHandler(this);

	Handler retryPayHandler = new PayResultHandler(this);

	TextWatcher watcher = new AmountTextWatcher(this);

	/**
	 * Requires a current card in StorageManager. Any payType other than 2, including 0, gets the
	 * second merchant name.
	 */
	private void initPayType() {
		// 根据当前卡的应用ID确定支付类型
		this.account = StorageManager.getInstance().getCurrentCard();
		if (this.account.getAppId().equals("4")) {
							this.payType = 2;
		} else if (this.account.getAppId().equals("1")) {
							this.payType = 3;
		}

		if (this.payType == 2) {
			this.merchantName = "建行卡电子现金充值";
		} else {
			this.merchantName = "中联一卡通电子现金充值";
		}
	}

	/**
	 * Called by OrderHandler with a PaymentOrder. An empty merchant name on the order is replaced
	 * with this screen's default. The confirmation text itself always uses this.merchantName.
	 */
	void onOrderReceived(Object obj) {
		Log.d("[IMPP]", "ret:" + obj);
		this.order = (PaymentOrder) obj;

		// 订单无商户名称时使用默认名称
		if (order.getMerchantName().equals("")) {
			order.setMerchantName(this.merchantName);
		}

		showConfirmView();
	}

	/**
	 * Sends the result to ChargeHandler; sends nothing when payType is 0.
	 */
	final void queryBalance() {
		Log.d("[IMPP]", "查询电子、一卡通余额");

		if (this.payType == 2) {
			this.ecashPM.queryEcashBalance(this.queryBalanceHandler);
		} else if (this.payType == 3) {
			this.ecashPM.queryCardBalance(this.queryBalanceHandler);
		}
	}

	/**
	 * Preset amounts skip validation, and custom amounts must parse to at least 1. For example,
	 * "0" shows a toast and returns before any dialog or request. For type 2 the order is built
	 * later by StartPayTask. For type 3 a bill is requested, and the reply goes to OrderHandler.
	 */
	void startPay(String amount) {

		if (OTHERMODE == 1) {
			if (amount.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入充值金额",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (Integer.parseInt(amount) <= 0) {
					Toast.makeText(getApplicationContext(), "充值金额最小为1元",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The keyboard is hidden only once the amount is accepted, so it stays up
					// while the user corrects a rejected value.
					InputMethodManager m = (InputMethodManager) mViewFlipper
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (m.isActive()) { // 隐藏输入法
						m.hideSoftInputFromWindow(
								this.mViewFlipper.getApplicationWindowToken(),
								0);
					}
				}
			}
		}

		this.chargeAmount = amount;
		Log.d("[IMPP]", "开始支付..." + chargeAmount + " " + payType);
		if (balanceWaitingDialog != null) {
			balanceWaitingDialog.show();
		}
		
		// 提交支付
		if (this.payType == 2) {
			// Posting to a new Handler on the current thread delays order building until after
			// this click callback returns.
			Handler h = new Handler();
			h.post(new StartPayTask(this, amount));
		} else if (this.payType == 3) {
			// The card's app card ID must be numeric, because it is passed to createTopUpBill as
			// an int.
			this.ecashPM.createTopUpBill(this.chargeAmount, Integer
					.parseInt(this.account.getAppCardId()), payToPayServeHandler);
		}
	}

	/**
	 * Must run after setContentView. All buttons share one touch listener and one click listener,
	 * and the click listener tells them apart by view ID.
	 */
	private void bindViews() {
		mViewFlipper = (IMPPViewManager) findViewById(R.id.vaCashCharge);
		
		mBtnBackCCharge = (Button) findViewById(R.id.btnBackCCharge);
		mTvBalanceMoney = (TextView) findViewById(R.id.tvBalanceMoney);

		mBtnCTen = (Button) findViewById(R.id.btnCTen);
		mBtnCThirty = (Button) findViewById(R.id.btnCThirty);
		mBtnCFifty = (Button) findViewById(R.id.btnCFifty);
		mBtnCHundred = (Button) findViewById(R.id.btnCHundred);
		mBtnCTwoHundred = (Button) findViewById(R.id.btnCTwoHundred);
		mBtnCOtherMoney = (Button) findViewById(R.id.btnCOtherMoney);
		mBtnBackCChargeMain = (Button) findViewById(R.id.btnBackCChargeMain);
		mTvBalanceMoney2 = (TextView) findViewById(R.id.tvBalanceMoneyExtra);
		mEtOtherMoney = (EditText) findViewById(R.id.etOtherMoney);
		mBtnGoCashCharge = (Button) findViewById(R.id.btnGoCashCharge);
		mBtnBackCChargeOther = (Button) findViewById(R.id.btnBackCChargeOther);
		mTvSureTerminal = (TextView) findViewById(R.id.tvSureTerminal);
		mTvSureAmout = (TextView) findViewById(R.id.tvSureAmout);
		mBtnSureCashCharge = (Button) findViewById(R.id.btnSureCashCharge);

		mBtnBackCCharge.setOnTouchListener(buttonTouchListener);
		mBtnCTen.setOnTouchListener(buttonTouchListener);
		mBtnCThirty.setOnTouchListener(buttonTouchListener);
		mBtnCFifty.setOnTouchListener(buttonTouchListener);
		mBtnCHundred.setOnTouchListener(buttonTouchListener);
		mBtnCTwoHundred.setOnTouchListener(buttonTouchListener);
		mBtnCOtherMoney.setOnTouchListener(buttonTouchListener);
		mBtnGoCashCharge.setOnTouchListener(buttonTouchListener);
		mBtnBackCChargeMain.setOnTouchListener(buttonTouchListener);
		mBtnSureCashCharge.setOnTouchListener(buttonTouchListener);
		mBtnBackCChargeOther.setOnTouchListener(buttonTouchListener);

		mBtnBackCCharge.setOnClickListener(onClick);
		mBtnCTen.setOnClickListener(onClick);
		mBtnCThirty.setOnClickListener(onClick);
		mBtnCFifty.setOnClickListener(onClick);
		mBtnCHundred.setOnClickListener(onClick);
		mBtnCTwoHundred.setOnClickListener(onClick);
		mBtnCOtherMoney.setOnClickListener(onClick);
		mBtnGoCashCharge.setOnClickListener(onClick);
		mBtnBackCChargeMain.setOnClickListener(onClick);
		mBtnSureCashCharge.setOnClickListener(onClick);
		mBtnBackCChargeOther.setOnClickListener(onClick);
		mEtOtherMoney.addTextChangedListener(watcher);
	}

	/**
	 * Ends the wait started in startPay once the confirmation page is showing.
	 */
	final void showConfirmView() {
		mTvSureTerminal.setText("商户名称：" + this.merchantName);
		mTvSureAmout.setText("充值金额：" + this.chargeAmount + "元");
		mViewFlipper.setInAnimation(CashChargeActivity.this, R.anim.in_from_right);
		mViewFlipper.setOutAnimation(CashChargeActivity.this, R.anim.out_to_left);
		mViewFlipper.setDisplayedChild(2);
		if (balanceWaitingDialog != null) {
			balanceWaitingDialog.dismiss();
		}
	}

	/**
	 * Does nothing when no order exists. Type 2 passes the order and payType to PaymentActivity,
	 * and type 3 passes the card's app ID and order to PaywayActivity. Both use request code 500,
	 * which onActivityResult checks for type 3.
	 */
	final void toPayment() {
		Log.d("[IMPP]", "geted toPaymentView!!!" + order);
		
		if (order != null) {
			if (this.payType == 2) {
				// 渲染付款Activity
				Bundle b = new Bundle();
				b.putSerializable("PAYMENT_ORDER", this.order);
				b.putInt("PAYMENT_PAYTYPE", this.payType);
				b.putBoolean("PAYMENT_ISDEFINEDSUC", false);
				IMPP.getInstance().getNavigator().open(PaymentActivity.class, b, 500, R.anim.in_from_right,
						R.anim.out_to_left);
			} else if (this.payType == 3) {
				Bundle b = new Bundle();
				b.putString("APP_ID", StorageManager
						.getInstance().getCurrentCard().getAppId());
				b.putSerializable("PAYMENT_ORDER", this.order);
				b.putBoolean("PAYMENT_ISDEFINEDSUC", false);
				IMPP.getInstance().getNavigator().open(PaywayActivity.class, b, 500,
						R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	/**
	 * Type 2 reacts only to result code 3, whatever the request code, and refreshes the balance at
	 * once. Type 3 reacts only to request 500 with result 0. It waits 5000 ms and then asks for
	 * the payment result through DelayedRetryTask.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (this.payType == 2) {
			switch (resultCode) {
			case 3:
				mViewFlipper.setInAnimation(CashChargeActivity.this, R.anim.in_from_left);
				mViewFlipper.setOutAnimation(CashChargeActivity.this, R.anim.out_to_right);
				mViewFlipper.setDisplayedChild(0);
				if (topUpWaitingDialog != null) {
					// Checking isShowing keeps a second show call off a dialog that is already
					// visible.
					if(!topUpWaitingDialog.isShowing()){
						topUpWaitingDialog.show();
					}
				}
				queryBalance();
				break;
			default:
				break;
			}
		} else if (this.payType == 3 && requestCode == 500) {
			switch (resultCode) {
			case 0:
				mViewFlipper.setInAnimation(CashChargeActivity.this, R.anim.in_from_left);
				mViewFlipper.setOutAnimation(CashChargeActivity.this, R.anim.out_to_right);
				mViewFlipper.setDisplayedChild(0);
				if (topUpWaitingDialog != null) {
					if(!topUpWaitingDialog.isShowing()){
						topUpWaitingDialog.show();
					}
				}
				
				// Without an order there is no order ID to send to payOrder, so no delayed request
				// is scheduled.
				if(this.order != null){
					// 延时五秒再探询充值结果并刷新余额
					Handler h = new Handler();
					h.postDelayed(new DelayedRetryTask(this), 5000);

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Order matters here. The loading dialog is shown first and closed by ChargeHandler. payType
	 * must be set before queryBalance, and the views must be bound before any reply arrives to
	 * fill them.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cashcharge);
		
		this.balanceWaitingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		this.balanceWaitingDialog.show();
		this.topUpWaitingDialog = DialogHelper.createLoadingDialog(this, "充值中，请稍候...", false);
		// 获取当前卡信息并确定支付类型
		this.initPayType();
		// 绑定界面元素
		this.bindViews();
		// 查询余额
		this.queryBalance();
		
	}

	/**
	 * The retry button resends payOrder through RetryDialogListener, and the second button starts
	 * a phone call through CallServiceListener.
	 */
	final void showErrorDialog(String err) {
		Dialog erroView = DialogHelper.createDialog(this, "提示", err,
				"重 试", "拨打客服", new RetryDialogListener(
						this), new CallServiceListener(this), false);
		
		erroView.show();
	}

	/* 按键响应 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// true代表按键被处理了
		boolean ret = true;

		// Back on page 2 returns to page 0 or page 1 according to OTHERMODE. Back on page 1
		// returns to page 0, and back on page 0 leaves the screen through the navigator. Every
		// other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回
			if (mViewFlipper.getDisplayedChild() == 2
					|| mViewFlipper.getDisplayedChild() == 1) {

				mViewFlipper.setInAnimation(CashChargeActivity.this, R.anim.in_from_left);
				mViewFlipper.setOutAnimation(CashChargeActivity.this, R.anim.out_to_right);

				if (mViewFlipper.getDisplayedChild() == 2) {
					if (OTHERMODE == 0) {
						mViewFlipper.setDisplayedChild(0);
					} else {
						mViewFlipper.setDisplayedChild(1);
					}
				} else if (mViewFlipper.getDisplayedChild() == 1) {
					mViewFlipper.setDisplayedChild(0);
				}
			} else {
				IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
