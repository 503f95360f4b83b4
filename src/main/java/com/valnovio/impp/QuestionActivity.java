package com.valnovio.impp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;

/**
 * The FAQ page: a fixed text from its layout; the header back button and the back key leave with
 * the slide-out animation pair.
 */
public class QuestionActivity extends IMPPActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Only the header back button is registered, so every click here goes back.
		IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);

		findViewById(R.id.headerLeftBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("常见问题");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			// true: the key is consumed, since the navigator has already gone back.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
