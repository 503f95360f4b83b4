/*
 * Exposes the SDK's user operations: login, merchant search, spending queries, verification codes
 * and feedback. Each public method builds a JSON parameter object on the caller's thread, then
 * starts a new thread running a RequestTask, AutoLoginTask or FeedbackTask, so it returns before
 * the request completes. Results come back through the caller's Handler: what 200 with parsed data
 * in obj, or what 300 with an error in obj. The protected parse methods turn a response's action
 * info into the objects that RequestTask puts in messages.
 */
package com.valnovio.impp.user;

import android.os.Handler;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.data.AppCard;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.Merchant;
import com.valnovio.impp.data.Transaction;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.net.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理相关接口
 *
 */
public class UserService {
    /**
     * Created on the first getInstance call and shared after that; the class holds no other state.
     */
    private static UserService instance;

    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * what 200 is the success code every task in this package uses; obj stays null here.
     */
    void sendSuccess(Handler callHandler) {
        callHandler.sendMessage(callHandler.obtainMessage(200));
    }

    /**
     * what 300 marks failure. error is usually an exception message string, but the merchant
     * methods pass the exception itself.
     */
    void sendError(Handler callHandler, Object error) {
        callHandler.sendMessage(callHandler.obtainMessage(300,
                error));
    }

    protected List parseMerchants(ApiResponse response) throws JSONException {
        List merchants = new ArrayList();

        // Throws JSONException if MERCHANT_LIST is absent, which RequestTask turns into a 300
        // message; an empty array gives an empty list.
        JSONArray array = response.getActionInfo().getJSONArray("MERCHANT_LIST");
        for (int i = 0; i < array.length(); i++) {
            JSONObject merchantJson = array.getJSONObject(i);
            Merchant merchant = new Merchant(merchantJson);
            merchants.add(merchant);
        }

        return merchants;
    }

    /**
     * 商户查询接口
     *
     * @param CITY_NAME
     *            ，城市名
     * @param sendHandler
     */
    public void getSupportMerchant(String CITY_NAME, String longitude,
                                   String latitude, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("NAME", CITY_NAME);
            params.put("LONGITUDE", longitude);
            params.put("LATITUDE", latitude);
            // A JSONException while building params is reported at once on the caller's thread;
            // otherwise the result arrives later from the worker.
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_SUPPORT_MERCHANT")).start();
        } catch (Exception e) {
            // Sends the exception object, not its message, so obj is not a String in this case.
            sendError(sendHandler, e);
        }
    }

    /**
     * Searches merchants inside a box given by two corner coordinates, passed on as strings
     * without checks, and parsed the same way as getSupportMerchant.
     */
    public void getRangeMerchant(String LONGITUDE_TOP, String LATITUDE_TOP,
                                 String LONGITUDE_BOTTOM, String LATITUDE_BOTTOM, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("LONGITUDE_TOP", LONGITUDE_TOP);
            params.put("LATITUDE_TOP", LATITUDE_TOP);
            params.put("LONGITUDE_BOTTOM", LONGITUDE_BOTTOM);
            params.put("LATITUDE_BOTTOM", LATITUDE_BOTTOM);
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_RANGE_MERCHANT")).start();
        } catch (Exception e) {
            sendError(sendHandler, e);
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        // No handler is taken: the outcome is visible only through the flags and USER_ID that
        // AutoLoginTask stores.
        new Thread(new AutoLoginTask(this)).start();
    }

    /**
     * Called only for the LOGIN action; RequestTask boxes the int into message.obj.
     */
    protected int parseUserId(ApiResponse response) throws JSONException {
        return response.getActionInfo().getInt("USER_ID");
    }

    /**
     * 用户登录
     *
     * @param PHONE_NUMBER
     * @param PASSWORD
     * @param sendHandler
     */
    public void login(String PHONE_NUMBER, String PASSWORD, Handler sendHandler) {
        JSONObject params = new JSONObject();
        // Reads the card serial that AutoLoginTask stored, so a manual login after an auto-login
        // sends the same TERMINAL_SN.
        String TERMINALSN = IMPP.getInstance().getServiceManager().getString("TERMINAL_SN");
        try {
            params.put("PHONE_NUMBER", PHONE_NUMBER);
            params.put("PASSWORD", PASSWORD);
            params.put("TERMINAL_SN", TERMINALSN);
            params.put("PID", AppConfig.getProductId());
            params.put("SDK_VERSION", AppConfig.getVersionType());

            params.put("PRE_APPCARD_LIST", CardAppManager.getAppIdsJson());
            // On success RequestTask applies the returned CARD_LIST and sends the user id as obj;
            // nothing here saves the id.
            new Thread(new RequestTask(this, sendHandler, params,
                    "LOGIN")).start();
        } catch (Exception e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    protected String parseDetailTotal(ApiResponse response)
            throws JSONException {
        // Returned as a string, not parsed to a number; parseRecordTotal reads the same field name
        // for the record-total action.
        return response.getActionInfo().getString("TOTAL_EXPEND");
    }

    /**
     * appCardId is sent as a number, while the dates are passed on as given with no format check.
     */
    public void getExpendDetailTotal(int appCardId, String startDate, String endDate, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("APPCARD_ID", appCardId);
            params.put("START_DATE", startDate);
            params.put("END_DATE", endDate);

            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_EXPEND_DETAIL_TOTAL")).start();
        } catch (JSONException e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    protected JSONObject parseExpendDetails(ApiResponse response)
            throws JSONException {
        List transactions = new ArrayList();
        // Each EXPEND_LIST element becomes one Transaction, in the server's array order.
        JSONArray array = response.getActionInfo().getJSONArray("EXPEND_LIST");
        for (int i = 0; i < array.length(); i++) {
            JSONObject transactionJson = array.getJSONObject(i);
            Transaction transaction = new Transaction(transactionJson);
            transactions.add(transaction);
        }

        JSONObject json = new JSONObject();
        // TOTAL is copied from the response separately from the list; RequestTask moves it into
        // message.arg1.
        json.put("TOTAL", response.getActionInfo().getInt("TOTAL"));
        json.put("LIST", transactions);

        return json;
    }

    /**
     * 查询消费明细
     *
     * @param APPCARD_ID  appcardid
     * @param START_DATE  开始时间
     * @param END_DATE    结束时间
     * @param PAGE_SIZE   每个分页的大小
     * @param PAGE_NUMBER 页码
     * @param sendHandler
     */
    public void getExpendDetail(int APPCARD_ID, String START_DATE, String END_DATE,
                                int PAGE_SIZE, int PAGE_NUMBER, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("APPCARD_ID", APPCARD_ID);
            params.put("START_DATE", START_DATE);
            params.put("END_DATE", END_DATE);
            params.put("PAGE_SIZE", PAGE_SIZE);
            // The page number goes out under the key PAGE_POS, not PAGE_NUMBER.
            params.put("PAGE_POS", PAGE_NUMBER);
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_EXPEND_DETAIL")).start();
        } catch (Exception e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    protected String parseRecordTotal(ApiResponse response) throws JSONException {
        return response.getActionInfo().getString("TOTAL_EXPEND");
    }

    public void getExpendTotal(String START_DATE, String END_DATE, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            // With no stored USER_ID, the request is sent with 0.
            params.put("USER_ID", IMPP.getInstance().getServiceManager().getInt("USER_ID", 0));
            params.put("START_DATE", START_DATE);
            params.put("END_DATE", END_DATE);
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_EXPEND_RECORD_TOTAL")).start();
        } catch (Exception e) {
            e.printStackTrace();
            sendError(sendHandler, e.getMessage());
        }
    }

    protected JSONObject parseExpendRecords(ApiResponse response) throws JSONException {
        List appCards = new ArrayList();
        JSONArray array = response.getActionInfo().getJSONArray("RECORD_LIST");
        for (int i = 0; i < array.length(); i++) {
            JSONObject cardAppJson = array.getJSONObject(i);
            // Records become AppCard objects, one per RECORD_LIST element, with the same TOTAL and
            // LIST wrapping as parseExpendDetails.
            AppCard cardApp = new AppCard(cardAppJson);
            appCards.add(cardApp);
        }

        JSONObject json = new JSONObject();
        json.put("TOTAL", response.getActionInfo().getInt("TOTAL"));
        json.put("LIST", appCards);

        return json;
    }

    /**
     * 查询消费记录
     *
     * @param PAGE_SIZE   每个分页的大小
     * @param PAGE_NUMBER 页码
     * @param sendHandler
     */
    public void getExpendRecords(int PAGE_SIZE, int PAGE_NUMBER, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("USER_ID", IMPP.getInstance().getServiceManager().getInt("USER_ID", 0));
            params.put("PAGE_SIZE", PAGE_SIZE);
            // Uses the same PAGE_POS key as getExpendDetail.
            params.put("PAGE_POS", PAGE_NUMBER);
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_EXPEND_RECORD")).start();
        } catch (JSONException e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    /**
     * 删除消费记录
     *
     * @param ORDER_ID    订单ID
     * @param sendHandler
     */
    public void deleteExpendDetail(int ORDER_ID, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("ORDER_ID", ORDER_ID);
            // RequestTask has no parser for this action, so success is a 200 message with obj
            // null.
            new Thread(new RequestTask(this, sendHandler, params,
                    "DELETE_EXPEND_DETAIL")).start();
        } catch (Exception e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    /**
     * 获取手机验证码
     *
     * @param PHONE_NUMBER 账号，手机号
     * @param sendHandler
     */
    public void getIdentifyCode(String PHONE_NUMBER, Handler sendHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("PHONE_NUMBER", PHONE_NUMBER);
            params.put("PID", AppConfig.getProductId());
            // Also has no parser, so success carries no data, only what 200.
            new Thread(new RequestTask(this, sendHandler, params,
                    "GET_IDENTIFY_CODE")).start();
        } catch (JSONException e) {
            sendError(sendHandler, e.getMessage());
        }
    }

    /**
     * 提交反馈建议
     */
    public void submitFeedback(String message, Handler handler) {
        // Unlike the other calls, feedback runs in its own task, which only reports success or
        // failure.
        new Thread(new FeedbackTask(this, message, handler)).start();
    }

}
