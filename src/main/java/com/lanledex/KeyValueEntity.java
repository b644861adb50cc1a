/*
 * Holds two strings, value and value_alis, with plain accessors; both start null and are never
 * checked.
 */
package com.lanledex;

public class KeyValueEntity {
    private String value;
    private String value_alis;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue_alis() {
        return value_alis;
    }

    public void setValue_alis(String value_alis) {
        this.value_alis = value_alis;
    }
}
