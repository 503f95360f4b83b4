/*
 * A map view that can be inflated from a layout, passing the context and attributes to MapView.
 */
package com.valnovio.impp.map;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.MapView;

public class MyMapView extends MapView {

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
