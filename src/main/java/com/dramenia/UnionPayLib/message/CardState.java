package com.dramenia.UnionPayLib.message;

/**
 * The plain values of the last request built, kept for the Load's result advice or reversal.
 */
public class CardState {
    private static String holderName;
    private static String cardDigits;
    private static String bankId;
    private static String extra;
    private static String serviceCode;
    private static String issueDate;

    static void loadFrom(TransactionRequest r) {
        holderName = r.getTerminalId();
        cardDigits = r.getTransAmount();
        bankId = r.getAccountNumber1();
        extra = r.getSubmitTime();
        serviceCode = r.getIcNumber();
        issueDate = r.getDcData();
    }

    /** terminal id */
    public static String getHolderName() {
        return holderName;
    }

    /** transaction amount */
    public static String getCardDigits() {
        return cardDigits;
    }

    /** account number */
    public static String getBankId() {
        return bankId;
    }

    /** submit time */
    public static String getExtra() {
        return extra;
    }

    /** IC number */
    public static String getServiceCode() {
        return serviceCode;
    }

    /** DC data */
    public static String getIssueDate() {
        return issueDate;
    }

    public static void setIssueDate(String dcData) {
        issueDate = dcData;
    }
}
