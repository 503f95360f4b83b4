/*
 * Stores and checks the user's password through the UserStore singleton.
 */
package com.valnovio.impp.helper;

import android.content.Context;
import android.text.TextUtils;

import com.valnovio.impp.user.UserStore;

public class PasswordVerifier {

    public static void savePassword(Context context, String password) {
        UserStore.getInstance().setPassword(password);
    }

    public static boolean hasPassword(Context context) {
        String password = UserStore.getInstance().getPassword();
        return !TextUtils.isEmpty(password);
    }

    public static boolean matchesPassword(Context context, String password) {
        String currentPassword = UserStore.getInstance().getPassword();
        // With no stored password, every input matches. Otherwise a null argument throws
        // NullPointerException, and the comparison is exact and case-sensitive.
        if (TextUtils.isEmpty(currentPassword))
            return true;
        return password.equals(currentPassword);
    }
}
