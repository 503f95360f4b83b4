/*
 * Builds a 4×3 numeric popup keypad in code and keeps the typed PIN in pin, up to six digits. Each
 * digit or delete shows dots in target and stores the PIN as target's tag. Confirm only sends
 * message 1 to keyHandler. expand and dismiss set area's height to make room for the pad and
 * remove it again.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnovio.impp.helper.DensityUtil;

/**
 * 交易密码键盘：输入以圆点显示在 target 中，密码本身放在 target 的 tag 里；确定键向 keyHandler 发送
 * what 1。键盘弹出时 area 留出键盘的高度，使内容可以滚到键盘之上。
 */
public class PasswordKeyboard extends PopupWindow implements View.OnClickListener {
	/**
	 * Twelve keys, read three at a time to form four rows; each key's label is also what onClick
	 * compares against.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确定" };

	private TextView target;
	private TextView area;
	private Handler keyHandler;
	private CharSequence hint;
	/**
	 * Starts empty, so the first showInput restores the hint.
	 */
	private String pin = "";
	private int keyHeight;

	public PasswordKeyboard(Context context, TextView target, TextView area, Handler keyHandler) {
		super(new LinearLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.target = target;
		this.area = area;
		this.keyHandler = keyHandler;
		// The target's text at construction is kept as the hint, shown again whenever the PIN is
		// empty.
		this.hint = target.getText();
		this.keyHeight = DensityUtil.dpToPx(context, 52.0F);
		LinearLayout pad = (LinearLayout) getContentView();
		pad.setOrientation(LinearLayout.VERTICAL);
		pad.setBackgroundColor(0xFFD0D4DA);
		for (int i = 0; i < KEYS.length; i += 3) {
			LinearLayout row = new LinearLayout(context);
			for (int j = i; j < i + 3; j++) {
				Button key = new Button(context);
				key.setText(KEYS[j]);
				key.setOnClickListener(this);
				// Width 0 with weight 1 gives the three keys in a row equal widths.
				row.addView(key, new LinearLayout.LayoutParams(0, keyHeight, 1));
			}
			pad.addView(row);
		}
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		if (key.equals("确定")) {
			// Confirm leaves the PIN as it is; the handler reads it from target's tag.
			keyHandler.sendEmptyMessage(1);
			return;
		}
		if (key.equals("删除")) {
			if (pin.length() > 0)
				pin = pin.substring(0, pin.length() - 1);
		} else if (pin.length() < 6) {
			pin += key;
		}
		showInput();
	}

	private void showInput() {
		// Shows one dot per digit, so three digits show "●●●"; the six-dot string caps this at the
		// six-digit limit.
		target.setText(pin.length() == 0 ? hint : "●●●●●●".substring(0, pin.length()));
		target.setTag(pin);
	}

	public void prepareInput() {
		expand();
	}

	/** 留出键盘高度 */
	public void expand() {
		// 12 keys / 3 = 4 rows, so area grows by four key heights of 52 dp each.
		area.setHeight(KEYS.length / 3 * keyHeight);
	}

	public void clearInput() {
		pin = "";
		showInput();
	}

	public void dismissWithAnimation(View view) {
		dismiss();
	}

	@Override
	public void dismiss() {
		// Collapsing area here means every dismissal, including dismissWithAnimation, gives the
		// space back.
		area.setHeight(0);
		super.dismiss();
	}
}
