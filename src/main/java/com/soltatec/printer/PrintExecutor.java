/*
 * Declares what strategies call on a printer output: execute a command, print bytes or encoded
 * text, compile data.
 */
package com.soltatec.printer;

public interface PrintExecutor {
    void execute(String command, String encoding) throws Exception;

    void print(byte[] data) throws Exception;

    void print(String data, String encoding) throws Exception;

    String compile(String data, String encoding) throws Exception;
}
