/*
 * Converts dp to pixels and builds two-state button backgrounds from drawable resources.
 */
package com.valnovio.impp.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static Drawable createPressedDrawable(Context context, int normal, int pressed){
        Drawable btnDrawable = context.getResources().getDrawable(normal);
        
		Drawable btnPressedDrawable = context.getResources().getDrawable(pressed);
		
		StateListDrawable sld = new StateListDrawable();

		// The pressed state must be added first, because the empty state set added next matches
		// every state.
		sld.addState(new int[] { android.R.attr.state_pressed }, btnPressedDrawable);
		sld.addState(new int[] { }, btnDrawable);
		return sld;
	}

}
