package com.valnovio.impp.appstore;

/**
 * 获取卡面图片后回调
 */
class CardImageLoadListener implements
		com.valnovio.impp.storage.ImageLoadListener {
	private final Object lock;

	final CardAppManager owner;

	/** Set under the lock when the image came, so a callback before the wait is not lost. */
	boolean loaded;

	CardImageLoadListener(CardAppManager owner, Object lock) {
		this.owner = owner;
		this.lock = lock;
	}

	@Override
	public void onImageLoaded(String url, Object image) {
		// The lock is held while notifying so the waiting thread wakes only after it has released
		// its own hold. The url and image are ignored.
		synchronized (lock) {
			loaded = true;
			lock.notifyAll();
		}
	}
}
