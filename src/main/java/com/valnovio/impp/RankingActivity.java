/*
 * Fetches a ranking chart through CardAppManager and shows it in a list. The radio group drives
 * the requests: checking the week button in onCreate sends the first one, and each later change
 * sends the checked button's tag. Replies return through the AppResultListener callbacks, where a
 * result replaces the adapter's items and an error is shown as a toast.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.helper.InputHelper;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.view.CardListAdapter;

import java.util.ArrayList;

/**
 * Ranking tab: the chart of the chosen period (the radio button's tag is sent as the chart's SORT).
 */
public class RankingActivity extends IMPPTabItemActivity implements AppResultListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private CardAppManager cardService;
	private CardListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_ranking);

		cardService = new CardAppManager();
		cardService.setListener(this);
		adapter = new CardListAdapter(this);
		ListView list = (ListView) findViewById(R.id.lvRankingList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		RadioGroup cycles = (RadioGroup) findViewById(R.id.rgRankingCycle);
		cycles.setOnCheckedChangeListener(this);
		// Checked after the listener is attached, so this call fires onCheckedChanged and so the
		// first chart request.
		cycles.check(R.id.rbRankingWeek);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button's tag must be a String, or this cast throws.
		cardService.requestChartsApp((String) findViewById(checkedId).getTag());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list items are AppInfo, and the detail screen is opened by app id.
		new InputHelper().openCardDetail(((AppInfo) parent.getItemAtPosition(position)).getAppId());
	}

	@Override
	public void notifyResult(String action, Object result) {
		// The result is cast to an ArrayList whatever the action, since chart requests are the
		// only ones made here.
		adapter.setItems((ArrayList) result);
	}

	@Override
	public void notifyError(String action, String error) {
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyProgress(String action, String message) {
	}

	@Override
	public void recoverResources() {
		// Pauses the adapter while the tab is hidden; loadResources resumes it.
		adapter.setPaused(true);
	}

	@Override
	public void loadResources() {
		adapter.setPaused(false);
	}
}
