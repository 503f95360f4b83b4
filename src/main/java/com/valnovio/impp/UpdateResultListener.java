package com.valnovio.impp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.DismissOnClickListener;
import com.valnovio.impp.view.UpdateDialogs;

/**
 * Receives a manual update check's result (message 10 of UpdateCheckTask): STATUS 1 is passed to
 * noVersion, 2 (optional) and 3 (forced) offer the update, 4 reports a failed check.
 */
public class UpdateResultListener extends Handler {

	/**
	 * Used only for the failure toast; the update dialog uses the current activity.
	 */
	private final Context context;

	public UpdateResultListener(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		int status = bundle.getInt("STATUS");
		// Status 3 makes the update dialog forced and 2 makes it optional. Both go through the
		// same branch below.
		if (status == 1) {
			noVersion(bundle.getString("VERSION"));
		} else if (status == 4) {
			Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			// The tab host is the current activity; a tab child's window would not hold the dialog.
			UpdateDialogs.showUpdateDialog(IMPP.getInstance().getCurrentActivity(), bundle.getString("VERSION"),
					bundle.getString("DES"), bundle.getString("URL"), status == 3, new DismissOnClickListener()).show();
		}
	}

	/**
	 * Does nothing here. A subclass may override it to report the current version.
	 */
	public void noVersion(String version) {
	}
}
