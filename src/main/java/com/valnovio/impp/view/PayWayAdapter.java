/*
 * Lists payment channels as rows with an icon, a description and a radio button, keeping a single
 * selection in checkedId. Each row's radio gets the row position as its view id and a fresh
 * PayWayCheckedListener. That listener reads and writes checkedId and activity directly to move
 * the check between rows.
 */
package com.valnovio.impp.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.CardItem;

import java.util.ArrayList;

public class PayWayAdapter extends BaseAdapter {
	Activity activity = null;
	private ArrayList paywayList = null;
	/**
	 * Filled from AppConfig.getPayChannels. getView compares item names against entries 0 and 1,
	 * so entry 1 must exist whenever a name misses entry 0.
	 */
	private String[] paywayNames = new String[0];
	/**
	 * Position of the checked row, or -1 for none.
	 */
	int checkedId = -1;
	
	public PayWayAdapter(Activity activity, ArrayList paywayList) {
		this.activity = activity;
		this.paywayList = paywayList;
		paywayNames = AppConfig.getPayChannels();
	}
	
	public void setCheckedPosition(int position) {
		checkedId = position;
	}

	@Override
	public int getCount() {
		return paywayList.size();
	}

	@Override
	public Object getItem(int position) {
		return paywayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayWayViewHolder holder = null;
		if (convertView == null) {
			holder = new PayWayViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_payway_item, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.payway_img);
			holder.name = (TextView) convertView.findViewById(R.id.payway_cname);
			holder.radio = (RadioButton) convertView.findViewById(R.id.rbpayway_list);

			convertView.setTag(holder);
		} else {
			holder = (PayWayViewHolder) convertView.getTag();
		}
		
		if (((CardItem) paywayList.get(position)).getName().equals(paywayNames[0].toString())) {
			holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.payway_unionpay));
		} else if (((CardItem) paywayList.get(position)).getName().equals(paywayNames[1].toString())) {
			holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.payway_alipay));
		}		
		holder.name.setText(((CardItem) paywayList.get(position)).getDescription());
		// The id doubles as the row index, which lets the listener find the previous radio with
		// findViewById(checkedId).
		holder.radio.setId(position);

		// Attached before the setChecked calls below, so a state change made there also reaches
		// the listener.
		holder.radio.setOnCheckedChangeListener(new PayWayCheckedListener(this));

		if (position == checkedId) {
			holder.radio.setChecked(true);
		} else {
			holder.radio.setChecked(false);
		}
		
		return convertView;
	}
}
