/*
 * Checked exception for TLV parse errors; its printStackTrace prints extMessage to standard error
 * before the usual trace.
 */
package com.dramenia.UnionPayLib.tlv;

public class TlvException extends Exception {
    private String extMessage;


    public TlvException(String aMsg) {
        super(aMsg);
    }


    public void printStackTrace() {
        System.err.println("TLVParser extMessage " + extMessage);
        super.printStackTrace();
    }
}
