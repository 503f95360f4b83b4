/*
 * Holds a category id, code and name, built either from plain values or from a JSON object; only
 * code and name are exposed.
 */
package com.valnovio.impp.business.game;

import org.json.JSONObject;

/**********************************************************************
 * @ClassName: GameCategory
 * @Description: 订单的类型，包括游戏名称和代码
 *********************************************************************/

public class GameCategory {
	private int categoryId;
	private String code;
	private String name;

	public GameCategory(){
		
	}
	public GameCategory(int categoryId, String code, String name) {

		this.categoryId = categoryId;
		this.code = code;
		this.name = name;
	}

	public GameCategory(JSONObject joCategory) {

		// optInt and optString return defaults instead of throwing, so a JSON object with missing
		// keys still yields an instance.
		this.categoryId = joCategory.optInt("CATEGORY_ID");
		this.code = joCategory.optString("CODE");
		this.name = joCategory.optString("NAME");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
