/*
 * Shows a fixed about page. The header back button and the hardware back key both return through
 * the app navigator with the same slide animation, so the two ways out look the same.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;

public class AboutActivity extends IMPPActivity implements View.OnClickListener {

	/**
	 * Builds the page text on each onCreate. Only the version part is read at run time, from
	 * AppConfig; the rest of the text is fixed.
	 */
	private String buildAboutText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("智能移动生活\n我们的官网：www.company.example\n");
		buffer.append("客户端版本：").append(AppConfig.getAppVersionName());
		buffer.append("\nExample Corp版权所有\n客服电话：4000-000-000");
		
		return buffer.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLeftBtn:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		Button backBtn = (Button) findViewById(R.id.headerLeftBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("关于");
		
		TextView content = (TextView) findViewById(R.id.about_info);
		content.setText(this.buildAboutText());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			handled = true;
			break;
		}
		
		// Only the back key is consumed. Any other key goes to the default handling, so handled
		// chooses between returning true and calling super.
		return handled ? handled : super.onKeyDown(keyCode, event);
	}

}
