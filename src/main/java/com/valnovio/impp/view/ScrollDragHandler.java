/*
 * Runs drag steps for a ScrollDragView on the handler's thread, chosen by message code. Code 1
 * starts a drag at the last touch point, and code 2 renumbers the items and allows moving. Code 3
 * performs one drag-move step and reschedules itself. Code 4 removes the item whose view sits in
 * the given frame.
 */
package com.valnovio.impp.view;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.Iterator;

class ScrollDragHandler extends Handler {

	final ScrollDragView scrollView;
	ScrollDragHandler(ScrollDragView scrollView) {
		super();
		this.scrollView = scrollView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			scrollView.beginDragAt((int)scrollView.touchX, (int)scrollView.touchY);
			break;
		}
		
		case 2: {
			scrollView.assignIds();
			scrollView.canMove = true;
			break;
		}
		
		case 3: {
			scrollView.handleDragMove((int)scrollView.touchX, (int)scrollView.touchY, msg.getWhen());
			// The next step is timed from this message's scheduled time rather than from now,
			// which keeps a steady 200 ms cadence; this case never stops the loop itself.
			scrollView.handler.sendEmptyMessageAtTime(3, msg.getWhen() + 200l);
			break;
		}
		
		case 4: {
			FrameLayout containerView = (FrameLayout)msg.obj;
			ViewProvider removedItem = null;
			Iterator iterator = scrollView.items.iterator();
			while(iterator.hasNext()) {
				ViewProvider item = (ViewProvider)iterator.next();
				if(item.getItemView() == containerView.getChildAt(0)) {
					removedItem = item;
					break;
				}
			}
	
			// If no item matches, removedItem is null; the remove call then changes nothing, but
			// the container is still taken out.
			scrollView.items.remove(removedItem);
			scrollView.frames.remove(containerView);
			scrollView.container.removeView(containerView);
			// The remaining items are renumbered before they are laid out again, so that their
			// positions follow the removal.
			scrollView.assignIds();
			scrollView.layoutItems();
	
			scrollView.container.requestLayout();
			break;
		}
		default:
			break;
		}
	}

}
