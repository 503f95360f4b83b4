/*
 * Runs a game recharge flow as pages inside one IMPPViewManager: the game selector at child 0, an
 * info page for the "qq" or "moshou" path, and a submit page that shows the order. The info pages
 * gather accounts and an amount into package fields that the click listeners read and write. A
 * submit listener asks GameRechargeService for a bill, and RechargeHandler stores paymentOrder and
 * uses payType to open the matching submit page. goPayment then opens PaywayActivity with request
 * code 500, and onActivityResult returns to the selector when that request ends with result 0.
 */
package com.valnovio.impp.business.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;

public class GameRechargeActivity extends IMPPActivity {
	private LinearLayout selectView; // 选择部分
	private LinearLayout infoView; // qq填写信息和魔兽信息填写
	private LinearLayout submitView; // 提交部分
	private IMPPViewManager viewManager; // 组合上面三个部分
	/**
	 * Created by showProgress and dismissed by RechargeHandler when the bill request answers.
	 */
	ProgressDialog progressDialog;
	/**
	 * Obtained in onCreate; HideKeyboardBackClickListener uses it to close the soft keyboard.
	 */
	InputMethodManager inputMethodManager;
	
	/* 点击发送订单的类型，qq可选择面额，默认五元，魔兽可选15和30，默认15元 */
	 
	ImageView option15View;
	/**
	 * Both option views are set in showMoshouInfo, and the two option listeners swap their images
	 * so that only one shows as selected.
	 */
	ImageView option30View;

	GameRechargeService orderTask; // 请求生成订单
	String account; // qq号或者魔兽战网邮箱
	String gameAccount; // 魔兽游戏账号
	/* 游戏名称 */
	String payType = "qq"; // 是qq还是魔兽
	/**
	 * Read by buildOrder and by the moshou submit listener; showQqInfo resets it to 5 and
	 * showMoshouInfo resets it to 15, after which the amount listeners change it.
	 */
	int rechargeAmount; // 充值面额
	/**
	 * The amount view now drawn with the selected background; selectAmount relies on it being set,
	 * which showQqInfo does before any amount can be clicked.
	 */
	private TextView selectedAmountView;
	/*************** 充值的面额使用文本控件来选择，初始是这个5元 ****************/

	PaymentOrder paymentOrder; // 订单生成
	/* 生成订单时客户端的处理 */
	Handler orderHandler = new RechargeHandler(this);
	EditText accountInput;
	EditText gameAccountInput;

	/****************************** 绑定按钮事件 *******************************/
	private void showSelectView() { // 显示游戏选择界面
		// 加载界面
		selectView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.game_recharge_select, null);
		// 将界面加载到新建的界面组
		viewManager = (IMPPViewManager) findViewById(R.id.gameView);// 具体显示哪个子界面
		// Added first, so the selector is child 0, which showGameSelector, onKeyDown and
		// onActivityResult treat as the start page.
		viewManager.addView(selectView);
		// 注册回退按钮的点击监听器
		ImageButton backButton = (ImageButton) selectView
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackClickListener(this));

		((ImageButton) selectView.findViewById(R.id.game_qq))
				.setOnClickListener(new QqGameClickListener(this));
		((ImageButton) selectView.findViewById(R.id.game_moshou))
				.setOnClickListener(new MoshouGameClickListener(this));
	}

	// 选择充值的金额，点击按钮时
	// 这里可被重用
	final void selectAmount(View amountView){ 
		// Clears the previous selection's background before highlighting the clicked view, then
		// remembers that view for the next click.
		selectedAmountView.setBackgroundResource(R.drawable.game_money);
		amountView.setBackgroundResource(R.drawable.game_money_);
		selectedAmountView = (TextView)amountView;
	}

	
	// 显示充值信息，用于选择要充的金额和QQ账号
	final void showQqInfo() {
		// 删除所有的已添加界面
		viewManager.removeView(infoView);
		viewManager.removeView(submitView);
		// 将界面加载到 主界面
		infoView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.game_info_qq, null);
		// Removing the old info and submit pages first keeps the selector at index 0 and this info
		// page at index 1, even after switching games.
		viewManager.addView(infoView);
		// 绑定返回按钮的点击事件
		bindInfoBack();
		// 默认选择5元
		rechargeAmount = 5;
		/*
		 * 绑定充值面额的按钮 绑定预先找到父控件
		 */
		LinearLayout rMoney = (LinearLayout) findViewById(R.id.rechargeMoney);

		TextView five = (TextView) rMoney.findViewById(R.id.five);
		five.setOnClickListener(new Amount5ClickListener(this));
		five.setBackgroundResource(R.drawable.game_money_);
		// Five starts as selected to match the default amount of 5, which gives selectAmount a
		// view to clear on the first click.
		selectedAmountView = five;
		 
		 
		TextView ten = (TextView) rMoney.findViewById(R.id.ten);
		ten.setOnClickListener(new Amount10ClickListener(this));
		 

		TextView twenty = (TextView) rMoney.findViewById(R.id.twenty);
		twenty.setOnClickListener(new Amount18ClickListener(this));
		 
		TextView thirty = (TextView) rMoney.findViewById(R.id.thirty);
		thirty.setOnClickListener(new Amount30ClickListener(this));
		 

		TextView fifty = (TextView) rMoney.findViewById(R.id.fifty);
		fifty.setOnClickListener(new Amount50ClickListener(this));
		 
		TextView hundred = (TextView) rMoney.findViewById(R.id.hundred);
		hundred.setOnClickListener(new AmountClickListener(this));
		 
		/*************** 要注意此处对文本框输入的限制 ****************/
		// 此处定义输入框最大字数限制
		final int maxLength = 30;
		// The length filter caps typing at 30 characters; QqSubmitClickListener checks the same
		// limit again.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);

		accountInput = (EditText) infoView.findViewById(R.id.account);
		accountInput.setFilters(FilterArray);// 设置输入字数的限制

		ImageView view = (ImageView) infoView.findViewById(R.id.submitButton);
		// This button starts the bill request; the flow moves on to the submit page only when
		// RechargeHandler gets code 200.
		view.setOnClickListener(new QqSubmitClickListener(this));
		// 滑动到下一个界面
		showNextPage();
	}

	/* 订单生成后，过渡到提交界面 */
	final void showQqSubmit() {
		// 删除上一部分显示
		viewManager.removeView(submitView);
		// Rebuilt after every successful bill, so it shows the values of the latest request;
		// showNext then moves from the info page at index 1 to this page at index 2.
		submitView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.game_submit_info, null);
		viewManager.addView(submitView);
		// 绑定返回事件
		bindSubmitBack();
		/*
		 * 以下代码在submitView中显示订单信息
		 */
		TextView gameName = (TextView) submitView.findViewById(R.id.gameName); // 选择的游戏名称
		gameName.setText("Q币充值");

		TextView amountText = (TextView) submitView
				.findViewById(R.id.chongzhiMoney); // 充值面额
		amountText.setText("充值面额：" + rechargeAmount + "元"); // 从充值框中取

		TextView payMoeny = (TextView) submitView.findViewById(R.id.payMoeny); // 应付金额
		// RechargeHandler stores paymentOrder before it calls this method, so the payable amount
		// comes from the returned order, not from rechargeAmount.
		payMoeny.setText("应付金额：" + AmountFormat.format(paymentOrder.getAmount()));

		TextView accountText = (TextView) submitView.findViewById(R.id.account); // 充值账号
		accountText.setText("充值帐号：" + account); // 从充值框中取

		ImageView submitButton = (ImageView) submitView.findViewById(R.id.submitButton); // 提交按钮
		submitButton.setOnClickListener(new SubmitPayClickListener(this));
		showNextPage();

	}

	/**
	 * Returns null for any amount other than 5, 10, 18, 30, 50 or 100. The price is the amount
	 * times 100 (50 gives 5000), and every order passes 5876 as region code and -1 as server code.
	 */
	final GameOrder buildOrder() { // 由所选金额，生成订单
		GameOrder gameOrder = null;
		switch (rechargeAmount) {
		case 5: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK005CV", "QQ币5个Q币", 500, 5876, -1, account, "",
					"", "");
			break;
		}
		case 10: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK010CV", "QQ币10个Q币", 1000, 5876, -1, account, "",
					"", "");
			break;
		}

		case 18: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK018CV", "QQ币18个Q币", 1800, 5876, -1, account, "",
					"", "");
			break;
		}

		case 30: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK030CV", "QQ币30个Q币", 3000, 5876, -1, account, "",
					"", "");
			break;
		}
		case 50: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK050CV", "QQ币50个Q币", 5000, 5876, -1, account, "",
					"", "");
			break;
		}
		case 100: {
			gameOrder = new GameOrder("AATXVVQQBK", "腾讯QQ卡（Q币）",
					"AATXVVQQBK100CV", "QQ币100个Q币", 10000, 5876, -1, account, "",
					"", "");
			break;
		}
		}
		return gameOrder;

	}

	// 显示魔兽充值
	final void showMoshouInfo() {
		// 删除所有的已添加界面
		viewManager.removeView(infoView);
		viewManager.removeView(submitView);
		// 将界面加载到 主界面
		infoView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.game_info_ms, null);
		viewManager.addView(infoView);
		bindInfoBack();
		// The default of 15 selects the cheaper product in MoshouSubmitClickListener unless
		// Option30ClickListener changes it.
		rechargeAmount = 15;

		// 绑定两个面额按钮
		option15View = (ImageView) infoView.findViewById(R.id.fifteen);
		option15View.setOnClickListener(new Option15ClickListener(this));
		option30View = (ImageView) infoView.findViewById(R.id.thirty);
		option30View.setOnClickListener(new Option30ClickListener(this));

		final int maxLength = 30;
		// 输入框最大输入字数的限制
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);

		InputFilter[] FilterArray2 = new InputFilter[1];
		FilterArray2[0] = new InputFilter.LengthFilter(maxLength);

		accountInput = (EditText) infoView
				.findViewById(R.id.account);

		gameAccountInput = (EditText) infoView
				.findViewById(R.id.arginAccount);

		accountInput.setFilters(FilterArray);
		gameAccountInput.setFilters(FilterArray2);

		ImageView view = (ImageView) infoView.findViewById(R.id.submitButton);
		view.setOnClickListener(new MoshouSubmitClickListener(this));

		showNextPage();
	}

	final void showMoshouSubmit() {
		// 删除上一个界面
		viewManager.removeView(submitView);
		// Uses the same layout as the qq path, with a second account line filled in; removing the
		// old submit page first keeps the page count at three.
		submitView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.game_submit_info, null);
		viewManager.addView(submitView);
		bindSubmitBack();
		// 给游戏名称赋值
		TextView gameName = (TextView) submitView.findViewById(R.id.gameName);
		gameName.setText("游戏：魔兽世界");

		// 充值面额显示
		TextView amountText = (TextView) submitView
				.findViewById(R.id.chongzhiMoney); // 充值面额
		amountText.setText("充值面额：" + rechargeAmount + "元"); // 从充值框中取
		TextView payMoney = (TextView) submitView.findViewById(R.id.payMoeny); // 应付金额
		payMoney.setText("应付金额：" + AmountFormat.format(paymentOrder.getAmount()));

		TextView accountText = (TextView) submitView.findViewById(R.id.account); // 充值账号
		accountText.setText("战网帐号：" + account); // 从充值框中取

		TextView gameAccountText = (TextView) submitView
				.findViewById(R.id.gameAccount); // 游戏帐号
		gameAccountText.setText("游戏帐号：" + gameAccount); // 从充值框中取

		ImageView submitButton = (ImageView) submitView.findViewById(R.id.submitButton); // 提交按钮
		submitButton.setOnClickListener(new MoshouPayClickListener(this));

		/* 对于提交按钮的监听器，跳转到支付界面 */

		showNextPage();
	}

	/**
	 * 呼出支付界面，进行支付的跳转
	 */
	final void goPayment() {
		// Reads paymentOrder, so it must run after RechargeHandler has stored a successful order;
		// request code 500 is the one onActivityResult checks.
		Bundle bundle = new Bundle();
		bundle.putString("APP_ID", StorageManager.getInstance()
				.getCurrentCard().getAppId());
		bundle.putSerializable("PAYMENT_ORDER", paymentOrder);
		bundle.putBoolean("PAYMENT_ISDEFINEDSUC", false);

		IMPP.getInstance()
				.getNavigator()
				.open(PaywayActivity.class, bundle, 500,
						R.anim.in_from_right, R.anim.out_to_left);

	}

	final void showProgress() {
		progressDialog = DialogHelper.createLoadingDialog(
				GameRechargeActivity.this, "请稍候...", false);
		progressDialog.show();
	}

	// 两个游戏的填写数据界面绑定返回按钮
	private void bindInfoBack() {
		// 注册界面的回退按钮
		ImageButton backButton = (ImageButton) infoView
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new HideKeyboardBackClickListener(this));
	}

	// 绑定提交界面按钮
	private void bindSubmitBack() {
		ImageButton backButton = (ImageButton) submitView
				.findViewById(R.id.backButton);
		// Back on the submit page only steps back to the info page, which is not removed, so the
		// entered accounts are still there.
		backButton.setOnClickListener(new BackClickListener2(this));
	}

	// 在屏幕内跳转界面
	private void showNextPage() {
		// Clearing first and then setting the leftward pair keeps a forward step from reusing the
		// backward animations set by showPreviousPage.
		viewManager.clearAnimation();
		viewManager.setOutAnimation(this, R.anim.out_to_left);
		viewManager.setInAnimation(this, R.anim.in_from_right);
		viewManager.showNext();
	}

	final void showGameSelector() {
		viewManager.setDisplayedChild(0);
	}

	/**
	 * Reruns the submit step for the current payType by calling the matching listener with a null
	 * view; both listeners read only activity fields and never the view.
	 */
	final void submitRecharge() {
		("qq".equals(payType) ? new QqSubmitClickListener(this) : new MoshouSubmitClickListener(this)).onClick(null);
	}

	final void showPreviousPage() {
		viewManager.clearAnimation();
		viewManager.setInAnimation(this, R.anim.in_from_left);
		viewManager.setOutAnimation(this, R.anim.out_to_right);
		viewManager.showPrevious();
	}

	// 从支付界面返回后回到起始界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 500 is the request code goPayment passes. Only result code 0 resets to the selector,
		// with animations cleared so the jump is immediate; other results keep the current page.
		if (requestCode == 500) { // 如果支付界面跳回
			switch (resultCode) {
			case 0:
				viewManager.clearAnimation();
				viewManager.setDisplayedChild(0); // 跳转到起始界面
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_activity);
		
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		showSelectView();
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only an unrepeated back press is consumed here; everything else, including repeats from
		// a held key, goes to the superclass.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// On the selector the back key leaves the activity; on the other pages it steps back
			// one page, for example from the submit page (2) to the info page (1).
			if (viewManager.getDisplayedChild() == 0) {
				IMPP.getInstance()
						.getNavigator()
						.goBack(R.anim.hold,
								R.anim.zoom_exit);
			} else {
				showPreviousPage();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
