package com.dramenia.UnionPayLib.message;

/**
 * The plain values of the last request built, kept for the Load's result advice or reversal.
 */
public class CardState {
    /**
     * Static, so there is one copy per process, shared by every caller, and it holds only the last
     * request.
     */
    private static String terminalId;
    private static String transAmount;
    private static String accountNumber1;
    private static String submitTime;
    private static String icNumber;
    private static String dcData;

    /**
     * Overwrites all six values together, so they always come from the same request.
     */
    static void loadFrom(TransactionRequest r) {
        terminalId = r.getTerminalId();
        transAmount = r.getTransAmount();
        accountNumber1 = r.getAccountNumber1();
        submitTime = r.getSubmitTime();
        icNumber = r.getIcNumber();
        dcData = r.getDcData();
    }

    /** terminal id */
    public static String getTerminalId() {
        return terminalId;
    }

    /** transaction amount */
    public static String getTransAmount() {
        return transAmount;
    }

    /** account number */
    public static String getAccountNumber1() {
        return accountNumber1;
    }

    /** submit time */
    public static String getSubmitTime() {
        return submitTime;
    }

    /** IC number */
    public static String getIcNumber() {
        return icNumber;
    }

    /** DC data */
    public static String getDcData() {
        return dcData;
    }

    /**
     * Only dcData can change after loadFrom; the other five stay as that request gave them.
     */
    public static void setDcData(String dcData) {
        CardState.dcData = dcData;
    }
}
