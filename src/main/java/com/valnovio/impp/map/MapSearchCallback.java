/*
 * Handler that turns an asynchronous merchant search result into map markers on a BubbleOverlay.
 * Message 200 carries an ArrayList of Merchant in obj, and message 300 carries an error text.
 * Other codes are ignored, and both handled codes stop the loading view's animation.
 */
package com.valnovio.impp.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.valnovio.impp.data.Merchant;

import java.util.ArrayList;

public class MapSearchCallback extends Handler {
	private Context context;
	private BubbleOverlay overlay;
	private boolean centerOnFirst;
	private View loadingView;

	/**
	 * 创建Handler处理异步返回的地图小气泡
	 * 
	 * @param context
	 *            显示组件的上下文
	 * @param overlay
	 *            显示的地图图层，将在其中设值
	 * @param loadingView
	 *            显示加载的组件，若不为空，在回调结束时，将其中动画清除
	 * @param centerOnFirst
	 *            标示是否将第一个气泡居中，否则均只做展示
	 */
	public MapSearchCallback(Context context, BubbleOverlay overlay,
			View loadingView, boolean centerOnFirst) {
		this.context = context;
		this.overlay = overlay;
		this.centerOnFirst = centerOnFirst;
		this.loadingView = loadingView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: // 请求成功
			// The sender must put an ArrayList of Merchant in obj; any other type fails this cast.
			ArrayList<Merchant> merchants = (ArrayList<Merchant>) msg.obj;
			// 将商户信息解析存入地图中
			ArrayList<MerchantMarker> markers = new ArrayList<MerchantMarker>();
			for (int i = 0; i < merchants.size(); i++) {
				Merchant merchant = merchants.get(i);
				double latitude = merchant.getLatitude();
				double longitude = merchant.getLongitude();
				// 坐标均为0的点不显示
				if (0 != latitude || 0 != longitude) {
					// Degrees become integer microdegrees, truncated toward zero: latitude
					// 31.2304567 becomes 31230456.
					GeoPoint point = new GeoPoint((int) (latitude * 1e6),
							(int) (longitude * 1e6));
					markers.add(new MerchantMarker(point, merchant.getName(),
							merchant.getPhone(), merchant.getAppName()));
				}
			}
			// 数据显示，若需居中，逻辑麻烦一些
			if (centerOnFirst) {
				// With centering on, the map pans to the first marker. The toast appears only in
				// this mode, so an empty result without centering just clears the markers.
				overlay.showItems(markers);
				if (markers.isEmpty()) {
					Toast.makeText(context, "暂无结果", Toast.LENGTH_SHORT).show();
				}
			} else {
				overlay.setItems(markers);
			}
			if (loadingView != null) {
				loadingView.clearAnimation();
			}
			break;
		case 300: // 请求出错
			if (loadingView != null) {
				loadingView.clearAnimation();
			}
			String des = (String) msg.obj;
			Toast.makeText(context, des, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
