/*
 * Map item for one merchant. It keeps the store name, phone and card name in its own fields, while
 * the superclass title and snippet stay empty.
 */
package com.valnovio.impp.map;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class MerchantMarker extends OverlayItem {

	private String title;
	private String phone;
	private String cardName;

	public MerchantMarker(GeoPoint point, String title, String phone,
			String cardName) {
		super(point, "", "");
		this.title = title;
		this.phone = phone;
		this.cardName = cardName;
	}

	public String getStoreName() {
		return title;
	}

	public String getPhone() {
		// Null becomes empty text, which CallClickListener treats as no number to dial.
		return phone == null ? "" : phone;
	}

	public String getCardName() {
		return cardName;
	}

}
