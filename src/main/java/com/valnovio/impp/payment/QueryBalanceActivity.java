/*
 * Looks up the card number for the stored current card, then submits a PIN of at least six
 * characters through PaymentProcessor. onCreate shows a loading dialog and sets up a processor
 * with no order, mode 1 and status 1. It then binds the views, and startQuery requests the bank
 * card list through the shared QueryBalanceHandler. handleQueryResult shows the first code-11 card
 * number and closes the dialog. submitQuery validates the PIN and calls startPayment with an empty
 * parameter and URL, sending the reply to a fresh QueryBalanceResultHandler. The back key posts
 * message 4 or 3 to that handler on panels 2 and 1, and otherwise leaves without a result code.
 */
package com.valnovio.impp.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.valnovio.impp.R;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.PasswordKeyboard;
import com.dramenia.UnionPayLib.message.DisplayItem;

import java.util.Vector;

/**
 * 余额查询Activity
 */
public class QueryBalanceActivity extends IMPPActivity {
	// 主视图切换动画控件
	ViewAnimator animator = null;
	private Button backButton = null;
	// 交易卡号
	private TextView cardNoText = null;
	// 交易密码
	TextView pinText = null;
	private Button queryButton = null;
	// 成功后展示
	TextView sucCardNoText = null;
	TextView sucBalanceText = null;
	private Button sureResultButton = null;
	// 失败原因
	TextView errInfoText = null;
	private Button cancelButton = null;
	private Button backToQueryButton = null;
	// 内容面板
	ScrollView scrollView = null;
	// 软键盘容器
	private TextView keyboardArea = null;
	private PaymentProcessor queryManager = null;
	// 当前使用的银行卡
	private CardInfo currentCard = null;
	/**
	 * Empty until handleQueryResult finds a code-11 item; if it is still empty afterwards, no card
	 * was returned.
	 */
	String cardNo = "";
	/**
	 * Replaced on each accepted submitQuery and used by onKeyDown on panels 1 and 2.
	 */
	QueryBalanceResultHandler resultHandler = null;
	private QueryBalanceKeyHandler keyHandler = null;
	PasswordKeyboard keyboard = null;
	private AmountFormat util = null;
	Dialog loadingDialog = null;
	private ButtonTouchListener touchListener = new ButtonTouchListener();
	/**
	 * Holds the PIN view's initial text: an unchanged field equals it, and it is the toast shown
	 * when the PIN is missing.
	 */
	private String cachedPin = "";

	/**
	 * 开始查询
	 */
	private void startQuery() {
		// Only card type "4" proceeds; for any other type nothing is queried, the reason is shown
		// and the loading dialog closes.
		currentCard = StorageManager.getInstance().getCurrentCard();
		// 判断卡类型
		if (currentCard.getAppId().equals("4")) {
			// 加载卡信息
			queryManager.queryBankList(handler);
		} else {
			Log.d("[IMPP]", "卡类型不正确，不能继续查询");
			handler.obtainMessage(1, "卡类型不正确，不能继续查询").sendToTarget();
		}
	}

	/**
	 * 处理查询结果
	 * 
	 * @param obj
	 */
	final void handleQueryResult(Object obj) {
		// 显示内容
		Vector items = (Vector) obj;
		// 列出详细项目
		for (int i = 0; i < items.size(); i++) {
			// Only the first code-11 item is used; the break skips any later ones.
			if (((DisplayItem) items.get(i)).getCode() == 11) {
				cardNo = util.formatCardNo(util
						.parseCardNo(((DisplayItem) items.get(i)).getValue().toString()));
				cardNoText.setText(cardNo);
				break;
			}
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// cardNo starts empty, so an empty Vector, or one without a code-11 item, reaches this
		// toast.
		if (cardNo.equals("")) {
			AmountFormat.showToast(this, "没有银行卡", 1);
		}
	}

	/**
	 * 绑定元素并添加相应事件
	 */
	private void bindViews() {
		// 动画切换
		animator = (IMPPViewManager) findViewById(R.id.vaQueryBalanceHolder);
		// 返回
		backButton = (Button) findViewById(R.id.btnQueryBalanceBack);
		// 支付卡号
		cardNoText = (TextView) findViewById(R.id.tvQueryBalanceCardNo);
		// 交易密码
		pinText = (TextView) findViewById(R.id.tvQueryBalancePassword);
		cachedPin = pinText.getText().toString();
		// 查询余额
		queryButton = (Button) findViewById(R.id.btnQueryBalance);
		// 滚动
		scrollView = (ScrollView) findViewById(R.id.svquerybalance);
		// 软件键盘显示区域
		keyboardArea = (TextView) findViewById(R.id.keyboard_area);

		// ------------------------------------------------------------------------
		// 交易卡号
		sucCardNoText = (TextView) findViewById(R.id.tvSucQueryCardNo);
		// 余额
		sucBalanceText = (TextView) findViewById(R.id.tvSucQueryBalance);
		// 支付成功完成按钮
		sureResultButton = (Button) findViewById(R.id.btnSureQueryBalanceResult);

		// ------------------------------------------------------------------------
		// 错误代码
		errInfoText = (TextView) findViewById(R.id.tvErrQueryInfo);
		// 支付取消按钮
		cancelButton = (Button) findViewById(R.id.btnCancelQueryBalance);
		// 支付失败返回
		backToQueryButton = (Button) findViewById(R.id.btnBackToQueryBalance);

		// ------------------------------------------------------------------------
		// 添加触摸事件
		backButton.setOnTouchListener(touchListener);
		// All six views share the touch listener and the one QueryBalanceClickListener.
		pinText.setOnTouchListener(touchListener);
		queryButton.setOnTouchListener(touchListener);
		sureResultButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
		backToQueryButton.setOnTouchListener(touchListener);
		// 添加点击事件
		backButton.setOnClickListener(clickListener);
		pinText.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
		sureResultButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		backToQueryButton.setOnClickListener(clickListener);
		// 初始化按钮处理句柄
		keyHandler = new QueryBalanceKeyHandler(this);
		// 初始化软键盘
		if (keyboard == null)
			keyboard = new PasswordKeyboard(this, pinText, keyboardArea,
					keyHandler);
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so bindViews and startQuery can use
	 * these fields even though they are declared below bindViews.
	 */
	View.OnClickListener clickListener = new QueryBalanceClickListener(
			this);
	Handler handler = new QueryBalanceHandler(this);
	/**
	 * 提交查询
	 */
	final void submitQuery() {
		String pin = pinText.getText().toString();
		// Logs only the length, never the PIN text.
		Log.d("[IMPP]", "pin length:" + pin.length());
		if (pin.length() == 0 || pin.equals(cachedPin)) {
			Toast.makeText(getApplicationContext(), cachedPin, 0)
					.show();
		} else {
			// For example, 5 characters are rejected and 6 or more go ahead.
			if (pin.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码输入不足六位", 0).show();
			} else {
				// 显示等待面板
				if (loadingDialog != null)
					loadingDialog.show();
				// 收起键盘
				keyboard.dismissWithAnimation(pinText);
				// 执行查询
				String cardTag = pinText.getTag().toString();
				// 结果处理
				resultHandler = new QueryBalanceResultHandler(this);
				Log.d("[IMPP]", "sureToQueryBalance...");
				// The payment parameter and URL are empty; the card tag is read from the PIN
				// view's tag.
				queryManager.startPayment(cardTag, "", "", resultHandler);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querybalance_holder);
		// 初始化金额工具
		util = new AmountFormat();
		loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		// handleQueryResult dismisses this dialog.
		loadingDialog.show();
		// 支付控件
		queryManager = new PaymentProcessor(this, null);
		// No order is passed; mode 1 and status 1 are set before startQuery uses the processor,
		// and bindViews runs before startQuery because the results write to the bound views.
		queryManager.setPayMode(1);
		queryManager.setStatus(1);
		// 绑定内容
		bindViews();
		// 开始查询
		startQuery();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Panel 2 posts message 4 and panel 1 posts message 3; any other panel leaves via
			// goBack with no result code.
			if (animator.getDisplayedChild() == 2) {
				resultHandler
						.sendEmptyMessage(4);
			} else if (animator.getDisplayedChild() == 1) {
				resultHandler
						.sendEmptyMessage(3);
			} else {
				IMPP.getInstance().getNavigator()
						.goBack(R.anim.in_from_left, R.anim.out_to_right);
			}
			// The back key is always consumed; other keys go to the superclass.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
