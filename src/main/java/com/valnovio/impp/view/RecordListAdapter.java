/*
 * Shows transaction records as striped rows with name, amount and date, with at most one row in
 * delete mode. setDeleteMode picks the row and redraws. That row swaps its arrow icon for a delete
 * icon whose click calls deleteItem, which tells the DeleteListener and drops the record.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.Transaction;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {

   private Context mContext;
	private ArrayList records;
	private DeleteListener callback;
	/**
	 * Index into records of the row in delete mode, or -1.
	 */
	int selectedPosition = -1;
	boolean deleteMode = false;
	
	public RecordListAdapter(Context context, ArrayList trans, DeleteListener listener) {
		super();
		mContext = context;
		records = trans;
		callback = listener;
	}
	
   /**
    * The callback runs before removal, so it still sees the record at position;
    * notifyDataSetChanged then redraws the shorter list. position must be a valid index.
    */
   final void deleteItem(int position) {
   	callback.onDelete(position);
    	records.remove(position);
    	notifyDataSetChanged();
   }
   
   public void setDeleteMode(int position, boolean mode) {
   	deleteMode = mode;
   	// Stored one lower than passed: setDeleteMode(3, true) selects the record at index 2.
   	selectedPosition = position - 1;
   	notifyDataSetChanged();	
   }
   
   public boolean isDeleteMode() {
   	return deleteMode;
   }
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
		   //如果是空的话，就创建一个View，即加载layout文件，并放在convertView中  
	      LayoutInflater inflater = LayoutInflater.from(mContext);
	      convertView = inflater.inflate(R.layout.my_record_detail_item, null);
		}
		   
      if (position % 2 == 0) {
      	convertView.setBackgroundDrawable(DensityUtil.createPressedDrawable(mContext, R.color.record_list_shu,
            R.color.record_list_shu_select));
      } else {
      	convertView.setBackgroundDrawable(DensityUtil.createPressedDrawable(mContext, R.color.record_list_dan,
            R.color.record_list_dan_select));
      }
		   
      Transaction tran = (Transaction) records.get(position);
      //设置商家名称
      ((TextView)convertView.findViewById(R.id.appName)).setText(tran.getTransName());
      //设置消费金额
      ((TextView)convertView.findViewById(R.id.consumeSum)).setText("金额:" + AmountFormat.formatAmount(tran.getAmount()));
      //设置消费日期
      ((TextView)convertView.findViewById(R.id.consumeDate)).setText(AmountFormat.formatDate(tran.getPayTime()));

   	// Both icons are reset on every bind because a recycled row may still show the delete state.
   	ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.deleteButton);
   	deleteImageView.setVisibility(View.GONE);
   	ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.arrowButton);
   	arrowImageView.setVisibility(View.VISIBLE);
   	// Only the selected row, and only in delete mode, shows the delete icon instead of the arrow.
   	if (position == selectedPosition && deleteMode) {
      	deleteImageView.setVisibility(View.VISIBLE);
      	arrowImageView.setVisibility(View.GONE);
      	deleteImageView.setOnClickListener(new RecordDeleteClickListener(this));
      }		   
		return convertView;
	}
}
