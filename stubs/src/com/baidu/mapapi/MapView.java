// Stand-in for the map SDK's MapView: a plain surface drawing its overlays, dragged to pan, taps offered to overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a plain ViewGroup in place of the SDK map. Overlays draw in list order. A drag that
 * moves more than 16 pixels in x plus y pans the centre through the projection. A tap goes to the
 * overlays from last to first until one claims it, and only then to performClick. Each child is
 * laid out at its own point.
 */
public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEAE6DA);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& (dragging || Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > 16)) {
			dragging = true;
			controller.setCenter(getProjection().fromPixels(getWidth() / 2 - (int) (event.getX() - lastX),
					getHeight() / 2 - (int) (event.getY() - lastY)));
			lastX = event.getX();
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !dragging) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					return true;
				}
			}
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/** A child stands at its point, aligned by Gravity-style bits (81: bottom centre on the point). */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			Point at = getProjection().toPixels(params.point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = at.x - ((params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? w / 2
					: (params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? w : 0);
			int top = at.y - ((params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? h
					: (params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? h / 2 : 0);
			child.layout(left, top, left + w, top + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
