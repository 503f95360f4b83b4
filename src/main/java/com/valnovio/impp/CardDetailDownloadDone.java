/*
 * Runs when a card download finishes on the detail screen: it turns the button back into an open
 * action, hides the progress bar, marks the card obtained and shows a download complete toast.
 */
package com.valnovio.impp;

import android.view.View;
import android.widget.Toast;

class CardDetailDownloadDone implements Runnable {
	final CardDetailActivity activity;

	CardDetailDownloadDone(CardDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		this.activity.downloadButton.setVisibility(View.VISIBLE);
		this.activity.downloadButton.setText("打 开");
		this.activity.downloadProgress.setVisibility(View.GONE);

		// Both flags are set together, so the activity sees the card as owned and paid for.
		this.activity.owned = true;
		this.activity.purchased = true;
		
		Toast.makeText(this.activity.getApplicationContext(), "下载完成",
				Toast.LENGTH_SHORT).show();
	}
}
