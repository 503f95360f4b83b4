/*
 * Draws one calendar day as a custom view. It picks a nine-patch background and a text colour from
 * its selected, highlighted, today, in-month and clickable flags. setData supplies the date and
 * flags. A touch release or a centre or enter key forwards a click to the CellClickListener, but
 * only for clickable cells. Each onDraw recomputes the highlight from focus or press, then paints
 * the background and then the text.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valnovio.impp.R;

import java.util.Calendar;

public class DateWidgetDayCell extends View {

	private CellClickListener itemClickListener = null;
	private Paint paint = new Paint();
	private RectF rect = new RectF();
	private String text = "";
	private int year = 0;
	/**
	 * Stored as given and passed unchanged to Calendar.MONTH, so it follows Calendar's zero-based
	 * numbering.
	 */
	private int month = 0;
	private int day = 0;
	private boolean selected = false;
	private boolean inCurrentMonth = false;
	/**
	 * Recomputed in every onDraw from isHighlighted and not written anywhere else.
	 */
	private boolean focused;
	private boolean today = false;
	/**
	 * True between a touch down and its up or cancel.
	 */
	private boolean pressed = false;
	private boolean clickable = false;

	/**
	 * Size is fixed through LinearLayout params. The cell is focusable so D-pad keys reach
	 * onKeyDown.
	 */
	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		setLayoutParams(params);
	}

	private void drawText(Canvas canvas) {
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setFakeBoldText(true);
		paint.setTextSize(28);
		paint.setColor(Color.BLACK);
		paint.setUnderlineText(false);
		// Colour rules apply in order: black by default, grey for days outside the shown month,
		// and white for selected or highlighted cells. White overrides grey, but only on clickable
		// cells.
		if (!inCurrentMonth) {
			paint.setColor(0xFF8C8A8C); // 非当月日子字体颜色
		}
		if (selected || focused) {
			if (clickable) {
				paint.setColor(Color.WHITE);
			}
		}
		// Centres the text horizontally. For a 60 px wide cell and 30 px of text, x = 0 + 30 - 15
		// = 15.
		int x = (int) rect.left + ((int) rect.width() >> 1)
				- ((int) paint.measureText(text) >> 1);
		// Centres the ascent-plus-descent band in the height, then lifts the baseline by the
		// font's bottom. For height 60 and text height 32: 60 - 14 = 46, minus bottom.
		int y = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint
				.getFontMetrics().bottom);
		canvas.drawText(text, x, y, paint);
		paint.setUnderlineText(false);
	}

	/**
	 * Clickable cells use focus when selected or highlighted, otherwise today or normal.
	 * Non-clickable cells ignore selection and highlight and show today or the unselected look.
	 * All four drawables are loaded on every draw.
	 */
	private void drawBackground(Canvas canvas, boolean highlight) {
		Resources res = getResources();
		
		NinePatchDrawable unselectedCell = (NinePatchDrawable) res.getDrawable(R.drawable.unselect_cell);
		NinePatchDrawable focusCell = (NinePatchDrawable) res.getDrawable(R.drawable.focus_cell);
		NinePatchDrawable normalCell = (NinePatchDrawable) res.getDrawable(R.drawable.normal_cell);
		NinePatchDrawable todayCell = (NinePatchDrawable) res.getDrawable(R.drawable.carlendar_today);
		if (clickable) {
			if (selected || highlight ) {
				focusCell.setBounds(0, 0, getWidth(), getHeight());
				focusCell.draw(canvas);
			} else {
				if(today){
					todayCell.setBounds(0, 0, getWidth(), getHeight());
					todayCell.draw(canvas);
				}else{
					normalCell.setBounds(0, 0, getWidth(), getHeight());
					normalCell.draw(canvas);
				}
			}
		}else{
			if(today){
				todayCell.setBounds(0, 0, getWidth(), getHeight());
				todayCell.draw(canvas);
			}else{
				unselectedCell.setBounds(0, 0, getWidth(), getHeight());
				unselectedCell.draw(canvas);
			}
		}
	}

	private int getTextHeight() {
		return (int) (-paint.ascent() + paint.descent());
	}

	private void performItemClick() {
		// Clicks are dropped when no listener is set or the cell is not clickable.
		if (this.itemClickListener != null && clickable) {
			this.itemClickListener.onCellClick(this);
		}
	}

	public Calendar getDate() {
		Calendar date = Calendar.getInstance();
		// clear() leaves the time fields unset, so the result is midnight of that day in the
		// default time zone rather than the current time.
		date.clear();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month);
		date.set(Calendar.DAY_OF_MONTH, day);
		return date;
	}

	public boolean isHighlighted() {
		return isFocused() || pressed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		focused = isHighlighted();
		drawBackground(canvas, focused);
		drawText(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base result is returned, so the key counts as handled only if View itself handled
		// it.
		boolean handled = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {
			performItemClick();
		}
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, up and cancel are claimed and moves are not. The click fires on release wherever
		// the finger lifts.
		boolean handled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			invalidate();
			handled = true;
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
			handled = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = false;
			invalidate();
			performItemClick();
			handled = true;
		}
		return handled;
	}

	public void setData(int year, int month, int day, Boolean isToday, int inMonth) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.text = (Integer.toString(this.day));
		// Days from neighbouring months, whose month differs from inMonth, are drawn grey.
		this.inCurrentMonth = (this.month == inMonth);
		this.today = isToday;
	}

	public void setItemClick(CellClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setItemClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Keeps its own flag without calling the base method, and redraws only when the value
		// really changes.
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}
}
