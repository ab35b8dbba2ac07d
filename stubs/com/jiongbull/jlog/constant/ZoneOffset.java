// Stand-in for JLog's com.jiongbull.jlog.constant.ZoneOffset: the time zone JLog stamps its logs with.
package com.jiongbull.jlog.constant;

public enum ZoneOffset {
    /**
     * JLog itself lists many more offsets.
     */
    P0800("+08:00");

    private final String value;

    ZoneOffset(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
