/*
 * Entry point for phone top-up requests. queryFeeInfo and createBill each build a JSON body and
 * start a new thread running RechargeRequestTask. That task calls back into parseFeeInfo or
 * parseBill, then into sendSuccess or sendFailure. Results reach the caller's Handler as messages
 * with what 200 (parsed object) or 300 (error text), so the Handler's thread decides where the UI
 * work runs.
 */
package com.valnovio.impp.business.phonecharge;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.net.ApiResponse;

public class RechargeService {
    private static RechargeService instance;
    
    /**
     * The instance is created on the first call, and later calls return the same one.
     */
    public static RechargeService getInstance() {
	if (instance == null) {
	    instance = new RechargeService();
	}
	return instance;
    }
    
    void sendSuccess(Handler handler, Object data) {
	// obtainMessage(what, obj) takes a Message from the pool; 200 marks success and the result
	// travels in obj.
	handler.sendMessage(handler.obtainMessage(200, data));

    }

    final void sendFailure(Handler handler, Object data) {
	handler.sendMessage(handler.obtainMessage(300, data));
    }
    
    /**
     * Reads the location fields from the response's action info and turns each PAR_VALUE_INFO
     * entry into a LabelValue, with PAR_VALUE as label and ACTURE_VALUE as value. A missing array
     * or key throws JSONException, which the calling task reports as a failure.
     */
    protected AreaInfo parseFeeInfo(ApiResponse feeInfoJson)
	    throws JSONException {
	AreaInfo areaInfo = new AreaInfo();
	areaInfo.setAreaCode(feeInfoJson.getActionInfoString("AREA_CODE"));
	areaInfo.setCity(feeInfoJson.getActionInfoString("CITY"));
	areaInfo.setProvince(feeInfoJson.getActionInfoString("PROVINCE"));
	areaInfo.setZipCode(feeInfoJson.getActionInfoString("ZIPCODE"));
	areaInfo.setType(feeInfoJson.getActionInfoString("TYPE"));
	JSONArray parValues = feeInfoJson.getActionInfo().getJSONArray("PAR_VALUE_INFO");
	List list = new ArrayList();
	for (int i = 0; i < parValues.length(); i++) {
	    String name = parValues.getJSONObject(i).getString("PAR_VALUE");
	    String value = parValues.getJSONObject(i).getString("ACTURE_VALUE");
	    list.add(new LabelValue(name, value));

	}
	areaInfo.setParValues(list);
	return areaInfo;
    }
    
    public void queryFeeInfo(String phoneNumber, Handler handler) {
	JSONObject jsonObject = new JSONObject();
	try {
	    jsonObject.put("PHONE_NUMBER", phoneNumber);
	    // Only the put can fail here, before the thread starts; once the thread is running, errors
	    // are reported from inside the task.
	    new Thread(new RechargeRequestTask(this, handler, jsonObject, "GET_FEE_INFO")).start();
	} catch (JSONException e) {
	    sendFailure(handler, e.getMessage());
	}
    }
    
    public void createBill(String phoneNumber, String money, int appCardId, Handler handler) {
	JSONObject jsonObject = new JSONObject();
	try {
	    jsonObject.put("PHONE_NUMBER", phoneNumber);
	    jsonObject.put("PAR_VALUE", money);
	    // appCardId goes in as a JSON number, while the phone number and par value go in as
	    // strings.
	    jsonObject.put("APPCARD_ID", appCardId);
	    new Thread(new RechargeRequestTask(this, handler, jsonObject, "CREATE_BILL")).start();
	} catch (Exception e) {
	    sendFailure(handler, e.getMessage());
	}
    }

    /**
     * The order is built directly from the response's action info.
     */
    protected PaymentOrder parseBill(ApiResponse billResponse) {
	PaymentOrder paymentOrder = new PaymentOrder(billResponse.getActionInfo());
	return paymentOrder;
    }

}
