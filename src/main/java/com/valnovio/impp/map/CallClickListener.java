/*
 * Click listener on a merchant bubble that dials the phone number shown in its text view, starting
 * the call from the owning overlay's map context.
 */
package com.valnovio.impp.map;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

class CallClickListener implements View.OnClickListener {
	final BubbleOverlay owner;
	private final TextView phoneView;

	CallClickListener(BubbleOverlay owner, TextView phone) {
		this.owner = owner;
		this.phoneView = phone;
	}

	@Override
	public void onClick(View v) {
		// 拨打电话
		if (!phoneView.getText().toString().equals("")) {
			try {
				// The number is read at click time. Empty text does nothing, and a failure to
				// start the call is only logged.
				Uri uri = Uri.parse("tel:" + phoneView.getText());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				this.owner.mapView.getContext().startActivity(intent);
			} catch (Exception e) {
				Log.e("IMPP", e.getMessage());
			}
		}
	}
}
