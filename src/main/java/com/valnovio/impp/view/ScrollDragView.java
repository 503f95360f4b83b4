/*
 * Shows a two-column grid of cards inside a vertical scroll view and lets the user reorder them by
 * dragging, with an edit mode in which cells shrink and show delete buttons. setup or updateItems
 * wraps each provider's view in an inflated frame, gives the frames sequential ids and
 * RelativeLayout rules, and routes every touch through onTouch or onTouchEvent into handleTouch.
 * handleTouch tracks one gesture at a time, posts delayed messages to a ScrollDragHandler and
 * feeds moves to handleDragMove. handleDragMove moves the dragged frame, scrolls near the edges
 * and swaps slots through reorderItem, reporting each move to the listener. The order of the
 * frames list is the grid order, and touchX, touchY, canMove, editMode and draggedFrame are the
 * state shared along that path.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ScrollDragView extends ScrollView implements View.OnClickListener, View.OnTouchListener {
	// Drag & Drop positioning constants
	private static final long LONG_CLICK_THRESHOLD_MS = 500;
	/**
	 * Delay from ACTION_DOWN to handler message 1 while already in edit mode; the 500 ms value
	 * above applies outside it.
	 */
	private static final long LONG_CLICK_THRESHOLD_MS_DRAG = 300;

	/**
	 * A touch lifted sooner than this, and moved less than 6dp, counts as a click in handleTouch.
	 */
	private static final long CLICK_THRESHOLD_MS = 200;
	/**
	 * Delay from ACTION_DOWN to handler message 3 in edit mode; the 200 ms value below applies
	 * outside it.
	 */
	private static final long ENTER_DRAG_THRESHOLD_MS_DRAG = 100;
	private static final long ENTER_DRAG_THRESHOLD_MS = 200;

	/**
	 * Percent of a cell's width and height at each edge where handleDragMove picks no new slot.
	 */
	private static final int CELL_BOUND_THRESHOLD = 5;
	/**
	 * Base for frame ids: frame i gets this plus i.
	 */
	private static final int FIRST_ITEM_ID = 65536;

	/**
	 * Extra cell after the last card; it is hidden during edit mode and laid out as one more grid
	 * item.
	 */
	private ImageView addButton;

	/**
	 * Acts as the content view, handles all drawing and the placement of grid
	 * cells
	 */
	RelativeLayout container;

	/**
	 * Takes delayed messages 1 and 3 (touch timing), 2 (after an edge scroll or a reorder) and 4
	 * (a removed frame as obj).
	 */
	Handler handler = new ScrollDragHandler(this);
	/**
	 * Providers from setup or updateItems; startWobble scans them and casts the matching one to
	 * MyCardItem.
	 */
	ArrayList<ViewProvider> items;
	/**
	 * Frames in grid order: index i sits in row i / 2, in the left column when i is even.
	 */
	ArrayList<FrameLayout> frames;

	/**
	 * Width available to the grid of cells
	 */
	private int itemAreaWidth;

	/**
	 * Only builds the add button; the grid stays empty until setup is called with the providers
	 * and the width.
	 */
	public ScrollDragView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		addButton = new ImageView(context);
		addButton.setBackgroundDrawable(DensityUtil.createPressedDrawable(mContext, R.drawable.addcard, R.drawable.addcard_));
	}

	/**
	 * Performs the layout placement of a cell based on its index, used in
	 * initial layout creation.
	 */
	private void layoutItem(int i, RelativeLayout.LayoutParams frameParams) {
		// Two columns: even indexes align left and odd ones right; -1 is RelativeLayout.TRUE.
		if (i % 2 == 0) {
			frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		} else {
			frameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		}

		// Indexes 0 and 1 form the top row, and each later cell sits below the cell two places
		// back, so frame ids must already be assigned. For the add button at index frames.size()
		// this is the last frame in the same column.
		if (i / 2 == 0) {
			frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		} else {
			frameParams.addRule(RelativeLayout.BELOW, frames.get(i - 2).getId());
		}
	}

	/**
	 * Animates a single cell in "wobble" mode
	 */
	private void startWobble(FrameLayout frame) {

		// A 300 ms shrink to 80% about the center, followed by a repeating scale that starts once
		// the shrink is over.
		AnimationSet set = new AnimationSet(false);

		ScaleAnimation raise = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		raise.setDuration(300);

		set.addAnimation(raise);

		ScaleAnimation wobble = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		wobble.setStartOffset(300);
		wobble.setDuration(1000);
		wobble.setRepeatCount(Animation.INFINITE);
		wobble.setRepeatMode(Animation.REVERSE);
		set.addAnimation(wobble);

		frame.getChildAt(0).startAnimation(set);

		// Finds the provider whose view is in this frame. The delete button is shown only when
		// that provider's card is not whitelisted, and the cast requires the provider to be a
		// MyCardItem.
		for (ViewProvider provider : items) {
			View item = provider.getItemView();
			if (item == frame.getChildAt(0)) {
				if (!((MyCardItem) provider).getCard().isWhitelisted()) {
					ImageView deleteButton = ((ImageView) frame.findViewById(R.id.base_delete_image));					
					deleteButton.layout(5, 5, deleteButton.getWidth(), deleteButton.getHeight());
					deleteButton.setVisibility(View.VISIBLE);					
				}
				break;
			}
		}
	}

	/**
	 * Animates a single cell out of "wobble" mode
	 */
	private void stopWobble(FrameLayout frame) {

		// The reverse of startWobble's shrink: the card grows from 80% back to full size over 300
		// ms.
		ScaleAnimation raise = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		raise.setDuration(300);

		frame.getChildAt(0).startAnimation(raise);

		frame.findViewById(R.id.base_delete_image).setVisibility(View.INVISIBLE);
	}

	/**
	 * Iterates over every cell in the layout and assigned each one a unique id
	 */
	final void assignIds() {
		// With canMove cleared, handleDragMove neither scrolls nor reorders until something sets
		// it again.
		canMove = false;

		for (int i = 0; i < frames.size(); i++) {
			FrameLayout frame = frames.get(i);
			frame.setId(FIRST_ITEM_ID + i);
		}

		// The add button takes the id after the last frame, so layoutItem can place it as cell
		// frames.size().
		addButton.setId(FIRST_ITEM_ID + frames.size());
	}

	/**
	 * Iterates over the cell frames and the add button to set the layout
	 * params of each
	 */
	final void layoutItems() {

		// Cell width is half the area minus a 3dp margin on each side. The cell height is 63% of
		// the width plus 28dp. With a 720px area and 2px per dp:
		// size = 360 - 12 = 348, and height = 348 * 63 / 100 + 56 = 275.
		int size = itemAreaWidth / 2 - DensityUtil.dpToPx(mContext, 3) * 2;

		int cellHeight = size * (48 + 15) / 100 + DensityUtil.dpToPx(mContext, 28);

		// Each side gets the same 3dp margin, so two cells plus their margins fill the area width
		// exactly.
		int margin = DensityUtil.dpToPx(mContext, 3);
		for (int i = 0; i < frames.size(); i++) {
			FrameLayout frame = frames.get(i);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, cellHeight);
			lp.setMargins(margin, margin, margin, margin);
			layoutItem(i, lp);
			frame.setLayoutParams(lp);
		}

		// The add button gets the same size and the next grid slot after the last card.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, cellHeight);
		lp.setMargins(margin, margin, margin, margin);
		layoutItem(frames.size(), lp);
		addButton.setLayoutParams(lp);
	}

	/**
	 * Shrinks every frame and sets editMode; a call made while already in edit mode does nothing.
	 */
	private void startEditMode() {
		if (!editMode) {
			for (FrameLayout frame : frames) {
				startWobble(frame);
			}
			editMode = true;
		}
	}

	/**
	 * Restores every frame and clears editMode; a call made outside edit mode does nothing.
	 */
	private void stopEditMode() {
		if (editMode) {
			for (FrameLayout frame : frames) {
				stopWobble(frame);
			}
			editMode = false;
		}
	}

	/**
	 * Animates a single cell as if it's being lifted and brings it to the front
	 */
	private void raiseItem(FrameLayout frame) {
		// Starts from the 80% edit-mode size and grows to full size, then adds the same repeating
		// scale as startWobble.
		AnimationSet set = new AnimationSet(false);

		ScaleAnimation raise = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		raise.setDuration(300);

		set.addAnimation(raise);

		ScaleAnimation wobble = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		wobble.setStartOffset(300);
		wobble.setDuration(1000);
		wobble.setRepeatCount(Animation.INFINITE);
		wobble.setRepeatMode(Animation.REVERSE);
		set.addAnimation(wobble);

		frame.getChildAt(0).startAnimation(set);

		frame.findViewById(R.id.base_delete_image).setVisibility(View.INVISIBLE);

		// Moves the frame to the end of the container's child order, so it draws over the cells it
		// passes.
		container.bringChildToFront(frame);
	}

	/**
	 * Only a frame whose card is touchedView can be dragged; when the container or this view was
	 * touched, no frame matches and nothing changes. The frame is centered on x,y in container
	 * coordinates, and canMove is set so that handleDragMove may reorder.
	 */
	private void startDrag(int x, int y) {
		for (FrameLayout frame : frames) {
			View item = frame.getChildAt(0);
			if (item == touchedView) {
				draggedFrame = frame;
				raiseItem(draggedFrame);
				draggedFrame.layout(x - draggedFrame.getWidth() / 2, y - draggedFrame.getHeight() / 2, x
						+ draggedFrame.getWidth() / 2, y + draggedFrame.getHeight() / 2);
				canMove = true;
				break;
			}
		}
	}

	/**
	 * Starts dragging the touched cell at x,y, entering edit mode first if needed
	 */
	public void beginDragAt(int x, int y) {
		// In edit mode a drag cannot start while a frame is already being dragged. Outside edit
		// mode, the add button is hidden and edit mode begins before the drag.
		if (editMode && null == draggedFrame) {
			startDrag(x, y);
		} else if (!editMode){
			addButton.setVisibility(View.GONE);
			startEditMode();
			startDrag(x, y);
		}
	}

	/**
	 * Shifts every frame between the two indexes one slot toward indexFrom: the real layout moves
	 * at once, and a 300 ms translate plays from the old spot. Example with itemAreaWidth 720
	 * (width 360, height 270), moving index 1 to 4: frame 3 (odd) moves 360 left within its row,
	 * while frames 2 and 4 (even) move 360 right and 270 up to the end of the row above.
	 */
	private void reorderItem(int indexTo, int indexFrom) {
		int width = itemAreaWidth / 2;
		int height = width * 3 / 4;
		if (indexTo > indexFrom) {
			for (int i = indexFrom + 1; i <= indexTo; i++) {
				AnimationSet set = new AnimationSet(false);

				FrameLayout frame = frames.get(i);

				if (i % 2 != 0) {
					TranslateAnimation translate = new TranslateAnimation(width, 0, 0, 0);
					translate.setDuration(300);
					set.addAnimation(translate);
					frame.layout(frame.getLeft() - width, frame.getTop(), frame.getRight() - width, frame.getBottom());
				} else {
					TranslateAnimation translate = new TranslateAnimation(-width, 0, height, 0);
					translate.setDuration(300);
					set.addAnimation(translate);
					frame.layout(frame.getLeft() + width, frame.getTop() - height, frame.getRight() + width,
							frame.getBottom() - height);
				}

				frame.startAnimation(set);
			}
		} else {
			// Moving backward, frames indexTo to indexFrom - 1 each step one slot forward: odd
			// frames wrap to the left column of the next row, and even frames move right.
			for (int i = indexTo; i < indexFrom; i++) {
				AnimationSet set = new AnimationSet(false);

				FrameLayout frame = frames.get(i);

				if (i % 2 != 0) {
					TranslateAnimation translate = new TranslateAnimation(width, 0, -height, 0);
					translate.setDuration(300);
					set.addAnimation(translate);
					frame.layout(frame.getLeft() - width, frame.getTop() + height, frame.getRight() - width,
							frame.getBottom() + height);
				} else {
					TranslateAnimation translate = new TranslateAnimation(-width, 0, 0, 0);
					translate.setDuration(300);
					set.addAnimation(translate);
					frame.layout(frame.getLeft() + width, frame.getTop(), frame.getRight() + width, frame.getBottom());
				}

				frame.startAnimation(set);
			}
		}
		// The frame at indexFrom ends at indexTo, which keeps the list in grid order; that frame's
		// own layout is not changed here.
		FrameLayout removed = frames.remove(indexFrom);
		frames.add(indexTo, removed);
	}

	/**
	 * When no frame holds item, pos ends at frames.size(), and the range check below skips it.
	 */
	public void removeItem(View item) {
		int pos = 0;
		Iterator<FrameLayout> it = frames.iterator();
		while (it.hasNext()) {
			View view = it.next().getChildAt(0);
			if (item == view) {
				break;
			}
			pos++;
		}

		if (pos >= 0 && pos < frames.size()) {
			FrameLayout frame = frames.get(pos);
			frame.setVisibility(INVISIBLE);

			// Slide the removed cell to the end before the handler drops it
			reorderItem(frames.size() - 1, pos);
			// Posted 300 ms later, which matches the length of the reorder animation.
			Message msg = new Message();
			msg.what = 4;
			msg.obj = frame;
			handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 300);
		}
	}

	/**
	 * Must run before the other methods: updateItems returns early, and handleTouch ignores
	 * events, until it has. The scroll view's first child must be a RelativeLayout; it is emptied
	 * and refilled with one frame per provider, then the add button.
	 */
	public void setup(ArrayList<ViewProvider> items, ScrollDragListener listener, Context context, int areaWidth) {
		container = (RelativeLayout) this.getChildAt(0);
		container.removeAllViews();

		this.items = items;
		this.listener = listener;
		itemAreaWidth = areaWidth;

		frames = new ArrayList<FrameLayout>();

		for (ViewProvider provider : items) {
			// The inflated frame's first child is the delete control. Inserting the card at index
			// 0 pushes it to index 1, which is where onClick looks for it.
			FrameLayout frame = ((FrameLayout) View.inflate(context, R.layout.base_draggrid_delete, null));
			frame.setLayoutAnimation(null);
			final View delete = frame.getChildAt(0);
			delete.setOnClickListener(this);
			frame.addView(provider.getItemView(), 0);
			frames.add(frame);

			container.addView(frame);
		}
		container.addView(addButton);

		// Ids must be set before layout, because layoutItem's BELOW rules refer to frame ids.
		assignIds();
		layoutItems();

		// We want to listen to touch events ourselves
		container.setOnTouchListener(this);

		for (ViewProvider provider : items) {
			View item = provider.getItemView();
			item.setOnTouchListener(this);
		}
        addButton.setOnClickListener(this);

		// A fresh grid starts outside edit mode with no gesture in progress; -1 in downTime marks
		// that no ACTION_DOWN is being tracked.
		editMode = false;
		downRawX = -1;
		downRawY = -1;
		downTime = -1L;
		draggedFrame = null;
		touchedView = null;
		canMove = false;

		setSmoothScrollingEnabled(true);
	}

	/**
	 * Rebuilds the frames for a new provider list like setup, but reuses the container and
	 * mContext. It leaves editMode, draggedFrame and the gesture fields as they are, and does
	 * nothing before setup. The add button is added after layout, so it is again the last child.
	 */
	public void updateItems(ArrayList<ViewProvider> items, ScrollDragListener listener) {
		if (frames == null || container == null) {
			return;
		}

		frames.clear();

		container.removeAllViews();

		this.items = items;
		this.listener = listener;

		for (ViewProvider provider : items) {
			FrameLayout frame = ((FrameLayout) View.inflate(mContext, R.layout.base_draggrid_delete, null));
			frame.setLayoutAnimation(null);
			final View delete = frame.getChildAt(0);
			delete.setOnClickListener(this);
			frame.addView(provider.getItemView(), 0);
			frames.add(frame);

			container.addView(frame);
		}

		assignIds();
		layoutItems();

		// We want to listen to touch events ourselves
		container.setOnTouchListener(this);

		for (ViewProvider provider : items) {
			View item = provider.getItemView();
			item.setOnTouchListener(this);
		}

		container.addView(addButton);

		container.requestLayout();

		return;
	}

	/**
	 * Recomputes the params from itemAreaWidth and the current frame order, which snaps any frame
	 * moved with layout() back to its slot.
	 */
	public void refresh() {
		layoutItems();
		container.requestLayout();
	}

	/**
	 * The view is added straight to the container, with no frame, id or grid rules.
	 */
	public void addItemView(View v) {
		container.addView(v);
	}

	/**
	 * Returns false when no drag is active, so callers can fall back to other handling; during a
	 * drag it always consumes the move. x and y are in container coordinates.
	 */
	final boolean handleDragMove(int x, int y, long ts) {
			if(editMode && draggedFrame != null){
				draggedFrame.layout(x - draggedFrame.getWidth() / 2, y - draggedFrame.getHeight() / 2, x
						+ draggedFrame.getWidth() / 2, y + draggedFrame.getHeight() / 2);
				// Scroll when the dragged cell nears the top or bottom edge
				if (y - getScrollY() < getHeight() / 8 && canMove) {
					// Within the top eighth of the view, scrolls up by seven eighths of its
					// height, clamped at 0. canMove is cleared, message 2 is posted 1200 ms after
					// the event, and the method returns before any reorder.
					if (getScrollY() > 0) {
						canMove = false;
						int scrollY = getScrollY();
						scrollY -= (getHeight()) * 7 / 8;
						smoothScrollTo(0, scrollY < 0 ? 0 : scrollY);
						handler.sendEmptyMessageAtTime(2, ts + 1200);
						return true;
					}
				} else if (y - getScrollY() > getHeight() * 7 / 8 && canMove) {
					// Scrolls down only while content remains below, clamped so the view never
					// passes the container's bottom.
					if (getScrollY() + getHeight() < container.getHeight()) {
						canMove = false;
						int scrollY = getScrollY();
						scrollY += (getHeight()) * 7 / 8;
						smoothScrollTo(0, scrollY > container.getHeight() - getHeight() ? container.getHeight()
								- getHeight() : scrollY);
						handler.sendEmptyMessageAtTime(2, ts + 1200);

						return true;
					}
				}

				
				// Slots measure half the area width by three quarters of that, e.g. 360 by 270 for
				// a 720px area. For x 500 and y 300 the offsets are 38% and 11%, both inside the
				// threshold, so the slot is column 1, row 1, index 3.
				int destWidth = itemAreaWidth / 2;
				int destHeight = destWidth * 3 / 4;
				int index = frames.indexOf(draggedFrame);
				int destIndex = index;
				int wpct = (x % destWidth) * 100 / destWidth;
				int hpct = (y % destHeight) * 100 / destHeight;
				// Only pick a new slot when the finger is well inside a cell
				if (wpct >= CELL_BOUND_THRESHOLD && wpct <= 100 - CELL_BOUND_THRESHOLD && hpct >= CELL_BOUND_THRESHOLD
						&& hpct <= 100 - CELL_BOUND_THRESHOLD) {
					// With one or two frames there is a single row, so only the column counts.
					if (frames.size() > 2) {
						int w = x / destWidth;
						int h = y / destHeight;
						destIndex = w + 2 * h;
					} else if (frames.size() > 1) {
						destIndex = x / destWidth;
					} else {
						destIndex = 0;
					}
				}
				// Positions past the last frame, such as the add button's cell, clamp to the last
				// frame.
				if (destIndex >= frames.size()) {
					destIndex = frames.size() - 1;
				}

				// Reorders only while canMove is set. It is cleared here, message 2 is posted 600
				// ms after the event, and the listener gets the old and new index.
				if (destIndex != -1 && destIndex != index && canMove) {
					canMove = false;
					reorderItem(destIndex, index);
					if (null != listener){
						listener.onItemMoved(index, destIndex);
					}
					handler.sendEmptyMessageAtTime(2, ts + 600);
				}
				return true;
		}
		return false;
	}

	/**
	 * Last touch point in container coordinates; onTouch or onTouchEvent sets it, and
	 * onScrollChanged shifts touchY.
	 */
	float touchX;

	float touchY;
	/**
	 * View that got the last event; handleClick reports it, and startDrag matches it against the
	 * cards.
	 */
	private View touchedView;

	private ScrollDragListener listener;
	
	/**
	 * The view being used to represent a cell that's actively being dragged
	 */
	private FrameLayout draggedFrame;

	/**
	 * Raw screen position of the tracked ACTION_DOWN; raw values are not affected by scrolling.
	 */
	private float downRawX;
	
	private float downRawY;

	/**
	 * Wall-clock time of the tracked ACTION_DOWN, or -1 when no gesture is tracked.
	 */
	private long downTime;

	private Context mContext;

	/**
	 * Set by startDrag; while it is false, handleDragMove still moves the frame but neither
	 * edge-scrolls nor reorders.
	 */
	boolean canMove;

	public boolean editMode;

	/**
	 * Returns false, so events fall through, until setup has supplied a container.
	 */
	private boolean handleTouch(MotionEvent event) {
		if (null == container) {
			return false;
		}

		// A container shorter than the view is laid out to the view's full height, so taps below
		// the last row still land on it.
		if (container.getHeight() <= this.getHeight() - 1) {
			container.layout(0, 0, itemAreaWidth, this.getHeight());
		}

		// A gesture starts only from ACTION_DOWN, and other events are ignored until then.
		// Messages 1 and 3 are posted at the event's down time plus 300 and 100 ms in edit mode,
		// or plus 500 and 200 ms otherwise.
		if (downTime == -1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downTime = System.currentTimeMillis();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				if(editMode){
					handler.sendEmptyMessageAtTime(1, event.getDownTime() + LONG_CLICK_THRESHOLD_MS_DRAG);
					handler.sendEmptyMessageAtTime(3, event.getDownTime() + ENTER_DRAG_THRESHOLD_MS_DRAG);
				} else {
					handler.sendEmptyMessageAtTime(1, event.getDownTime() + LONG_CLICK_THRESHOLD_MS);
					handler.sendEmptyMessageAtTime(3, event.getDownTime() + ENTER_DRAG_THRESHOLD_MS);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Release cancels both pending timing messages and resets downTime, so the next
			// ACTION_DOWN starts a new gesture.
			handler.removeMessages(1);
			handler.removeMessages(3);
			if (System.currentTimeMillis() - downTime < CLICK_THRESHOLD_MS
                    && (touchX - downRawX < 10.0f || touchX - downRawX > -10.0f
					|| touchY - downRawY < 10.0f || touchY - downRawY > -10.0f)) {
                int limit = DensityUtil.dpToPx(mContext, 6);
                // A quick touch that moved 6dp or more ends the gesture with finishDrag, not a click.
                downTime = -1;
                if (Math.abs(event.getRawX()-downRawX) < limit && Math.abs(event.getRawY()-downRawY) < limit) {
                    return handleClick();
                }
                return finishDrag();
            }
			else {
				downTime = -1;
				return finishDrag();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving more than 6dp on both axes drops a still-pending message 1; message 3 is
            // kept.
            int limit = DensityUtil.dpToPx(mContext, 6);
			if (Math.abs(event.getRawX()-downRawX) > limit && Math.abs(event.getRawY()-downRawY) > limit && handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			return handleDragMove((int) touchX, (int) touchY, event.getEventTime());
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// On cancel, message 3 is kept only while canMove is set, and downTime is not reset.
			handler.removeMessages(1);
			if (!canMove) {
				handler.removeMessages(3);
			}
		}

		return false;
	}

	/**
	 * Outside edit mode the listener gets the touched view; in edit mode a tap ends edit mode and
	 * shows the add button again. Returns false only outside edit mode when there is no listener.
	 */
	public boolean handleClick() {
		if(!editMode && listener!=null){
			listener.onClick(touchedView);
		} else if(editMode){
			addButton.setVisibility(View.VISIBLE);
			stopEditMode();
			canMove = false;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Same exit as a tap in edit mode, for callers outside the touch path; it does nothing outside
	 * edit mode.
	 */
	public void exitEditMode() {
		if(editMode) {
			stopEditMode();
			addButton.setVisibility(View.VISIBLE);
			canMove = false;
		}
	}

	/**
	 * The dropped frame shrinks back to edit size, and the relayout places it in the slot its list
	 * index now holds. Returns false when nothing was being dragged.
	 */
	public boolean finishDrag() {
		if(editMode && draggedFrame != null){
			startWobble(draggedFrame);
			layoutItems();
			container.requestLayout();
			draggedFrame = null;
			canMove = false;
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == addButton){
			if(listener != null) {
				listener.onAddClick();
			}
			return;
		}
		
		// Any other click comes from a delete control, which is a frame's child at index 1; the
		// listener gets that frame's card view.
		FrameLayout frame = null;
		for(FrameLayout view : frames){
			if(view.getChildAt(1) == v){
				frame = view;
			}
		}
		if(listener != null && frame != null){
			listener.onDelete(frame.getChildAt(0));		
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Adds the scroll delta so touchY stays under the finger in container coordinates, e.g. a
		// 100px scroll down turns 400 into 500; a dragged frame is re-centered there.
		touchY = touchY + (t - oldt);
		int x = (int) touchX;
		int y = (int) touchY;
		if(null != draggedFrame){
			draggedFrame.layout(x - draggedFrame.getWidth() / 2,
                    y - draggedFrame.getHeight() / 2, x + draggedFrame.getWidth() / 2, y + draggedFrame.getHeight() / 2);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Converts each event to container coordinates. Container events already are; card events
		// are offset by their frame's top-left, and cancel events get the scroll offset added.
		if (v == container) {
			touchX = event.getX();
			touchY = event.getY();							
		} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			touchX = event.getX() + getScrollX();
			touchY = event.getY() + getScrollY();	
		} else {
			for (FrameLayout frame : frames) {
				View item = frame.getChildAt(0);
				if (item == v) {
					touchX = event.getX() + frame.getLeft();
					touchY = event.getY() + frame.getTop();
				}
			}
		}
		touchedView = v;
		return this.handleTouch(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Events on the scroll view itself are shifted by the scroll offset into content
        // coordinates. ScrollView's own handling runs only when handleTouch does not consume the
        // event.
        touchX = event.getX() + getScrollX();
        touchY = event.getY()+ getScrollY();
        touchedView = this;
		return (!this.handleTouch(event) ? super.onTouchEvent(event):true);
	}
}
