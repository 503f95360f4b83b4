/*
 * Shows the current member card's banner, usage instructions and info boxes, and decides whether
 * the show-card action is allowed. onCreate reads the card's extras (instructions, usage type,
 * validity type) from local storage and builds the views from them. It then starts a merchant-list
 * query and, unless the card has neither counters nor limited validity, a card-info query; each
 * reply goes to an updater object holding this activity. canUse combines the usesLeft counter with
 * the validity, count and balance fields. One onClick method serves every wired button, and
 * onDestroy clears whichever query callbacks were set.
 */
package com.valnovio.impp.business.membercard;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.helper.InputHelper;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 会员卡详情。
 */
public class MemberCardDetailActivity2 extends IMPPActivity implements
        View.OnClickListener {

    /**
     * The current card, taken from StorageManager in onCreate. Every later method reads it.
     */
    CardInfo card;

    /* app guide user manual */
    private String instructions = "";

    /**
     * 使用类型：1 次数，2 余额，3 次数和余额
     */
    String usageType = "";
    /**
     * Like usageType, this is set in loadCardExtras as the decimal string of an int, so a missing
     * key gives "0". A failed load leaves "", which counts as limited validity in every check
     * against "0".
     */
    String validityType = "";// 0 表示不限有效期
    /* must reach 0 before the card can be used */
    int usesLeft;
    /* 0 表示已过期 */
    int expiredFlag;
    /* the rest of amount */
    float balance;
    /* remaining points, times */
    int remainingCount;

    ScrollView scrollView;

    ProgressDialog loadingDialog;

    TextView noticeRenewLink;
    LinearLayout noticeRenewLayout;
    Button showCardButton;

    /**
     * There is one manager per query, so each callback can be cleared separately in onDestroy.
     */
    private MembershipCardManager noticePresenter;
    private MembershipCardManager usagePresenter;

    /**
     * card static info
     */
    private void initViews() {
        // Sets the counter to 2. canUse refuses while it is non-zero, and onCreate takes one off
        // itself when it skips the balance query.
        usesLeft = 2;

        noticeRenewLayout = (LinearLayout) findViewById(R.id.noticeRenew);
        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        noticeRenewLink = (TextView) findViewById(R.id.noticeRenewLink);
        noticeRenewLink.setOnClickListener(this);
        showCardButton = (Button) findViewById(R.id.showCard);
        showCardButton.setOnClickListener(this);

        LinearLayout merchantAddresLink = (LinearLayout) findViewById(R.id.merchantAddresLink);
        merchantAddresLink.setOnClickListener(this);
        ImageView cardImage = (ImageView) findViewById(R.id.cardImage);
        // The banner spans the display width at a 2:1 ratio. For example, 720 px wide gives 360 px
        // high, and integer division makes 721 px give 360 as well.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = width / 2;
        cardImage.setLayoutParams(new RelativeLayout.LayoutParams(width,
                height));
        try {
            Bitmap b = CardStorageManager.getInstance().loadAppBitmap(
                    card.getAppId(), "banner.jpg");
            // A null bitmap or a read error leaves the image view as laid out.
            if (b != null)
                cardImage.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a digit string into a whole part and a two-character fractional part, after
     * left-padding it with zeros to at least three characters. For example, "5" becomes "005" and
     * then {"0","05"}; "1234" gives {"12","34"}; "" gives {"0","00"}. A null amount throws
     * NullPointerException.
     */
    final String[] splitAmount(String amount) {

        if (amount.length() == 0)
            amount = "000";
        else if (amount.length() == 1)
            amount = "00" + amount;
        else if (amount.length() == 2)
            amount = "0" + amount;

        String[] result = {amount.substring(0, amount.length() - 2),
                amount.substring(amount.length() - 2)};

        return result;
    }

    /**
     * Any failure, including a missing or unreadable extras.des, is only logged and leaves the
     * three fields at their previous values.
     */
    private void loadCardExtras() {
        try {
            JSONObject joCardExtras = CardStorageManager.getInstance()
                    .loadAppJson(card.getAppId(), "extras.des", false);
            // optString returns "" for a missing key, so instructions is not null after a
            // successful load.
            instructions = joCardExtras.optString("INSTRUCTIONS");
            usageType = joCardExtras.optInt("USETYPE") + "";
            validityType = joCardExtras.optInt("VALIDITYTYPE") + "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showInstructions() {
        LinearLayout notice = (LinearLayout) findViewById(R.id.notice);

        if (instructions != null) {
            // Each line becomes its own row of icon plus text, so "a\nb" gives two rows. An empty
            // string still gives one empty row, because split returns a single element.
            String[] instructString = instructions.split("\n");
            for (int i = 0; i < instructString.length; i++) {
                LinearLayout resultView = new LinearLayout(this);
                resultView.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are converted from dp to pixels, so spacing scales with screen density.
                resultParams.leftMargin = DensityUtil.dpToPx(this, 14f);
                resultParams.rightMargin = DensityUtil.dpToPx(this, 14f);
                resultParams.topMargin = DensityUtil.dpToPx(this, 11f);
                ImageView im = new ImageView(this);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                iconParams.rightMargin = DensityUtil.dpToPx(
                        this, 15f);
                iconParams.topMargin = DensityUtil.dpToPx(this, 6f);
                im.setBackgroundResource(R.drawable.member_info_icon);
                resultView.addView(im, iconParams);

                TextView text = new TextView(this);
                // The weight of 1 gives the text the width left over after the icon, so long lines
                // wrap beside it.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                text.setTextColor(0xff323232);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setLineSpacing(DensityUtil.dpToPx(this, 3f), 1f);
                text.setText(instructString[i]);
                resultView.addView(text, textParams);

                notice.addView(resultView, resultParams);
            }
        }

    }

    /**
     * Chooses a layout from the eight pairs of usage type 0–3 and validity "0" or other. infoBox_
     * shows a single wrap, while infoBox shows two or three wraps with their marks. For example,
     * usage "2" with limited validity shows infoWrap1, infoWrap3 and infoMark2. A usage value
     * outside 0–3, including "", matches no branch and leaves every box as laid out.
     */
    private void updateInfoBoxes() {
        LinearLayout infoBox = (LinearLayout) findViewById(R.id.infoBox);
        LinearLayout infoBox_ = (LinearLayout) findViewById(R.id.infoBox_);

        LinearLayout infoWrap1 = (LinearLayout) findViewById(R.id.infoWrap1);
        LinearLayout infoWrap1_ = (LinearLayout) findViewById(R.id.infoWrap1_);

        LinearLayout infoWrap2 = (LinearLayout) findViewById(R.id.infoWrap2);
        LinearLayout infoWrap2_ = (LinearLayout) findViewById(R.id.infoWrap2_);

        LinearLayout infoWrap3 = (LinearLayout) findViewById(R.id.infoWrap3);
        LinearLayout infoWrap3_ = (LinearLayout) findViewById(R.id.infoWrap3_);

        TextView infoMark1 = (TextView) findViewById(R.id.infoMark1);
        TextView infoMark2 = (TextView) findViewById(R.id.infoMark2);

        if (usageType.equals("0") && validityType.equals("0")) {
            infoBox.setVisibility(View.GONE);
            infoBox_.setVisibility(View.GONE);
        } else if (usageType.equals("1") && validityType.equals("0")) {// 会员次数
            infoBox.setVisibility(View.GONE);
            infoBox_.setVisibility(View.VISIBLE);
            infoWrap2_.setVisibility(View.VISIBLE);

        } else if (usageType.equals("2") && validityType.equals("0")) {// 会员余额
            infoBox.setVisibility(View.GONE);
            infoBox_.setVisibility(View.VISIBLE);
            infoWrap3_.setVisibility(View.VISIBLE);
        } else if (usageType.equals("3") && validityType.equals("0")) {// 次数，余额都显示
            infoBox.setVisibility(View.VISIBLE);
            infoBox_.setVisibility(View.GONE);
            infoWrap2.setVisibility(View.VISIBLE);
            infoWrap3.setVisibility(View.VISIBLE);
            infoMark2.setVisibility(View.VISIBLE);
        } else if (usageType.equals("0") && !validityType.equals("0")) {
            infoBox.setVisibility(View.GONE);
            infoBox_.setVisibility(View.VISIBLE);
            infoWrap1_.setVisibility(View.VISIBLE);
        } else if (usageType.equals("1") && !validityType.equals("0")) {
            infoBox.setVisibility(View.VISIBLE);
            infoBox_.setVisibility(View.GONE);
            infoWrap1.setVisibility(View.VISIBLE);
            infoWrap2.setVisibility(View.VISIBLE);
            infoMark1.setVisibility(View.VISIBLE);
        } else if (usageType.equals("2") && !validityType.equals("0")) {
            infoBox.setVisibility(View.VISIBLE);
            infoBox_.setVisibility(View.GONE);
            infoWrap1.setVisibility(View.VISIBLE);
            infoWrap3.setVisibility(View.VISIBLE);
            infoMark2.setVisibility(View.VISIBLE);
        } else if (usageType.equals("3") && !validityType.equals("0")) {
            infoBox.setVisibility(View.VISIBLE);
            infoBox_.setVisibility(View.GONE);
            infoWrap1.setVisibility(View.VISIBLE);
            infoWrap2.setVisibility(View.VISIBLE);
            infoWrap3.setVisibility(View.VISIBLE);
            infoMark1.setVisibility(View.VISIBLE);
            infoMark2.setVisibility(View.VISIBLE);
        }
    }

    private void loadBalance() {
        noticePresenter = new MembershipCardManager();
        // The reply goes to a CardInfoViewUpdater holding this activity. noticePresenter keeps it
        // so onDestroy can clear the callback.
        noticePresenter.setCardInfoCallback(new CardInfoViewUpdater(this));
        noticePresenter.queryCardInfo(card.getAppCardId());
    }

    private void loadUsage() {
        usagePresenter = new MembershipCardManager();
        // Unlike loadBalance, this query is started whenever onCreate reaches the view set-up, for
        // every card type.
        usagePresenter.setMerchantListCallback(new MerchantListUpdater(this));

        usagePresenter.queryMerchantList(card.getAppCardId(), 1, 1);
    }

    /**
     * Runs every check even after one fails, so several toasts can appear in a row, and returns
     * true only if all of them pass. For example, usesLeft 1 with usage type "2" and balance 0
     * shows both the unavailable and the insufficient-balance toasts and returns false.
     */
    private boolean canUse() {
        android.util.Log.d("IMPP", usesLeft + "");
        boolean can = true;
        if (usesLeft != 0) {
            can = false;
            Toast.makeText(this, "暂时无法使用！", 3000).show();
        }

        if (!validityType.equals("0")) {
            // expiredFlag is never assigned in this class and defaults to 0. With limited
            // validity, the card therefore counts as expired unless something else sets the flag
            // non-zero.
            if (expiredFlag == 0) {
                can = false;
                Toast.makeText(this, "会员卡已过期！", 3000).show();
            }
        }

        if (usageType.equals("1")) {
            if (remainingCount == 0) {
                can = false;
                Toast.makeText(this, "会员卡次数不足！", 3000).show();
            }
        } else if (usageType.equals("2")) {
            if (balance == 0) {
                can = false;
                Toast.makeText(this, "会员卡余额不足！", 3000).show();
            }
        } else if (usageType.equals("3")) {
            // With both counters, the card is refused only when both are 0; one non-zero value is
            // enough.
            if (balance == 0 && remainingCount == 0) {
                can = false;
                Toast.makeText(this, "会员卡余额不足！", 3000).show();
            }
        }

        return can;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerLeftBtn: // 退出
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                IMPP.getInstance().getNavigator()
                        .goBack(R.anim.hold, R.anim.zoom_exit);
                break;
            case R.id.showCard:
                if (canUse()) {
                    Bundle cardItemBundle = new Bundle();
                    // The two opens of MerchantInfoActivity differ only in the CARD_ITEM value: 0
                    // here and 1 for the address link.
                    cardItemBundle.putInt("CARD_ITEM", 0);
                    IMPP.getInstance().getNavigator().open(MerchantInfoActivity.class,
                            cardItemBundle, -1, R.anim.in_from_right,
                            R.anim.out_to_left);
                }
                break;
            case R.id.renewLink:
            case R.id.noticeRenewLink:
                // Requires a non-null renew URL, since equals is called on it; an empty URL opens
                // nothing.
                if (!card.getRenewUrl().equals("")) {
                    InputHelper helper = new InputHelper();
                    helper.openUrl(card.getRenewUrl());
                }
                break;
            case R.id.closeBtn:
                noticeRenewLayout.setVisibility(View.GONE);
                break;
            case R.id.merchantAddresLink:
                Bundle cardItemBundle = new Bundle();
                cardItemBundle.putInt("CARD_ITEM", 1);
                IMPP.getInstance().getNavigator().open(MerchantInfoActivity.class,
                        cardItemBundle, -1, R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_card_detail2);

        // Within this class, the dialog is dismissed only by the header back button, the back key,
        // or the failure branch below.
        loadingDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
        loadingDialog.show();

        card = StorageManager.getInstance().getCurrentCard();
        Button back = (Button) findViewById(R.id.headerLeftBtn);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(card.getName());
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        // This must run before the checks below, because it fills usageType and validityType.
        this.loadCardExtras();

        if (validityType != null && usageType != null) {
            // initViews must run before the balance branch, because it resets usesLeft to 2 before
            // the decrement below.
            this.initViews();
            this.showInstructions();

            this.updateInfoBoxes();

            // load balance
            if (usageType.equals("0") && validityType.equals("0")) {
                usesLeft--;
                android.util.Log.d("IMPP", usesLeft + "");
            } else {
                this.loadBalance();
            }

            // load usage
            this.loadUsage();
        } else {
            Toast.makeText(this, "获取本地卡信息失败！", 3000).show();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Each presenter exists only if its query was started, hence the null checks.
        if (noticePresenter != null) {
            noticePresenter.clearCardInfoCallback();
        }
        if (usagePresenter != null) {
            usagePresenter.clearMerchantListCallback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, with the same dismissal and navigation as the
        // header back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            if (loadingDialog != null)
                loadingDialog.dismiss();
            IMPP.getInstance().getNavigator()
                    .goBack(R.anim.hold, R.anim.zoom_exit);

            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

}
