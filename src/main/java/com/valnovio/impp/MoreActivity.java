/*
 * Builds the more tab: a grouped list of rows that open other screens through the shared
 * navigator, plus an update row whose icon spins while ConfigManager checks for a newer version.
 * onCreate reads whether a phone is bound before initViews, because that flag decides whether the
 * bind row appears and how the first group is shaped; listeners are attached last.
 * recoverResources and loadResources drop and restore the page background.
 */
package com.valnovio.impp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.framework.ActivityNavigator;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.helper.ConfigManager;
import com.valnovio.impp.helper.DensityUtil;

public class MoreActivity extends IMPPTabItemActivity implements OnClickListener {

	private View backgroundView;

	private TextView passwordView;
	private TextView bindView;
	private TextView helpView;
	private TextView questionView;
	private TextView ideaView;
	private LinearLayout updateView;
	private TextView aboutView;

	/**
	 * Set to this in onCreate before initViews, which uses it for every drawable and size.
	 */
	private Context context;
	private ActivityNavigator navigator;
	ImageView updateImg;
	/**
	 * Loaded once in initViews and restarted on each update check.
	 */
	private Animation rotateAnimation;

	private void loadSettings() {
		// Must run before initViews, which reads phoneBound to lay out the first group.
		phoneBound = BankCardManager.getInstance().isPhoneBound();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);

		context = this;
		navigator = IMPP.getInstance().getNavigator();

		loadSettings();

		initViews();

		bindClickListeners();
	}

	private void bindClickListeners() {
		this.bindView.setOnClickListener(this);
		this.questionView.setOnClickListener(this);
		this.passwordView.setOnClickListener(this);
		this.ideaView.setOnClickListener(this);
		this.helpView.setOnClickListener(this);
		this.updateView.setOnClickListener(this);
		this.aboutView.setOnClickListener(this);
	}

	/**
	 * The initial true is overwritten by loadSettings before any view reads it.
	 */
	private boolean phoneBound = true;

	private void initViews() {
		backgroundView = findViewById(R.id.more_background);
		((TextView) findViewById(R.id.title)).setText("更多");

		passwordView = (TextView) findViewById(R.id.password);
		bindView = (TextView) findViewById(R.id.bind);
		helpView = (TextView) findViewById(R.id.help);
		questionView = (TextView) findViewById(R.id.question);
		ideaView = (TextView) findViewById(R.id.idea);
		updateView = (LinearLayout) findViewById(R.id.update);
		aboutView = (TextView) findViewById(R.id.about);
		updateImg = (ImageView) findViewById(R.id.updateImg);
		// 添加旋转动画
		rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.rotate_repeat);// 获取旋转动画参数

		// Top, middle and bottom backgrounds make the second group look like one rounded block;
		// each of the two middle rows gets its own Drawable instance rather than sharing one.
		Drawable roundTopDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_top_arrows,R.drawable.more_li_top_arrows_);
		Drawable roundMiddleDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_middle, R.drawable.more_li_middle_);
		Drawable roundMiddleDrawable2 = DensityUtil.createPressedDrawable(context,R.drawable.more_li_middle, R.drawable.more_li_middle_);
		Drawable roundBottomDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_foot, R.drawable.more_li_foot_);

		Drawable passwordDrawable = DensityUtil.createPressedDrawable(context, R.drawable.p2,R.drawable.p2_);
		Drawable bindDrawable = DensityUtil
				.createPressedDrawable(context, R.drawable.p3, R.drawable.p3_);
		Drawable helpDrawable = DensityUtil.createPressedDrawable(context, R.drawable.p4,R.drawable.p4_);
		Drawable questionDrawable = DensityUtil.createPressedDrawable(context, R.drawable.p5,
				R.drawable.p5_);
		Drawable ideaDrawable = DensityUtil.createPressedDrawable(context, R.drawable.p6,R.drawable.p6_);
		Drawable aboutDrawable = DensityUtil.createPressedDrawable(context, R.drawable.p8,
				R.drawable.p8_);

		// One left padding value in pixels is reused for every row, with each icon drawn at the
		// left edge.
		int paddingLeftTopRight = DensityUtil.dpToPx(context, 20);

		// With a phone bound the bind row is hidden and the password row stands alone with a
		// single rounded background and a 15 dp top margin; otherwise bind takes the top shape and
		// password the bottom one.
		if (phoneBound) {
			Drawable roundTopBottomDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_one,R.drawable.more_li_one_);
			bindView.setVisibility(View.GONE);
			passwordView.setBackgroundDrawable(roundTopBottomDrawable);
			passwordView.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable,null, null, null);
			passwordView.setPadding(paddingLeftTopRight, 0, 0, 0);

			// The cast assumes the password row sits directly inside a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) passwordView.getLayoutParams();
			lp.topMargin = DensityUtil.dpToPx(context, 15);
			passwordView.setLayoutParams(lp);
		} else {
			Drawable passwordBottomDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_foot, R.drawable.more_li_foot_);
			Drawable bindTopDrawable = DensityUtil.createPressedDrawable(context,R.drawable.more_li_top_arrows,R.drawable.more_li_top_arrows_);
			bindView.setVisibility(View.VISIBLE);
			bindView.setBackgroundDrawable(bindTopDrawable);
			bindView.setCompoundDrawablesWithIntrinsicBounds(bindDrawable, null,null, null);
			bindView.setPadding(paddingLeftTopRight, 0, 0, 0);

			passwordView.setBackgroundDrawable(passwordBottomDrawable);
			passwordView.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable,null, null, null);
			passwordView.setPadding(paddingLeftTopRight, 0, 0, 0);
		}

		helpView.setBackgroundDrawable(roundTopDrawable);
		questionView.setBackgroundDrawable(roundMiddleDrawable);
		ideaView.setBackgroundDrawable(roundMiddleDrawable2);
		aboutView.setBackgroundDrawable(roundBottomDrawable);

		helpView.setCompoundDrawablesWithIntrinsicBounds(helpDrawable, null,null, null);
		questionView.setCompoundDrawablesWithIntrinsicBounds(questionDrawable,null, null, null);
		ideaView.setCompoundDrawablesWithIntrinsicBounds(ideaDrawable, null,null, null);
		aboutView.setCompoundDrawablesWithIntrinsicBounds(aboutDrawable, null,null, null);

		helpView.setPadding(paddingLeftTopRight, 0, 0, 0);
		questionView.setPadding(paddingLeftTopRight, 0, 0, 0);
		ideaView.setPadding(paddingLeftTopRight, 0, 0, 0);
		aboutView.setPadding(paddingLeftTopRight, 0, 0, 0);
	}

	@Override
	public void recoverResources() {
		// Clearing the background lets go of the page image; loadResources sets the same resource
		// back.
		backgroundView.setBackgroundDrawable(null);
	}

	@Override
	public void loadResources() {
		backgroundView.setBackgroundResource(R.drawable.background);
	}

	public void onClick(View v) {
		// Views with no matching id do nothing; every navigation uses the same slide-in and
		// slide-out pair.
		switch (v.getId()) {
		case R.id.question:
			navigator.open(QuestionActivity.class, null, -1,R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.bind:
			navigator.open(BindPhoneActivity.class, null, -1,R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.password:
			navigator.open(PasswordProtectionActivity.class, null, -1,R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.help:
			navigator.open(UserGuideActivity.class, null, -1, R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.idea:
			navigator.open(FeedBack.class, null, -1, R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.update:
			checkUpdate();
			break;
		case R.id.about:
			navigator.open(AboutActivity.class, null, -1, R.anim.in_from_right,R.anim.out_to_left);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown and reports the key as unhandled, so this activity's own back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void checkUpdate() {
		// The icon keeps spinning until a listener method clears it; here only noVersion does so,
		// after its toast.
		updateImg.startAnimation(rotateAnimation);
		ConfigManager.getInstance().checkUpdate(new UpdateResultListener(this) {
			public void noVersion(String number) {
				Toast.makeText(getApplicationContext(), "您安装已是最新版",Toast.LENGTH_SHORT).show();
				updateImg.clearAnimation();
			}
		});
	}
}
