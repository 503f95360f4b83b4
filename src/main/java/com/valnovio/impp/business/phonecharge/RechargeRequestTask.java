/*
 * Background job that sends one request under "HUA_FEI" and parses the reply according to the
 * action. It then hands the result or the error text back to the given Handler.
 */
package com.valnovio.impp.business.phonecharge;

import android.os.Handler;

import org.json.JSONObject;

import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

class RechargeRequestTask implements Runnable {
	final RechargeService service;
        private Handler handler;
        private JSONObject params;
        private String action;
	
	public RechargeRequestTask(RechargeService service, Handler handler, JSONObject params, String action) {
		this.service = service;
		this.handler = handler;
		this.params = params;
		this.action = action;
	}
	@Override
	public void run() {
	    
	    try {
	    	// This runs on the worker thread. Any exception from the network call or from parsing
	    	// becomes a 300 message carrying the exception text.
	    	ApiResponse response = ApiClient.getInstance().request(action, "HUA_FEI", params);
			Object data = null;
    		// Only GET_FEE_INFO and CREATE_BILL are parsed; any other action still sends a success
    		// message with null data.
    		if(action.equals("GET_FEE_INFO")){
    			data = service.parseFeeInfo(response);
    		} else if(action.equals("CREATE_BILL")){
    			data = service.parseBill(response);
    		}
    		
    		service.sendSuccess(handler, data);
		} catch (Exception e) {
			service.sendFailure(handler, e.getMessage());
		}
	}
    }
