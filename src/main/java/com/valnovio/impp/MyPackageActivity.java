package com.valnovio.impp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.view.DialogHelper;
import com.valnovio.impp.view.MyCardItem;
import com.valnovio.impp.view.ScrollDragListener;
import com.valnovio.impp.view.ScrollDragView;
import com.valnovio.impp.view.ViewProvider;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The "MyPackage" tab: the user's cards as tiles in a drag grid. A tap opens a card; in edit mode
 * a tile is deleted or dragged to a new place; the add tile opens the market.
 */
public class MyPackageActivity extends IMPPTabItemActivity implements AppListListener, ScrollDragListener,
		DialogInterface.OnClickListener {
	private ScrollDragView scrollDragView;
	/** The cards in the order of the tiles; null until the first list arrives. */
	private Vector cards;
	private ArrayList<ViewProvider> items = new ArrayList<ViewProvider>();
	/** The tile whose delete badge was tapped, until the dialog is answered. */
	private View deleteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_package);
		scrollDragView = (ScrollDragView) findViewById(R.id.scrollDragView);
		// The tab starts before login: the store is read only once the user's data is loaded.
		CardAppManager.addListener(this);
	}

	@Override
	protected void onDestroy() {
		CardAppManager.removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back leaves edit mode; otherwise it goes to the tab host (press twice to exit).
		boolean editing = scrollDragView.editMode;
		scrollDragView.exitEditMode();
		return editing;
	}

	@Override
	public void onAppListLoaded(Vector newAppList) {
		ArrayList<ViewProvider> list = new ArrayList<ViewProvider>();
		for (int i = 0; i < newAppList.size(); i++) {
			list.add(new MyCardItem((CardInfo) newAppList.get(i), this));
		}
		// The first list builds the grid at the screen's width; later lists only swap the tiles.
		if (cards == null) {
			scrollDragView.setup(list, this, this, getResources().getDisplayMetrics().widthPixels);
		} else {
			scrollDragView.updateItems(list, this);
		}
		// A copy, so a later change to the caller's Vector cannot shift the order kept here.
		cards = new Vector(newAppList);
		items = list;
	}

	@Override
	public void onAppStatusChanged(CardInfo app, int progress) {
		for (ViewProvider item : items) {
			// Matched by identity, so only the CardInfo objects of the last list loaded get their
			// progress.
			if (((MyCardItem) item).getCard() == app) {
				((ProgressBar) item.getItemView().findViewById(R.id.updateProgressBar)).setProgress(progress);
			}
		}
	}

	/**
	 * Null when the view is no tile of the current list.
	 */
	private MyCardItem findItem(View view) {
		for (ViewProvider item : items) {
			if (item.getItemView() == view) {
				return (MyCardItem) item;
			}
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		// Taps on views that are no card tile do nothing.
		MyCardItem item = findItem(view);
		if (item != null) {
			try {
				CardAppManager.runCardApp(item.getCard(), R.anim.zoom_enter, R.anim.hold);
			} catch (ImppException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Fired by the add tile. */
	@Override
	public void onAddClick() {
		IMPP.getInstance().getNavigator().open(MarketActivity.class, null, -1, R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onDelete(View view) {
		// Kept because the dialog's answer does not say which tile it was about.
		deleteView = view;
		DialogHelper.createDialog(IMPP.getInstance().getCurrentActivity(), null,
				"确定删除\"" + findItem(view).getCard().getName() + "\"吗？", "确定", "取消", this, this, true).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The card is looked up before its tile leaves the grid.
			new CardAppManager().requestDeleteCard(findItem(deleteView).getCard().getAppId());
			scrollDragView.removeItem(deleteView);
		}
		// Dismissed whichever button was pressed.
		dialog.dismiss();
	}

	/** A tile was dragged from one place to another: the store keeps the new order. */
	@Override
	public void onItemMoved(int from, int to) {
		// Works on a copy, and cards takes the new order only once the store accepted it. E.g.
		// moving from 0 to 2 turns [A,B,C,D] into [B,C,A,D].
		Vector order = new Vector(cards);
		order.add(to, order.remove(from));
		try {
			new CardAppManager().updateAppOrder(order);
			cards = order;
		} catch (ImppException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** Drops the tile images while the tab is hidden. */
	@Override
	public void recoverResources() {
		for (ViewProvider item : items) {
			((ImageView) item.getItemView().findViewById(R.id.cardItem)).setBackgroundDrawable(null);
		}
	}

	/** Rebuilds the tiles, and so their images, from the card store once the user's data is loaded. */
	@Override
	public void loadResources() {
		// Before the user's data is loaded the store is not read and the tiles stay as they are.
		if (IMPP.getInstance().getServiceManager().getBoolean(MainActivity.USER_INIT_KEY, false)) {
			try {
				onAppListLoaded(CardStorageManager.getInstance().getAllCards());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
