/*
 * On a delete-icon click, turns delete mode off, then removes the record at selectedPosition
 * through the adapter.
 */
package com.valnovio.impp.view;

import android.view.View;

class RecordDeleteClickListener implements View.OnClickListener {

   final RecordListAdapter adapter;
	RecordDeleteClickListener(RecordListAdapter adapter) {
	  this.adapter = adapter;
  }

	public void onClick(View v) {
		adapter.deleteMode = false;
   	adapter.deleteItem(adapter.selectedPosition);			         	
	}
}
