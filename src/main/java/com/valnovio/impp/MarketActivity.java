/*
 * Hosts the four app-market tabs and keeps a badge with the number of card apps that can be
 * updated. The count is recomputed from CardStorageManager on create, on resume and on each tab
 * switch. When the service manager holds no MarketCartTotalNum value, or an empty one, a
 * CardAppManager request for the app count is sent. notifyResult stores the answer under that key,
 * so later checks skip the request. A one-time guide overlay can appear on resume.
 */
package com.valnovio.impp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPTabActivity;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;

public class MarketActivity extends IMPPTabActivity implements
		View.OnClickListener, AppResultListener {

	/** 底部菜单的图标 都处于未被点击的状态 */
	private static final int[] tabIconsNormal = { R.drawable.recommend,
			R.drawable.rank_list, R.drawable.classify, R.drawable.update };
	/** 底部菜单的图标 都处于被点击的状态 */
	private static final int[] tabIconsSelected = { R.drawable.recommend_,
			R.drawable.rank_list_, R.drawable.classify_, R.drawable.update_ };
	/** 底部菜单的图标名称 */
	private static final String[] tabNames = { "Recommend", "Ranking_List",
			"Classify", "Update" };
	/** 底部菜单对应的分页面 */
	private static final Class[] tabActivities = { RecommendActivity.class,
			RankingActivity.class, ClassifyActivity.class, UpdateAcitivity.class };

	private TabHost tabHost;
	/** 当前的TAB */
	private int currentTab;
	private CardAppManager cardUpdater;
	private TextView updateNumText = null;
	/**
	 * Copy of the stored card list, taken by refreshUpdateBadge.
	 */
	private Vector cards = null;
	/**
	 * Last app count from notifyResult, as text.
	 */
	private String cartTotalNum = "";
	/** 可更新的卡应用数量 */
	private int updatableCount = 0;
	/**
	 * Tab change listener, installed by initTabs.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new MarketTabChangeListener(
			this);

	/**
	 * Counts cards with status 1 or 2 and shows the count unless it is 0 or tab 3 is current.
	 * Cards with status 1, 2 and 0 on tab 0 give a badge of 2; on tab 3 the badge is hidden. On a
	 * storage error the trace is printed and the badge keeps its last state.
	 */
	private void refreshUpdateBadge() {
		try {
			this.updatableCount = 0;
			Vector cardList = CardStorageManager.getInstance().getAllCards();
			this.cards = new Vector(cardList);

			for (int i = 0; i < this.cards.size(); ++i) {
				int status = ((CardInfo) this.cards.get(i)).getStatus();
				if ((1 == status) || (2 == status)) {
					++this.updatableCount;
				}
			}
			if ((this.updatableCount > 0) && (this.currentTab != 3)) {
				this.updateNumText.setText(String.valueOf(this.updatableCount));
				this.updateNumText.setVisibility(View.VISIBLE);
				return;
			}

			this.updateNumText.setVisibility(View.GONE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ImppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the highlight from the current tab to tabId (0 to 3), then refreshes the badge for the
	 * new tab. If no app count is stored yet, it requests one.
	 */
	final void switchTab(int tabId) {
		this.tabHost.getTabWidget().getChildTabViewAt(this.currentTab)
				.setBackgroundResource(tabIconsNormal[this.currentTab]);
		this.tabHost.getTabWidget().getChildTabViewAt(tabId)
				.setBackgroundResource(tabIconsSelected[tabId]);
		this.currentTab = tabId;

		refreshUpdateBadge();

		if ((IMPP.getInstance().getServiceManager().get(
				"MarketCartTotalNum") == null)
				|| (IMPP.getInstance().getServiceManager()
						.get("MarketCartTotalNum").toString()
						.equals(""))) {
			Log.d("[IMPP]", "changeState 未检测到卡总数量");
			startCardUpdate();
		}
	}

	private void startCardUpdate() {
		this.cardUpdater.requestAppCount();
	}

	private void clearImage(int id) {
		ImageView imageView = (ImageView) findViewById(id);
		imageView.setImageBitmap(null);
	}

	private void initUpdateBadge() {
		this.updateNumText = ((TextView) findViewById(R.id.tvcardUpdateNum));
	}

	private void initTabs() {
		this.tabHost = getTabHost();

		// All tabs start with normal icons. The current tab's view then gets the selected
		// Recommend icon, which fits only while currentTab is 0.
		for (int i = 0; i < tabIconsNormal.length; ++i) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundDrawable(getResources().getDrawable(
					tabIconsNormal[i]));

			TabHost.TabSpec spec = this.tabHost.newTabSpec(tabNames[i])
					.setIndicator(iv)
					.setContent(new Intent(this, tabActivities[i]));
			this.tabHost.addTab(spec);
		}

		this.tabHost.setCurrentTab(this.currentTab);
		this.tabHost.getCurrentTabView().setBackgroundResource(
				R.drawable.recommend_);
		this.tabHost.setOnTabChangedListener(this.tabChangeListener);
	}

	/**
	 * 保存卡总数量
	 * 
	 * @param messageContent
	 *            卡总数量
	 */
	@Override
	public void notifyResult(String messageType, Object messageContent) {
		this.cartTotalNum = messageContent.toString();
		IMPP.getInstance().getServiceManager()
				.putString("MarketCartTotalNum", this.cartTotalNum);
	}

	@Override
	public void notifyError(String messageType, String messageContent) {
		Log.d("[IMPP]", "MESSAGE_TYPE_FAILED:" + messageContent);
	}

	@Override
	public void notifyProgress(String messageType, String messageContent) {
	}

	private void showFourthGuide() {
		View guideMask = findViewById(R.id.mask4);
		ImageView guideImage = (ImageView) findViewById(R.id.op_guide4);
		guideImage.setImageResource(R.drawable.op_guide4);
		guideMask.setVisibility(View.VISIBLE);
		guideMask.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mask4: {
			clearImage(R.id.op_guide4);
			v.setVisibility(View.GONE);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		this.cardUpdater = new CardAppManager();
		this.cardUpdater.setListener(this);
		// initTabs runs while currentTab still holds its default 0. initUpdateBadge must run
		// before refreshUpdateBadge, which writes to updateNumText.
		initTabs();
		this.currentTab = 0;
		initUpdateBadge();
		refreshUpdateBadge();
	}

	@Override
	protected void onResume() {
		Log.d("[IMPP]", "MarketActivity onResume");
		// The guide shows once, when AppConfig.isKabaoGuideShown() returns true, and is then
		// marked.
		if (AppConfig.isKabaoGuideShown()) {
			showFourthGuide();
			AppConfig.markKabaoGuideShown();
		}

		if ((IMPP.getInstance().getServiceManager().get(
				"MarketCartTotalNum") == null)
				|| (IMPP.getInstance().getServiceManager()
						.get("MarketCartTotalNum").toString()
						.equals(""))) {
			Log.d("[IMPP]", "onResume 未检测到卡总数量");
			startCardUpdate();
		}
		refreshUpdateBadge();
		// super.onResume runs last, after the guide, the count check and the badge refresh.
		super.onResume();
	}
}
