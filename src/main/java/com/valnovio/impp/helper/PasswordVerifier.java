package com.valnovio.impp.helper;

import android.content.Context;
import android.text.TextUtils;

import com.valnovio.impp.user.UserStore;

public class PasswordVerifier {

    public static void saveAccount(Context context, String account) {
        UserStore.getInstance().setPassword(account);
    }

    public static boolean hasAccount(Context context) {
        String password = UserStore.getInstance().getPassword();
        return !TextUtils.isEmpty(password);
    }

    public static boolean matchesAccount(Context context, String password) {
        String currentPassword = UserStore.getInstance().getPassword();
        if (TextUtils.isEmpty(currentPassword))
            return true;
        return password.equals(currentPassword);
    }
}
