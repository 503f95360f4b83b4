/*
 * Takes download progress reports for cards and acts only when the reported card has the app id of
 * the card on the detail screen. A degree of 100 or more completes the download, 0 to 90 moves the
 * progress bar, and -1 reports failure. List loads are ignored.
 */
package com.valnovio.impp;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.model.CardInfo;

import java.util.Vector;

class CardDetailProgressListener implements AppListListener {
	final CardDetailActivity activity;

	CardDetailProgressListener(CardDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppStatusChanged(CardInfo card, int degree) {
		Log.d("[IMPP]", "degree:" + degree);
		if (this.activity.card.getAppId().equals(card.getAppId())) {
			if (degree >= 100) {
				this.activity.downloadButton.setVisibility(View.VISIBLE);
				this.activity.downloadButton.setText("打 开");
				this.activity.downloadProgress.setVisibility(View.GONE);
				this.activity.owned = true;
				this.activity.purchased = true;
			} else if (degree >= 0 && degree <= 90) {

				// Degrees 91 to 99, and negatives other than -1, match no branch and change
				// nothing.
				this.activity.downloadProgress.setProgress(degree);
			} else if (degree == -1) {

				// On failure the button comes back with its current label, and the owned flags
				// stay as they were.
				this.activity.downloadButton.setVisibility(View.VISIBLE);
				this.activity.downloadProgress.setVisibility(View.GONE);
				Toast.makeText(activity.getApplicationContext(), "下载失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onAppListLoaded(Vector vector) {
	}

}
