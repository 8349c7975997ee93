/*
 * Wraps a raw command string as a label element whose output is the string's UTF-8 bytes,
 * unchanged and unescaped.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplCommand extends TsplElement {

    public final String command;

    public TsplCommand(String command) {
        this.command = command;
    }

    @Override
    public byte[] getTsplCommand() throws IOException {
        return command.getBytes(StandardCharsets.UTF_8);
    }
}
