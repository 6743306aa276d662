/*
 * Names push kinds; each constant carries a type string that getType returns.
 */
package com.milevo.toast.file.push;

public enum PushType {

    WAKE_UP("wakeup"),

    SD_CARD_PERMISSION("");

    private final String type;

    PushType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
