/*
 * Holds a page's width, height and content; writing the page to a printer socket delegates
 * entirely to the content.
 */
package com.soltatec.utils.printer;

import tprinter.connection.PrinterSocket;

public class PrintPage {
    public final int page_w;
    public final int page_h;
    public final PrintContent content;

    public PrintPage(int page_w, int page_h, PrintContent content) {
        this.page_w = page_w;
        this.page_h = page_h;
        this.content = content;
    }

    public void writeTo(PrinterSocket socket) throws Exception {
        content.writeTo(socket);
    }
}
