/*
 * Runs an SMS-code login: the user enters a phone number, asks for a verification code, then logs
 * in with the number and the code. Both actions check the input locally and report problems by
 * toast before calling UserService. The code request first starts a countdown thread and disables
 * the code button. The login shows a loading dialog and hands it, with the phone and code, to
 * LoginResultHandler.
 */
package com.valnovio.impp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.user.UserService;
import com.valnovio.impp.view.DialogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends IMPPActivity implements View.OnClickListener {

	private UserService apiClient = UserService.getInstance();

	Button getCodeButton;
	private Button loginButton;
	/**
	 * Gates the get-code button; startCountdown clears it, so further taps are ignored.
	 */
	boolean getCodeEnabled = true;
	final int countdownSeconds = 30;

	Handler handler = new LoginCaptchaHandler(LoginActivity.this);

	private String getInputText(int id) {
		EditText text = (EditText) findViewById(id);
		return text.getText().toString();
	}

	private void loadTerminalSn() {
		IMPP.getInstance().getServiceManager()
				.getString("TERMINAL_SN");
	}

	void showMessage(Object message) {
		Toast.makeText(getApplicationContext(), message.toString(), 3000).show();
	}

	private void requestVerificationCode() {
		String phone = getInputText(R.id.txtLoginPhonenumber);
		if (TextUtils.isEmpty(phone)) {
			showMessage("手机号码为空，请输入");
			return;
		}
		// matches() needs the whole input to fit: 11 digits starting with 1. So 13812345678
		// passes, while a 10- or 12-digit number, or one starting with 2, fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(phone);
		if (!matcher.matches()) {
			showMessage("请输入有效的手机号码");
			return;
		}
		// The countdown starts before the request is sent, so the button is already disabled while
		// the request is in flight.
		this.startCountdown();
		apiClient.getIdentifyCode(phone, new LoginSmsHandler(LoginActivity.this));
	}

	private void startCountdown() {
		getCodeEnabled = false;
		getCodeButton.setBackgroundResource(R.drawable.login_btn_);

		new Thread(new LoginCountdownRunnable(this)).start();

	}

	private void login() {
		String phone = getInputText(R.id.txtLoginPhonenumber);
		String identifyCode = getInputText(R.id.txtLoginCode);

		if (TextUtils.isEmpty(phone)) {
			showMessage("请输入手机号码");
			return;
		}
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(phone);
		if (!matcher.matches()) {
			showMessage("输入的手机号码有误");
			return;
		}
		if (TextUtils.isEmpty(identifyCode)) {
			showMessage("请输入短信验证码");
			return;
		}
		// The code must be exactly four digits: 0123 passes, while 123 or 12345 fails.
		pattern = Pattern.compile("[0-9]{4}");
		matcher = pattern.matcher(identifyCode);
		if (!matcher.matches()) {
			showMessage("请输入4位验证码");
			return;
		}
		// Hides the soft keyboard before the loading dialog appears. It takes the window token
		// from the currently focused view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		ProgressDialog loadingDialog = DialogHelper.createLoadingDialog(this,
				"登录中，请稍候...", false);
		loadingDialog.show();
		apiClient.login(phone, identifyCode, new LoginResultHandler(LoginActivity.this,
				loadingDialog, phone, identifyCode));
	}

	@Override
	public void onClick(View view) {
		// A get-code tap counts only while getCodeEnabled is true; login taps are always handled.
		if ((view.getId() == R.id.btnLoginGetCode) && getCodeEnabled) {
			requestVerificationCode();
		} else if (view.getId() == R.id.btnLogin) {
			login();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		getCodeButton = (Button) findViewById(R.id.btnLoginGetCode);
		loginButton = (Button) findViewById(R.id.btnLogin);

		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		loadTerminalSn();
	}
}
