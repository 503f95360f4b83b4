/*
 * Shows one market card's details and drives its download, activation and payment. onCreate sets
 * up the card service with this activity as its result listener, finds the views, then loads the
 * card. A stored card that is mid-download is shown at once; otherwise the details are requested
 * from the service. Service callbacks arrive in notifyResult and notifyError, keyed by an action
 * string, and either redraw the page or schedule a reload. Package-visible fields are shared with
 * helper listener and runnable classes that receive this activity. A paid activation opens the
 * payment screen with request code 500, and a cancelled result from it starts the download.
 */
package com.valnovio.impp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.MerchantInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.ButtonTouchListener;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.ImageLoadListener;
import com.valnovio.impp.storage.ImageManager;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CardDetailActivity extends IMPPActivity implements AppResultListener {
	ViewSwitcher recommendSwitcher = null;
	private Button backButton = null;
	ImageView cardImage = null;
	private TextView nameView = null;
	private TextView expireView = null;
	private TextView priceView = null;
	private TextView priceTipView = null;
	private TextView keywordView = null;
	Button downloadButton = null;
	private TextView descView = null;
	private TextView detailTitleView = null; // 详情说明
	private Gallery previewGallery = null;
	private TextView providerView = null;
	private TextView versionView = null;
	private TextView versionDateView = null;
	private TextView versionDesView = null;
	private TableLayout merchantTable = null;
	ProgressBar downloadProgress = null; // 下载进度条
	
	private ImageView loadingImage = null;
	
	/**
	 * Replaced in loadCardFromIntent by the intent extra, so an activity started without extras
	 * fails there, since getExtras() is then null.
	 */
	private String appId = "0";
	
	CardInfo card = null;
	
	/**
	 * Holds a header entry followed by the card's merchants; showMerchants clears and rebuilds it
	 * on each detail display.
	 */
	private ArrayList merchants = new ArrayList();
	ArrayList previewUrls = new ArrayList();
	
	private AmountFormat formatter = null;
	
	private CardAppManager cardService = null; // 卡片服务
	private AppListListener serviceListener = null;
	
	private CardDetailGalleryAdapter previewAdapter = null; // 样板图适配器
	
	/**
	 * Both flags are set in showCardDetail: owned means the app id is in CardStorageManager,
	 * purchased mirrors card.isActive(). Together they pick the download button label.
	 */
	boolean owned = false;// 是否拥有该卡片
	boolean purchased = false; // 购买
	
	private PaymentOrder paymentOrder = null; // 支付处理单
	private Dialog loadingDialog = null; // 通知进度条
	
	/**
	 * Only four keyword views exist, so at most the first four labels of the keyword string are
	 * shown.
	 */
	private int[] keywordIds = new int[] {
			R.id.tvkeywordone, R.id.tvkeywordtwo, R.id.tvkeywordthree, R.id.tvkeywordfour
	};
	
	/**
	 * Built at field initialisation with this activity, so they already exist when findViews
	 * attaches clickListener to the back button.
	 */
	View.OnClickListener clickListener = new CardDetailClickListener(this);
	ImageLoadListener imageCallback = new CardImageListener(this);
	
	private void loadCardFromIntent() {
		appId = this.getIntent().getExtras().getString("MarketCardDetailAppID");
		
			// 从本地存储读取
			CardStorageManager storage = CardStorageManager.getInstance();
			CardInfo locCard = storage.getCard(appId);
			Log.d("[IMPP]", "locCard:" + locCard);
			
			// Only a stored card that is still downloading is shown from storage, so its progress
			// bar reappears. An absent or idle card is fetched fresh, and its details come back
			// through notifyResult as getCardDetail.
			if (locCard != null && locCard.isDownloading()) {
				Log.d("[IMPP]", "isDownLoading:" + locCard.isDownloading());
				card = locCard;
				
				this.showCardDetail(card);
			} else {
				// 否则从网络读取
				cardService.requestCardDetail(appId);
			}
	}
	
	/**
	 * 激活卡片
	 * @param target
	 */
	void activateCard(CardInfo target) {
		Log.d("[IMPP]", "开始激活卡片...");
		// Activate way 1 or 2 shows the loading dialog and requests paid activation, whose
		// activeApp result opens payment. Way 3 swaps the button for the progress bar and requests
		// free activation. Any other value does nothing.
		if (target.getActivateWay() != 2 && target.getActivateWay() != 1) {
			if (target.getActivateWay() == 3) {
				downloadButton.setVisibility(View.GONE);
				downloadProgress.setVisibility(View.VISIBLE);
				cardService.requestActiveFreeApp(target);
			}
		} else {
			loadingDialog.show();
			cardService.requestActivateApp(target.getAppId());
		}
	}
	
	/**
	 * 显示卡片细节
	 * @param object
	 */
	private void showCardDetail(Object object) {
		Log.d("[IMPP]", "ret:" + object.toString());
		
		// The result must be a CardInfo, or this cast throws.
		card = (CardInfo) object;
		purchased = card.isActive();
		
		owned = CardStorageManager.getInstance().containsAppId(card.getAppId()); // 是否存在
		
		Log.d(
			"[IMPP]", "isCardHave:" + owned + " " + purchased + " "
					+ card.isEnabled() + " " + "state:" + card.getStatus()
					+ " " + "getRole:" + card.getRole() + " "
					+ card.getActivateWay() + " " + card.getValidityDateType() + " "
					+ card.getValidityDate() + " " + card.getVersion()
					+ " AppCardID:" + card.getAppCardId() + "|"
					+ card.getVersion());
		this.cardImage.setTag(card.getImageUrl());
		
		this.nameView.setText(card.getName());
		this.descView.setText(card.getDescription());
		
		// DEADLINE passes only the first eight characters of the date to formatDate, while PERIOD
		// shows the date text as it is. An unrecognised type leaves expireView as it was.
		if (card.getValidityDateType().equals("DEADLINE")) {

			this.expireView.setText("有效期:"+formatter.formatDate(card.getValidityDate().substring(0, 8))+"止");
			this.expireView.setVisibility(View.VISIBLE);
		} else if (card.getValidityDateType().equals("PERIOD")) {
			this.expireView.setText("有效期:"+card.getValidityDate());
			this.expireView.setVisibility(View.VISIBLE);
		} else if (card.getValidityDateType().equals("PERMANENT")) {
			this.expireView.setText("");
			this.expireView.setVisibility(View.GONE);
		} 
		
		// 如果已经购买，则显示已购买
		if (purchased) {
			this.priceTipView.setVisibility(View.GONE);
			this.priceView.setText("已购买");
		} else if (card.getActivateFee() == 0) { // 免费的
			this.priceTipView.setVisibility(View.GONE);
			this.priceView.setText("免 费");
		} else {
			String priceLabel = (card.getActivateWay() == 1) ? "充值金额:" : "价格:";
			
			this.priceTipView.setVisibility(View.VISIBLE);
			this.priceTipView.setText(priceLabel);
			this.priceView.setText(AmountFormat.formatPrice(String.valueOf(card.getActivateFee())));
		}
		
		String keywords = card.getKeywords();
		// For example, "a//b" splits into three labels, so cycle is 3, the second view is hidden
		// and the fourth keeps its layout visibility. Java's split drops trailing empty parts. A
		// string with no slash, even a single keyword, hides all four views.
		if (keywords.contains("/")) {
			String[] labels = keywords.split("/");
			int cycle = 0;
			if (labels.length >= keywordIds.length) {
				cycle = keywordIds.length;
			} else {
				cycle = labels.length;
			}
			
			for (int i = 0; i < cycle; i++) {
				this.keywordView = (TextView) this.findViewById(this.keywordIds[i]);
				if (this.keywordView == null) continue;
				if (labels[i].equals("")) {
					this.keywordView.setVisibility(View.GONE);
					continue;
				}
				this.keywordView.setText(labels[i]);
				this.keywordView.setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < this.keywordIds.length; i++) {
				this.findViewById(this.keywordIds[i]).setVisibility(View.GONE);
			}
		}
		
		// 如果数据正在下载,则更新进度条
		if (card.isDownloading()) {
			downloadButton.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.VISIBLE);
			
		}
		
		// Status 1 on an owned card always means update. An owned card that is purchased and
		// enabled opens. Every other case, including any card not stored locally, offers a
		// download.
		if (owned) {
			if (card.getStatus() == 1) {
				downloadButton.setText("更 新");
			} else if (purchased && card.isEnabled()) { // 如果已购买，则有打开按钮
				downloadButton.setText("打 开");
			} else {
				downloadButton.setText("下 载");
			}
		} else {
			downloadButton.setText("下 载");
		}
		
		// The gallery is looked up here rather than in findViews, so it must be assigned before
		// showPreviews sets its adapter.
		previewGallery = (Gallery) this.findViewById(R.id.gyDetailCardView);
		
		providerView.setText(card.getDeveloper());
		versionDateView.setText(formatter.formatDate(card.getPublishTime()));
		versionView.setText(card.getVersion());
		versionDesView.setText(card.getVersionDescription());
		
		
		// 更新样板图
		previewUrls = card.getPreviewImages();
		// The gallery is shown only when the card has at least one preview URL.
		if (previewUrls.size() > 0) {
			this.showPreviews(previewUrls);
			previewGallery.setVisibility(View.VISIBLE);
		} else {
			previewGallery.setVisibility(View.GONE);
		}
		
		// 更新商户列表
		this.showMerchants(card.getMerchants());
		
		// The click listener is attached only after details are shown, so the button does nothing
		// while the first load is pending.
		downloadButton.setOnTouchListener(new ButtonTouchListener());
		downloadButton.setOnClickListener(clickListener);
		// Replaces the static listener of an earlier load, so onDestroy removes the only one.
		this.registerCardListener();
		
		Log.d("[IMPP]", "mPreviewImgURL:" + previewUrls.size());
		
		this.scrollToRecommend();
		
		// 更新卡片大图
		Bitmap bitmap = ImageManager.getInstance().getBitmapAsync(
			card.getImageUrl(),
			 this.imageCallback, ImageManager.thumbHeight);
		if (bitmap != null) {
			cardImage.setImageBitmap(bitmap);
		}
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示预览
	 * @param previewImgURL
	 */
	private void showPreviews(ArrayList previewImgURL) {
		previewAdapter = new CardDetailGalleryAdapter(this, this);
		
		previewGallery.setAdapter(previewAdapter);
	}
	
	private void scrollToRecommend() {
		// The flip is posted only while the switcher's second child is not selected. The 400 ms
		// delay lets the new layout settle first.
		if (!recommendSwitcher.getChildAt(1).isSelected()) {
			// ~ 当页面适配结束后，再执行上下滑动
			recommendSwitcher.postDelayed(
				new CardDetailFlipperRunnable(this), 400);
		}
	}
	
	/**
	 * 显示活动商户，使用表格
	 * @param merchantInfo
	 */
	private void showMerchants(ArrayList merchantInfo) {
		// A detail shown again replaces the rows of the last one; an empty list adds no header
		// row, so the table stays empty.
		merchants.clear();
		merchantTable.removeAllViews();
		if (merchantInfo.size() == 0) {
			return;
		}
		
		// A header entry with the column titles becomes row 0, which is why row 0 is drawn in the
		// header colours below.
		MerchantInfo title = new MerchantInfo("支持商户", "地址", "");
		merchants.add(title);
		
		for (int index = 0; index < merchantInfo.size(); index++) {
			MerchantInfo merchant = (MerchantInfo) merchantInfo.get(index);
			merchants.add(merchant);
		}
		Log.d("[IMPP]", "mMerchant:" + merchants.size());
		
		// ~ Merchant
		for (int i = 0; i < merchants.size(); i++) {
			// ~ 表格行
			TableRow tableRow = new TableRow(CardDetailActivity.this);
			// ~ 商户
			TextView merNameView = new TextView(CardDetailActivity.this);
			merNameView.setText(((MerchantInfo) merchants.get(i)).getName());
			merNameView.setTextSize(12.8f);
			// After the header, even rows get the darker background and odd rows the lighter one,
			// so rows 1, 2, 3 alternate light, dark, light.
			if (i == 0) {
				merNameView.setTextColor(Color.parseColor("#FFFFFF"));
				merNameView.setBackgroundColor(Color.parseColor("#ACACAC"));
			} else {
				merNameView.setTextColor(Color.parseColor("#323232"));
				if (i % 2 == 0) {
					merNameView.setBackgroundColor(Color.parseColor("#F6F6F6"));
				} else {
					merNameView.setBackgroundColor(Color.parseColor("#FDFDFD"));
				}
			}
			merNameView.setPadding(10, 19, 10, 19);
			TableRow.LayoutParams param = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
			// With zero width, the weights 1.2 and 2.8 split the row 30% to 70% between name and
			// address, not counting the 1-pixel divider.
			param.weight = 1.2f;
			merNameView.setLayoutParams(param);
			merNameView.setGravity(Gravity.CENTER_VERTICAL);
			tableRow.addView(merNameView);
			// ~ 分割线
			TextView dividerLine = new TextView(CardDetailActivity.this);
			dividerLine.setBackgroundColor(Color.parseColor("#dad7d7"));
			dividerLine.setPadding(10, 18, 10, 18);
			TableRow.LayoutParams dividerParam = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
			dividerLine.setLayoutParams(dividerParam);
			tableRow.addView(dividerLine);
			// ~ 地址
			TextView addressView = new TextView(CardDetailActivity.this);
			addressView
					.setText(((MerchantInfo) merchants.get(i)).getAddress());
			addressView.setTextSize(12.8f);
			if (i == 0) {
				addressView.setTextColor(Color.parseColor("#FFFFFF"));
				addressView.setBackgroundColor(Color.parseColor("#ACACAC"));
			} else {
				addressView.setTextColor(Color.parseColor("#7E7E7E"));
				if (i % 2 == 0) {
					addressView
							.setBackgroundColor(Color.parseColor("#F6F6F6"));
				} else {
					addressView
							.setBackgroundColor(Color.parseColor("#FDFDFD"));
				}
			}
			addressView.setPadding(10, 19, 10, 19);
			TableRow.LayoutParams param2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
			param2.weight = 2.8f;
			addressView.setLayoutParams(param2);
			addressView.setGravity(Gravity.CENTER_VERTICAL);
			tableRow.addView(addressView);
			
			// ~将单元格加入到表格中
			merchantTable.addView(tableRow);
		}
	}
	
	private void registerCardListener() {
		// Adding and removing are static calls on CardAppManager, unlike the per-instance
		// setListener in onCreate that delivers this activity's results.
		CardAppManager.removeListener(serviceListener);
		serviceListener = new CardDetailProgressListener(this);
		CardAppManager.addListener(serviceListener);
	}
	
	private void findViews() {
		recommendSwitcher = (ViewSwitcher) this.findViewById(R.id.vsRecommend);
		
		// loading
		loadingImage = (ImageView) findViewById(R.id.gvloading);
		// The spinner starts with the views; in this class only the getCardDetail error path
		// clears it.
		Animation loadingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_repeat);
		loadingImage.setAnimation(loadingAnim);
		
		backButton = (Button) this.findViewById(R.id.btDetailBack);
		backButton.setOnClickListener(clickListener);
		
		cardImage = (ImageView) this.findViewById(R.id.marketCardImage);
		cardImage.setImageBitmap(ImageManager.getInstance().getDefaultBitmap());
		
		nameView = (TextView) this.findViewById(R.id.tvDetailCardName);
		expireView = (TextView) this.findViewById(R.id.tvDetailCardExpireDate);
		priceView = (TextView) this.findViewById(R.id.tvDetailCardPrice);
		priceTipView = (TextView) this.findViewById(R.id.detailPrice_tip);
		
		downloadButton = (Button) this.findViewById(R.id.btDetailCardDown);
		
		detailTitleView = (TextView) this.findViewById(R.id.detailDes_tt);
		detailTitleView.getPaint().setFakeBoldText(true);
		descView = (TextView) this.findViewById(R.id.tvDetailCardDes);
		providerView = (TextView) this.findViewById(R.id.tvDetailProviderInfo);
		// 版本日期
		versionDateView = (TextView) this.findViewById(R.id.tvDetailVersionDate);
		// 版本号
		versionView = (TextView) this.findViewById(R.id.tvDetailVersion);
		// 版本说明
		versionDesView = (TextView) this.findViewById(R.id.tvDetailVersionDes);
		// 商户列表
		merchantTable = (TableLayout) this.findViewById(R.id.tbMerchantList);
		
		downloadProgress = (ProgressBar) this.findViewById(R.id.pbDownApp);
	}
	
	/**
	 * 下载应用
	 */
	final void startDownload() {
		// Also called when payment is cancelled. The progress bar replaces the button until the
		// downloadApp result or error arrives.
		Log.d("[IMPP]", "开始下载卡片...");
		downloadButton.setVisibility(View.GONE);
		downloadProgress.setVisibility(View.VISIBLE);
		cardService.requestDownloadApp(this.card);
	}
	
	private void scheduleReload() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The reload runs one second later.
		new Handler().postDelayed(new CardDetailDownloadDone(this), 1000);
	}
	
	@Override
	public void notifyResult(String action, Object result) {
		// Stores the card as current, then opens payment with request code 500, which
		// onActivityResult checks. Any exception in this block is printed and swallowed.
		if (action.equalsIgnoreCase("activeApp")) {
			try {
				StorageManager storage = StorageManager.getInstance();
				storage.setCurrentCard(card);
				
				paymentOrder = (PaymentOrder) result;
				Bundle bundle = new Bundle();
				bundle.putString("APP_ID", card.getAppId());
				bundle.putSerializable("PAYMENT_ORDER", paymentOrder);
				bundle.putBoolean("PAYMENT_ISDEFINEDSUC", false);
				IMPP.getInstance().getNavigator()
						.open(PaywayActivity.class, bundle, 500,
								R.anim.in_from_right, R.anim.out_to_left);
				
				if (this.loadingDialog != null) {
					this.loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (action.equalsIgnoreCase("activeFreeApp")) {
			this.scheduleReload();
		} else if (action.equalsIgnoreCase("getCardDetail")) {
			this.showCardDetail(result);
		} else if (action.equalsIgnoreCase("downloadApp")) {
			this.scheduleReload();
		}
	}
	
	@Override
	public void notifyError(String action, String error) {
		// Failed activation or download restores the button and hides the progress bar; a failed
		// detail load stops the spinner. Each error text is shown as a toast.
		if (action.equalsIgnoreCase("activeApp")) {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			downloadButton.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			this.showToast(error);
		} else if (action.equalsIgnoreCase("activeFreeApp")) { // 免费激活卡片
			downloadButton.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			this.showToast(error);
		} else if (action.equalsIgnoreCase("getCardDetail")) { // 获取卡片信息
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		} else if (action.equalsIgnoreCase("downloadApp")) { // 下载卡片错误
			downloadButton.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void notifyProgress(String action, String message) {
		if (action.equalsIgnoreCase("activeApp")) {
		} else if (action.equalsIgnoreCase("activeFreeApp")) {
		} else if (action.equalsIgnoreCase("getCardDetail")) {
		} else if (action.equalsIgnoreCase("downloadApp")) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled return from payment acts, by starting the download. RESULT_OK and any
		// other code are ignored.
		if (requestCode == 500) {
			switch (resultCode) {
			case RESULT_CANCELED:
				this.startDownload();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		
		// The service, formatter and views must be ready before loadCardFromIntent, since it may
		// call showCardDetail straight away.
		cardService = new CardAppManager();
		cardService.setListener(this);
		
		formatter = new AmountFormat();
		
		loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		
		this.findViews();
		
		this.loadCardFromIntent(); // 启动加载卡片
	}
	
	@Override
	public void onDestroy() {
		// The one registered listener is removed; without this the static list would keep a
		// reference to this destroyed activity.
		if (cardService != null && serviceListener != null) {
			CardAppManager.removeListener(serviceListener);
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			handled = true;
			break;
		}
		
		return handled ? handled : super.onKeyDown(keyCode, event);
	}
}
