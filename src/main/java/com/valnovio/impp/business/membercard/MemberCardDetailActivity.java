/*
 * Shows details of the current member card with a two-entry menu grid, and fills in validity,
 * remaining count and balance once card info arrives. onCreate shows a loading dialog, builds the
 * menu items, and then starts a card-info query while filling the static card fields; after that
 * it binds the grid. The query answers through onCardInfoLoaded or onCardInfoFailed, and both
 * dismiss the dialog. The back key also dismisses the dialog before navigating back.
 */
package com.valnovio.impp.business.membercard;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.MenuAdapter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 包含功能入口。
 */
public class MemberCardDetailActivity extends IMPPActivity implements CardInfoCallback{

  private GridView appsGrid;

  /**
   * The menu entries. initMenuItems must fill this list before initAppsGrid hands it to the
   * adapter.
   */
  ArrayList cardItems;

  /**
   * The card currently selected in StorageManager. It is set in initCardViews and read again when
   * card info loads.
   */
  CardInfo card;

  private MenuAdapter adapter;

  private MembershipCardManager presenter;
  
  private ProgressDialog loadingDialog;
  
  private MemberCardInfo loadedInfo;
  
  private void initAppsGrid(){
    // The adapter is constructed with cardItems, so the list must already be filled by this point.
    adapter = new MenuAdapter(this, cardItems);
    appsGrid = (GridView) findViewById(R.id.appsview);
    appsGrid.setAdapter(adapter);
    appsGrid.setOnItemClickListener(new MemberCardItemClickListener(this));
  }
  
  private void initCardViews() {
    card = StorageManager.getInstance().getCurrentCard();

    //启动loading
    presenter = new MembershipCardManager();
    presenter.setCardInfoCallback(this);
  	// The result comes back through onCardInfoLoaded or onCardInfoFailed on this activity.
  	presenter.queryCardInfo(card.getAppCardId()); //loading
    
    //card info pane
    ((TextView)findViewById(R.id.pageTitle)).setText(card.getName());
    ImageView cardTitleImage=(ImageView) findViewById(R.id.cardImage);
    TextView cardNameLabel=(TextView) findViewById(R.id.cardName);
    TextView cardProviderLabel=(TextView) findViewById(R.id.cardProvider);
    TextView cardDescLabel=(TextView) findViewById(R.id.tvDetailCardDes);
    
    cardNameLabel.setText(card.getName());
    cardProviderLabel.setText(card.getDeveloper());
    cardDescLabel.setText(card.getDescription());
    // A failure to read the card's main image is only logged, and the rest of the pane is still
    // filled.
    try {
      cardTitleImage.setImageDrawable(new BitmapDrawable(CardStorageManager.getInstance().getMainImage(card.getAppId())));
    } catch (IOException e){
      e.printStackTrace();
    }
    
    
    //Exit button
    ImageButton backButton=(ImageButton) findViewById(R.id.backButton);
    backButton.setOnClickListener(new MemberCardExitClickListener(this));
  }

  /**
   * Both entries target MerchantInfoActivity. They differ only by type (0 and 2), title and icons.
   */
  private void initMenuItems() {
    cardItems = new ArrayList();
    CardMenuItem appItem0 = new CardMenuItem();
      appItem0.setType(0);
      appItem0.setTitle("出示会员卡");
      appItem0.setIcon(R.drawable.member_card_show);
      appItem0.setIconPressed(R.drawable.member_card_show_);
      appItem0.setTarget(MerchantInfoActivity.class);
      cardItems.add(appItem0);

    CardMenuItem appItem2 = new CardMenuItem();
      appItem2.setType(2);
      appItem2.setTitle("商户信息");
      appItem2.setIcon(R.drawable.merchant_info);
      appItem2.setIconPressed(R.drawable.merchant_info_);
      appItem2.setTarget(MerchantInfoActivity.class);
      cardItems.add(appItem2);
  }

  @Override
  public void onCardInfoLoaded(MemberCardInfo info) {
    this.loadedInfo = info;
    
    TextView validDays=(TextView) findViewById(R.id.validDays);
    TextView validCount=(TextView) findViewById(R.id.validCount);
    TextView cardBalance=(TextView) findViewById(R.id.cardBalance);
    // Validity comes from the stored card, not from loadedInfo. A value of -1 leaves the label as
    // laid out. Above 10 only the text is set, e.g. 30 gives "有效期：30天". At 10 or below the label
    // is also recoloured, and when the renew URL is non-empty the further button is wired and made
    // visible.
    if(card.getValidDays()!=-1) {
      if(card.getValidDays()>10) {
        validDays.setText("有效期：" + card.getValidDays() + "天");
      } else {
        validDays.setText("有效期：" + card.getValidDays() + "天");
        if(card.getValidDays()<=10) {
          validDays.setTextColor(getResources().getColor(R.color.valid_days));
          if(card.getRenewUrl()!=null&&card.getRenewUrl().length()>0) {
            Button btnFurther=(Button)findViewById(R.id.furtherButton);
            btnFurther.setOnClickListener(new MemberCardShareClickListener(this));
            btnFurther.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    // A points value of zero or less hides the count label entirely.
    if(loadedInfo.getPoints()>0) {
    	validCount.setText("剩余次数："+loadedInfo.getPoints());
    } else {
    	validCount.setVisibility(View.GONE);
    }
    // A null or empty balance leaves the balance label as laid out.
    if(loadedInfo.getBalance()!=null&&loadedInfo.getBalance().length()>0) {
      cardBalance.setText(loadedInfo.getBalance());
      // This replaces the text set just above with the loaded balance, formatted.
      cardBalance.setText("余额：" + AmountFormat.format(loadedInfo.getBalance()));
    }
    
    if(loadingDialog!=null) loadingDialog.dismiss();
  }

  @Override
  public void onCardInfoFailed(String errMsg) {
    // A failure only closes the dialog; no message is shown and the info labels keep their layout
    // defaults.
    if(loadingDialog!=null) loadingDialog.dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.member_card_detail);

    // The dialog is created and shown before initCardViews starts the query, so whichever callback
    // runs has a dialog to dismiss.
    loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
    loadingDialog.show();
    
    // The order matters. initMenuItems fills cardItems, which initAppsGrid needs, and
    // initCardViews sets card, which onCardInfoLoaded reads.
    initMenuItems();

    initCardViews();
    
    initAppsGrid();
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back press is handled here; repeats from a held key fall through to the
    // default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

      if(loadingDialog!=null) loadingDialog.dismiss();
      IMPP.getInstance().getNavigator()
              .goBack(R.anim.hold, R.anim.zoom_exit);

      return true; // 已处理
    }
    return super.onKeyDown(keyCode, event);
  }

}
