/*
 * Resets the printer. When the marginLeft or width attributes are given in millimetres, it then
 * sends them converted to dots at the dpi attribute, which is 203 by default.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

public class InitNode extends EscPosNode {

    @Override
    public void writeTo(EscPos pos) throws IOException {

        // Start the printer with a fresh context:
        pos.init();

        // Configure the layout:
        final int dpi = getDpi();
        final Integer leftMarginMM = getMarginLeft();
        // Each setting is sent only when its attribute is present, and only after init, so it
        // applies to the fresh context.
        if (leftMarginMM != null) {
            pos.setLeftMargin(Unit.MM.toDots(leftMarginMM, dpi));
        }
        final Integer widthMM = getWidth();
        if (widthMM != null) {
            pos.setPrintableWidth(Unit.MM.toDots(widthMM, dpi));
        }
    }

    public Integer getWidth() {
        return getIntAttribute("width", null);
    }

    public Integer getMarginLeft() {
        return getIntAttribute("marginLeft", null);
    }

    public int getDpi() {
        return getIntAttribute("dpi", 203);
    }
}
