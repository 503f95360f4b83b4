/*
 * Fills the card detail screen of MemberCardDetailActivity2 from a loaded MemberCardInfo. Each
 * callback, success or failure, lowers the activity's usesLeft counter, which MerchantListUpdater
 * also lowers. The loading dialog closes only when the counter reaches zero. On success, the
 * remaining days decide whether the renewal notice or the renew button is shown. Balance, points
 * and days are then copied onto the activity and written into the text views that usageType and
 * validityType select.
 */
package com.valnovio.impp.business.membercard;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;

/**
 * 更新主界面“余额”，“剩余期限”等信息
 *
 */
class CardInfoViewUpdater implements CardInfoCallback {
	/**
	 * Activity whose fields and views this updater reads and writes; its usesLeft counter is
	 * shared with the other load callbacks.
	 */
	final MemberCardDetailActivity2 activity;
	CardInfoViewUpdater(MemberCardDetailActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public void onCardInfoLoaded(MemberCardInfo cardInfo) {

		// 是否解锁界面，需要等到所有回调结果回来
		activity.usesLeft--;
		Log.d("IMPP", activity.usesLeft+"");
		// The scroll view is made visible here only when a successful load is the one that brings
		// the counter to zero.
		if(activity.loadingDialog != null && activity.usesLeft == 0){
			activity.loadingDialog.dismiss();
			activity.scrollView.setVisibility(View.VISIBLE);
		}
	
		TextView dayText = (TextView) activity.findViewById(R.id.infoDay);
		TextView dayText_ = (TextView) activity.findViewById(R.id.infoDay_);
		TextView numText = (TextView) activity.findViewById(R.id.infoNum);
		TextView numText_ = (TextView) activity.findViewById(R.id.infoNum_);
		TextView intText = (TextView) activity.findViewById(R.id.infoInt);
		TextView intText_ = (TextView) activity.findViewById(R.id.infoInt_);
		TextView floatText = (TextView) activity.findViewById(R.id.infoFloat);
		TextView floatText_ = (TextView) activity.findViewById(R.id.infoFloat_);
		
		// A validityType of "0" skips all remaining-days handling. Otherwise 1 to 10 days left
		// shows the renewal notice, so 10 shows it and 11 or 0 do not; the wording depends on
		// whether the card has a renew URL.
		if (!activity.validityType.equals("0") && cardInfo.getRemainingDays() <= 10 && cardInfo.getRemainingDays() > 0){
			if(activity.card.getRenewUrl().equals("")){
				activity.noticeRenewLink.setText("您的服务即将过期。");
			}else{
				activity.noticeRenewLink.setText("您的服务即将过期， 点击续办。");
			}
			activity.noticeRenewLayout.setVisibility(View.VISIBLE);
		}
			
		// At exactly 0 days with no renew URL, the show-card button is drawn disabled, loses its
		// click listener and the renew button is hidden. With a URL, the show-card button is
		// hidden and the renew button is shown, with its clicks sent to the activity.
		if (!activity.validityType.equals("0") && cardInfo.getRemainingDays() == 0){
			if(activity.card.getRenewUrl().equals("")){
				activity.showCardButton.setBackgroundResource(R.drawable.member_title_show_unable); 
				activity.showCardButton.setVisibility(ImageButton.VISIBLE);
				renewButton = (Button) activity.findViewById(R.id.renewLink);
				renewButton.setVisibility(Button.GONE);
				activity.showCardButton.setOnClickListener(null);
			}else{
				renewButton = (Button) activity.findViewById(R.id.renewLink);
				activity.showCardButton.setVisibility(ImageButton.GONE);
				renewButton.setVisibility(Button.VISIBLE);
				renewButton.setOnClickListener(activity);
			}
		}
			
		activity.expiredFlag = cardInfo.getRemainingDays();

		// The balance string must parse as a float; parseFloat throws on a null or non-numeric
		// value, and that would stop every view update below.
		activity.balance = Float.parseFloat(cardInfo.getBalance());
		activity.remainingCount = cardInfo.getPoints();
		
		// The view code reads two elements from the split balance and adds the dot after the
		// first, so splitAmount must return at least two parts.
		String[] str = activity.splitAmount(cardInfo.getBalance());
		// A single shown value goes into the underscore-suffixed views and two or more go into the
		// plain ones. For example, usageType "2" with validityType "0" fills only intText_ and
		// floatText_. A combination not listed, such as usageType "0" with validityType "0", fills
		// nothing.
		if (activity.usageType.equals("1") && activity.validityType.equals("0")){
	
			numText_.setText(cardInfo.getPoints() + "");
		} else
			if (activity.usageType.equals("2") && activity.validityType.equals("0")){
				intText_.setText(str[0] + ".");
				floatText_.setText(str[1]);
			} else
				if (activity.usageType.equals("3") && activity.validityType.equals("0")){
					numText.setText(cardInfo.getPoints() + "");
					intText.setText(str[0] + ".");
					floatText.setText(str[1]);
				} else if (activity.usageType.equals("0") && !activity.validityType.equals("0")){
					dayText_.setText(cardInfo.getRemainingDays() + "");
				} else if (activity.usageType.equals("1") && !activity.validityType.equals("0")){
					dayText.setText(cardInfo.getRemainingDays() + "");
					numText.setText(cardInfo.getPoints() + "");
				} else if (activity.usageType.equals("2") && !activity.validityType.equals("0")){
					dayText.setText(cardInfo.getRemainingDays() + "");
					intText.setText(str[0] + ".");
					floatText.setText(str[1]);
				} else if (activity.usageType.equals("3") && !activity.validityType.equals("0")){
				dayText.setText(cardInfo.getRemainingDays() + "");
				numText.setText(cardInfo.getPoints() + "");
				intText.setText(str[0] + ".");
				floatText.setText(str[1]);
				}		
	}
	@Override
	public void onCardInfoFailed(String errorMessage) {
		// A failure still counts toward usesLeft so the dialog can close; the network error toast
		// appears only when this failure is the last callback.
		activity.usesLeft--;
		Log.d("IMPP", activity.usesLeft+"");
		if(activity.loadingDialog != null && activity.usesLeft == 0){
			activity.loadingDialog.dismiss();
			 Toast.makeText(activity, "网络链接错误！", 3000).show();
		}
	}
	
	/**
	 * Looked up only in the zero-days branch of onCardInfoLoaded.
	 */
	private Button renewButton;
}
