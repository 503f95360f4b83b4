/*
 * Runs one app-catalogue search at a time, by topic id, by category id or by typed keyword, and
 * lists the cards that come back. onCreate binds the views, makes a CardAppManager with this
 * activity as its listener and calls loadSearch(0) to start from the intent extras. A keyword sent
 * from the search box calls loadSearch(1), which drops both ids. The manager answers through
 * notifyResult or notifyError, which fill the list and choose the header above it. searchMode,
 * results and resultTitle carry state from the request to its answer, and onPause queues run() 600
 * ms ahead unless onResume cancels it.
 */
package com.valnovio.impp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.model.AppListResult;
import com.valnovio.impp.model.SpecialApp;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.InputHelper;
import com.valnovio.impp.view.CardListAdapter;

import java.util.ArrayList;

public class MarketSearchActivity extends IMPPActivity implements OnEditorActionListener,AppResultListener,Runnable {
	/**
	 * Child 0 is shown again when a typed search starts, and autoFlipRecommend moves to child 1
	 * after an answer is shown.
	 */
	ViewSwitcher recommendFlipper = null;
	private Button backButton = null;
	private EditText searchBox = null;
	private ListView resultList = null;
	ImageView loadingView = null;

	/**
	 * Items are cast to AppInfo by list position when a row is tapped, so this list must match
	 * what the adapter shows.
	 */
	ArrayList results = null;
	private SpecialApp subjectResult = null;

	private CardAppManager searchManager;// 数据管理对象
	private CardListAdapter resultAdapter;// 数据列表适配器对象

	private Handler handler;// 定时加载运行

	/**
	 * An empty string means unset; loadSearch tests subjectId before sortId, so a topic id wins
	 * when both are present.
	 */
	private String keyword = "";
	private String sortId = "";
	private String subjectId = "";
	private int searchMode = 0; // 0:关键字检索,1:分类检索,2:专题检索
	private LinearLayout resultEditLayout = null;
	private TextView resultKeywordView = null;
	private String resultTitle = "";

	/**
	 * Shows the switcher's child 1 after 400 ms, unless child 1 is already selected. It is called
	 * once results are filled, so the result view replaces the first child, however many answers
	 * come.
	 */
	private void autoFlipRecommend() {
		if (!recommendFlipper.getChildAt(1).isSelected()) {
			recommendFlipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					recommendFlipper.setDisplayedChild(1);
				}
			}, 400);
		}
	}

	

	/**
	 * Mode 0 expects every extra it reads to be present as a string, since sortTitle is compared
	 * with equals and the ids are tested the same way below. Example: sortId "7", subjectId "" and
	 * keyword "map" give searchMode 1 and a requestSortApp("7", ...) call; the keyword is not
	 * used.
	 */
	private void loadSearch(int mode) {
		loadingView.setVisibility(View.VISIBLE);
		if (mode == 0) {
			Bundle b = getIntent().getExtras();
			this.keyword = b.getString("MarketSearchKeyWord");
			this.sortId = b.getString("MarketSearchSortID");
			this.subjectId = b.getString("MarketSearchSubjectID");
			String sortTitle = b.getString("MarketSearchSortTitle");
			String subjectTitle = b.getString("MarketSearchSubjectTitle");
			if (!sortTitle.equals("")) {
				// 分类检索的标题
				this.resultTitle = sortTitle;
			} else {
				// 专题检索的标题
				this.resultTitle = subjectTitle;
			}
			
		} else {
			// Clearing both ids sends every typed search down the keyword branch, whatever
			// category or topic the screen was opened with.
			this.sortId = "";
			this.subjectId = "";
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate_repeat));
			recommendFlipper.setDisplayedChild(0);
		}

		// searchMode is set before the request, so notifyResult can tell which kind of answer it
		// expects.
		if (!this.subjectId.equals("")) {
			this.searchMode = 2;
			Log.d("[IMPP]", "getSpecialApp()...");
			searchManager.requestSpecialApp(this.subjectId); // 获取专题检索内容
		} else if (!this.sortId.equals("")) {
			this.searchMode = 1;
			Log.d("[IMPP]", "getSortApp()...");
			searchManager.requestSortApp(this.sortId, "1", "10000"); // 获取分类检索内容
		} else {
			this.searchMode = 0;
			Log.d("[IMPP]", "searchApp()...");
			searchManager.requestSearchApp(keyword, "1", "10000"); // 获取关键字检索内容
		}
	}

	/**
	 * Category and topic searches show the title text in place of the editable search row; keyword
	 * searches show the row and hide the title.
	 */
	private void showResultHint(int mode, String sortTitle) {
		if ((mode == 2) || (mode == 1)) {
			resultEditLayout.setVisibility(View.GONE);
			resultKeywordView.setVisibility(View.VISIBLE);
			resultKeywordView.setText(sortTitle);
		} else {
			resultEditLayout.setVisibility(View.VISIBLE);
			resultKeywordView.setVisibility(View.GONE);
		}
	}

	// 填充界面，成功获取数据后使用
	@SuppressWarnings("unchecked")
	private void showResults(Object result) {
		// A topic answer replaces the list and supplies the title; the other two kinds copy their
		// apps into results one by one.
		if (this.searchMode == 2) {
			this.subjectResult = (SpecialApp) result;
			this.resultTitle = subjectResult.getName();
			this.results = subjectResult.getApps();
		} else {
			AppListResult appListResult = (AppListResult) result;
			if (results == null) {
				results = new ArrayList();
			} else {
				results.clear();
			}
			for (int index = 0; index < appListResult.getApps().size(); index++) {
				results.add(appListResult.getApps().get(index));
			}
		}
		// The adapter and the item listener are attached again on every answer.
		resultAdapter.setItems(results);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(itemClickListener);

		// The hint shows the count, e.g. 12 cards gives 共计12张卡.
		searchBox.setHint("共计" + results.size() + "张卡");
		if (results.size() == 0) {
			Toast.makeText(getApplicationContext(), "您搜索的应用不存在",Toast.LENGTH_SHORT).show();
		}
		// The flip is scheduled even when the answer is empty.
		autoFlipRecommend();
	}

	OnClickListener backClickListener = new MarketSearchClickListener(this);

	OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes results directly, which holds because setItems was given this same
			// list.
			AppInfo card = (AppInfo) results.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("MarketCardDetailAppID", card.getAppId());
			Log.d(LogTags.GLOBAL, "Launch CardDetailActivity with "
					+ card.getName());
			IMPP.getInstance().getNavigator().open(CardDetailActivity.class, bundle, -1,R.anim.in_from_right, R.anim.out_to_left);
		}
	};

	/**
	 * searchManager and resultAdapter are created before loadSearch(0), since the request needs
	 * the manager and its answer fills the adapter; loadingView is bound earlier still, as
	 * loadSearch shows it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_search);

		// 绑定各种视图元素
		this.recommendFlipper = (ViewSwitcher) findViewById(R.id.vsRecommend);
		this.loadingView = (ImageView) findViewById(R.id.gvloading);
		this.resultEditLayout = (LinearLayout) findViewById(R.id.llsearchResultEdit);
		this.resultKeywordView = (TextView) findViewById(R.id.tvsearchKeyWord);
		this.backButton = (Button) findViewById(R.id.btSearchBack);
		this.backButton.setOnClickListener(this.backClickListener);
		this.resultList = (ListView) findViewById(R.id.lvMarketSearchCardList);

		// 绑定其他视图元素
		this.searchBox = (EditText) findViewById(R.id.etSearchBox);
		this.searchBox.setOnEditorActionListener(this);

		searchManager = new CardAppManager();
		searchManager.setListener(this);
		resultAdapter = new CardListAdapter(this);
		handler = new Handler();
		loadSearch(0);
	}

	protected void onPause() {
		// The delay lets a quick return cancel the pause, because onResume removes this callback
		// before it runs.
		handler.postDelayed(this, 600);
		super.onPause();
		System.gc();
	}

	public void onResume() {
		if (loadingView != null) {
			loadingView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate_repeat));
			loadingView.setVisibility(View.VISIBLE);
		}
		// Drops a run() still queued by onPause, so coming back within 600 ms leaves the adapter
		// unpaused.
		handler.removeCallbacks(this);
		resultAdapter.setPaused(false);
		super.onResume();
	}

	public void run() {
		resultAdapter.setPaused(true);// 停止加载图片操作
	}

	@Override
	public void notifyResult(String method, Object result) {
		// An answer to an earlier search of the other kind (a topic answer after a typed keyword) is
		// left out; the current search's own answer follows.
		if ((searchMode == 2) != (result instanceof SpecialApp)) {
			return;
		}
		showResults(result);
		showResultHint(searchMode, resultTitle);
	}

	@Override
	public void notifyError(String method, String errorMsg) {
		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT)
				.show();
		// A failed topic search still gets a fixed header title, since no SpecialApp name arrived.
		if (searchMode == 2) {
			this.resultTitle = "专 题";
		}
		
		// The spinner is hidden through post, so the change runs on the UI thread, where view
		// updates belong.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingView.clearAnimation();
				loadingView.setVisibility(View.INVISIBLE);
			}
		});
		showResultHint(searchMode, resultTitle);
	}

	@Override
	public void notifyProgress(String methodName,String progressPrompt) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Input that fails InputHelper's length check returns false and leaves the key to default
		// handling.
		if (InputHelper.isInputLengthValid(this, v)) {
			// A hardware Enter key-down also submits.
			if ((EditorInfo.IME_ACTION_GO == actionId)||(event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN)) {

				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only while the input method is active.
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				}
				// The trimmed text becomes the keyword; loadSearch(1) then ignores any sort or
				// subject id.
				this.keyword = v.getText().toString().trim();
				// 加载搜索界面
				loadSearch(1);
				return true;
			}
		}
		return false;
	}

	// 屏幕返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ids are cleared before leaving, so no later search on this instance reuses them.
			this.sortId = "";
			this.subjectId = "";
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
