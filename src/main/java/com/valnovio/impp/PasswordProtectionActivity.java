/*
 * Lets the user set or clear the stored password through PasswordVerifier, with a slide switch
 * choosing which. The switch starts at whether a password exists. Each change records the target
 * in enabling, clears both fields and shows the panel only when the target differs from the saved
 * state. Submit checks the input for that target, then saves either the new password or an empty
 * one, and starts or stops the IMPP idle timer to match.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.PasswordVerifier;
import com.valnovio.impp.view.ScrollStateListener;
import com.valnovio.impp.view.SlipSwitch;

/**
 * Turns the password lock on (the new password typed twice) or off (the current one typed once).
 * The idle lock runs only while a password is set.
 */
public class PasswordProtectionActivity extends IMPPActivity implements View.OnClickListener, ScrollStateListener {

	private View passwordPanel;
	private EditText passwordInput;
	private EditText confirmInput;
	/**
	 * The target chosen by the switch: true sets a password, false clears it. It stays false until
	 * the switch first changes.
	 */
	private boolean enabling;

	/**
	 * Sliding the switch away from the saved state asks for the password; sliding it back hides
	 * the fields again.
	 */
	@Override
	public void onStateChanged(boolean isOn) {
		enabling = isOn;
		passwordInput.setText("");
		confirmInput.setText("");
		confirmInput.setVisibility(isOn ? View.VISIBLE : View.GONE);
		passwordPanel.setVisibility(isOn != PasswordVerifier.hasPassword(this) ? View.VISIBLE : View.GONE);
	}

	private void submitPassword() {
		String password = passwordInput.getText().toString();
		if (enabling) {
			// Setting needs a non-empty password typed the same in both fields; the empty case is
			// tested first, so its message takes priority.
			if (password.length() == 0 || !password.equals(confirmInput.getText().toString())) {
				Toast.makeText(this, password.length() == 0 ? "请输入密码" : "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			PasswordVerifier.savePassword(this, password);
			IMPP.getInstance().startIdleTimer();
			Toast.makeText(this, "密码保护已开启", Toast.LENGTH_SHORT).show();
		} else {
			if (!PasswordVerifier.matchesPassword(this, password)) {
				Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing stores an empty string in place of the password, and the idle timer is
			// stopped with it.
			PasswordVerifier.savePassword(this, "");
			IMPP.getInstance().stopIdleTimer();
			Toast.makeText(this, "密码保护已关闭", Toast.LENGTH_SHORT).show();
		}
		// The panel hides only after a success; on any failure it stays open so the user can try
		// again.
		passwordPanel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLeftBtn:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.submit:
			submitPassword();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_protection);

		findViewById(R.id.headerLeftBtn).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("密码保护");

		passwordPanel = findViewById(R.id.password_panel);
		passwordInput = (EditText) findViewById(R.id.input);
		confirmInput = (EditText) findViewById(R.id.input_again);

		SlipSwitch slipSwitch = (SlipSwitch) findViewById(R.id.slip_switch);
		// The switch is set before the listener is attached, so its initial state cannot reach
		// onStateChanged.
		slipSwitch.setSwitchState(PasswordVerifier.hasPassword(this));
		slipSwitch.setOnSwitchListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
