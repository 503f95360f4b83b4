/*
 * Shows a merchant-lookup screen with a title, a back button and a map image. The map fills the
 * screen width and its height keeps the picture's aspect ratio. The header button and the back key
 * both go back through the navigator with slide animations.
 */
package com.valnovio.impp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;

public class InqueryMerchantActivity extends IMPPActivity implements
		View.OnClickListener {

	private ImageView mapView;

	/**
	 * Sets the map view to the screen width and a height that keeps the support drawable's aspect
	 * ratio. The bitmap is decoded only to read its size.
	 */
	private void resizeMap() {
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		Resources r = this.getResources();
		Bitmap b = BitmapFactory.decodeResource(r, R.drawable.support);
		int screenW = d.getWidth();
		// Dividing by 1.0f first makes this a float division. With a 720-pixel screen and a
		// 480×600 bitmap the ratio is 1.5 and the height 900; integer division would give a ratio
		// of 1 and a height of 600.
		float ratio = screenW / 1.0f / b.getWidth();
		int mapHeight = (int) (b.getHeight() * ratio);
		android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
				screenW, mapHeight);
		mapView.setLayoutParams(p);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headerLeftBtn: {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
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
		setContentView(R.layout.inquery_merchant_activity);

		// set title
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("商户查询");

		Button leftButton = (Button) findViewById(R.id.headerLeftBtn);
		mapView = (ImageView) findViewById(R.id.map);
		// mapView must be assigned before resizeMap runs, because resizeMap sets its layout
		// params.
		resizeMap();
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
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
