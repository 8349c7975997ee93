package com.dalvitro.sdk.zpl.element;

import java.io.OutputStream;

public abstract class ZplElement {

    public abstract String getZplCode() throws Exception;

    /**
     * Wraps the code in ^XA/^XZ with CRLF, making a printable label of this element alone.
     */
    public String getZplCodeLabel() throws Exception {
        return "^XA\r\n"
                + getZplCode()
                + "\r\n^XZ\r\n";
    }

    public void writeTo(OutputStream outputStream) throws Exception {
        String zplString = getZplCode();
        // OutputStream.write(int) keeps only the low byte of each char, and no ^XA/^XZ is added
        // here.
        for (int i = 0; i < zplString.length(); i++) {
            outputStream.write(zplString.charAt(i));
        }
    }
}
