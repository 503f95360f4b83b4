/*
 * Mutable description of one card-detail grid entry, filled through setters. icon and iconPressed
 * hold drawable resource ids, and target is the activity class the navigator opens when the entry
 * is tapped.
 */
package com.valnovio.impp.data;

public class CardMenuItem {

	private int type;
	private String title;
	private int icon;
	private Class target;
	private int iconPressed;

	public String getTitle() {
		return title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTarget(Class cls) {
		this.target = cls;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Class getTarget() {
		return target;

	}

	public void setIconPressed(int iconPressed) {
		this.iconPressed = iconPressed;
	}

	public int getIconPressed() {
		return iconPressed;
	}

}
