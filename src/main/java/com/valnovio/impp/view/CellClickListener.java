package com.valnovio.impp.view;

/**
 * Callback for taps on DateWidgetDayCell.
 */
public interface CellClickListener {
	/**
	 * Receives a clickable day cell that was tapped or entered.
	 */
	public void onCellClick(DateWidgetDayCell cell);
}
