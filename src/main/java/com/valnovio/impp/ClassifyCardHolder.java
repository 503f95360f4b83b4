/*
 * Keeps the container, image and label views of one category grid cell in the cell's tag, so a
 * recycled cell needs no new view lookups.
 */
package com.valnovio.impp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ClassifyCardHolder {

	LinearLayout container;
	ImageView image;
	TextView label;
	
	final ClassifyActivity activity;

	ClassifyCardHolder(ClassifyActivity activity) {
		this.activity = activity;
	}
	
}
