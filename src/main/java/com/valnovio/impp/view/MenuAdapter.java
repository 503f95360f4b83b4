/*
 * Shows a list of CardMenuItem entries as rows with an icon and a title, reading each row's data
 * by position from the list given at construction.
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
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private ArrayList items=null;
	private Context context=null;
	
	public MenuAdapter(Context context,ArrayList items){
		this.context = context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on each call and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.my_card_app_item, null);
		CardMenuItem item = (CardMenuItem)items.get(position);
		// The icon background is a drawable DensityUtil builds from the item's normal and pressed
		// icons.
		Drawable drawable = DensityUtil.createPressedDrawable(context,item.getIcon(),item.getIconPressed());
		ImageView image = (ImageView)view.findViewById(R.id.appIcon);
		image.setBackgroundDrawable(drawable);
		
		TextView textView = (TextView)view.findViewById(R.id.appName);
		textView.setText(item.getTitle());

		return view;
	}
}
