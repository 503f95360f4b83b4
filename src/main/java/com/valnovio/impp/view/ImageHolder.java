/*
 * Holds a single ImageView reference in one plain field.
 */
package com.valnovio.impp.view;

import android.widget.ImageView;

class ImageHolder {
	ImageView imageView;
}
