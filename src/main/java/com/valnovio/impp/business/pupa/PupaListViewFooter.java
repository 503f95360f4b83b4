/*
 * Footer row for PupaListView. The bottom margin of its inflated content is the stretchable part,
 * which the list reads and sets while dragging and animating. setState switches between the hint
 * text and the progress bar. hideContent and showContent collapse or restore the content height
 * when load-more is turned off or on.
 */
package com.valnovio.impp.business.pupa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnovio.impp.R;

public class PupaListViewFooter extends LinearLayout {

	private Context context;
	private View contentView;
	private TextView hintText;
	private View progressBar;

	public PupaListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public PupaListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated with a null parent, so the root's layout params are set just below to match the
		// parent's width.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.pupa_listview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public int getBottomMargin() {
		// LayoutParams here means LinearLayout.LayoutParams, so the content's parent in the layout
		// file must be a LinearLayout.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Height 0 hides the content while the footer itself stays in the list.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	public void setBottomMargin(int height) {
		// Negative margins are ignored, so a drag that would go below 0 leaves the old value and
		// the footer never shrinks past rest.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		// setLayoutParams has to be called again so the changed margin triggers a relayout.
		contentView.setLayoutParams(lp);
	}

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	
	/**
	 * set footer view state
	 * 
	 * @param state
	 *            STATE_NORMAL, STATE_READY or STATE_LOADING
	 */
	public void setState(int state) {
		// Both indicators are hidden first, then the one for the new state is shown. Any value
		// other than READY or LOADING shows the normal hint.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_normal);
		}
	}
	
}
