/*
 * Map overlay that draws one marker per MerchantMarker and shows a popup bubble with the name,
 * phone and card name when a marker is tapped. setItems and showItems swap the item list; each
 * closes the open bubble and calls populate(), so the superclass re-reads size() and createItem().
 * Tapping the bubble dials the shown phone through CallClickListener, and a tap passed to
 * onTap(GeoPoint, MapView) closes the bubble first.
 */
package com.valnovio.impp.map;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.valnovio.impp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义一个可提供带气泡的Canvas
 * 
 */
public class BubbleOverlay extends ItemizedOverlay {
	private List items = null;
	private View popupView;
	MapView mapView;

	public BubbleOverlay(Drawable marker, MapView mapView) {
		// boundCenterBottom anchors each marker image at its bottom centre, so the pin tip sits on
		// the coordinate.
		super(boundCenterBottom(marker));
		// The list must exist before populate(), which reads size().
		items = new ArrayList();
		this.mapView = mapView;
		populate();
	}

	/**
	 * 创建一个带信息的气泡
	 * 
	 * @param merchant
	 *            气泡显示的商户
	 * @return 气泡View
	 */
	private View createPopupView(MerchantMarker merchant) {
		// 装载气泡的View
		LinearLayout layout = (LinearLayout) LayoutInflater
				.from(mapView.getContext()).inflate(R.layout.store_pop_view,
						null, false);
		// 装入现有的商户内容
		TextView nametext = (TextView) layout.findViewById(R.id.name);
		nametext.setText(merchant.getStoreName());
		TextView phonetext = (TextView) layout.findViewById(R.id.phone);
		phonetext.setText(merchant.getPhone());
		((TextView) layout.findViewById(R.id.cardname)).setText(merchant
				.getCardName());
		// 气泡出场动画，和点击时的效果
		layout.setAnimation(AnimationUtils.loadAnimation(mapView.getContext(),
				R.anim.appear));
		layout.setOnClickListener(new CallClickListener(this, phonetext));
		return layout;
	}

	protected MerchantMarker getItemAt(int i) {
		return (MerchantMarker) items.get(i);
	}

	public void hidePopup() {
		if (popupView != null) {
			mapView.removeView(popupView);
			popupView.setVisibility(View.GONE);
			popupView = null;
		}
	}

	/**
	 * 设置显示的Items
	 * 
	 * @param items
	 *            要显示的商户标记
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		hidePopup();
		// populate() after the swap makes the overlay read the new list. The popup is removed
		// first because it belongs to an item of the old list.
		populate();
		mapView.invalidate();
	}

	/**
	 * 重新显示现有的Items
	 */
	public void reloadBubbles() {
		populate();
		mapView.invalidate();
	}

	/**
	 * 设置显示的Items并移动至第一个Item位置
	 * 
	 * @param items
	 *            要显示的商户标记
	 */
	public void showItems(ArrayList items) {
		if (!items.isEmpty()) {
			MerchantMarker markerItem = (MerchantMarker) items.get(0);
			// Only the first item is centred; an empty list skips the pan and just clears the
			// markers.
			mapView.getController().animateTo(markerItem.getPoint());
		}
		setItems(items);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return getItemAt(i);
	}

	@Override
	protected boolean onTap(int i) {
		MerchantMarker merchant = (MerchantMarker) items.get(i);
		GeoPoint point = merchant.getPoint();
		// The bubble is added as a map child anchored at the item's coordinate, so it moves with
		// the map.
		popupView = createPopupView(merchant);
		// 81: 底部居中对齐
		mapView.addView(popupView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point,
				81));
		popupView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		hidePopup();
		return super.onTap(pt, mapView);
	}

	@Override
	public int size() {
		return items.size();
	}

}
