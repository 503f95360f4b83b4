// Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY): a few numbers with pinyin-initial sort keys.
package com.valnovio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the same five contacts for any uri and ignores sortOrder. Unlike Android's contacts
 * provider, which accepts any SQL selection, this stub reads only selections of the form
 * UPPER(column) GLOB ?. Its insert, update and delete change nothing.
 */
public class ContactsStubProvider extends ContentProvider {
	private static final List<String> COLUMNS = Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Contacts.SORT_KEY_PRIMARY);
	private static final String[][] CONTACTS = {
			{ "张三", "13800138000", "Z 张 S 三" },
			{ "李四", "13900139000", "L 李 S 四" },
			{ "王小明", "13700137000", "W 王 X 小 M 明" },
			{ "陈静", "13600136000", "C 陈 J 静" },
			{ "Anna", "13500135000", "Anna" } };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Pattern glob = null;
		int column = 0;
		if (selection != null) {
			Matcher where = Pattern.compile("UPPER\\((\\w+)\\) GLOB \\?").matcher(selection);
			where.matches();
			column = COLUMNS.indexOf(where.group(1));
			// GLOB: '*' is any run of characters, '?' any one character, all else literal.
			glob = Pattern.compile(Pattern.quote(selectionArgs[0]).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] contact : CONTACTS) {
			if (glob == null || glob.matcher(contact[column].toUpperCase()).matches()) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = contact[COLUMNS.indexOf(projection[i])];
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
