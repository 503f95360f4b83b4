/*
 * Receives code 2 from FlowRunnable once the APK is prepared. It closes the launcher's progress
 * dialog and shows the install dialog for the path in msg.obj. Other codes are ignored, and
 * exceptions are only printed.
 */
package com.valnovio.impp.alipay;

import android.os.Handler;
import android.os.Message;

class FlowHandler extends Handler {
	
	final AlipayLauncher launcher;
	
	FlowHandler(AlipayLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 2:
				this.launcher.closeProgress();
				String apkPath = (String) msg.obj;
				this.launcher.showInstallDialog(this.launcher.context, apkPath);
				break;
			}

			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
