/*
 * Location overlay that replaces the default position marker with a bitmap decoded once from a
 * resource during construction.
 */
package com.valnovio.impp.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.valnovio.impp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 实现我的当前位置图标的绘制
 * 
 */
public class LocationOverlay extends MyLocationOverlay {

	private Bitmap markerBitmap;
	private Paint paint;

	public LocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		InputStream is = context.getResources().openRawResource(
				R.drawable.mylocation);
		if (is != null) {
			markerBitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location lastFix, GeoPoint myLocation, long when) {

		try {
			Point point = mapView.getProjection()
					.toPixels(myLocation, null);
			// The bitmap's bottom centre sits on the location: a 40×60 image at pixel (200, 300)
			// is drawn from (180, 240).
			canvas.drawBitmap(markerBitmap, point.x - markerBitmap.getWidth()
					/ 2, point.y - markerBitmap.getHeight(), paint);
		} catch (Exception e) {
			// Any failure here, such as a bitmap that did not decode, falls back to the
			// superclass's default marker.
			super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
		}
	}

}
