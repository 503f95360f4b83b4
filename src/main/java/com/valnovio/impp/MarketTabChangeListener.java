/*
 * Maps market tab ids to the activity's tab indexes: Recommend 0, Ranking_List 1, Classify 2,
 * Update 3. Any other id is ignored.
 */
package com.valnovio.impp;

import android.widget.TabHost;

class MarketTabChangeListener implements TabHost.OnTabChangeListener {
	final MarketActivity activity;

	MarketTabChangeListener(MarketActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("Recommend"))
			this.activity.switchTab(0);
		else if (tabId.equals("Ranking_List"))
			this.activity.switchTab(1);
		else if (tabId.equals("Classify"))
			this.activity.switchTab(2);
		else if (tabId.equals("Update"))
			this.activity.switchTab(3);
	}
}
