/*
 * Collects a transaction password of at least six characters and submits a card payment with it.
 * onCreate shows a loading dialog and binds the views. It then reads the order and payment
 * settings from the launching intent into a PaymentProcessor and asks that processor for the bank
 * card list. handleCardResult shows the first card number and closes the dialog. submitPayment
 * checks the password field and hands the card tag, payment parameter and URL to
 * PaymentProcessor.startPayment along with a new PaymentHandler. The back key is routed by the
 * ViewAnimator's displayed child: children 1 and 2 post messages 3 and 4 to that handler, and
 * child 0 leaves with result code 2.
 */
package com.valnovio.impp.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.valnovio.impp.R;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.PasswordKeyboard;
import com.dramenia.UnionPayLib.message.DisplayItem;

import java.util.Vector;

/**
 * 
 * 支付页面
 * 
 */
public class PaymentActivity extends IMPPActivity {
	// 主视图切换动画控件
	ViewAnimator animator = null;
	private Button backButton = null;
	// 内容面板
	ScrollView scrollView = null;
	// 内容布局
	RelativeLayout contentLayout = null;
	// 终端号
	private TextView terminalText = null;
	// 支付金额特殊布局
	private TextView amountSpText = null;
	// 交易金额
	private TextView amountText = null;
	// 订单号
	private TextView billIdText = null;
	// 创建时间
	private TextView createDateText = null;
	// 交易卡号
	private TextView payCardNoText = null;
	// 交易密码
	TextView payPasswordText = null;
	Button surePaymentButton = null;
	// 特殊布局
	private LinearLayout topInfoSpLayout = null;
	LinearLayout topInfoLayout = null;
	// 详情切换按钮
	TextView dropText = null;
	// 金额格式化
	AmountFormat util = null;
	int flag = 0;
	// 订单详情面板
	TextView sucBillIdText = null;
	TextView sucTerminalText = null;
	TextView sucCreateDateText = null;
	TextView sucAmountText = null;
	// 完成按钮
	private Button surePayResultButton = null;
	// 失败原因
	TextView errInfoText = null;
	// 取消按钮
	private Button cancelPayButton = null;
	// 支付失败返回按钮
	private Button backPayButton = null;
	// 软键盘容器
	private TextView keyboardArea = null;
	/**
	 * Created in fillOrderInfo from the intent's order; it stays null if reading the intent
	 * throws.
	 */
	private PaymentProcessor payManager = null;
	PaymentOrder paymentOrder = null;
	/**
	 * Read from the PAYMENT_PAA extra and passed unchanged to startPayment, like payUrl below.
	 */
	private String payParam = null;
	private String payUrl = null;
	/**
	 * A value of 2 selects the compact amount-only header in fillOrderInfo, and any other value
	 * shows the full order details; it defaults to 0 when the extra is absent.
	 */
	int payType = 0;
	// 定制支付成功界面标志
	boolean definedSuccess = false;
	// 支付卡号
	private String bankCardNo = "";
	// 交易密码原始内容,用于判断交易密码是否被编辑过
	private String defaultPin = "";
	/**
	 * Replaced on each accepted submitPayment; onKeyDown posts to it when child 1 or 2 of the
	 * animator is displayed.
	 */
	PaymentHandler resultHandler = null;
	private KeyBoardHandler keyHandler = null;
	/**
	 * Created once in bindViews and dismissed in onDestroy.
	 */
	PasswordKeyboard keyboard = null;
	private ButtonTouchListener touchListener = new ButtonTouchListener();
	// 加载提示
	Dialog loadingDialog = null;
	/**
	 * Copied from the password view's tag at submit time and passed to startPayment.
	 */
	String cardTag = "";
	// 退出消息处理
	DialogInterface.OnClickListener dialogListener = new PaymentExitListener(
			this);
	// 事件监听
	View.OnClickListener clickListener = new PaymentClickListener(this);

	/**
	 * 加载交易卡列表
	 */
	private void loadBankCards() {
		// The reply goes to a BankCardHandler holding this activity; the processor status is set
		// to 1 after the request is issued.
		payManager.queryBankList(new BankCardHandler(this));
		payManager.setStatus(1);
	}

	/**
	 * 处理查询交易卡结果
	 * 
	 * @param obj
	 */
	void handleCardResult(Object obj) {
		// 显示内容
		Vector items = (Vector) obj;
		// 列出详细项目
		for (int i = 0; i < items.size(); i++) {
			// Only a masked form of each value is logged.
			Log.d("[IMPP]", "index:" + ((DisplayItem) items.get(i)).getCode()
					+ " "
					+ util.maskCardNo(((DisplayItem) items.get(i)).getValue().toString()));
			// 卡列表
			if (((DisplayItem) items.get(i)).getCode() == 11) {
				// The first item with code 11 is taken as the card number, parsed and then
				// reformatted for display; the break ignores any later code-11 items.
				bankCardNo = util.formatCardNo(util
						.parseCardNo(((DisplayItem) items.get(i)).getValue().toString()));
				payCardNoText.setText(bankCardNo);
				break;
			}
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// bankCardNo starts as an empty string, so it is still empty here when no code-11 item
		// came back, for example from an empty Vector.
		if (bankCardNo.equals("")) {
			showMessage("暂无可使用银行卡，请重新选择支付方式");
		}
	}

	/**
	 * 填写订单信息
	 */
	private void fillOrderInfo() {
		// Any exception, such as getExtras() returning null when the intent has no extras, is only
		// printed; the views then keep their layout text and payManager stays null.
		try {
			Intent intent = getIntent();
			Log.d("[IMPP]", "intent:" + intent);
			if (intent != null) {
				paymentOrder = (PaymentOrder) intent.getExtras()
						.getSerializable("PAYMENT_ORDER");
				payParam = intent.getExtras().getString(
						"PAYMENT_PAA");
				payUrl = intent.getExtras().getString(
						"PAYMENT_URL");
				payType = intent.getExtras().getInt(
						"PAYMENT_PAYTYPE", 0);
				definedSuccess = intent.getExtras().getBoolean(
						"PAYMENT_ISDEFINEDSUC", false);
				Log.d("[IMPP]", "mpayOrder:" + paymentOrder + " " + payType
						+ " " + definedSuccess);
				// The processor gets the order, mode and defined-success flag here, before
				// loadBankCards and submitPayment use it.
				payManager = new PaymentProcessor(this, paymentOrder);
				payManager.setPayMode(payType);
				payManager.setDefinedSuccess(definedSuccess);
				if (payType == 2) {
					// Text is appended to the labels' layout text, so this must run exactly once
					// and after bindViews; for example, a label "Amount:" followed by the
					// formatted amount. In the compact mode, amountText's label supplies the
					// prefix for amountSpText.
					amountSpText.setText(amountText.getText()
							+ AmountFormat.formatAmount(paymentOrder.getAmount().toString()));
					topInfoSpLayout.setVisibility(View.VISIBLE);
					topInfoLayout.setVisibility(View.GONE);
					dropText.setVisibility(View.GONE);
				} else {
					// Full header: each detail label gets its value appended, and the drop toggle
					// is shown while the compact layout is hidden.
					terminalText.setText(terminalText.getText()
							+ paymentOrder.getTerminalId());
					amountText.setText(amountText.getText()
							+ AmountFormat.formatAmount(paymentOrder.getAmount().toString()));
					billIdText.setText(billIdText.getText()
							+ String.valueOf(paymentOrder.getOrderId()));
					createDateText.setText(createDateText.getText()
							+ util.formatDate(paymentOrder.getCreateTime()));
					topInfoLayout.setVisibility(View.VISIBLE);
					dropText.setVisibility(View.VISIBLE);
					topInfoSpLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定元素并添加相应事件
	 */
	private void bindViews() {
		// 返回
		backButton = (Button) findViewById(R.id.btnBack);
		// Every interactive view gets the shared touch listener and the single
		// PaymentClickListener instance; the keyboard at the end is created only if none exists
		// yet.
		backButton.setOnTouchListener(touchListener);
		backButton.setOnClickListener(clickListener);
		// 动画切换
		animator = (IMPPViewManager) findViewById(R.id.vapaymentHolder);
		// 滚动
		scrollView = (ScrollView) findViewById(R.id.svpayment);
		// Stretches the content to fill the scroll view when it is shorter than the viewport.
		scrollView.setFillViewport(true);
		// 内容元素
		contentLayout = (RelativeLayout) findViewById(R.id.rlpaymentcontent);
		// 确定支付
		surePaymentButton = (Button) findViewById(R.id.btnSurePayment);
		surePaymentButton.setOnTouchListener(touchListener);
		surePaymentButton.setOnClickListener(clickListener);
		// 软件键盘显示区域
		keyboardArea = (TextView) findViewById(R.id.keyboard_area);
		// 终端号
		terminalText = (TextView) findViewById(R.id.tvTerminal);
		// 金额
		amountText = (TextView) findViewById(R.id.tvAmout);
		// 金额Sp特殊
		amountSpText = (TextView) findViewById(R.id.tvAmout_sp);
		// 账单号
		billIdText = (TextView) findViewById(R.id.tvBillId);
		// 创建日期
		createDateText = (TextView) findViewById(R.id.tvCreateDate);
		// 支付卡号
		payCardNoText = (TextView) findViewById(R.id.tvPayCardNo);
		// 交易密码
		payPasswordText = (TextView) findViewById(R.id.tvPayPassword);
		// The password view takes clicks rather than typed text; input comes through the
		// PasswordKeyboard built on it at the end of this method.
		payPasswordText.setOnTouchListener(touchListener);
		payPasswordText.setOnClickListener(clickListener);
		// 默认密码内容
		defaultPin = payPasswordText.getText().toString();
		// 详情面板
		topInfoSpLayout = (LinearLayout) findViewById(R.id.lltopinfo_sp);
		topInfoLayout = (LinearLayout) findViewById(R.id.lltopinfo);
		// 详情切换
		dropText = (TextView) findViewById(R.id.ibdrop);
		dropText.setOnTouchListener(touchListener);
		dropText.setOnClickListener(clickListener);

		// ------------------------------------------------------------------------

		// 订单号
		sucBillIdText = (TextView) findViewById(R.id.tvsucbillid);
		// 终端号码
		sucTerminalText = (TextView) findViewById(R.id.tvsucterminal);
		// 创建日期
		sucCreateDateText = (TextView) findViewById(R.id.tvsuccreatedate);
		// 金额
		sucAmountText = (TextView) findViewById(R.id.tvsucamout);
		// 支付成功完成按钮
		surePayResultButton = (Button) findViewById(R.id.btnSurePayResult);
		surePayResultButton.setOnTouchListener(touchListener);
		surePayResultButton.setOnClickListener(clickListener);

		// ------------------------------------------------------------------------

		// 错误代码
		errInfoText = (TextView) findViewById(R.id.tverrinfos);
		// 支付取消按钮
		cancelPayButton = (Button) findViewById(R.id.btnCancelPay);
		cancelPayButton.setOnTouchListener(touchListener);
		cancelPayButton.setOnClickListener(clickListener);
		// 支付失败返回
		backPayButton = (Button) findViewById(R.id.btnBackPay);
		backPayButton.setOnTouchListener(touchListener);
		backPayButton.setOnClickListener(clickListener);
		// 初始化按钮处理句柄
		keyHandler = new KeyBoardHandler(this);
		// 初始化软键盘
		if (keyboard == null)
			keyboard = new PasswordKeyboard(this, payPasswordText, keyboardArea,
					keyHandler);
	}

	/**
	 * 提交支付
	 */
	final void submitPayment() {
		// The password view's initial text (defaultPin) marks an untouched field and also serves
		// as the toast prompt. For example, 5 entered characters fail the length check, while 6 or
		// more proceed. A duration of 0 is Toast.LENGTH_SHORT.
		String password = payPasswordText.getText().toString();
		if (password.length() == 0 || password.equals(defaultPin)) {
			Toast.makeText(getApplicationContext(), defaultPin, 0)
					.show();
		} else {
			if (password.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码输入不足六位", 0).show();
			} else {
				// 显示等待面板
				if (loadingDialog != null)
					loadingDialog.show();
				// 收起键盘
				keyboard.dismissWithAnimation(payPasswordText);
				// 执行交易
				cardTag = payPasswordText.getTag().toString();
				// 结果处理
				resultHandler = new PaymentHandler(this);
				// The loading dialog shows and the keyboard closes before the request, and
				// resultHandler is replaced so later back-key messages go to this attempt's
				// handler.
				payManager.startPayment(cardTag, payParam, payUrl,
						resultHandler);
			}
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param _message
	 */
	public void showMessage(String _message) {
		// The positive button runs dialogListener, a PaymentExitListener; setCancelable(false)
		// stops back presses and outside taps from closing the dialog.
		Dialog saveDialog = DialogHelper.createDialog(this, "提示", _message,
				"确 定", null, dialogListener, null, false);
		saveDialog.setCancelable(false);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_holder);
		// 初始化金额工具
		util = new AmountFormat();
		// 加载提示
		loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		// handleCardResult dismisses this dialog. bindViews must run before fillOrderInfo, which
		// writes the bound views, and fillOrderInfo must run before loadBankCards, which uses the
		// payManager it creates.
		loadingDialog.show();
		// 绑定内容
		bindViews();
		// 填充内容
		fillOrderInfo();
		// 加载交易卡列表
		loadBankCards();
	}

	// 退出时,关闭软键盘
	@Override
	public void onDestroy() {
		// Dismisses the keyboard only if bindViews created one.
		if (keyboard != null) {
			keyboard.dismiss();
		}
		super.onDestroy();
	}

	// 处理返回键退出事件
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		// The back key is always consumed, returning true even when no panel branch matches; other
		// keys go to the superclass.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// 支付失败面板,返回交易页
			if (animator.getDisplayedChild() == 2) {
				// Child 2 maps to message 4 and child 1 to message 3; what each message does is up
				// to the handler.
				Log.d("[IMPP]", "返回支付...");
				resultHandler.sendEmptyMessage(4);
			} else if (animator.getDisplayedChild() == 1) {
				Log.d("[IMPP]", "确定成功...");
				resultHandler
						.sendEmptyMessage(3);
			} else if (animator.getDisplayedChild() == 0) {
				// On the first panel the activity closes with result code 2 and slide-out
				// animations.
				Log.d("[IMPP]", "退出支付");
				// 执行关闭
				IMPP.getInstance()
						.getNavigator()
						.goBackWithResult(2, null,
								R.anim.in_from_left, R.anim.out_to_right);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
