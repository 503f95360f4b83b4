/*
 * Feeds the grouped contact list to a ListView. Each row shows either a one-letter section header
 * or a contact's name and phone, and the row's tag carries the entry's initials for
 * ContactBookView.onItemClick.
 */
package com.valnovio.impp.business.phonecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnovio.impp.R;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

	private int stripeColor = 0xff404040;
	private Context context;
	private ArrayList entries;

	public ContactAdapter(Context context, ArrayList entries) {
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contactItem = inflater.inflate(R.layout.activity_contact_item, null);
		contactItem.setTag(((ContactItem) entries.get(i)).initials);
		TextView name = (TextView) contactItem.findViewById(R.id.name);
		TextView phone = (TextView) contactItem.findViewById(R.id.phone);
		TextView letter = (TextView) contactItem.findViewById(R.id.letter);
		// Even positions (0, 2, 4...) get the stripe colour. A new row is inflated on every call,
		// so the other rows keep the layout's colours.
		if (0 == (i % 2)) {
			name.setBackgroundColor(stripeColor);
			phone.setBackgroundColor(stripeColor);
			letter.setBackgroundColor(stripeColor);
		}
		// Letter '0' marks a contact. Any other letter is a header row, which hides the name and
		// phone and shows only the letter.
		if ('0' == ((ContactItem) entries.get(i)).letter) {
			name.setText(((ContactItem) entries.get(i)).name);
			phone.setText(((ContactItem) entries.get(i)).phone);
		} else {
			letter.setText(String.valueOf(((ContactItem) entries.get(i)).letter));
			letter.setVisibility(View.VISIBLE);
			phone.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
		return contactItem;
	}
}
