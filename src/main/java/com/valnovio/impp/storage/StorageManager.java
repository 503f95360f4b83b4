/*
 * Holds app-wide storage state as a singleton: the shared preferences and their editor, the
 * currently selected card and a history store. init sets these up and also creates the data
 * directories under PathConfig. queryContacts is static and does not depend on init; it reads
 * phone contacts through the ContentResolver, filters them by sort key and returns ContactItem
 * entries.
 */
package com.valnovio.impp.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.business.phonecharge.ContactItem;
import com.valnovio.impp.framework.IMPP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @ClassName: StorageManager
 */
public class StorageManager {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static StorageManager instance = new StorageManager();
    private CardInfo currentCard;
    /**
     * Contacts column used in the query projection and the filter clause, and read back for each
     * row.
     */
    private static String sortKey = (ContactsContract.Contacts.SORT_KEY_PRIMARY);
    //kvstore
    private HistoryStore historyStore;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return instance;
    }

    public static ArrayList queryContacts(Context context, String filter) {
        ArrayList result = new ArrayList();
        String where = null;
        String[] filterArgs = null;
        // With a filter, each character is wrapped in GLOB wildcards and the result uppercased, so
        // 'zs' becomes '*Z*S*' and matches a sort key such as 'ZHANG SAN'; with no filter, every
        // phone entry is returned.
        if (filter != null && filter.length() > 0) {
            // 按排序键模糊匹配，每个字符之间允许任意字符
            StringBuffer buffer = new StringBuffer();
            buffer.append("*");
            for (int i = 0; i < filter.length(); i++) {
                buffer.append(filter.charAt(i));
                buffer.append("*");
            }
            where = "UPPER("+sortKey+") GLOB ?";
            filterArgs = new String[]{buffer.toString().toUpperCase()};
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        sortKey
                }
                , where, filterArgs, null);

        try {
            while (cursor.moveToNext()) {
                String contactNumber = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows without a phone number are skipped.
                if (!TextUtils.isEmpty(contactNumber)) {
                    // This local shadows the static column name, which is why the column is read
                    // through the class name.
                    String sortKey = cursor.getString(cursor.getColumnIndex(StorageManager.sortKey));
                    String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    //拼音缩写
                    char[] words = sortKey.toCharArray();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < words.length; i++) {
                        // Keeps ASCII characters except spaces, then uppercases them, so 'zhang
                        // san' becomes 'ZHANGSAN'.
                        if (words[i] < 128 && words[i] != ' ') {
                            sb.append(words[i]);
                        }
                    }
                    sortKey = sb.toString().toUpperCase();
                    result.add(new ContactItem(userName, contactNumber, sortKey));
                }
            }
        } finally {
            // The cursor is closed even if reading a column throws.
            cursor.close();
        }
        return result;
    }

    public void setCurrentCard(CardInfo c) {
        // c must not be null, since it is dereferenced for the log line.
        android.util.Log.d("IMPP", "setCurrentCard" + c.getAppId() + "appid:" + c.getAppId() + " appCardId:" + c.getAppCardId());
        currentCard = c;
    }

    public void init() {
        // The preferences and editor are static, so each init call replaces them for every user of
        // the class.
        prefs = IMPP.getInstance().getApplicationContext().getSharedPreferences("storage", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Each directory, with its parents, is created only if it is absent.
        File f = new File(PathConfig.databaseDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(PathConfig.cardPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(PathConfig.cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(PathConfig.imageDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        // An empty .nomedia file under basePath keeps the media scanner from listing these images
        // in galleries. A failure to create it is only logged.
        f = new File(PathConfig.basePath + ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //kvstore builder
        historyStore = new HistoryStore(PathConfig.databaseDir, "recentbanknum", 6);
    }

    /**
     * Returns null until setCurrentCard has been called.
     */
    public CardInfo getCurrentCard() {
        return currentCard;
    }
}
