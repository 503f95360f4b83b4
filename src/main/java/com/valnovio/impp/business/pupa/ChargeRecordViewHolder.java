/*
 * Caches the views of one charge record row, filled once when the adapter inflates it, so a
 * recycled row is rebound without new lookups.
 */
package com.valnovio.impp.business.pupa;

import android.widget.LinearLayout;
import android.widget.TextView;

// ListView复用项的设计模式
class ChargeRecordViewHolder {
	final ChargeRecordAdapter owner;
	LinearLayout wrapLayout; // 充值记录的背景布局
	TextView numText; // 充值次数
	TextView statusText; // 状态：充值中、充值成功
	TextView amountYuanText; // 元
	TextView amountCentsText; // 分
	TextView timeText; // 充值时间

	ChargeRecordViewHolder(ChargeRecordAdapter owner) {
		this.owner = owner;
	}
}
