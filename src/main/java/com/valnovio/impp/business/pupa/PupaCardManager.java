/*
 * Sends card service actions to the server on background threads, and can report results to a
 * ChargeCallback on the main thread. Each argument-taking action checks for nulls, builds a JSON
 * request, and hands it with its action name to a new PersonalRequestTask on its own thread.
 * dispatchResult posts a result only while a callback is set. initSmartCard runs on the caller's
 * thread: it verifies the card, checks its state, and, if the card is not yet personalized,
 * fetches a script from the server and runs it.
 */
package com.valnovio.impp.business.pupa;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valnovio.impp.business.ChargeCallback;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.net.ApiClient;

import org.json.JSONObject;

public class PupaCardManager{

    /**
     * Service name sent with the card-init request.
     */
    private final String serviceName = "PUPA";
    
	ChargeCallback callback = null;
	private String logTag = "IMPP";
	private Handler handler;

	protected PupaCardManager() {
		// Bound to the main looper, so posted dispatchers run on the UI thread whichever worker
		// thread calls dispatchResult.
		handler = new Handler(Looper.getMainLooper());
	}

	// API结果回调
	final synchronized void dispatchResult(String forAction, int code,
			Object result) {
		// 如果用户调用了setCallback，那么回调它。否则，静默方式返回。
		if (null != callback) {
			// With no callback the result is dropped, and after clearCallback later results are
			// dropped the same way.
			handler.post(new CallbackDispatcher(this, code, forAction, result));
		}
	}
	

	/**
	 * 个人化智能SD卡
	 * @param json
	 * @throws ImppException
	 */
	void initSmartCard(JSONObject json) throws ImppException {
		try {
			CardPersonalizer accessor = new CardPersonalizer();
			//首先验证卡接口是否能使用
			if(!accessor.verifyCard()){
				// A failed verification stops everything before any server call.
				throw new ImppException("暂不可使用，请插入智能SD卡！");
			}
			//检查卡是否已经个人化
			boolean isInit = accessor.checkCardState();
			// A card that is already personalized needs no server request.
			if(!isInit){
				//若未个人化，则从服务器获取卡初始化脚本
				JSONObject result = ApiClient.getInstance()
						.request("CARD_INIT", serviceName, json).getActionInfo();
				String script = result.optString("SCRIPT");
				// optString returns "" for a missing SCRIPT, so absent and empty scripts both fail
				// here.
				if(TextUtils.isEmpty(script)){
					throw new ImppException("个人化智能SD卡失败！");
				}
				else{
					//否则，下发卡初始化脚本进行个人化
					accessor.runPersonalization(script);
				}
			}
		} catch (ImppException ie) {
			ie.printStackTrace();
			// ImppException is rethrown unchanged to keep its message; any other exception is
			// printed and replaced by a generic card error.
			throw ie;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ImppException("操作智能SD卡错误！");
		}
	}

	// API callback保存到Member变量，之后可使用api-client的异步模式。
	protected void clearCallback() {
		this.callback = null;
	}

	protected void setCallback(ChargeCallback callback) {
		this.callback = callback;
	}

	/**
	 * 获取smartcard使用状态
	 * 
	 * @param appCardId
	 */
	protected void checkPersonal(String appCardId) {
		// A null argument is only logged, so nothing is sent and the callback is not called.
		if (appCardId == null) {
			Log.d(logTag, "参数有误");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("APPCARD_ID", appCardId);
			// Each call starts its own thread, so concurrent requests run independently.
			Runnable runnable = new PersonalRequestTask(this, json,
					"CHECK_PERSONAL");
			new Thread(runnable).start();
		} catch (Exception e) {
			// Only failures while building the JSON or starting the thread reach this line; they
			// are reported on the caller's thread, not the main thread.
			this.callback.onResult("CHECK_PERSONAL", e.getMessage());
		}
	}

	/**
	 * 获取充值流水号
	 * 
	 * @param appCardId
	 * @param rechargeNum
	 */
	protected void createOrder(String appCardId, String rechargeNum) {
		// Both arguments are required, and either being null ends the call after logging.
		if (appCardId == null || rechargeNum == null) {
			Log.d(logTag, "参数有误");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("RECHARGE_NUM", rechargeNum);
			json.put("APPCARD_ID", appCardId);
			Runnable runnable = new PersonalRequestTask(this, json,
					"CREATE_ORDER");
			new Thread(runnable).start();
		} catch (Exception e) {
			this.callback.onResult("CREATE_ORDER", e.getMessage());
		}
	}

	/**
	 * 获取充值记录
	 * 
	 * @param appCardId
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 */
	protected void getRecords(String appCardId, String type, String pageNo,
			String pageSize) {
		// All four paging arguments must be non-null; they are sent as strings.
		if (appCardId == null || type == null || pageNo == null
				|| pageSize == null) {
			Log.d(logTag, "参数有误");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("APPCARD_ID", appCardId);
			json.put("TYPE", type);
			json.put("PAGE_NO", pageNo);
			json.put("PAGE_SIZE", pageSize);
			Runnable runnable = new PersonalRequestTask(this, json,
					"GET_RECORD");
			new Thread(runnable).start();
		} catch (Exception e) {
			this.callback.onResult("GET_RECORD", e.getMessage());
		}
	}

	/**
	 * 获取充值规则
	 */
	protected void getPriceList() {
		// Sent with an empty JSON body, since this action takes no arguments.
		JSONObject json = new JSONObject();
		try {
			Runnable runnable = new PersonalRequestTask(this, json,
					"GET_PRICE_LIST");
			new Thread(runnable).start();
		} catch (Exception e) {
			this.callback.onResult("GET_PRICE_LIST", e.getMessage());
		}
	}

	/**
	 * 查询余额
	 * 
	 * @param appCardId
	 */
	protected void getBalance(String appCardId) {
		// 如果为空，不作检查，直接返回。
		if (appCardId == null) {
			// Same null handling as the other actions: log and return without a callback.
			Log.d(logTag, "参数有误");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("APPCARD_ID", appCardId);
			Runnable runnable = new PersonalRequestTask(this, json,
					"GET_BALANCE");
			new Thread(runnable).start();
		} catch (Exception e) {
			this.callback.onResult("GET_BALANCE", e.getMessage());
		}
	}
}
