/*
 * Handler that acts on each message by its what code. Code 10 carries an update-check result, 11
 * reports a failed download and exits 2 seconds later, 12 exits at once, and 13 refreshes a
 * download progress dialog. IMPP also uses this handler to post the idle task.
 */
package com.valnovio.impp.framework;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.view.UpdateDialogs;

import java.text.DecimalFormat;

public class UpgradeHandler extends Handler {
	private String formatSize(int size) {
		DecimalFormat df = new DecimalFormat("0.00");

		// Shows bytes as kilobytes with two decimals; for example, 1536 becomes 1.50KB.
		return df.format((float) size / 1024) + "KB";
	}
	
	public void handleMessage(Message msg) {
		Bundle bundle;
		switch (msg.what) {
		case 10: {
			bundle = msg.getData();

			int checkState = bundle.getInt("STATUS");
			// STATUS 1 and 4 are ignored, 2 stores the version, description and URL, and 3 shows
			// the update dialog over the current activity; any other value reads the bundle and
			// does nothing.
			switch (checkState) {
			case 1:
				break;
			case 4:
				break;
			default: {
				String version = bundle
						.getString("VERSION");
				String description = bundle
						.getString("DES");
				String downloadurl = bundle
						.getString("URL");

				if (2 == checkState) {
					AppConfig.saveUpdateInfo(version, description,
							downloadurl);
				} else if (3 == checkState) {
					UpdateDialogs.showUpdateDialog(IMPP
							.getInstance().getCurrentActivity(), version,
							description, downloadurl, true, null).show();
				}
			}
			break;
			}

			break;
		}
		case 11:
			Toast.makeText(
					IMPP.getInstance().getApplicationContext(),
					"下载失败，应用即将退出.", Toast.LENGTH_SHORT)
					.show();
			// Code 99 arrives 2000 ms later and exits, which gives the toast time to show.
			sendEmptyMessageDelayed(99, 2000);

			break;
		case 12:
			IMPP.getInstance().exitApp();

			break;
		case 99:
			IMPP.getInstance().exitApp();

			break;
		case 13: {
			ProgressDialog progressDialog = (ProgressDialog) msg.obj;
			if (progressDialog == null) {
				break;
			}

			// arg1 is the total and arg2 the downloaded byte count: for 512 of 2048, the bar shows
			// 512/2048, the label 25% and the size text 0.50KB/2.00KB.
			int totalSize = msg.arg1;
			int downloadedSize = msg.arg2;

			ProgressBar progressBar = (ProgressBar) progressDialog
					.findViewById(R.id.pressbarupgrade);
			TextView downloadProgress = (TextView) progressDialog
					.findViewById(R.id.txtupgrade_progress);
			TextView downloadSize = (TextView) progressDialog
					.findViewById(R.id.txtupgrade_size);

			progressBar.setMax(totalSize);
			progressBar.setProgress(downloadedSize);
			downloadProgress.setText(((int) ((float) downloadedSize
					/ totalSize * 100)) + "%");
			downloadSize.setText(formatSize(downloadedSize) + "/"
					+ formatSize(totalSize));
			break;
		}
		}
	}

}
