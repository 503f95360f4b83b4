/*
 * Pairs a label with a value. Only the value can be read back.
 */
package com.valnovio.impp.business.phonecharge;

public class LabelValue {
    private String value;

    private String label;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
