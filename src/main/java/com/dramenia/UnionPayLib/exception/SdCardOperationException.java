/*
 * Reports a failed SD card operation under base kind 21 and keeps the raw code.
 */
package com.dramenia.UnionPayLib.exception;

public class SdCardOperationException extends SdCardException {
    private int code;

    public SdCardOperationException(int aCode) {
        super(21);
        code = aCode;
    }
}
