/*
 * Builds the app's dialogs: a message dialog with optional confirm and cancel buttons in a custom
 * layout, a non-cancelable progress dialog, and a loading dialog with a spinning image. Each
 * method creates the platform dialog and shows it before setting its content view, so the custom
 * layout is set on a dialog that already exists on screen. Button clicks are wired through
 * DialogClickListener and NegativeButtonListener, and both are handed the dialog they belong to.
 * The loading dialog is dismissed again before it is returned.
 */
package com.valnovio.impp.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;

/**
 * 显示对话框辅助工具函数
 * 
 *
 */
public class DialogHelper {
	
	/**
	 * 创建对话框
	 * @param context
	 * @param title 对话框标题
	 * @param message 对话框显示的消息
	 * @param okText “确定”按钮的文字，如果为空则不显示按钮
	 * @param cancelText “取消”按钮的文字，如果为空则不显示按钮
	 * @param okListener “确定”按钮监听器
	 * @param cancelListener “取消”按钮监听器
	 * @param cancelable 是否支持取消
	 * @return 返回创建的AlertDialog
	 */
	public static AlertDialog createDialog(Context context, String title,
			String message, String okText, String cancelText,
			android.content.DialogInterface.OnClickListener okListener,
			android.content.DialogInterface.OnClickListener cancelListener, 
			boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Showing comes first so that the dialog's own content is installed before setContentView
		// below replaces it with the inflated layout.
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view becomes the dialog's whole content view further
		// down.
		View layout = inflater.inflate(R.layout.dialog_layout, null);
		TextView title_textView = (TextView) layout
				.findViewById(R.id.dialogTitle);
		if (title != null) {
			title_textView.setText(title);
		} else {
			// A null title falls back to this fixed default title, so the title area is never left
			// with the layout's placeholder.
			title_textView.setText("提示");
		}

		if (okText != null) {
			Button ok_button = (Button) layout
					.findViewById(R.id.positiveButton);
			ok_button.setText(okText);
			// If okText is given but okListener is null, the button is still visible but no click
			// handler is attached to it here.
			if (okListener != null) {
				ok_button.setOnClickListener(new DialogClickListener(okListener, dialog));
			}
		} else {
			layout.findViewById(R.id.positiveButton).setVisibility(
					View.GONE);
		}

		if (cancelText != null) {
			Button cancel_button = (Button) layout
					.findViewById(R.id.negativeButton);
			cancel_button.setText(cancelText);
			if (cancelListener != null) {
				cancel_button.setOnClickListener(new NegativeButtonListener(cancelListener, dialog));
			} 
		} else {
			layout.findViewById(R.id.negativeButton).setVisibility(
					View.GONE);
		}

		// A null message leaves the message view with whatever text the layout defines.
		if (message != null) {
			TextView text_message = (TextView) layout.findViewById(R.id.message);
			text_message.setText(message);
		}

		dialog.setContentView(layout);
		// This is applied last, so it decides whether the back key can dismiss the dialog.
		dialog.setCancelable(cancelable);
		return dialog;
	}
	
	/**
	 * “创建进度对话框”
	 * @param context Activity实例
	 * @return 返回创建的ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		// Shown at once with the upgrade layout and cannot be cancelled, so the caller is
		// responsible for dismissing it.
		dialog.show();
		dialog.setContentView(R.layout.upgrade_apk);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * 创建正在载入的加载旋转图标对话框
	 * @param context Activity实例
	 * @param text 旋转图标下显示的文字
	 * @param cancelable 是否支持取消
	 * @return 返回创建的ProgressDialog
	 */
	public static ProgressDialog createLoadingDialog(Context context, String text, boolean cancelable) {
		// Uses the Theme_dialog style instead of the default progress dialog look.
		ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_dialog);
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.progress_dialog_layout, null);
		ImageView img = (ImageView) layout.findViewById(R.id.progressImg);
		Animation animation = AnimationUtils.loadAnimation(context,  R.anim.rotate_repeat);
		// The rotate animation from rotate_repeat is started on the image before the layout is set
		// as the dialog's content.
		img.startAnimation(animation);
		
		TextView message = (TextView) layout.findViewById(R.id.progressMessage);
		message.setText(text);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// The dialog is shown only so that its content can be set, then hidden again; a caller
		// must call show on the returned dialog to display it.
		dialog.dismiss();
		return dialog;
	}
}
