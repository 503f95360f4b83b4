package com.valnovio.impp.business.pupa;

/**
 * Delivers a presenter result to its callback: 200 calls the Object overload and 300 the String
 * overload. Other codes are ignored.
 */
class CallbackDispatcher implements Runnable {
	private final Object payload;
	private final String methodName;
	private final int resultCode;
	final PupaCardManager owner;

	CallbackDispatcher(PupaCardManager owner, int resultCode,
			String methodName, Object payload) {
		this.owner = owner;
		this.resultCode = resultCode;
		this.methodName = methodName;
		this.payload = payload;
	}

	public void run() {
		// A callback cleared after this was posted, as a screen going away does, gets nothing.
		if (owner.callback == null)
			return;
		switch (this.resultCode) {
		case 200:
			owner.callback.onResult(this.methodName, this.payload);
			break;
		case 300:
			owner.callback.onResult(this.methodName, (String) this.payload);
			break;
		}
	}
}
