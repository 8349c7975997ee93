/*
 * Contract for turning label text into printer commands and sending either encoded text or raw
 * bytes.
 */
package com.soltatec.app.printer.lib;

public interface PrintExecutor {
    String compile(String body, String encoding) throws Exception;

    void execute(String body, String encoding) throws Exception;

    void print(String content, String encoding) throws Exception;

    void print(byte[] content) throws Exception;
}
