/*
 * Runs membership-card service calls off the calling thread: each public request method builds a
 * JSON request and starts a new thread with RequestTask, which posts the reply to one of three
 * Handlers that invoke the matching callback. The Handlers bind to the looper of the thread that
 * built the manager, so callbacks run there. Callbacks are read at delivery time, so clearing one
 * before its reply arrives drops that reply.
 */
package com.valnovio.impp.business.membercard;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovio.impp.net.ApiResponse;

public class MembershipCardManager {
    private final String serviceName = "MEMBERSHIP_CARD";
    /**
     * These action names must equal the literals RequestTask checks to pick a handler; a name it
     * does not know gets no reply.
     */
    private final String getCardInfoAction = "GET_CARD_INFO";
    private final String getMerchantListAction = "GET_MERCHANT_LIST";
    private final String merchantUploadAction = "MERCHANT_UPLOAD";

    CardInfoCallback cardInfoCallback = null;
    MerchantListCallback merchantListCallback = null;
    UploadCallback uploadCallback = null;
    private String logTag = "IMPP";

    /**
     * Must run on a thread with a Looper, since each no-argument Handler binds to the current
     * thread's looper and throws otherwise.
     */
    public MembershipCardManager() {
        this.cardInfoHandler = new CardInfoHandler(this);
        this.merchantListHandler = new MerchantListHandler(this);
        this.uploadHandler = new MerchantUploadHandler(this);
    }

    Handler cardInfoHandler;
    Handler merchantListHandler;
    Handler uploadHandler;

    /**
     * Builds one Merchant per MERCHANT_LIST entry, in array order; a missing text key throws
     * JSONException and fails the whole list. Empty LATITUDE or LONGITUDE becomes 0.0; otherwise
     * the text must parse as a double, e.g. "31.2" gives 31.2.
     */
    final ArrayList parseMerchantList(ApiResponse rsp) throws JSONException {
        JSONArray merchantList = rsp.getActionInfo().getJSONArray("MERCHANT_LIST");
        ArrayList merchantArray = new ArrayList();
        for (int i = 0; i < merchantList.length(); i++) {
            Merchant merchant = new Merchant();
            merchant.setMerchantId(merchantList.getJSONObject(i).getString("MERCHANT_ID"));
            merchant.setName(merchantList.getJSONObject(i).getString("NAME"));
            merchant.setPhone(merchantList.getJSONObject(i).getString("PHONE"));
            merchant.setProvince(merchantList.getJSONObject(i).getString("PROVINCE"));
            merchant.setCity(merchantList.getJSONObject(i).getString("CITY"));
            merchant.setArea(merchantList.getJSONObject(i).getString("AREA"));
            merchant.setStreet(merchantList.getJSONObject(i).getString("STREET"));
            merchant.setStreetNumber(merchantList.getJSONObject(i).getString("STREET_NUMBER"));
            merchant.setBusLine(merchantList.getJSONObject(i).getString("BUS_LINE"));
            String latitude = merchantList.getJSONObject(i).getString("LATITUDE");
            if (latitude.equals("")) {
                merchant.setLatitude(0.0);
            } else {
                merchant.setLatitude(Double.parseDouble(latitude));
            }
            String longitude = merchantList.getJSONObject(i).getString("LONGITUDE");
            if (longitude.equals("")) {
                merchant.setLongitude(0.0);
            } else {
                merchant.setLongitude(Double.parseDouble(longitude));
            }
            merchantArray.add(merchant);
        }
        return merchantArray;
    }

    /**
     * The card name is read from the EXPIRY_DAY key. Empty VALID_DAYS or VALID_COUNT becomes 0 and
     * empty BALANCE becomes "0"; otherwise the counts must be integer text, e.g. "30" gives 30
     * remaining days, while the balance stays text.
     */
    final MemberCardInfo parseCardInfo(ApiResponse rsp) throws JSONException {
        MemberCardInfo cardInfo = new MemberCardInfo();
        cardInfo.setCardName(rsp.getActionInfoString("EXPIRY_DAY"));
        String validDays = rsp.getActionInfoString("VALID_DAYS");
        if (validDays.equals("")) {
            cardInfo.setRemainingDays(0);
        } else {
            cardInfo.setRemainingDays(Integer.parseInt(validDays));
        }
        String validCount = rsp.getActionInfoString("VALID_COUNT");
        if (validCount.equals("")) {
            cardInfo.setPoints(0);
        } else {
            cardInfo.setPoints(Integer.parseInt(validCount));
        }
        String balance = rsp.getActionInfoString("BALANCE");
        if (balance.equals("")) {
            cardInfo.setBalance("0");
        } else {
            cardInfo.setBalance(balance);
        }
        return cardInfo;
    }

    public void clearCardInfoCallback() {
        this.cardInfoCallback = null;
    }

    public void setCardInfoCallback(CardInfoCallback cardInfoCallback) {
        this.cardInfoCallback = cardInfoCallback;
    }

    public void setMerchantListCallback(MerchantListCallback merchantListCallback) {
        this.merchantListCallback = merchantListCallback;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * A null id is only logged and no callback fires. If building the request throws, the
     * card-info callback is called directly on this thread, so one should already be set.
     */
    public void queryCardInfo(String appCardId) {
        if (appCardId == null) {
            Log.d(logTag, "获取卡信息，应用卡号为空");
            return;
        }

        JSONObject appCardIdMap = new JSONObject();

        try {
            appCardIdMap.put("APPCARD_ID", appCardId);
            Thread thread = new Thread(new RequestTask(this, appCardIdMap, getCardInfoAction));
            thread.start();
        } catch (Exception e) {
            cardInfoCallback.onCardInfoFailed(e.getMessage());
        }
    }

    /**
     * NaN or infinite coordinates make JSONObject.put throw, which reports a failed upload at once
     * on this thread; the handler later reports only success or failure, not the reply content.
     */
    public void uploadMerchantLocation(String merchantId, double latitude, double longitude) {
        JSONObject merchantInfo = new JSONObject();
        try {
            merchantInfo.put("MERCHANT_ID", merchantId);
            merchantInfo.put("LATITUDE", latitude);
            merchantInfo.put("LONGITUDE", longitude);

            Thread thread = new Thread(new RequestTask(this, merchantInfo, merchantUploadAction));
            thread.start();
        } catch (Exception e) {
            this.uploadCallback.onUploadResult(false);
        }
    }

    /**
     * A null id or a zero page start or size is only logged, with no callback; negatives are not
     * rejected. Numbers go out as text, e.g. page 1 of size 20 sends PAGE_POS "1" and PAGE_SIZE
     * "20".
     */
    public void queryMerchantList(String appCardId, int pageStartFrom, int pageSize) {
        if (appCardId == null || pageStartFrom == 0 || pageSize == 0) {
            Log.d(logTag, "获取商户列表，参数有误");
            return;
        }

        JSONObject userInfoMap = new JSONObject();

        try {
            userInfoMap.put("APPCARD_ID", appCardId);
            userInfoMap.put("PAGE_POS", Integer.toString(pageStartFrom));
            userInfoMap.put("PAGE_SIZE", Integer.toString(pageSize));
            Thread thread = new Thread(new RequestTask(this, userInfoMap, getMerchantListAction));
            thread.start();
        } catch (Exception e) {
            merchantListCallback.onError(e.getMessage());
        }
    }

    public void clearMerchantListCallback() {
        this.merchantListCallback = null;
    }

    public void clearUploadCallback() {
        this.uploadCallback = null;
    }

}
