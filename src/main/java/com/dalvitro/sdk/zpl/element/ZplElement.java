package com.dalvitro.sdk.zpl.element;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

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
        // Written as UTF-8, the encoding that ^CI28 selects and formatField escapes with; no
        // ^XA/^XZ is added here.
        outputStream.write(zplString.getBytes(StandardCharsets.UTF_8));
    }
}
