/*
 * Shows a swipeable guide of five full-screen images, with a row of dots marking the current page.
 * create inflates the layout and calls setupPager, which builds the pages, installs the adapter
 * and adds one dot per page. onPageSelected then moves the highlight and keeps currentPage in
 * step. Tapping any of the first four pages advances by one page. The last page holds a start
 * button, whose click handler is set through setOnClickListener.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGuideView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;
	/**
	 * The last entry becomes the background of the start page; each of the others becomes a
	 * tappable page.
	 */
	private int[] pageImages = new int[] { 

	R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3, R.drawable.user_guide_4, R.drawable.user_guide_5 };

	private View startButton;
	private LinearLayout nodes;
	/**
	 * Index of the highlighted dot, updated in onPageSelected.
	 */
	private int currentPage;
	
	public UserGuideView(Context context) {
		super(context);
	}
	
	public UserGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Use this rather than the constructors: only setupPager, called here, creates the pager, the
	 * dots and startButton that the other methods rely on.
	 */
	public static UserGuideView create(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		UserGuideView layout = (UserGuideView) inflater.inflate(R.layout.user_guide, null);
		layout.setupPager(context);
		return layout;
	}
	
	private void setupPager(Context context) {
		 pager=(ViewPager)findViewById(R.id.viewpager);
         List<View> pages=buildPages(context);
         pager.setAdapter(new ViewPagerAdapter(pages));
         pager.setCurrentItem(0, false);
         pager.setOnPageChangeListener(this);
         nodes = (LinearLayout)findViewById(R.id.userguide_nodes);
         currentPage = 0;
         for(int i=0;i<pages.size();i++){
        	 ImageView spot = new ImageView(context);
        	 if(i==0){
        		 spot.setBackgroundResource(R.drawable.spot_);
        	 }else {
        		 spot.setBackgroundResource(R.drawable.spot);
        	 }
        	 nodes.addView(spot);
        	 // addView gave the dot default LinearLayout params, which are edited and set back;
        	 // the margins of 4 are in pixels.
        	 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spot.getLayoutParams();
        	 params.setMargins(4, 0, 4, 0);
        	 spot.setLayoutParams(params);
         }
	}
	
	private List<View> buildPages(Context context){
		List<View> pages = new ArrayList<View>();

		// Every image except the last becomes a plain page whose tap moves to the next page.
		for(int i=0;i<pageImages.length-1;i++){
			ImageView image = new ImageView(context);
			image.setBackgroundResource(pageImages[i]);
			pages.add(image);
			image.setOnClickListener(this);
		}
		
		// The last page carries the start button instead of advancing on click
		RelativeLayout relativeLayout = new RelativeLayout(context);
		ImageView imageLast = new ImageView(context);
		relativeLayout.addView(imageLast, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relativeLayout.setBackgroundResource(pageImages[pageImages.length - 1]);

		startButton = new ImageButton(context);
		startButton.setBackgroundResource(R.drawable.start);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The start button sits centered at the bottom of the last page, 50dp above the edge.
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = DensityUtil.dpToPx(context, 50);

		relativeLayout.addView(startButton, params);
		pages.add(relativeLayout);
		

		return pages;
	}
	
	@Override
	public void onClick(View view) {
		// Clamps to the last index, so with five images a click never goes past page 4.
		int nextIndex = pager.getCurrentItem() + 1;
		if(nextIndex >= pageImages.length){
			nextIndex = pageImages.length - 1;	
		}
		pager.setCurrentItem(nextIndex);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Highlights the new dot, clears the old one, then records the new page.
		nodes.getChildAt(position).setBackgroundResource(R.drawable.spot_);
		nodes.getChildAt(currentPage).setBackgroundResource(R.drawable.spot);
		currentPage =  position;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		// The listener goes to the start button, not to this layout.
		startButton.setOnClickListener(listener);
	}
}
