/*
 * Input and navigation helpers. A static check limits the length of a text field. Instance methods
 * open the card detail screen, open the market search screen, or hand a URL to the system, using
 * the app navigator or the current activity.
 */
package com.valnovio.impp.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.CardDetailActivity;
import com.valnovio.impp.MarketSearchActivity;
import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

/***********************************************************
 ** 类 名 称: InputHelper
 ** 功能描述: 输入Helper
 ***********************************************************/
public class InputHelper {

	/**
	 * 检查输入框长度是否有效
	 * 
	 * @param edt
	 *            待检查的输入框
	 * */
	public static boolean isInputLengthValid(Context mContext, TextView edt) {
		boolean isOk = false;
		// Surrounding whitespace is ignored: exactly 20 characters after trimming passes, while 21
		// shows the toast and returns false.
		if (edt.getText().toString().trim().length() > 20) {
			Toast.makeText(mContext.getApplicationContext(), "输入字符不能大于20",
					Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;
	}

	public void openCardDetail(String appId) {
		Bundle bundle = new Bundle();
		bundle.putString("MarketCardDetailAppID", appId);
		// The app id travels under this bundle key, with request code -1 and right-to-left slide
		// animations.
		IMPP.getInstance()
				.getNavigator()
				.open(CardDetailActivity.class, bundle, -1, R.anim.in_from_right,
						R.anim.out_to_left);
	}

	public void openMarketSearch(String keyword, String sortid,
			String sortTitle, String subjectid, String subjectTitle) {
		Bundle bundle = new Bundle();
		bundle.putString("MarketSearchKeyWord", keyword);
		bundle.putString("MarketSearchSortID", sortid);
		bundle.putString("MarketSearchSortTitle", sortTitle);
		bundle.putString("MarketSearchSubjectID", subjectid);
		bundle.putString("MarketSearchSubjectTitle", subjectTitle);

		System.gc();
		IMPP.getInstance()
				.getNavigator()
				.open(MarketSearchActivity.class, bundle, -1, R.anim.in_from_right,
						R.anim.out_to_left);
	}

	public void openUrl(String url) {
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException to
		// the caller.
		IMPP.getInstance().getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

}
