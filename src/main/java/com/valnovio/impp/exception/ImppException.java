package com.valnovio.impp.exception;

/**
 * Impp异常
 */
public class ImppException extends Exception {


    /**
     * Stays -1 when the one-argument constructor is used, so callers can tell that no code was
     * supplied.
     */
    private int errorCode = -1;

    /**
     * 构造函数
     *
     * @param message 错误消息
     */
    public ImppException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message   错误消息
     * @param errorCode 错误代码
     */
    public ImppException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

}
