/*
 * Builds app store requests and turns the server's replies into model objects. Each method puts
 * its business fields into a JSONObject and passes it to the shared ApiClient with an action name
 * and a channel, "APS" or "PAYMENT". It then reads the reply's action info into AppInfo, CardInfo,
 * AppType, PaymentOrder or result-list objects. Some methods write the reply straight into a
 * CardInfo the caller passed in. Failures from the client, crypto and JSON parsing all pass to the
 * caller unchanged. updateAppStatus holds the most logic: it merges server status into the
 * caller's CardInfo objects and returns those whose card id or ACSN changed.
 */
package com.valnovio.impp.appstore;

import android.text.TextUtils;

import com.valnovio.impp.model.AdvertList;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.model.AppListResult;
import com.valnovio.impp.model.AppType;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.model.PurchasedAppList;
import com.valnovio.impp.model.SpecialApp;
import com.valnovio.impp.data.CardItem;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 应用商店 APS / PAYMENT 接口的请求封装：把业务字段拼进 JSONObject，交给 ApiClient 发送
public class AppService {

    /**
     * The single instance is created when the class loads, and the constructor is private, so
     * getInstance is the only way to reach this class.
     */
    private static AppService INSTANCE = new AppService();
    /**
     * Every method sends through this one client and builds its request body fresh on each call.
     */
    private ApiClient client;

    private AppService() {
        client = ApiClient.getInstance();
    }

    public static AppService getInstance() {
        return INSTANCE;
    }

    // 取得广告应用信息
    public SpecialApp getSpecialApp(String advertId, String imageSize) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        // The whole reply action info goes to the SpecialApp constructor, so this method checks no
        // reply field itself.
        json.put("ADVERT_ID", advertId);
        json.put("IMAGE_SIZE", imageSize);
        ApiResponse rsp = client.request("GET_SPECIAL_APP", "APS", json);
        return new SpecialApp(rsp.getActionInfo());
    }

    // 获取支付脚本
    public String getPayScript(String uid, String appId, String appName,
            String orderId) throws ImppException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        JSONObject json = new JSONObject();
        json.put("UID", uid);
        json.put("APP_ID", appId);
        json.put("NAME", appName);
        json.put("ORDER_ID", orderId);
        // This call uses the PAYMENT channel rather than APS, and returns only the PAY_SCRIPT
        // field of the reply.
        ApiResponse rsp = client.request("GET_PAY_DATA", "PAYMENT", json);
        return rsp.getActionInfoString("PAY_SCRIPT");
    }

    // 取得推荐应用
    public ArrayList getRecommendApps(String imageSize) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("IMAGE_SIZE", imageSize);
        ApiResponse rsp = client.request("GET_RECOMMEND_APP", "APS", json);
        // getJSONArray throws JSONException when APP_LIST is absent, so a missing list fails the
        // call, while an empty array gives an empty list.
        JSONArray array = (rsp.getActionInfo()).getJSONArray("APP_LIST");
        ArrayList recommendApps = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            recommendApps.add(new AppInfo(array.getJSONObject(i)));
        }
        return recommendApps;
    }

    // 获取可用的支付方式列表
    public ArrayList getPaymentTypes(String transId, String pid, String appId)
            throws ImppException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("TRANS_ID", transId);
        json.put("PID", pid);
        json.put("APP_ID", appId);
        // This call uses the PAYMENT channel, and each entry of the reply's LIST becomes one
        // CardItem, in server order.
        ApiResponse rsp = client.request("GET_PAYMENT_TYPES", "PAYMENT", json);
        JSONObject rspMsg = rsp.getActionInfo();
        JSONArray array = rspMsg.getJSONArray("LIST");
        ArrayList pays = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject pay = array.getJSONObject(i);
            // NAME is required and getString throws if it is missing, while CH_NAME, URL and
            // DESCRIPTION use optString, which gives "" when absent.
            pays.add(new CardItem(pay.getString("NAME"), pay.optString("CH_NAME"),
                    pay.optString("URL"), pay.optString("DESCRIPTION")));
        }
        return pays;
    }

    // 更新应用激活等状态, 返回 APPCARD_ID 或 ACSN 有变化的应用列表
    public Vector updateAppStatus(Vector appInfoVector) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // The request lists the APP_ID and VERSION of each local app in vector order; an empty
        // vector sends an empty CLIENT_APP_LIST.
        JSONArray jsonArray = new JSONArray();
        // This collects only apps whose card id or ACSN changed; its entries are the caller's own
        // CardInfo objects, changed in place.
        Vector apps = new Vector();
        for (int i = 0; i < appInfoVector.size(); i++) {
            JSONObject sApp = new JSONObject();
            CardInfo cardInfo = (CardInfo) appInfoVector.get(i);
            sApp.put("APP_ID", cardInfo.getAppId());
            sApp.put("VERSION", cardInfo.getVersion());
            jsonArray.put(sApp);
        }
        JSONObject json = new JSONObject();
        json.put("CLIENT_APP_LIST", jsonArray);
        ApiResponse rsp = client.request("GET_APP_STATUS", "APS", json);
        JSONObject rspMsg = rsp.getActionInfo();
        JSONArray array = rspMsg.getJSONArray("APP_LIST");
        for (int i = 0; i < array.length(); i++) {
            JSONObject appJson = array.getJSONObject(i);
            String appId = appJson.getString("APP_ID");
            // STATUS, IS_ACTIVE and ACTIVATE_FEE are required and getInt throws if any is missing;
            // the optional fields default just below.
            int status = appJson.getInt("STATUS");
            boolean isActivated = false;
            // Only the exact value 1 counts as active, so 0 or 2 both leave isActivated false.
            if (1 == appJson.getInt("IS_ACTIVE"))
                isActivated = true;
            int activateFee = appJson.getInt("ACTIVATE_FEE");
            String appcardId = null;
            if (appJson.has("APPCARD_ID"))
                appcardId = appJson.getString("APPCARD_ID");
            String acsn = null;
            if (appJson.has("ACSN"))
                acsn = appJson.getString("ACSN");
            String adText = "";
            if (appJson.has("AD_TEXT"))
                adText = appJson.getString("AD_TEXT");
            // The value -1 stands for a missing VALID_DAY.
            int validDays = -1;
            if (appJson.has("VALID_DAY"))
                validDays = appJson.getInt("VALID_DAY");
            String upgrade = "";
            if (appJson.has("UPGRADE_APP"))
                upgrade = appJson.getString("UPGRADE_APP");
            // The app ids are matched case-insensitively in a linear scan, and a server entry with
            // no local match is skipped.
            for (int j = 0; j < appInfoVector.size(); j++) {
                CardInfo app = (CardInfo) appInfoVector.get(j);
                if (app.getAppId().equalsIgnoreCase(appId)) {
                    boolean needUpdate = false;
                    // 本地状态为 0 时不接受服务端返回的状态 6
                    if (!(app.getStatus() == 0 && status == 6))
                        app.setStatus(status);

                    // These setters run on every match, so a reply without AD_TEXT clears the
                    // local text to "" and one without VALID_DAY sets -1.
                    app.setAdText(adText);
                    app.setValidDays(validDays);

                    app.setActive(isActivated);
                    app.setActivateFee(activateFee);
                    app.setUpgradeApp(upgrade);
                    // 已激活时, 以服务端返回的 APPCARD_ID / ACSN 为准
                    if (isActivated) {
                        // The local getAppCardId and getServiceNumber values must not be null here, or
                        // equalsIgnoreCase throws NullPointerException.
                        if (!TextUtils.isEmpty(appcardId)
                                && !app.getAppCardId().equalsIgnoreCase(appcardId)) {
                            // An empty or missing server id leaves the local value alone, and ids
                            // equal apart from case, such as "a1" and "A1", count as unchanged.
                            app.setAppCardId(appcardId);
                            needUpdate = true;
                        }
                        if (!TextUtils.isEmpty(acsn) && !app.getServiceNumber().equalsIgnoreCase(acsn)) {
                            app.setServiceNumber(acsn);
                            needUpdate = true;
                        }
                    }
                    // needUpdate can only become true inside the isActivated branch, so an app the
                    // server reports as inactive is never returned.
                    if (needUpdate) {
                        apps.add(app);
                    }
                    // The break stops at the first match, so if the input holds the same id twice,
                    // only the first copy is updated.
                    break;
                }
            }

        }
        // Changes to status, fee or active flag alone do not add an app here; the caller sees them
        // only through the objects it passed in.
        return apps;
    }

    // 取得应用下载信息,填充 cardInfo
    public void fillAppDetails(CardInfo cardInfo, String imageSize) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        // The app id comes from the passed CardInfo, and the reply is written back into that same
        // object.
        json.put("APP_ID", cardInfo.getAppId());
        json.put("IMAGE_SIZE", imageSize);
        ApiResponse rsp = client.request("APP_DOWNLOAD", "APS", json);
        // The setters run in order, so if a later read throws, the fields already set stay changed
        // on cardInfo.
        cardInfo.setAppCardId(rsp.getActionInfoString("APPCARD_ID"));
        cardInfo.setServiceNumber(rsp.getActionInfoString("ACSN"));
        cardInfo.setVersion(rsp.getActionInfoString("VERSION"));
        cardInfo.setUrl(rsp.getActionInfoString("URL"));
        cardInfo.setDescription(rsp.getActionInfoString("DES"));
        // IMAGE_URL is read with optString, so a missing or empty value keeps the image URL
        // cardInfo already had.
        String imageUrl = rsp.getActionInfo().optString("IMAGE_URL");
        if (!TextUtils.isEmpty(imageUrl)) {
            cardInfo.setImageUrl(imageUrl);
        }
    }

    // 激活免费应用
    public void activateFreeApp(CardInfo cardInfo, String uid, String pid)
            throws ImppException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("APP_ID", cardInfo.getAppId());
        json.put("UID", uid);
        json.put("PID", pid);
        // Unlike activateApp, which returns a PaymentOrder and touches no CardInfo, this writes
        // the activation reply straight into cardInfo.
        ApiResponse rsp = client.request("FREE_APP_ACTIVATION", "APS", json);
        // The same required fields as fillAppDetails, and setActive runs only if every read
        // succeeds.
        cardInfo.setAppCardId(rsp.getActionInfoString("APPCARD_ID"));
        cardInfo.setServiceNumber(rsp.getActionInfoString("ACSN"));
        cardInfo.setVersion(rsp.getActionInfoString("VERSION"));
        cardInfo.setUrl(rsp.getActionInfoString("URL"));
        cardInfo.setDescription(rsp.getActionInfoString("DES"));
        cardInfo.setActive(true);
    }

    // 获取应用总量
    public int getAppAmount() throws ImppException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        // A null body sends no business fields, and getInt throws if APP_AMOUNT is missing or
        // cannot be read as an int.
        ApiResponse rsp = client.request("GET_APP_AMOUNT", "APS", null);
        return (rsp.getActionInfo()).getInt("APP_AMOUNT");
    }

    // 获取应用信息
    public CardInfo getCardApp(String appId, String imageSize, String version, String sdk)
            throws ImppException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("APP_ID", appId);
        json.put("IMAGE_SIZE", imageSize);
        // VERSION is sent only when it is non-empty; for example, null or "" leaves the key out of
        // the request.
        if (!TextUtils.isEmpty(version))
            json.put("VERSION", version);
        // With org.json, putting a null value removes the key, so a null sdk sends no SDK field.
        json.put("SDK", sdk);
        ApiResponse rsp = client.request("GET_CARD_APP", "APS", json);
        return new CardInfo(rsp.getActionInfo());
    }

    // 获取购买过的应用列表
    public PurchasedAppList getPurchasedApps(String imageSize, String pageNo, String pageSize)
            throws ImppException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("IMAGE_SIZE", imageSize);
        // The page number and page size pass through as strings, unparsed, and PurchasedAppList
        // reads the whole reply.
        json.put("PAGE_NO", pageNo);
        json.put("PAGE_SIZE", pageSize);
        ApiResponse rsp = client.request("GET_PURCHASED_APP", "APS", json);
        return new PurchasedAppList(rsp.getActionInfo());
    }

    // 获取应用分类
    public ArrayList getAppTypes(String imageSize) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("IMAGE_SIZE", imageSize);
        ApiResponse rsp = client.request("GET_APP_TYPES", "APS", json);
        // getJSONArray throws when TYPE_LIST is absent, and each entry becomes one AppType in
        // server order.
        JSONArray array = (rsp.getActionInfo()).getJSONArray("TYPE_LIST");
        ArrayList appTypes = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            appTypes.add(new AppType(array.getJSONObject(i)));
        }
        return appTypes;
    }

    // 获取榜单
    public ArrayList getChartsApps(String imageSize, String sort) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("IMAGE_SIZE", imageSize);
        // The sort value is sent as given, and the reply is read the same way as in
        // getRecommendApps, from APP_LIST.
        json.put("SORT", sort);
        ApiResponse rsp = client.request("GET_CHARTS_APP", "APS", json);
        // getJSONArray throws if APP_LIST is missing, while an empty array gives an empty list.
        JSONArray jsons = (rsp.getActionInfo()).getJSONArray("APP_LIST");
        ArrayList chartsApps = new ArrayList();
        for (int i = 0; i < jsons.length(); i++) {
            chartsApps.add(new AppInfo(jsons.getJSONObject(i)));
        }
        return chartsApps;
    }

    // 获取广告图片列表
    public AdvertList getAdvertList(String fullSize, String specialSize) throws ImppException,
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        // The two image sizes are sent as separate fields, and AdvertList parses the whole reply.
        json.put("FULL_SIZE", fullSize);
        json.put("SPECIAL_SIZE", specialSize);
        ApiResponse rsp = client.request("GET_ADVERT_LIST", "APS", json);
        return new AdvertList(rsp.getActionInfo());
    }

    // 按 SORT_ID 分页获取应用列表
    public AppListResult getSortApps(String sortId, String imageSize, String pageNo,
            String pageSize) throws ImppException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        JSONObject json = new JSONObject();
        // The sort id and the paging values pass through unparsed, and AppListResult reads the
        // reply.
        json.put("SORT_ID", sortId);
        json.put("IMAGE_SIZE", imageSize);
        json.put("PAGE_NO", pageNo);
        json.put("PAGE_SIZE", pageSize);
        ApiResponse rsp = client.request("GET_SORT_APP", "APS", json);
        return new AppListResult(rsp.getActionInfo());
    }

    // 激活应用
    public PaymentOrder activateApp(String appId, String uid, String pid)
            throws ImppException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("APP_ID", appId);
        json.put("UID", uid);
        json.put("PID", pid);
        ApiResponse rsp = client.request("APP_ACTIVATION", "APS", json);
        // The whole activation reply goes to PaymentOrder, so this method reads no field of it.
        return new PaymentOrder(rsp.getActionInfo());
    }

    // 查找应用
    public AppListResult searchApps(String imageSize, String keywords, String pageNo,
            String pageSize) throws ImppException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        JSONObject json = new JSONObject();
        json.put("IMAGE_SIZE", imageSize);
        // The keywords are sent as given, with no trimming or checking, and the reply shares
        // AppListResult with getSortApps.
        json.put("KEYWORDS", keywords);
        json.put("PAGE_NO", pageNo);
        json.put("PAGE_SIZE", pageSize);
        ApiResponse rsp = client.request("SEARCH_APP", "APS", json);
        return new AppListResult(rsp.getActionInfo());
    }

}
