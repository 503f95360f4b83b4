/*
 * Moves the letter-bar highlight to match the first visible list row as the list scrolls. It reads
 * and writes ContactBookView's entries, letterBar and currentLetterIndex directly.
 */
package com.valnovio.impp.business.phonecharge;

import android.widget.AbsListView;
import android.widget.TextView;

class ContactScrollListener implements AbsListView.OnScrollListener {
	final ContactBookView owner;

	ContactScrollListener(ContactBookView contactBookView) {
		owner = contactBookView;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Entries can be empty after a search with no matches, and get(firstVisibleItem) needs at
		// least one entry.
		if (!owner.entries.isEmpty()) {
			// A contact row (letter '0') whose name starts with an ASCII character maps to '#' at
			// index 0. Other contact rows map through the first character of their initials, which
			// must be an upper-case letter to land in 1 to 26; for example, 'C' gives ('C' - 'A')
			// + 1 = 3.
			if ('0' == ((ContactItem) owner.entries.get(firstVisibleItem)).letter) {
				if (((ContactItem) owner.entries.get(firstVisibleItem)).name.charAt(0) < 128) {
					owner.letterBar.getChildAt(owner.currentLetterIndex).setBackgroundColor(0xffd0d0d0);
					((TextView) owner.letterBar.getChildAt(owner.currentLetterIndex)).setTextColor(0xffb2691b);
					owner.currentLetterIndex = 0;
					owner.letterBar.getChildAt(0).setBackgroundColor(0xff9e9e9e);
					((TextView) owner.letterBar.getChildAt(0)).setTextColor(0xffffffff);
				} else {
					int letter = (((ContactItem) owner.entries.get(firstVisibleItem)).initials.charAt(0) - 'A') + 1;
					owner.letterBar.getChildAt(owner.currentLetterIndex).setBackgroundColor(0xffd0d0d0);
					((TextView) owner.letterBar.getChildAt(owner.currentLetterIndex)).setTextColor(0xffb2691b);
					owner.currentLetterIndex = letter;
					owner.letterBar.getChildAt(letter).setBackgroundColor(0xff9e9e9e);
					((TextView) owner.letterBar.getChildAt(letter)).setTextColor(0xffffffff);
				}
			} else {
				// A header row already holds the upper-cased letter, so 'W' gives 22 + 1 = 23.
				int letter = (((ContactItem) owner.entries.get(firstVisibleItem)).letter - 'A') + 1;
				owner.letterBar.getChildAt(owner.currentLetterIndex).setBackgroundColor(0xffd0d0d0);
				((TextView) owner.letterBar.getChildAt(owner.currentLetterIndex)).setTextColor(0xffb2691b);
				owner.currentLetterIndex = letter;
				owner.letterBar.getChildAt(letter).setBackgroundColor(0xff9e9e9e);
				((TextView) owner.letterBar.getChildAt(letter)).setTextColor(0xffffffff);
			}
		}
	}
}
