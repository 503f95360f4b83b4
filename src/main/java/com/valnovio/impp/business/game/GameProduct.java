/*
 * Holds a product's id, code, name and price, built either from plain values or from a JSON
 * object; only code and name are exposed.
 */
package com.valnovio.impp.business.game;

import org.json.JSONObject;

/**********************************************************************
 * @ClassName: GameProduct
 * @Description: 订单中的商品的信息，包括商品名称和价格
 *********************************************************************/
public class GameProduct {
	private int productId;

	private String code;
	private String name;

	private long price;

	public GameProduct(){
		
	}
	public GameProduct(int productId, String code, String name, long price) {
		this.productId = productId;
		this.code = code;
		this.name = name;
		this.price = price;
	}

	public GameProduct(JSONObject joProduct) {
		this.productId = joProduct.optInt("PRODUCT_ID");
		this.code = joProduct.optString("CODE");
		this.name = joProduct.optString("NAME");
		// PAR_PRICE is read as a string and then parsed, so a missing or non-numeric value makes
		// this constructor throw NumberFormatException, while the other keys fall back to
		// defaults.
		this.price = Long.valueOf(joProduct.optString("PAR_PRICE"));
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
