package com.valnovio.impp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.PasswordVerifier;

/**
 * Lock screen shown at start when a password is set (request 2) and after the idle timeout. Back
 * keeps IMPPActivity's double-press exit, so the lock cannot be passed without the password.
 */
public class UnlockActivity extends IMPPActivity implements View.OnClickListener {

	private EditText passwordInput;

	@Override
	public void onClick(View v) {
		// onUnlocked runs before RESULT_OK goes back to the screen that asked for the lock.
		if (PasswordVerifier.matchesPassword(this, passwordInput.getText().toString())) {
			IMPP.getInstance().onUnlocked();
			IMPP.getInstance().getNavigator().goBackWithResult(RESULT_OK, null, R.anim.appear, R.anim.disappear);
		} else {
			// A wrong password clears the field for the next try. Attempts are not counted.
			passwordInput.setText("");
			Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock);

		passwordInput = (EditText) findViewById(R.id.input);
		findViewById(R.id.submit).setOnClickListener(this);
	}
}
