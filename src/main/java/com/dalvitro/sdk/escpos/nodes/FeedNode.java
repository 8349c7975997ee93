/*
 * Advances the paper by the "lines" attribute, or by one line when that attribute is absent.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

public class FeedNode extends EscPosNode {

    public int getLines() {
        return getIntAttribute("lines", 1);
    }

    @Override
    public void writeTo(EscPos pos) throws IOException {
        pos.feed(getLines());
    }
}
