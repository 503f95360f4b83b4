package com.dramenia.UnionPayLib.message;

/**
 * Card data read by the crypto engine for a request without token.
 */
public class CardInfo {
    private String accountNumber;
    private String track2Data;
    private String track3Data;
    private String dynamicKeyData;

    /**
     * All four values are kept as given, null included; nothing here checks or formats them.
     */
    public CardInfo(String accountNumber, String track2Data, String track3Data, String dynamicKeyData) {
        this.accountNumber = accountNumber;
        this.track2Data = track2Data;
        this.track3Data = track3Data;
        this.dynamicKeyData = dynamicKeyData;
    }

    /** account number */
    public String getAccountNumber() {
        return accountNumber;
    }

    /** track 2 data */
    public String getTrack2Data() {
        return track2Data;
    }

    /** track 3 data */
    public String getTrack3Data() {
        return track3Data;
    }

    /** dynamic key data */
    public String getDynamicKeyData() {
        return dynamicKeyData;
    }
}
