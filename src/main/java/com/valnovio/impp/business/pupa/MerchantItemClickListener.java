/*
 * Handles taps on a merchant row's phone and map icons, telling them apart by view id. The phone
 * icon starts a call intent to the merchant's number at the stored position. The map icon forwards
 * that position to the adapter's page listener.
 */
package com.valnovio.impp.business.pupa;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.valnovio.impp.business.membercard.Merchant;

// 处理“拔打电话”和“查询盟友地图”这两个ImageView按钮事件
class MerchantItemClickListener implements View.OnClickListener {
	final MerchantAdapter owner;
	private int position; // 记录事件发生时对应的列表项的位置

	MerchantItemClickListener(MerchantAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == owner.holder.phoneButton.getId()) {
			// 通过电话接口拔打电话
			try {
				// The number is appended to "tel:" unchanged; ACTION_CALL dials directly rather
				// than opening the dialer.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ ((Merchant) owner.items
										.get(position)).getPhone()));
				owner.context.startActivity(intent);
			} catch (Exception e) {
				// Any failure starting the call is only logged, and nothing is shown to the user.
				Log.e("IMPP", e.getMessage());
			}
		} else if (v.getId() == owner.holder.gpsButton.getId()) {
			owner.clickListener.onItemClick(position);
			// 显示地图按钮被点击，显示地图视图页
		}
	}

}
