/*
 * Runs a background login that tries the card's serial number first. Only if reading or storing
 * that serial throws does it fall back to the configured phone number and password. Both paths
 * send the product id, SDK version and current app id list, then on success apply the returned
 * card list and store USER_ID. Every path ends by setting auto_login to true, and needLoginKey is
 * false only after a successful login, so readers of these flags can tell that the attempt
 * finished and how it went.
 */
package com.valnovio.impp.user;

import android.util.Log;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.DataStore;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONObject;

/**
 * Runs on its own thread, as UserService.autoLogin starts it; results go only into the service
 * manager's stored values, never to a handler.
 */
class AutoLoginTask implements Runnable {
    final UserService service;

    AutoLoginTask(UserService userservice) {
        this.service = userservice;
    }

    // 自动登录接口
    public void run() {
        try {
            // Anything thrown here or by the store below skips the terminal login and jumps to the
            // outer catch, which tries phone and password instead.
            String cardCsn = BankCardManager.getInstance()
                    .getCardCsnChecked();

            // 存储cardCsn
            IMPP.getInstance().getServiceManager().putString("TERMINAL_SN", cardCsn);

            JSONObject params = new JSONObject();

            try {
                params.put("TERMINAL_SN", cardCsn);
                params.put("PID", AppConfig.getProductId());
                params.put("SDK_VERSION", AppConfig.getVersionType());
                params.put("PRE_APPCARD_LIST", CardAppManager.getAppIdsJson());

                ApiResponse response = ApiClient.getInstance().request(
                        "TERMINAL_SN_LOGIN", "USER", params);

                int userId = response.getActionInfo().getInt("USER_ID");

                // Applied before USER_ID is stored. If CARD_LIST is missing, getJSONArray throws,
                // the generic catch below runs, and the user is marked as needing login with no id
                // saved.
                CardAppManager.applyAppList(response.getActionInfo().getJSONArray(
                        "CARD_LIST"));

                // 存储用户id
                IMPP.getInstance().getServiceManager().putInt("USER_ID", userId);

                // Set to false only here, after the id is stored; every other branch sets it to
                // true.
                IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, false);

                IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);

            } catch (ImppException e) {
                // 错误码 2 或 1 时需要重新登录
                if (2 == e
                        .getErrorCode()
                        || 1 == e
                        .getErrorCode()) {
                    // Any other error code, such as 3, skips this and only sets the two flags
                    // below.
                    IMPP.getInstance().getServiceManager().putBoolean("relogin", true);
                }
                IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, true);
                IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);
            } catch (Exception e) {
                // Covers non-service failures such as a missing USER_ID or CARD_LIST field; the
                // flags end up as in the service-error case, except that relogin is left as it
                // was.
                Log.w("IMPP", "sdcard auto Login has exception:"
                        + e.getMessage());
                IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, true);
                IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);
            }

        } catch (Exception e) {
            // Reached only when reading or storing the card serial fails. The fallback needs both
            // a non-empty phone number and a non-empty password; otherwise it just logs and marks
            // login as needed.
            String PHONE_NUMBER = AppConfig.getUserPhone();
            String PASSWORD = AppConfig.getUserPassword();
            if (!PHONE_NUMBER.equals("") && !PASSWORD.equals("")) {
                // Same request shape as the terminal login but under action LOGIN, and with no
                // TERMINAL_SN, since none could be read.
                JSONObject params = new JSONObject();
                try {
                    params.put("PHONE_NUMBER", PHONE_NUMBER);
                    params.put("PASSWORD", PASSWORD);

                    params.put("PID", AppConfig.getProductId());
                    params.put("SDK_VERSION",
                            AppConfig.getVersionType());
                    params.put("PRE_APPCARD_LIST",
                            CardAppManager.getAppIdsJson());

                    ApiResponse response = ApiClient.getInstance().request("LOGIN", "USER",
                            params);

                    int userId = response.getActionInfo().getInt("USER_ID");

                    CardAppManager.applyAppList(response.getActionInfo()
                            .getJSONArray("CARD_LIST"));

                    // 存储用户id
                    IMPP.getInstance().getServiceManager().putInt("USER_ID", userId);

                    IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey,
                            false);

                    IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);

                } catch (ImppException ime) {
                    // Mirrors the terminal-login handling: codes 1 and 2 raise relogin, and every
                    // failure sets needLoginKey and auto_login.
                    if (2 == ime
                            .getErrorCode()
                            || 1 == ime
                            .getErrorCode()) {

                        IMPP.getInstance().getServiceManager().putBoolean("relogin", true);
                    }

                    IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, true);

                    IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);
                } catch (Exception ex) {
                    // Unlike the matching case in the first path, this failure is not logged.
                    IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, true);

                    IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);
                }

            } else {
                // Logs the original card-serial exception, not a login error, since no login was
                // attempted.
                Log.w("IMPP", "auto Login has exception:" + e.getMessage());
                IMPP.getInstance().getServiceManager().putBoolean(DataStore.needLoginKey, true);

                IMPP.getInstance().getServiceManager().putBoolean("auto_login", true);
            }

        }
    }
}
