/*
 * Relays one server outcome to the server's AppResultListener: type 1 calls notifyProgress, 2
 * calls notifyResult and 3 calls notifyError, while any other type does nothing.
 */
package com.valnovio.impp.appstore;

class CallbackTask implements Runnable {
	final CardServerBase server;
	private final int type;
	private final String key;
	private final Object value;

	CallbackTask(CardServerBase server, int type, String key, Object value) {
		this.server = server;
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public void run() {
		switch (type) {
		case 1:
			server.listener.notifyProgress(key,(String) value);
			break;
		case 2:
			server.listener.notifyResult(key,value);
			break;
		case 3:
			server.listener.notifyError(key,(String) value);
			break;
		}
	}
}
