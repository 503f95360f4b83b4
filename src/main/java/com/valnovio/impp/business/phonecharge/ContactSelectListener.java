/*
 * Callback through which ContactBookView hands over a tapped contact.
 */
package com.valnovio.impp.business.phonecharge;

public interface ContactSelectListener {
	void onContactSelected(ContactItem entry);
}
