/*
 * Server-side failure with base kind 30 that may carry a two-character response code from the
 * payment host. getMessage looks the code up in a static table filled once when the class loads,
 * then builds a prefixed Chinese message. A missing code yields the plain request-failed text.
 */
package com.dramenia.UnionPayLib.exception;

import java.util.Hashtable;

public class ServerResponseException extends SdCardException {
    /**
     * Keys are exact two-character strings; the lookup is case-sensitive, so "a0" does not match
     * "A0".
     */
    private static Hashtable responseMessages = new Hashtable();
    private String responseCode;

    static {
        responseMessages.put("00", "交易成功");
        responseMessages.put("01", "发卡方原因拒绝该笔交易");
        responseMessages.put("03", "无效商户");
        responseMessages.put("04", "无法找到匹配的原交易");
        responseMessages.put("05", "报文合法性验证失败");
        responseMessages.put("06", "余额不足");
        responseMessages.put("07", "下一节点返回失败应答");
        responseMessages.put("13", "无效金额");
        responseMessages.put("14", "无效卡号（此账）");
        responseMessages.put("15", "无此发卡方");
        responseMessages.put("38", "超过允许的 PIN 试输入");
        responseMessages.put("40", "请求的功能尚不支持");
        responseMessages.put("51", "资金不足");
        responseMessages.put("54", "过期的卡");
        responseMessages.put("55", "不正确的 PIN");
        responseMessages.put("57", "不允许持卡人进行的交易");
        responseMessages.put("61", "超出金额限制");
        responseMessages.put("62", "受限制的卡");
        responseMessages.put("64", "原始金额错误");
        responseMessages.put("65", "超出取款 /消费次数限制");
        responseMessages.put("68", "发卡行响应超时");
        responseMessages.put("75", "允许的输入 PIN 次数超限");
        responseMessages.put("91", "发卡方不能操作");
        responseMessages.put("94", "重复交易");
        responseMessages.put("96", "银联处理中心系统异常、失效");
        responseMessages.put("98", "银联处理中心收不到发卡方应答");
        responseMessages.put("99", "本节点系统异常，无法提供服务");
        responseMessages.put("A0", "MAC 鉴别失败");
        responseMessages.put("Y3", "挂失的介质，需要解操作");
    }


    /**
     * With no response code, getMessage returns only the generic request-failed text.
     */
    public ServerResponseException() {
        super(30);
    }

    public ServerResponseException(String aResponseCode) {
        super(30);
        responseCode = aResponseCode;
    }


    public String getMessage() {
        String msg = "";
        if (responseCode == null) {
            msg = "向服务器请求失败";
        } else {
            // Worked example: "51" gives "错误码51,资金不足！", while an unknown "ZZ" gives
            // "错误码ZZ,向服务器请求失败".
            msg = "错误码" + responseCode + ",";
            String message = (String) responseMessages.get(responseCode);
            msg = message == null ? msg + "向服务器请求失败" : new StringBuilder(msg).append(message).append("！").toString();
        }

        return msg;
    }
}
