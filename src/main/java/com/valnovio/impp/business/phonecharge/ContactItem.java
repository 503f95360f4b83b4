/*
 * Holds one list entry: either a contact with name, phone and initials and letter '0', or a header
 * whose letter and initials are one character. Ordering compares names with a Chinese-locale
 * Collator, reduced to -1, 0 or 1.
 */
package com.valnovio.impp.business.phonecharge;

import java.text.Collator;
import java.util.Locale;

public class ContactItem implements Comparable {

	public ContactItem() {
	}

	public ContactItem(char letter) {
		this.letter = letter;
		initials = String.valueOf(letter);
	}

	public ContactItem(String name, String cellphone, String initials) {
		this.name = name;
		this.phone = cellphone;
		this.initials = initials;
		this.letter = '0';
	}

	public String name;
	public String phone;

	public String initials;

	public char letter;

	@Override
	public int compareTo(Object o) {
		ContactItem entry = (ContactItem) o;
		Collator c = Collator.getInstance(Locale.CHINA);
		return c.compare(name, entry.name) > 0 ? 1
				: c.compare(name, entry.name) < 0 ? -1 : 0;
	}
}
