/*
 * Hosts the four bottom tabs and runs startup behind a loading dialog. onCreate starts auto-login
 * and posts the first message code to handler. From there each check method either posts the next
 * code, re-posts its own code after a delay while it waits on a service-manager flag, or stops at
 * a dialog. The card app step goes on through notifyResult or stops through notifyError, and the
 * password step resumes through onActivityResult. Tab changes swap the tab icons and show one-time
 * guides.
 */
package com.valnovio.impp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.DataStore;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPTabActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.ConfigManager;
import com.valnovio.impp.helper.PasswordVerifier;
import com.valnovio.impp.user.UserService;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.UpdateDialogs;

public class MainActivity extends IMPPTabActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, AppResultListener {

	/** 底部菜单的图标 都处于未被点击的状态 */
	private static int[] tabIconsNormal = new int[] { R.drawable.f1,
		R.drawable.f2, R.drawable.f3, R.drawable.f4 };
	/** 底部菜单的图标 都处于被点击的状态 */
	private static int[] tabIconsSelected = new int[] { R.drawable.f1_,
		R.drawable.f2_, R.drawable.f3_, R.drawable.f4_ };
	/** 底部菜单的图标名称 */
	private static String[] tabNames = new String[] { "MyPackage", "MyMap",
		"MyRecord", "More" };
	/** 底部菜单对应的分页面 */
	private static Class[] tabActivities = new Class[] { MyPackageActivity.class,
		MyMapActivity.class, MyRecordActivity.class, MoreActivity.class };

	private TabHost tabHost;
	/**
	 * Index of the highlighted tab, kept in step with the icons by switchTab.
	 */
	private int currentTab;

	/** 检查自动登录结果 的标记 */
	final static String AUTO_LOGIN_RESULT_KEY = "auto_login";
	/** 加载内容页面数据 的标记 */
	final static String USER_INIT_KEY = "user_init";

	final static int CHECK_AUTO_LOGIN_MSG = 1;
	final static int CHECK_LOGIN_STATUS_MSG = 2;
	final static int CHECK_USER_INIT_MSG = 3;
	final static int CHECK_MOBILE_APP_MSG = 4;
	final static int CHECK_CARD_APP_MSG = 5;
	final static int CHECK_SECURITY_PASSWORD_MSG = 6;
	final static int CHECK_SD_CARD_MSG = 7;
	final static int FINISH_INIT_MSG = 8;

	/**
	 * Created in showLoadingDialog during onCreate. Later steps dismiss or re-show this one
	 * instance.
	 */
	ProgressDialog loadingDialog;
	Handler handler;

	private void showLoadingDialog() {
		this.loadingDialog = DialogHelper.createLoadingDialog(this,
				"信息加载中，请稍候…", false);
		this.loadingDialog.setOnKeyListener(new MainKeyListener(MainActivity.this));
		this.loadingDialog.show();
	}

	/**
	 * Polls every 100 ms until the auto-login flag is set. If no login is needed, it moves on to
	 * user init. If login is needed and the relogin flag is set, it resets the auto-login,
	 * needLogin and relogin flags to their starting values and shows a network dialog whose
	 * listener gets code 0. Otherwise it posts CHECK_LOGIN_STATUS_MSG.
	 */
	final void checkAutoLogin() {
		if (IMPP.getInstance().getServiceManager().getBoolean(AUTO_LOGIN_RESULT_KEY, false)) {
			Log.i("IMPP", "自动登录完成");
			// needLogin defaults to true, so a missing value counts as needing login.
			boolean needLogin = IMPP.getInstance().getServiceManager().getBoolean(
					DataStore.needLoginKey, true);

			if (needLogin) {
				boolean shouldRetry = IMPP.getInstance().getServiceManager().getBoolean(
						"relogin", false);
				if (shouldRetry) {
					this.loadingDialog.dismiss();
					IMPP.getInstance().getServiceManager().putBoolean(
							AUTO_LOGIN_RESULT_KEY, false);
					IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey,
							true);
					IMPP.getInstance().getServiceManager().putBoolean("relogin", false);
					MainActionDialogListener listener = new MainActionDialogListener(MainActivity.this, 0);
					DialogHelper.createDialog(this, "", "嘿，您的网络有问题哦", "重试", "退出", listener, listener, false).show();
					return;
				}
				this.handler.sendEmptyMessage(CHECK_LOGIN_STATUS_MSG);
			} else {
				this.handler.sendEmptyMessage(CHECK_USER_INIT_MSG);
			}
		} else {
			this.handler.sendEmptyMessageDelayed(CHECK_AUTO_LOGIN_MSG, 100);
		}
	}

	/**
	 * Loads user data on a worker thread and starts polling for USER_INIT_KEY 200 ms later.
	 * checkUserInit then polls every 100 ms until the flag is true.
	 */
	final void startDataLoad() {
		new Thread(new MainUserInitRunnable(this)).start();
		this.handler.sendEmptyMessageDelayed(CHECK_USER_INIT_MSG, 200);
	}

	final void checkUserInit() {
		if (IMPP.getInstance().getServiceManager().getBoolean(USER_INIT_KEY, false)) {
			Log.i("IMPP", "用户数据初始化完成!");
			this.handler.sendEmptyMessage(CHECK_MOBILE_APP_MSG);
		} else {
			this.handler.sendEmptyMessageDelayed(CHECK_USER_INIT_MSG, 100);
		}
	}

	/**
	 * Builds one tab per index of the four parallel arrays, so their lengths must match. Tab 0
	 * starts with its selected icon.
	 */
	private void setupTabs() {
		this.tabHost = getTabHost();
		this.currentTab = 0;

		for (int i = 0; i < tabIconsNormal.length; ++i) {
			ImageView iv = new ImageView(this);
			if (this.currentTab == i)
				iv.setBackgroundResource(tabIconsSelected[i]);
			else {
				iv.setBackgroundResource(tabIconsNormal[i]);
			}
			TabHost.TabSpec spec = this.tabHost.newTabSpec(tabNames[i])
					.setIndicator(iv)
					.setContent(new Intent(this, tabActivities[i]));
			this.tabHost.addTab(spec);
		}
		// 绑定底部菜单的点击事件
		this.tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Last startup step. Shows the first guide once, when AppConfig.isPackageGuideShown() returns
	 * true, and dismisses the loading dialog only if it is still showing.
	 */
	final void finishInit() {
		Log.i("IMPP", "初始化完成");
		ConfigManager.getInstance()
				.init(IMPP.getInstance().getApplicationContext());
		if (AppConfig.isPackageGuideShown()) {
			showFirstGuide();
			AppConfig.markPackageGuideShown();
		}

		if (this.loadingDialog.isShowing())
			this.loadingDialog.dismiss();
	}

	final void checkSdCard() {
		if (AmountFormat.isSdCardMounted())
			this.handler.sendEmptyMessage(FINISH_INIT_MSG);
		else {
			MainActionDialogListener listener = new MainActionDialogListener(MainActivity.this, 2);
			DialogHelper.createDialog(this, "", "嘿，您未插入SD卡，某些功能将无法使用！", "继续体验", "退出", listener, listener, false).show();
		}
	}

	final void checkSecurityPassword() {
		Log.i("IMPP", "检查用户安全密码");
		// With a password set, startup pauses on UnlockActivity and resumes in onActivityResult.
		// Without one it goes straight to the SD card check, so both paths lead there.
		if (PasswordVerifier.hasPassword(this))
			IMPP.getInstance()
					.getNavigator()
					.open(UnlockActivity.class, null, 2, R.anim.appear, R.anim.disappear);
		else
			this.handler.sendEmptyMessage(CHECK_SD_CARD_MSG);
	}

	final void updateCardAppStatus() {
		Log.i("IMPP", "更新卡应用状态");
		CardAppManager cardAppManager = new CardAppManager();
		cardAppManager.setListener(this);
		cardAppManager.requestAppStatus();
	}

	/**
	 * An available update dismisses the loading dialog and stops at the update dialog, whose click
	 * and cancel listeners take over. Otherwise the card app check follows.
	 */
	final void checkOptionalUpdate() {
		Log.i("IMPP", "检查可选更新");
		if (AppConfig.hasUpdate()) {
			this.loadingDialog.dismiss();

			AlertDialog dialog = UpdateDialogs.showUpdateDialog(
					MainActivity.this,
					AppConfig.getUpdateVersion(),
					AppConfig.getUpdateMessage(),
					AppConfig.getUpdateUrl(), false,
					new MainDialogClickListener(MainActivity.this));
			dialog.setOnCancelListener(new MainDialogCancelListener(MainActivity.this));
			dialog.show();
		} else
			this.handler.sendEmptyMessage(CHECK_CARD_APP_MSG);
	}

	private void showFirstGuide() {
		View guideMask = findViewById(R.id.mask1);
		ImageView guideImage = (ImageView) findViewById(R.id.op_guide1);
		guideImage.setImageResource(R.drawable.op_guide1);
		guideMask.setVisibility(View.VISIBLE);
		guideMask.setOnClickListener(this);
	}

	private void showSecondGuide() {
		View guideMask = findViewById(R.id.mask2);
		ImageView guideImage = (ImageView) findViewById(R.id.op_guide2);
		guideImage.setImageResource(R.drawable.op_guide2);
		guideMask.setVisibility(View.VISIBLE);
		guideMask.setOnClickListener(this);
	}

	private void showThirdGuide() {
		View guideMask = findViewById(R.id.mask3);
		ImageView guideImage = (ImageView) findViewById(R.id.op_guide3);
		guideImage.setImageResource(R.drawable.op_guide3);
		guideMask.setVisibility(View.VISIBLE);
		guideMask.setOnClickListener(this);
	}

	private void clearImage(int id) {
		ImageView imageView = (ImageView) findViewById(id);
		imageView.setImageBitmap(null);
	}

	/**
	 * Resets the old tab's icon before the new one is lit and currentTab is updated; tabId must be
	 * 0 to 3. For example, going from 0 to 2 gives tab 0 f1 and tab 2 f3_.
	 */
	private void switchTab(int tabId) {
		this.tabHost.getTabWidget().getChildTabViewAt(this.currentTab)
				.setBackgroundResource(tabIconsNormal[this.currentTab]);
		this.tabHost.getTabWidget().getChildTabViewAt(tabId)
				.setBackgroundResource(tabIconsSelected[tabId]);
		this.currentTab = tabId;
	}

	@Override
	public void notifyResult(String messageType, Object messageContent) {
		// The result itself is ignored; the start goes on to the password check.
		this.handler.sendEmptyMessage(CHECK_SECURITY_PASSWORD_MSG);
	}

	@Override
	public void notifyProgress(String messageType, String messageContent) {
	}

	/**
	 * Shows the error text with retry and exit buttons. This dialog's listener gets code 1,
	 * against 0 for the network dialog and 2 for the SD card one.
	 */
	@Override
	public void notifyError(String messageType, String messageContent) {
		this.loadingDialog.dismiss();
		MainActionDialogListener listener = new MainActionDialogListener(MainActivity.this, 1);
		DialogHelper.createDialog(this, "", messageContent, "重试", "退出", listener, listener, false).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// Request code 2 matches the unlock screen started in checkSecurityPassword.
		if (1 == requestCode) {
			// A successful result re-shows the loading dialog if needed and resumes at the user
			// init check.
			if (RESULT_OK == resultCode) {
				if (!this.loadingDialog.isShowing())
					this.loadingDialog.show();
				this.handler.sendEmptyMessage(CHECK_USER_INIT_MSG);
			}
		} else if (2 == requestCode) {
			if (RESULT_OK == resultCode) {
				if (!this.loadingDialog.isShowing())
					this.loadingDialog.show();
				IMPP.getInstance().onUnlocked();
				this.handler.sendEmptyMessage(CHECK_SD_CARD_MSG);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each mask click drops its guide bitmap and hides the mask.
			case R.id.mask1: {
				clearImage(R.id.op_guide1);
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.mask2: {
				clearImage(R.id.op_guide2);
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.mask3: {
				clearImage(R.id.op_guide3);
				v.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupTabs();
		showLoadingDialog();
		// handler must exist before the first message is posted, and the loading dialog before any
		// step dismisses it.
		this.handler = new MainMessageHandler(MainActivity.this);
		UserService.getInstance().autoLogin();
		this.handler.sendEmptyMessage(CHECK_AUTO_LOGIN_MSG);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("MyPackage")) {
			if (AppConfig.isMarketGuideShown()) {
				showSecondGuide();
				AppConfig.markMarketGuideShown();
			}
			switchTab(0);
		} else if (tabId.equals("MyMap")) {
			if (AppConfig.isMapGuideShown()) {
				showThirdGuide();
				AppConfig.markMapGuideShown();
			}
			switchTab(1);
		} else if (tabId.equals("MyRecord")) {
			switchTab(2);
		} else if (tabId.equals("More")) {
			switchTab(3);
		}
	}
}
