package com.dramenia.UnionPayLib.message;

/**
 * Card data read by the crypto engine for a request without token.
 */
public class CardInfo {
    private String cardDigits;
    private String bankId;
    private String serviceCode;
    private String extra;

    public CardInfo(String cardDigits, String bankId, String serviceCode, String extra) {
        this.cardDigits = cardDigits;
        this.bankId = bankId;
        this.serviceCode = serviceCode;
        this.extra = extra;
    }

    /** account number */
    public String getCardDigits() {
        return cardDigits;
    }

    /** track 2 data */
    public String getBankId() {
        return bankId;
    }

    /** track 3 data */
    public String getServiceCode() {
        return serviceCode;
    }

    /** dynamic key data */
    public String getExtra() {
        return extra;
    }
}
