package com.dramenia.UnionPayLib.message;

/**
 * One item of the card's details: a code (11 = card number) and its value.
 */
public class DisplayItem {
    private int code;
    /**
     * Kept as given, null included, with no check against the code.
     */
    private Object value;

    public DisplayItem(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public Object getValue() {
        return value;
    }
}
