/*
 * Caches one merchant row's name, address, phone and map views, so recycled rows are rebound
 * without lookups.
 */
package com.valnovio.impp.business.pupa;

import android.widget.ImageView;
import android.widget.TextView;

// ListView复用项的设计模式
class MerchantViewHolder {
	final MerchantAdapter owner;
	TextView nameView; // 商家名称
	TextView addrView; // 商家地址
	ImageView phoneButton; // 拔打电话按钮
	ImageView gpsButton; // 显示地图按钮

	MerchantViewHolder(MerchantAdapter owner) {
		this.owner = owner;
	}
}
