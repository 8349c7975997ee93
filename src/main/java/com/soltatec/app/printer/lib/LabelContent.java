/*
 * Turns raw label text into a compiled job. compile records the placeholders, turns
 * printer-address directives into printer sockets and RESIZE directives into scale settings, and
 * strips those directives from the text. Placeholders are read before any directive is removed.
 * getContent then fills the placeholders through the form, applies the last resize and converts
 * the result into ESC/POS command text in the given encoding.
 */
package com.soltatec.app.printer.lib;

import android.util.Log;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.zpl.ZplResize;
import com.soltatec.utils.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Lists;
import juno.util.Strings;

public class LabelContent {
    /**
     * Without DOTALL, .+ stops at a line break, so each match is a single directive line.
     */
    private static final Pattern PATTERN_PRINTER_NAME = Pattern.compile("(printername|PRINTERNAME):.+");
    /**
     * Matches an IPv4 address followed by a line break and, on the next line, a number used as the
     * port.
     */
    private static final Pattern PATTERN_IP_PORT = Pattern.compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b((\\r\\n)|(\\n))(\\d+)");
    private static final Pattern PATTERN_RESIZE = Pattern.compile("RESIZE +([0-9]+).([0-9]+)");

    public final List<Input> inputs;
    public final List<PrinterSocket> printerNames;
    public final List<ZplResize> zplResizes;
    public final String content;

    public LabelContent(String content, List<Input> inputs, List<PrinterSocket> printerNames, List<ZplResize> zplResizes) {
        this.content = content;
        this.inputs = inputs;
        this.printerNames = printerNames;
        this.zplResizes = zplResizes;
    }

    public static LabelContent compile(String content) {
        List<Input> variables = Input.query(content);
        ArrayList<PrinterSocket> printerNames = new ArrayList<>();
        content = extractPrinterNames(content, printerNames);
        content = extractPrinterByIp(content, printerNames);
        List<ZplResize> zplResizes = new ArrayList<>();
        content = extractResizeCommands(content, zplResizes);
        return new LabelContent(content, variables, printerNames, zplResizes);
    }

    public static String extractPrinterNames(String data, List<PrinterSocket> list) {
        Matcher matcher = PATTERN_PRINTER_NAME.matcher(data);
        while (matcher.find()) {
            String group = matcher.group();
            // Strips the prefix in any letter case plus one optional space; a line whose remainder
            // is not an IP is still removed but adds no printer.
            String address = group.replaceFirst("(?i)printername: ?", "");
            if (Utils.isIP(address)) {
                // Printers named this way always use port 9100.
                list.add(new NetPrinter(address, 9100));
            }
            data = data.replace(group, "");
        }
        return data;

    }

    public static String extractPrinterByIp(String data, List<PrinterSocket> list) {
        Matcher matcher = PATTERN_IP_PORT.matcher(data);
        // Only the first address-and-port pair is used; any later ones stay in the content.
        if (matcher.find()) {
            String group = matcher.group();
            Matcher ipMatcher = Utils.IP_PATTERN.matcher(group);
            if (ipMatcher.find()) {
                Pattern portPattern = Pattern.compile("\\d+$");
                Matcher portMatcher = portPattern.matcher(group);
                if (portMatcher.find()) {
                    String port = portMatcher.group();
                    // A port that fails to convert falls back to 9100.
                    NetPrinter printer = new NetPrinter(ipMatcher.group(), Convert.toInt(port, 9100));
                    list.add(printer);
                }
            }
            data = data.replace(group, "");
        }
        return data;
    }

    public static String extractResizeCommands(String content, List<ZplResize> zplResizes) {
        Matcher matcher = PATTERN_RESIZE.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            // Example: RESIZE 1.5 leaves 1.5, which converts to the factor 1.5.
            String scale = group.replace("RESIZE ", "");
            float factor = Convert.toFloat(scale);
            ZplResize resize = new ZplResize();
            resize.factor = factor;
            zplResizes.add(resize);
            // Every RESIZE directive is removed and recorded, but getContent applies only the last
            // one.
            content = content.replace(group, "");
        }
        return content;

    }

    /**
     * An empty encoding uses the platform default charset. Otherwise the content is already one
     * char per printer byte (EscPosXmlParse.convertToEscPosCommands with that encoding).
     */
    public static byte[] getBytes(String content, String encoding) throws IOException {
        return Strings.isEmpty(encoding) ? content.getBytes() : content.getBytes(StandardCharsets.ISO_8859_1);
    }

    public String getContent(String encoding) throws Exception {
        // May show the input form and block until the user answers; a cancel throws here, before
        // any scaling or conversion.
        String body = Input.replaceInputsInContent(this.content, inputs);
        ZplResize last = Lists.getLast(zplResizes);
        if (last != null) {
            Log.d("LabelContent", "apply: resize:" + last.factor);
            body = last.scale(body);
        }
        // Conversion comes last, so the resize works on the filled-in text and the encoding
        // applies to the final commands.
        return EscPosXmlParse.parseXml(body, false).convertToEscPosCommands(encoding);
    }
}
