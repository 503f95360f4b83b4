/*
 * Wraps a raw SD card error code under base kind 18, which getMessage shows in hex.
 */
package com.dramenia.UnionPayLib.exception;

public class SdCardErrorException extends SdCardException {
    private int code;

    public SdCardErrorException(int aCode) {
        super(18);
        code = aCode;
    }

    public int getCode() {
        return code;
    }
}
