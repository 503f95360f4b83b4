package com.valnovio.impp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The update and open buttons of a card list row (update_list).
 */
public class ListItemButton extends Button {

	/**
	 * Both constructors are kept, so the button can be built in code and from layouts.
	 */
	public ListItemButton(Context context) {
		super(context);
	}

	public ListItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
