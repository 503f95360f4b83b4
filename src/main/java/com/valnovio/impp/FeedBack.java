/*
 * Shows a feedback form with a text box, a submit button and a header back button. Submit checks
 * the text length; text that passes goes to UserService.submitFeedback with a FeedBackHandler for
 * this screen, and text that fails gets a toast instead. The header back button and the hardware
 * back key both leave through the navigator with the same slide animations.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.user.UserService;

public class FeedBack extends IMPPActivity implements View.OnClickListener {

	EditText inputText;
	
	/**
	 * Accepts 1 to 199 characters. An empty box is refused, and so is any text of 200 or more, so
	 * exactly 200 characters is rejected. It reads inputText, so onCreate must have run first.
	 */
	private void validateInput (){
		if(inputText.getText().length() == 0){
			showToast("您的意见对我们很重要，请输入",3000);
		}else if(inputText.getText().length() >= 200) {
			showToast("您输入的字数超出限制200字，请您修改后提交",5000);
		}else {
			submitFeedback();
		}
	}
	

	final void showToast(String text,int duration) {
		// A toast lasts only LENGTH_SHORT or LENGTH_LONG; a duration in milliseconds beyond the
		// short one takes the long one.
		Toast toast = Toast.makeText(this, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(56, 0, DensityUtil.dpToPx(this, 150.0F));		
		toast.show();
	}

	private void submitFeedback() {		
		UserService apiClient = UserService.getInstance();
		apiClient.submitFeedback(inputText.getText().toString(), new FeedBackHandler(this));
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.headerLeftBtn: {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		case R.id.submit: {			
			validateInput();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);

		Button headerLeftButton = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("意见反馈");

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		inputText = (EditText)findViewById(R.id.input);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the navigator's goBack is the only way out and
		// the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
