/*
 * Base checked exception for the library's SD card and server failures. It holds either a
 * caller-supplied message or a numeric error kind, and getMessage turns the kind into fixed
 * Chinese user text. Subclasses choose their kind in the constructor: 18 for raw card errors, 21
 * for failed operations, 30 for server replies. For kinds 18 and 30, getMessage casts back to the
 * subclass to fetch its extra data.
 */
package com.dramenia.UnionPayLib.exception;

import android.util.Log;

/***
 * 自定义SD卡异常
 *
 */
public class SdCardException extends Exception {
    /**
     * Stays 1 only when the String constructor is used, and that path returns the stored message
     * instead of reading this code.
     */
    private int errorCode = 1;

    private String message;

    private SdCardException() {
    }

    public SdCardException(int aErrorCode) {
        this();
        errorCode = aErrorCode;
    }

    public SdCardException(String aMsg) {
        this();
        message = aMsg;
    }

    public String getMessage() {
        String msg = "";
        // Only the String constructor sets message, and a non-null one takes priority over the
        // code table.
        if (this.message != null) {
            msg = message;
        } else {
            Log.i("UnionPayPaymentException", "UnionPayPaymentException mErrorCode " + errorCode);
            switch (errorCode) {
                case 2:
                    msg = "参数错误！";
                    break;
                case 6:
                    msg = "账单数据不正确";
                    break;
                case 7:
                    msg = "账单数据不正确";
                    break;
                case 8:
                    msg = "账单数据不正确";
                    break;
                case 9:
                    msg = "账单数据不正确";
                    break;
                case 11:
                case 12:
                    msg = "向服务器请求数据失败";
                    break;
                case 16:
                    msg = "未插入SD卡";
                    break;
                case 17:
                    msg = "插入的SD卡不是智能卡！";
                    break;
                case 18:
                    // Kind 18 is the value SdCardErrorException passes up, so the cast reads that
                    // subclass's raw code; for example, code 255 gives "0xff".
                    msg = "操作SD卡错误，错误码:0x" + Integer.toHexString(((SdCardErrorException) this).getCode());
                    break;
                case 19:
                    msg = "插入的SD卡为个人化！";
                    break;
                case 20:
                    msg = "操作SD卡超时！";
                    break;
                case 21:
                    msg = "操作SD卡失败！";
                    break;
                case 22:
                    msg = "操作SD卡失败(读取数据不正确)！";
                    break;
                case 23:
                    msg = "SD卡没有PBOC应用！";
                    break;
                case 24:
                    msg = "圈存失败！";
                    break;
                case 30:
                    // ServerResponseException overrides getMessage, so this call dispatches to its
                    // response-code lookup.
                    msg = ((ServerResponseException) this).getMessage();
                    break;
                case 229:
                    msg = "SD卡已锁定！";
                    break;
                default:
                    // Any kind not listed above, such as the default 1, falls back to the generic
                    // failure text.
                    msg = "操作失败";
            }
        }

        return msg;
    }
}
