/*
 * When a radio turns checked, unchecks the radio whose id equals the previous checkedId and stores
 * the new button's id, which is its row position. It then marks that position checked in the
 * payway_list ListView; uncheck events are ignored.
 */
package com.valnovio.impp.view;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valnovio.impp.R;

class PayWayCheckedListener implements CompoundButton.OnCheckedChangeListener {

   final PayWayAdapter adapter;
	PayWayCheckedListener(PayWayAdapter adapter) {
	  this.adapter = adapter;
  }


	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    if (isChecked) {
    		if (adapter.checkedId != -1) {
	    		RadioButton old = (RadioButton) adapter.activity.findViewById(adapter.checkedId);
	    		if (old != null) {
	    			old.setChecked(false);
	    		}
    		}
    		adapter.checkedId = buttonView.getId();
    		((ListView)adapter.activity.findViewById(R.id.payway_list)).setItemChecked(adapter.checkedId, true);
	    }
	}
}
