/*
 * Binds Merchant entries to list rows that show name, area and street plus phone and arrow
 * buttons. Rows are recycled through a ViewHolder stored as the row's tag, and each bind attaches
 * new MerchantClickListeners that read the adapter's items, holder and listener fields.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.business.membercard.Merchant;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;

public class MerchantListAdapter extends BaseAdapter {
	Context context = null;
	ArrayList items = null;
	// holder of the most recently bound row, shared with the click listeners
	ViewHolder holder = null;
	/**
	 * Receives onPullProgress with the row position when a row's arrow button is tapped; it must
	 * be set through setListener before that happens.
	 */
	ListRefreshCallback listener = null;
	
	public MerchantListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}
	
	public Merchant getMerchant(int position) {
		return (Merchant) items.get(position);
	}
	
	public void setListener(ListRefreshCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return items.size(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return getMerchant(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		Merchant merchant = getMerchant(position);
		
		// A new row builds its holder once; a recycled row reuses the one in its tag, avoiding
		// repeated findViewById lookups.
		if (convertView == null) {
			// 根据自定义的Item布局加载布局
			v = LayoutInflater.from(context).inflate(R.layout.merchant_list_item,
					null);
			holder = new ViewHolder();
			
			holder.nameView = (TextView) v.findViewById(R.id.name);
			holder.districtView = (TextView) v.findViewById(R.id.qu);
			holder.roadView = (TextView) v.findViewById(R.id.road);
			holder.phoneButton = (ImageView) v.findViewById(R.id.phoneButton);
			holder.arrowButton = (ImageView) v.findViewById(R.id.arrowButton);
			
			v.setTag(holder);
        } else {
        	v = convertView;
        	holder = (ViewHolder) v.getTag();
        }
		// set the value of list item
		if (position % 2 == 0){
			v.setBackgroundColor(0xfff5f5f5);
		}else {
			v.setBackgroundColor(0xffefefef);
		}
		holder.nameView.setText(merchant.getName());
		holder.districtView.setText(merchant.getArea());
		holder.roadView.setText(merchant.getStreet());
		
		Drawable phoneDrawable =DensityUtil.createPressedDrawable(context,R.drawable.merchant_phone,R.drawable.merchant_phone_);
		holder.phoneButton.setImageDrawable(phoneDrawable);
		// New listeners are made on each bind so a recycled row reports its current position, not
		// the one it was first built for.
		holder.phoneButton.setOnClickListener(new MerchantClickListener(this,position));
		
		Drawable arrowDrawable =DensityUtil.createPressedDrawable(context,R.drawable.merchant_select,R.drawable.merchant_select_);
		holder.arrowButton.setImageDrawable(arrowDrawable);
		holder.arrowButton.setOnClickListener(new MerchantClickListener(this,position));
		
		v.setOnClickListener(null);
		return v;
	}

}
