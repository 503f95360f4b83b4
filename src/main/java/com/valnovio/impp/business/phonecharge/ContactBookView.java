/*
 * Builds a searchable contact picker. Contacts come from StorageManager filtered by the search
 * text, are sorted, get one-letter header entries between them and are shown through
 * ContactAdapter; each change to the search text rebuilds the entries and the adapter. Touching
 * the side letter bar maps the touch height to a letter, highlights it, flashes the hint view and
 * jumps to that letter's header, while ContactScrollListener moves the highlight as the list
 * scrolls. Tapping a contact copies its row's tag and texts into selectedEntry and hands it to the
 * registered ContactSelectListener.
 */
package com.valnovio.impp.business.phonecharge;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.storage.StorageManager;

import java.util.ArrayList;
import java.util.Collections;

public class ContactBookView implements TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener {
	private LinearLayout rootView;
	ArrayList entries;
	public ContactItem selectedEntry;
	LinearLayout letterBar;
	TextView letterHint;
	private ListView contactList;
	private float letterHeight = 0;
	private Handler handler;
	private Runnable hideLetterTask;
	/**
	 * '#' then A to Z, 27 slots. ContactScrollListener uses the index (letter - 'A') + 1, so 'A'
	 * is 1 and '#' is 0.
	 */
	private char[] letters = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
	private ContactSelectListener listener = null;
	/**
	 * Index of the highlighted letter bar child. ContactScrollListener also reads and moves it,
	 * always restoring the old child's colours first.
	 */
	int currentLetterIndex = 0;
	Context context;
	private EditText searchInput;

	public ContactBookView(Context context) {
		this.context = context;
		initViews();
	}

	/**
	 * Expects sorted input. An entry whose name starts with a character above 127 gets a header
	 * ContactItem before it when it comes first or when its upper-cased first initial differs from
	 * the previous entry's. Names that start with an ASCII character pass through with no header.
	 * Initials "li", "liu", "wang" give [L, li, liu, W, wang].
	 */
	private ArrayList groupByInitial(ArrayList entries) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			char letter = ((ContactItem) entries.get(i)).initials.toUpperCase().charAt(0);
			if (((ContactItem) entries.get(i)).name.charAt(0) > 127) {
				if (0 == i) {
					ContactItem contactEntry = new ContactItem(letter);
					result.add(contactEntry);
					result.add(entries.get(i));
				} else {
					char preLetter = ((ContactItem) entries.get(i - 1)).initials.toUpperCase().charAt(0);
					if (letter == preLetter) {
						result.add(entries.get(i));
					} else {
						ContactItem contactEntry = new ContactItem(letter);
						result.add(contactEntry);
						result.add(entries.get(i));
					}
				}
			} else {
				result.add(entries.get(i));
			}
		}
		return result;
	}

	/**
	 * '#' jumps to the top. Any other letter jumps to its header, and if the current list has no
	 * such header the position is left as is while the hint still shows.
	 */
	private void scrollToLetter(char letter) {
		showLetterHint();
		if ('#' != letter) {
			int position = -1;
			for (int i = 0; i < entries.size(); i++) {
				if (letter == ((ContactItem) entries.get(i)).letter) {
					position = i;
					break;
				}
			}
			if (-1 != position) {
				contactList.setSelection(position);
			}
		} else {
			contactList.setSelection(0);
		}
	}

	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rootView = (LinearLayout) layoutInflater.inflate(R.layout.activity_contact, null);
		searchInput = (EditText) rootView.findViewById(R.id.searchInput);
		searchInput.addTextChangedListener(this);
		contactList = (ListView) rootView.findViewById(R.id.contact);
		letterBar = (LinearLayout) rootView.findViewById(R.id.letterLin);
		letterBar.setOnTouchListener(this);
		letterHint = (TextView) rootView.findViewById(R.id.displayLetter);
		initHandlers();
		loadContacts("");
		// Created once. onItemClick overwrites its fields, so the listener receives the same
		// object on every selection.
		selectedEntry = new ContactItem();
	}

	private void loadContacts(String name) {
		ArrayList contactEntries = StorageManager.queryContacts(context, name);

		// A null result leaves the previous entries and adapter in place.
		if (null != contactEntries) {
			Collections.sort(contactEntries);
			entries = groupByInitial(contactEntries);
			ContactAdapter contactAdapter = new ContactAdapter(context, entries);
			contactList.setAdapter(contactAdapter);
			contactList.setOnItemClickListener(this);
			ContactScrollListener scrollListener = new ContactScrollListener(this);
			contactList.setOnScrollListener(scrollListener);
		}
	}

	private void showLetterHint() {
		final int duration = 600;
		// Removing the pending hide first keeps the hint up until 600 ms after the last touch.
		handler.removeCallbacks(hideLetterTask);
		letterHint.setVisibility(View.VISIBLE);
		handler.postDelayed(hideLetterTask, duration);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
							long id) {
		selectedEntry.initials = (String) view.getTag();
		selectedEntry.phone = (String) ((TextView) view.findViewById(R.id.phone)).getText();
		selectedEntry.name = (String) ((TextView) view.findViewById(R.id.name)).getText();
		// selectedEntry has already been overwritten even when a row with no phone text returns
		// here.
		if (null == selectedEntry.phone || 0 == selectedEntry.phone.length())
			return;

		if (null != listener)
			listener.onContactSelected(selectedEntry);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		loadContacts(s.toString());
	}

	/**
	 * Slot height is computed on the first touch, once the bar has been measured; 27 matches
	 * letters.length. With 20 px slots, y = 45 gives 2.25, which truncates to 2 ('B'). Returning
	 * true keeps move events coming.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (0 == letterHeight) {
			letterHeight = letterBar.getMeasuredHeight() / 27f;
		}
		switch (view.getId()) {
			case R.id.letterLin:
				int index = (int) (motionEvent.getY() / letterHeight);
				if (0 <= index && index < letters.length) {
					letterHint.setText(String.valueOf(letters[index]));
					scrollToLetter(letters[index]);
					// Restore the old letter's colours before recording and highlighting the new
					// index.
					letterBar.getChildAt(currentLetterIndex).setBackgroundColor(0xffd0d0d0);
					((TextView) letterBar.getChildAt(currentLetterIndex)).setTextColor(0xffb2691b);
					currentLetterIndex = index;
					letterBar.getChildAt(index).setBackgroundColor(0xff9e9e9e);
					((TextView) letterBar.getChildAt(index)).setTextColor(0xffffffff);
				}
				break;
		}
		return true;
	}

	private void initHandlers() {
		handler = new Handler();
		hideLetterTask = new HideLetterTask(this);
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	public void setContactSelectListener(ContactSelectListener listener) {
		this.listener = listener;
	}

	public void setSearchText(String text) {
		// setText already reaches onTextChanged, which calls loadContacts; the direct call below
		// loads the same text again.
		searchInput.setText(text);
		loadContacts(text);
	}
}
