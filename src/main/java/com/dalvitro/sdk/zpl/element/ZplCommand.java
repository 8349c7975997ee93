package com.dalvitro.sdk.zpl.element;

/**
 * Raw ZPL code, written as given.
 */
public class ZplCommand extends ZplElement {

    public final String code;

    public ZplCommand(String code) {
        this.code = code;
    }

    @Override
    public String getZplCode() {
        return code;
    }
}
