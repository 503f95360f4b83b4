/*
 * Builds the app update prompt on top of DialogHelper.createDialog. Confirming always starts the
 * download through UpdateConfirmListener. In a forced update, cancel exits the app and the dialog
 * cannot be cancelled. Otherwise cancel calls the caller's listener and the back key dismisses the
 * dialog.
 */
package com.valnovio.impp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UpdateDialogs {

	/**
	 * 创建更新应用程序消息框
	 * @param context
	 * @param title
	 * @param message
	 * @param downloadUrl
	 * @param isForce
	 * @param listener
	 * @return
	 */
	public static AlertDialog showUpdateDialog(Context context, String title, 
			String message, String downloadUrl, boolean isForce, DialogInterface.OnClickListener listener) {
		UpdateConfirmListener confirmListener = new UpdateConfirmListener(context, downloadUrl);
		AlertDialog dialog = null;
		if (isForce) {
			// The title argument is replaced by this fixed title in both branches.
			title = "更新提示";
			dialog = DialogHelper.createDialog(context, title,
					message, "立即更新", "退出", confirmListener, new UpdateCancelListener(), false);
			dialog.setCancelable(false);
		} else {
			
			title = "更新提示";
			dialog = DialogHelper.createDialog(context, title,
					message, "立即更新", "以后再说", confirmListener, listener, false);
			// This overrides the false passed to createDialog, so an optional update can be
			// dismissed with the back key.
			dialog.setCancelable(true);
		}
		return dialog;
	}
}
