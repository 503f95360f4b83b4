/*
 * A ListView that, on each touch down, sets a selector drawable based on where the touched row
 * sits in the list. One-row lists and first, last and middle rows each get their own drawable.
 * Whether to intercept is still left to the base class.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valnovio.impp.R;

public class PaywayListView extends ListView {

	public PaywayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PaywayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaywayListView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case  MotionEvent.ACTION_DOWN:
             // Touches outside any row give INVALID_POSITION and leave the selector unchanged.
             int position = pointToPosition((int)ev.getX(), (int)ev.getY());  
       	  	 if(position != ListView.INVALID_POSITION){   
                    // First is checked before last. With a count of 1, row 0 gets
                    // payway_one_corner; with a count of 3, rows 0, 1 and 2 get top, no and
                    // bottom.
                    if(position == 0){
                    	if(position == getAdapter().getCount() -1){
                    		//设置listView的selector
                            this.setSelector(R.drawable.payway_one_corner);
                    	}else{
                    		//设置listView的selector
                            this.setSelector(R.drawable.payway_top_corner);
                    	}
                    }else if(position == getAdapter().getCount() -1){
                    	//设置listView的selector
                        this.setSelector(R.drawable.payway_bottom_corner);
                    }else{
                    	//设置listView的selector
                        this.setSelector(R.drawable.payway_no_corner);
                    }  
      	  	 }  
       	 break;  
		}
		return super.onInterceptTouchEvent(ev);
	}
}
