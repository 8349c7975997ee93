/*
 * Compiles a line-based printer script into printer command strings. appendXScript feeds each line
 * of the body to write, which acts only on the xQR:, x1D:, xPDF417:, xCut: and xTxt: prefixes and
 * drives the shared ESCPos. It then pairs the line with the bytes produced, which takeStr drains
 * from the buffer. compile collects these rules and hands them with the body to
 * T2bReplacement.replace.
 */
package com.soltatec.utils.printer;

import com.soltatec.model.T2bReplacement;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;

import tprinter.connection.OutputStreamSocket;
import tprinter.escpos.ESCPos;

public class XScript implements Closeable {
    /**
     * Every command written through esc lands here, and only takeStr empties it, so one line's
     * bytes never reach the next rule.
     */
    public final ByteArrayOutputStream bytes = IOUtils.arrayOutputStream();
    public final ESCPos esc = new ESCPos(new OutputStreamSocket(bytes));

    /**
     * Removes every occurrence of the prefix, not only the leading one, then splits on commas, so
     * "x1D:2,60,123" gives ["2","60","123"] and a comma inside an argument splits it in two.
     */
    public static String[] getArgs(String str, String prefix) {
        return str.replace(prefix, "").split(",");
    }

    // Turns the buffered command bytes into a string (one char per byte) and clears the buffer.
    public String takeStr() {
        try {
            byte[] bs = bytes.toByteArray();
            char[] chs = new char[bs.length];

            for (int i = 0; i < bs.length; i++) {
                chs[i] = (char) bs[i];
            }

            return new String(chs);
        } finally {
            bytes.reset();
        }
    }

    /**
     * A line with none of the five prefixes writes nothing and adds no rule; x1D: needs three
     * arguments and xTxt: two, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public void write(List<T2bReplacement> rules, String line) {
        if (line.startsWith("xQR:")) {
            String args[] = getArgs(line, "xQR:");
            // QR, barcode and PDF417 output begins with esc.init(); the xCut: and xTxt: branches
            // do not call it, so their rules hold only their own commands.
            esc.init().printQR(args[0], 0x32, 4, 0x31);

            rules.add(new T2bReplacement(line, takeStr()));

        } else if (line.startsWith("x1D:")) {
            String[] args = getArgs(line, "x1D:");
            // Width comes first and height second, so "x1D:2,60,12345" gives w=2, h=60 and data
            // "12345"; alignment and HRI stay fixed at 0.
            int h = Convert.toInt(args[1].trim());
            int w = Convert.toInt(args[0].trim());
            byte align = 0;
            byte hri = 0;

            esc.init().printBarcode(args[2], (byte) 73, w, h, align, hri);

            rules.add(new T2bReplacement(line, takeStr()));

        } else if (line.startsWith("xPDF417:")) {
            String[] args = getArgs(line, "xPDF417:");
            esc.init().printPSDCode(args[0], 0, 8, 4, 0, 0, 0x30);

            rules.add(new T2bReplacement(line, takeStr()));

        } else if (line.startsWith("xCut:")) {
            esc.feed(2).cut();

            rules.add(new T2bReplacement(line, takeStr()));

        } else if (line.startsWith("xTxt:")) {
            String[] args = getArgs(line, "xTxt:");
            // Fields after the second default when absent;
            // "xTxt:2,1,false,true,false,c,true,true,Hi" gives double size, double strike,
            // centered, bold, underlined text "Hi".
            boolean doubleSize = Convert.toInt(args[0].trim()) == 2;
            int xMulti = Convert.toInt(args[1].trim());
            boolean yMulti = (2 < args.length) ? Convert.toBool(args[2].trim()) : false;
            boolean inverse = (3 < args.length) ? Convert.toBool(args[3].trim()) : false;
            boolean doubleStrike = (4 < args.length) ? Convert.toBool(args[4].trim()) : false;
            String alignment = (5 < args.length) ? args[5].trim().toUpperCase() : "L";
            boolean emphasis = (6 < args.length) ? Convert.toBool(args[6].trim()) : false;
            byte underline = 0;
            if (7 < args.length) {
                underline = Convert.toBool(args[7].trim()) ? (byte) 1 : (byte) 0;
            }
            String text = (8 < args.length) ? args[8].trim() : "";
            
            byte size = 0;
            if (doubleSize) {
                // 0x10 | 0x01 = 0x11.
                size = 0x10 | 0x01;
            }
            esc.charSize(size);
            
            esc.setInverse(inverse);
            esc.setDoubleStrike(doubleStrike);
            // Any alignment other than C or R, after uppercasing, falls back to left (0).
            switch (alignment) {
                case "C": esc.setAlignment((byte) 1); break;
                case "R": esc.setAlignment((byte) 2); break;
                case "L": esc.setAlignment((byte) 0); break;
                default: esc.setAlignment((byte) 0); break;
            }
            esc.setBold(emphasis);
            esc.setUnderline(underline);
            
            esc.print(text);

            rules.add(new T2bReplacement(line, takeStr()));
        }
    }
    
    static public void appendXScript(List<T2bReplacement> rules, String body) throws Exception {
        try (BufferedReader reader = new BufferedReader(new StringReader(body));) {
            String line;
            // One XScript serves the whole body, relying on takeStr resetting the buffer per line;
            // rules are appended to the caller's list in line order.
            try (XScript xScript = new XScript()) {
                while ((line = reader.readLine()) != null) {
                    xScript.write(rules, line);
                }
            }
        }
    }
    
    static public String compile(String body) throws Exception {
        List<T2bReplacement> rules = new ArrayList<>();
        appendXScript(rules, body);
        return T2bReplacement.replace(body, rules);
    }

    @Override
    public void close() throws IOException {
        // Closing a ByteArrayOutputStream has no effect; this only lets try-with-resources manage
        // the instance.
        bytes.close();
    }
}
