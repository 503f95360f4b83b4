/*
 * onCreate binds the views, shows a loading dialog and reads the allowed channel names from
 * AppConfig. readIntent then takes the app id, order and defined-success flag and queries the
 * server's pay types. loadPaywayList keeps only the allowed channels and shows them with the first
 * one checked. confirmSelection records the checked entry, and pay requests pay data through
 * BankCardManager. startPay dispatches on the channel name: allowedTypes[0] goes to
 * PaymentProcessor and allowedTypes[1] to AlipayPayer. Outcomes arrive through onActivityResult
 * for request code 500 or through the PayCallback methods.
 */
package com.valnovio.impp.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.alipay.AlipayPayer;
import com.valnovio.impp.alipay.PayCallback;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.CardItem;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.PayWayAdapter;

import java.util.ArrayList;

/**
 * Lets the user pick a channel that is both returned by the server and listed in AppConfig, then
 * starts it; every exit path ends in goBackWithResult with a status code.
 */
public class PaywayActivity extends IMPPActivity implements PayCallback {
	// 全体布局
	private LinearLayout parentLayout = null;
	// 支付方式布局容器
	private LinearLayout paywayHolder = null;
	// 支付方式列表容器Linear
	LinearLayout listHolder = null;
	// 支付方式列表视图
	ListView paywayList = null;
	// 返回按钮
	private Button backButton = null;
	// 确定按钮
	Button nextButton = null;
	// 适配器
	PayWayAdapter adapter = null;
	// 当前选中支付方式
	private CardItem selectedPayway = null;
	/**
	 * Read from the APP_ID extra; sent with both the pay-type query and the pay-data request.
	 */
	private String appId = "";
	private PaymentOrder payOrder = null;
	/**
	 * Consulted only in onActivityResult, where it lets result code 0 close the screen as a
	 * success.
	 */
	private boolean definedSuccess = false;
	// 支付方式列表
	private ArrayList availableList = null;
	// 允许支付方式
	private String[] allowedTypes = {};
	// 加载提示
	Dialog loadingDialog = null;
	// 项目点击
	AdapterView.OnItemClickListener itemClickListener = new PaywayItemClickListener(this);
	// 事件监听
	View.OnClickListener clickListener = new PaywayClickListener(this);

	/**
	 * 展示支付结果
	 * 
	 * @param status
	 * @param desc
	 */
	private void showPayResult(int status, String desc) {
		// Closes the screen with status as the result code; callers here pass 0 for success and 1
		// for failure. The toast appears only when desc is non-empty.
		Log.d("[IMPP]", "payResultManage:" + status);
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (!desc.equals("") && !desc.equals(null))
			Toast.makeText(getApplicationContext(), desc, 0).show();
		IMPP.getInstance().getNavigator()
				.goBackWithResult(status, null, R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * 设置视图可见性
	 * 
	 * @param type
	 * @param visible
	 */
	private void setLayoutVisible(int type, boolean visible) {
		// Type 0 toggles the whole parent layout; any other type toggles only the payway holder.
		if (type == 0) {
			if (visible) {
				parentLayout.setVisibility(View.VISIBLE);
			} else {
				parentLayout.setVisibility(View.GONE);
			}
		} else {
			if (visible) {
				paywayHolder.setVisibility(View.VISIBLE);
			} else {
				paywayHolder.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载支付方式列表
	 * 
	 * @param obj
	 */
	void loadPaywayList(Object obj) {
		// 支付方式列表
		ArrayList _payways = (ArrayList) obj;
		// The outer loop runs over allowedTypes, so the result follows the configured order, not
		// the server's. For example, allowed {A, B} and server [B, C, A] give [A, B]. A server
		// item is added once for each allowed name it equals.
		availableList = new ArrayList();
		for (int i = 0; i < allowedTypes.length; i++) {
			for (int j = 0; j < _payways.size(); j++) {
				if (allowedTypes[i].equals(
						((CardItem) _payways.get(j)).getName()))
					availableList.add(((CardItem) _payways.get(j)));
			}
		}
		// With nothing to show, the list holder stays hidden and only a toast appears; the screen
		// does not close.
		if (availableList.size() <= 0) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			AmountFormat.showToast(this, "没有可支付的方式",
					1);
		} else {
			adapter = new PayWayAdapter(
					this, availableList);
			paywayList.setAdapter(adapter);
			paywayList.setOnItemClickListener(itemClickListener);
			// The first entry is checked in both the ListView and the adapter, so confirmSelection
			// has a position even without a tap.
			paywayList.setItemChecked(0, true);
			adapter.setCheckedPosition(0);
			adapter.notifyDataSetChanged();
			setLayoutVisible(1, true);
			// Runs after the holder has been made visible.
			adjustListHeight();
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * 开始支付
	 * 
	 * @param obj
	 */
	void startPay(Object obj) {
		if (selectedPayway != null) {
			String paywayName = selectedPayway.getName();
			// Requires allowedTypes to hold at least two names. Channel 0 is handed to a
			// PaymentProcessor with defined-success turned off.
			if (paywayName.equals(allowedTypes[0])) {
				PaymentProcessor payMgr = new PaymentProcessor(this, payOrder);
				payMgr.setDefinedSuccess(false);
				payMgr.startPaymentActivity(obj.toString(), selectedPayway.getCode());
				// 加载提示
				if (loadingDialog != null)
					loadingDialog.dismiss();
			} else if (paywayName.equals(allowedTypes[1])) {
				// 判断支付参数
				if (obj != null) {
					// 调用支付宝,支付
					AlipayPayer alipay = new AlipayPayer(this);
					// This activity receives onSuccess and onFailure. The dialog is then dismissed
					// and set to null, so later show and dismiss calls on it are skipped.
					alipay.setCallback(this);
					alipay.pay(obj.toString());
					// 加载提示
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				} else
					Log.d("[IMPP]", "支付参数缺失");
			}
			// The buttons are disabled for any selected payway, including the missing-parameter
			// case; only result code 5 in onActivityResult enables them again.
			nextButton.setEnabled(false);
			backButton.setEnabled(false);
		}
	}

	/**
	 * 提示信息并退出
	 * 
	 * @param _message
	 */
	private void finishWithMessage(String _message) {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Always closes with result code 1; this is used for the back key and for error exits.
		if (!_message.equals("") && !_message.equals(null))
			Toast.makeText(getApplicationContext(), _message, 0).show();
		IMPP.getInstance().getNavigator()
				.goBackWithResult(1, null, R.anim.in_from_left,
						R.anim.out_to_right);
	}

	/**
	 * 绑定按钮并添加事件
	 */
	private void bindViews() {
		// 支付方式父容器
		parentLayout = (LinearLayout) findViewById(R.id.llpayway_parent);
		// 支付方式布局容器
		paywayHolder = (LinearLayout) findViewById(R.id.payway_holder);
		// 列表容器
		listHolder = (LinearLayout) findViewById(R.id.payway_list_holder);
		// 列表
		paywayList = (ListView) findViewById(R.id.payway_list);
		// 返回按钮
		backButton = (Button) findViewById(R.id.btnPayway_Back);
		// 确认按钮
		nextButton = (Button) findViewById(R.id.btnNextPayment);
		// 按钮事件
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		// 先隐藏支付方式列表
		setLayoutVisible(1, false);
		// 支付渠道列表
		allowedTypes = AppConfig.getPayChannels();
		// 加载提示
		loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		// The dialog stays up until loadPaywayList or an exit path dismisses it. allowedTypes is
		// read just above, ahead of readIntent, because loadPaywayList and pay compare against it.
		loadingDialog.show();
	}

	/**
	 * Any exception, such as getExtras() returning null, closes the screen with result code 1.
	 */
	private void readIntent() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				appId = intent.getExtras().getString("APP_ID");
				payOrder = (PaymentOrder) intent.getExtras().getSerializable(
						"PAYMENT_ORDER");
				definedSuccess = intent.getExtras().getBoolean(
						"PAYMENT_ISDEFINEDSUC", false);
				Log.d("[IMPP]", "mappid:" + appId + " mpayOrder:" + payOrder
						+ " " + definedSuccess);
				// 获取当前支付方式
				queryPayways();
			}
		} catch (Exception e) {
			finishWithMessage("支付控件异常");
			e.printStackTrace();
		}
	}

	// 获取支持的方式
	private void queryPayways() {
		// Without an order nothing is queried and the screen closes with result code 1; the server
		// reply goes to a PayTypeHandler.
		if (payOrder != null) {
			new PaymentProcessor(this, payOrder).queryPayTypes(appId, new PayTypeHandler(this));
		} else
			finishWithMessage("必需参数缺失");
	}

	/**
	 * 确定选择
	 */
	final void confirmSelection() {
		// The checked position indexes availableList directly because the adapter was built from
		// that list.
		int position = paywayList.getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION) {
			// 显示等待面板
			Log.d("[IMPP]",
					"select name:" + ((CardItem) availableList.get(position)).getName()
							+ " sindex:" + position);
			if (loadingDialog != null)
				loadingDialog.show();
			// 选中的支付方式
			selectedPayway = (CardItem) availableList.get(position);
			// 判断支付方式，进入相应处理
			pay();
		} else {
			Toast.makeText(getApplicationContext(), "请选择支付方式", 0).show();
		}
	}

	/**
	 * 调整ListView展示高度
	 */
	private void adjustListHeight() {
		Display localDisplay = getWindowManager().getDefaultDisplay();
		int listViewHeight = localDisplay.getHeight();
		// A one-element array is handed to the layout listener together with the display height; a
		// new listener is registered on every call.
		final int[] l = new int[1];
		ViewTreeObserver vto = listHolder.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new AdjustHeightListener(this, l,
				listViewHeight));
	}

	@Override
	public void onSuccess() {
		showPayResult(0, "");
	}

	@Override
	public void onFailure(String error) {
		// The error text is dropped, so any failure closes with status 1 and no toast.
		showPayResult(1, "");
	}

	public void pay() {
		// Only the first two configured channels can fetch pay data; the order id is sent as a
		// string. payOrder is non-null here because the list only loads after queryPayways found
		// an order.
		if (selectedPayway != null) {
			String paywayName = selectedPayway.getName();
			if (paywayName.equals(allowedTypes[0])
					|| paywayName.equals(allowedTypes[1])) {
				BankCardManager.getInstance().requestPayData(new PayDataHandler(this),
						appId, String.valueOf(payOrder.getOrderId()), selectedPayway);
			} else {
				Toast.makeText(getApplicationContext(), "暂不支持此支付方式", 0).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请选择支付方式", 0).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 500 is handled, and result codes other than those listed do nothing.
		if (requestCode == 500) {
			switch (resultCode) {
			case 0:
				// Code 0 closes with success only when definedSuccess is set; otherwise the screen
				// stays open with the buttons startPay disabled.
				if (definedSuccess)
					showPayResult(0, "");
				break;
			// Codes 1 and 2 both close as a failure (status 1); code 3 closes as a success.
			case 1:
				showPayResult(1, "");
				break;
			case 2:
				showPayResult(1, "");
				break;
			case 3:
				showPayResult(0, "");
				break;
			case 5:
				// Code 5 re-enables the buttons startPay disabled, letting the user choose again.
				nextButton.setEnabled(true);
				backButton.setEnabled(true);
				break;
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payway);
		// 绑定
		bindViews();
		// 读取传递参数
		readIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// The back key closes with result code 1 and no toast, since the message is empty.
			finishWithMessage("");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
