/*
 * Feeds a list of ChargeRecord objects to a ListView, inflating a row only when no recycled view
 * is given and otherwise reusing the ChargeRecordViewHolder stored in the view's tag. Each row
 * gets a background and margins chosen by its place in the list (alone, first, middle or last),
 * then the count, status, split amount and time text. The status colour depends on whether the
 * status is exactly the in-progress text.
 */
package com.valnovio.impp.business.pupa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;

public class ChargeRecordAdapter extends BaseAdapter {

	private Context context; // 使用该Adapter的Activity
	/**
	 * Raw list; every element is cast to ChargeRecord when read, so any other type fails in
	 * getRecord or getView.
	 */
	private ArrayList records; // 显示在ListView控件上的充值记录
	/**
	 * Reassigned on every getView call, so it refers only to the most recently bound row.
	 */
	private ChargeRecordViewHolder holder; // 实现复用convertView的持有者

	public ChargeRecordAdapter(Context context, ArrayList records) {
		this.context = context;
		this.records = records;
	}

	// 获取指定位置的充值记录信息
	public ChargeRecord getRecord(int position) {
		return (ChargeRecord) records.get(position);
	}

	// 统计并返回充值记录信息的总数
	@Override
	public int getCount() {
		return records.size();
	}

	// 获取指定位置的充值记录信息
	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	// 获取指定位置的Id
	@Override
	public long getItemId(int position) {
		// Ids follow row order, not record identity.
		return position;
	}

	// getView方法将作为ListView显示某一行记录的数据适配器，每当需要显示某一行记录时，该方法会被调用
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取Position行对应的充值记录
		ChargeRecord record = (ChargeRecord) records.get(position);
		// 如果convertView为空，则新建convertView
		if (convertView == null) {
			// 初始化convertView参数
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pupa_record_item, null);
			// 初始化holder参数
			holder = new ChargeRecordViewHolder(this);
			// 引用UI控件的ID
			holder.wrapLayout = (LinearLayout) convertView
					.findViewById(R.id.wrap);
			holder.numText = (TextView) convertView.findViewById(R.id.num);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			holder.amountYuanText = (TextView) convertView
					.findViewById(R.id.amount1);
			holder.amountCentsText = (TextView) convertView
					.findViewById(R.id.amount2);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);

			// 将holder包装在convertView内，方便以后重复获取holder对象
			convertView.setTag(holder);
		} else { // 若convertView非空，则直接获取它内含的holder
			// Recycled rows already carry a holder, because every inflated row is tagged with one.
			holder = (ChargeRecordViewHolder) convertView
					.getTag();
		}

		// 更新convertView中的背景信息，因为复用convertView时它们可能非空，导致保留上一个对象，所以重赋有必要
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 72));
		// The default is 14dp on each side and a raw 1px bottom gap between rows; only the last
		// row overrides the bottom margin with 10dp.
		params.setMargins(DensityUtil.dpToPx(context, 14), 0,
				DensityUtil.dpToPx(context, 14), 1);
		// This check comes first, so a one-row list gets the alone background even though its
		// position is both 0 and last.
		if (1 == records.size()) { // 只有一条记录
			holder.wrapLayout.setBackgroundResource(R.drawable.pupa_charge_alone_bg);
		} else if (position == 0) { // 第一行充值记录
			holder.wrapLayout
					.setBackgroundResource(R.drawable.pupa_charge_t_bg);
		} else if (position == (records.size() - 1)) { // 最后一行充值记录
			params.setMargins(DensityUtil.dpToPx(context, 14), 0,
					DensityUtil.dpToPx(context, 14),
					DensityUtil.dpToPx(context, 10));
			holder.wrapLayout
					.setBackgroundResource(R.drawable.pupa_charge_b_bg);
		} else { // 中间充值记录
			holder.wrapLayout
					.setBackgroundResource(R.drawable.pupa_charge_m_bg);
		}
		holder.wrapLayout.setLayoutParams(params);

		// 更新convertView中的数据信息
		holder.numText.setText("充值" + record.getCount() + "次");
		holder.statusText.setText(record.getStatus());
		holder.amountYuanText.setText(record.getAmountYuan());
		holder.amountCentsText.setText(record.getAmountCents());
		holder.timeText.setText(record.getTime());

		// 按状态设置文字颜色
		if (record.getStatus().equals("充值中")) {
			// Any other status, including an empty one, gets the second colour.
			holder.statusText.setTextColor(0xFF6496E1);
		} else {
			holder.statusText.setTextColor(0xFF4B9632);
		}

		return convertView;
	}
}
