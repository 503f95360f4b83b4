/*
 * Feeds Merchant objects to a ListView, reusing row views through a MerchantViewHolder kept in
 * each view's tag. Each row shows the name and a joined address. The phone and map icons each get
 * a fresh MerchantItemClickListener bound to the row's position. The map action calls the
 * PupaPageListener given to setClickListener, so that listener has to be set before a map icon is
 * tapped.
 */
package com.valnovio.impp.business.pupa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.business.membercard.Merchant;

import java.util.ArrayList;

public class MerchantAdapter extends BaseAdapter {

	/**
	 * Fields are package-visible because MerchantItemClickListener reads the context, items,
	 * holder and clickListener directly.
	 */
	Context context; // 使用该Adapter的Activity
	ArrayList items; // 显示在ListView控件上的商家信息
	/**
	 * Reassigned on every getView call, so it refers to the last bound row; the click listener
	 * reads only its views' ids, which come from the same layout in every row.
	 */
	MerchantViewHolder holder; // 实现复用convertView的持有者
	PupaPageListener clickListener; // 监听名为“showGPS”按钮的监听器

	public MerchantAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	// 获取指定位置的商家信息
	public Merchant getMerchant(int position) {
		return (Merchant) items.get(position);
	}

	// 设置名为“showGPS”按钮所对应的监听器
	public void setClickListener(PupaPageListener l) {
		// Replaces any earlier listener; all rows, including those already bound, use the new one,
		// since item listeners read it at click time.
		clickListener = l;
	}

	// 统计并返回商家信息的总数
	@Override
	public int getCount() {
		return items.size();
	}

	// 获取指定位置的商家信息
	@Override
	public Object getItem(int position) {
		return getMerchant(position);
	}

	// 获取指定位置的Id
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 
     * getView方法将作为ListView的一个数据适配器，每当需要显示第Position行的表项时，运行该方法 
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取Position行对应的商家信息
		Merchant merchant = (Merchant) items.get(position);
		// 如果convertView为空，则新建convertView
		if (convertView == null) {
			// 初始化convertView参数
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pupa_merchant_list_item, null);
			// 初始化holder参数
			holder = new MerchantViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addrView = (TextView) convertView.findViewById(R.id.addr);
			holder.phoneButton = (ImageView) convertView
					.findViewById(R.id.phone);
			holder.gpsButton = (ImageView) convertView.findViewById(R.id.gps);
			// 将holder包装在convertView内，方便以后重复获取holder对象
			convertView.setTag(holder);
		} else { // 若convertView非空，则直接获取它内含的holder
			// Recycled rows already hold a holder, because each inflated row is tagged with one.
			holder = (MerchantViewHolder) convertView
					.getTag();
		}
		// 更新convertView中的名称、位置，因为复用convertView时它们可能非空，导致保留上一个对象，所以重赋有必要
		holder.nameView.setText(merchant.getName());
		// Parts are concatenated without separators, in city, area, street, number order.
		holder.addrView.setText(merchant.getCity() + merchant.getArea()
				+ merchant.getStreet() + merchant.getStreetNumber());

		// 为holder.phoneButton名为“phone”的按钮，注册监听器
		holder.phoneButton
				.setOnClickListener(new MerchantItemClickListener(
						this, position));
		// 为holder.gpsButton名为“showGPS”的按钮注册监听器
		holder.gpsButton.setOnClickListener(new MerchantItemClickListener(
				this, position));
		// 设置convertView本身点击无效
		convertView.setOnClickListener(null);
		// Both icons now have listeners tied to this position, and the row itself has none, so a
		// recycled row never acts on the position it was first built for.
		return convertView;
	}
}
