package com.valnovio.impp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.framework.ActivityNavigator;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;

public class BindPhoneActivity extends IMPPActivity implements View.OnClickListener {
	
	private ActivityNavigator navigator;
	
	private TextView phoneView;
	
	/**
	 * Masks characters 3 to 6 of a phone number; a shorter one, including the empty string left by
	 * logout, is shown as it is. Masking is applied twice, but the second pass only keeps the first
	 * 3 and the tail from index 7, giving the same result.
	 */
	private String maskPhone(String raw) {
		StringBuffer sb = new StringBuffer();
		if (raw.length() < 7) {
			return sb.append("绑定手机号码：").append(raw).toString();
		}
		String phone = raw.substring(0, 3) + "****" + raw.substring(7);
		
		sb.append("绑定手机号码：");
		sb.append(phone.substring(0, 3)).append("****").append(phone.substring(7));
		return sb.toString();
	}
	
	/**
	 * Clears the stored phone and password before opening the login screen with request code 412,
	 * so a cancelled login leaves no account data behind.
	 */
	private void logout() {
		// 清空帐号信息存储
		AppConfig.saveUserPhone("");
		AppConfig.saveUserPassword("");
		
		Log.d("IMPP", "注销成功");
		navigator.open(LoginActivity.class, null, 412,
				R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is taken as a fresh login, regardless of request code; the masked number
		// is rebuilt from the newly stored phone.
		if (resultCode == RESULT_OK) {
			// 注销重新登录，刷新页面
			Log.d("IMPP", "登录成功");
			phoneView.setText(this.maskPhone(AppConfig.getUserPhone()));
			// The new user's data is set up as at start; until then the tabs leave the store alone.
			IMPP.getInstance().getServiceManager().putBoolean(MainActivity.USER_INIT_KEY, false);
			// The idle lock armed for the previous user ends here; the set-up arms the new user's.
			IMPP.getInstance().stopIdleTimer();
			new Thread(new MainUserInitRunnable(null)).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLeftBtn:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.headerRightBtn:
			this.logout();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		
		navigator = IMPP.getInstance().getNavigator();
		
		Button backBtn = (Button) findViewById(R.id.headerLeftBtn);
		backBtn.setOnClickListener(this);
		Button logoutBtn = (Button) findViewById(R.id.headerRightBtn);
		logoutBtn.setOnClickListener(this);
		
		// 手机号显示
		phoneView = (TextView) findViewById(R.id.phoneNumber);
		phoneView.setText(this.maskPhone(AppConfig.getUserPhone()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			navigator.goBack(R.anim.in_from_left, R.anim.out_to_right);
			handled = true;
			break;
		}
		
		return handled ? handled : super.onKeyDown(keyCode, event);
	}
}
