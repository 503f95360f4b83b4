/*
 * Maps download progress 0–100 onto install progress 40–60 for the card given at construction,
 * through the static CardAppManager.notifyProgress.
 */
package com.valnovio.impp.appstore;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.net.ProgressListener;

/**
 * 下载进度回调, 映射到40~60的安装进度
 */
class DownloadProgressListener implements ProgressListener {
	final CardAppManager owner;

	private final CardInfo card;

	DownloadProgressListener(CardAppManager owner, CardInfo card) {
		this.owner = owner;

		this.card = card;
	}

	@Override
	public void onProgress(int progress) {
		// Integer math, for example 50 → 50 * 20 / 100 = 10 → 50.
		progress = progress * 20 / 100;
		progress += 40;
		CardAppManager.notifyProgress(card, progress);
	}
}
