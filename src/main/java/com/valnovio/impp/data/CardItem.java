/*
 * Immutable holder for a card entry: all four fields are final and set once in the constructor,
 * and three of them have getters.
 */
package com.valnovio.impp.data;

public class CardItem {

	private final String name;
	private final String description;
	private final String code;
	private final String extra;

	public CardItem(String name, String description, String code, String extra) {
		this.name = name;
		this.description = description;
		this.code = code;
		this.extra = extra;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCode() {
		return code;
	}

}
