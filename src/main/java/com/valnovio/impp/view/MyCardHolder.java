/*
 * Caches the child views of one card list row; MyCardAdapter stores it as the row's tag so that
 * recycled rows can be rebound.
 */
package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MyCardHolder {
	public ImageView cardImage;
	public TextView forText, nameText, versionText, timeText;// 所有者，卡名称，版本，时间
	public ListItemButton updateButton;
	public ListItemButton openButton;
	public RelativeLayout itemLayout;
	public ProgressBar progressBar;
}
