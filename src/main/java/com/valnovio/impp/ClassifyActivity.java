/*
 * Category tab of the card market. onCreate creates a CardAppManager with this activity as
 * listener and requests the app types. notifyResult keeps the list in cards, binds the adapter to
 * the list view and schedules the switcher flip. The search box starts a market search through
 * InputHelper on Go or Enter. onResume writes the cart total into the box's hint. The tab
 * callbacks recoverResources and loadResources pause and unpause the adapter.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.helper.InputHelper;

import java.util.ArrayList;

public class ClassifyActivity extends IMPPTabItemActivity implements TextView.OnEditorActionListener, AppResultListener {

	private CardAppManager cardService;// 卡片服务

	ViewSwitcher recommendSwitcher = null;

	private ClassifyGridAdapter adapter;

	/**
	 * Set from the first non-null result only; a later result rebinds the list but keeps these
	 * cards.
	 */
	ArrayList cards = null;

	InputHelper validator = null;

	private ListView cardList = null;// 类别列表
	private ImageView clearIcon = null; // 清除图标
	private EditText searchBox = null;

	private ImageView loadingImage = null;

	AdapterView.OnItemClickListener itemClickListener = new ClassifyItemClickListener(this);

	private void showCards(Object object) {
		if (cards == null) {
			cards = (ArrayList) object;
		}

		cardList = (ListView) this.findViewById(R.id.lvMarketClassifyCardList);
		cardList.setAdapter(adapter);
		cardList.setOnItemClickListener(itemClickListener);

		this.scheduleScroll();
	}

	/**
	 * The adapter is null until onCreate, so an earlier tab callback does nothing.
	 */
	private void setLoading(boolean loading) {
		if (adapter != null) {
			adapter.setPaused(loading);
		}
	}

	private void setupSearch() {
		// 购物车按钮
		Button cart = (Button) this.findViewById(R.id.btnCardPackge);
		cart.setOnTouchListener(new ButtonTouchListener());
		cart.setOnClickListener(new ClassifyTransitionClickListener(this));

		searchBox = (EditText) this.findViewById(R.id.etSearchBox);
		searchBox.setOnEditorActionListener(this);

		// The helper receives the search box one second after setup.
		new Handler().postDelayed(new ClassifyCartHintUpdater(this, searchBox), 1000);
	}

	private void loadCategories() {
		cardService.requestAppTypes();
	}

	private void scheduleScroll() {
		// As on the detail page: the flip is posted only while the switcher's second child is not
		// selected, after 400 ms.
		if (!recommendSwitcher.getChildAt(1).isSelected()) {
			// ~ 当页面适配结束后，再执行上下滑动
			recommendSwitcher.postDelayed(new ClassifyShowResultsRunnable(this), 400);
		}
	}

	/**
	 * 数据加载完后隐藏loading组件 ,移除动画
	 */
	public void resetLoadingView() {
		this.loadingImage.clearAnimation();
		this.loadingImage.setImageBitmap(null);
		this.loadingImage.setVisibility(View.GONE);
	}

	@Override
	public void notifyResult(String action, Object result) {
		// Every result goes to showCards whatever its action; requestAppTypes is the only request
		// made here.
		this.showCards(result);
	}

	@Override
	public void notifyError(String action, String error) {
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		this.resetLoadingView();
	}

	@Override
	public void recoverResources() {// 显示进度条
		this.setLoading(true);
	}

	@Override
	public void notifyProgress(String action, String message) {

	}

	@Override
	public void loadResources() {// 隐藏进度条
		this.setLoading(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_classify);
		
		cardService = new CardAppManager();
		cardService.setListener(this);

		validator = new InputHelper();

		recommendSwitcher = (ViewSwitcher) this.findViewById(R.id.vsRecommend);
		
		// loading
		loadingImage = (ImageView) findViewById(R.id.gvloading);
		Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
		loadingImage.setAnimation(loadingAnim);
		
		adapter = new ClassifyGridAdapter(this, this);

		this.setupSearch();
		this.loadCategories();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyevent) {
		Log.d("[IMPP]", "actionId:" + actionId + " " + keyevent);
		boolean handled = false;

		// ~ 验证输入是否有效
		if (InputHelper.isInputLengthValid(this, view)) {

			// 搜索框响应
			if (EditorInfo.IME_ACTION_GO == actionId
					|| (keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN)) {

				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
						INPUT_METHOD_SERVICE);
				// 当前虚拟键盘是否弹出
				if (imm.isActive()) {
					// The keyboard is hidden before the search opens.
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}

				// The search gets the trimmed text and four empty filter values.
				validator.openMarketSearch(view.getText().toString().trim(), "", "", "", "");
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so this page neither goes back nor exits.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 页面内不允许处理后退（包括退出）
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.d("[IMPP]", "ClassifyActivity onResume");

		// 设置购物车数量
		if (IMPP.getInstance().getServiceManager().get("MarketCartTotalNum") != null && searchBox != null
				&& searchBox.getText().toString().equals("")) {
			String totalNum = IMPP.getInstance().getServiceManager().get("MarketCartTotalNum").toString();
			searchBox.setHint("共计" + totalNum + "张卡");
		}

		super.onResume();
	}
}
