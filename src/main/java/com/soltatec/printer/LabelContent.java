/*
 * Prepares label text before printing. compile pulls out @INPUT placeholders, printer-name lines,
 * an address-and-port pair and RESIZE commands, removes the directive text, and keeps the parsed
 * targets and scale factors. getContent then fills the inputs through the form, applies the last
 * resize and converts the result to ESC/POS commands for the given code page. getContent works on
 * the stripped text stored by compile, so an instance should come from compile.
 */
package com.soltatec.printer;

import android.util.Log;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.zpl.ZplResize;
import com.soltatec.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Lists;
import juno.util.Strings;

public class LabelContent {

    private static final Pattern PATTERN_PRINTER_NAME = Pattern.compile("(printername|PRINTERNAME):.+");
    /**
     * An IPv4 address, then a line break, then a port number on the next line.
     */
    private static final Pattern PATTERN_IP_PORT = Pattern.compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b((\\r\\n)|(\\n))(\\d+)");
    /**
     * Any single character may separate the two digit runs, so both RESIZE 1.5 and RESIZE 1,5
     * match.
     */
    private static final Pattern PATTERN_RESIZE = Pattern.compile("RESIZE +([0-9]+).([0-9]+)");

    public final String content;
    public final List<Input> inputs;
    public final List<PrinterSocket> printerNames;
    public final List<ZplResize> zplResizes;

    public LabelContent(String content, List<Input> inputs, List<PrinterSocket> printerNames, List<ZplResize> zplResizes) {
        this.content = content;
        this.inputs = inputs;
        this.printerNames = printerNames;
        this.zplResizes = zplResizes;
    }

    public static LabelContent compile(String content) {
        // Inputs are queried on the original text, before any directives are removed.
        List<Input> inputs = Input.query(content);
        ArrayList<PrinterSocket> printers = new ArrayList<>();
        content = extractPrinterByIp(extractPrinterNames(content, printers), printers);
        List<ZplResize> zplResizes = new ArrayList<>();
        content = extractResizeCommands(content, zplResizes);
        return new LabelContent(content, inputs, printers, zplResizes);
    }

    public static String extractPrinterNames(String content, List<PrinterSocket> ips) {
        Matcher matcherOfName = PATTERN_PRINTER_NAME.matcher(content);
        while (matcherOfName.find()) {
            String printer = matcherOfName.group();
            // The key is stripped case-insensitively along with one optional space. A line whose
            // value is not an IP is still removed but adds no printer, and IP printers get port
            // 9100.
            String ip = printer.replaceFirst("(?i)printername: ?", "");
            if (Utils.isIP(ip)) {
                ips.add(new NetPrinter(ip, 9100));
            }
            content = content.replace(printer, "");
        }
        return content;
    }

    public static String extractPrinterByIp(String content, List<PrinterSocket> ips) {
        Matcher matcherOfPort = PATTERN_IP_PORT.matcher(content);
        // Only the first address-port pair is used and removed; any later pairs stay in the
        // content.
        if (matcherOfPort.find()) {
            String ipPort = matcherOfPort.group();
            Matcher matcherOfIP = Utils.IP_PATTERN.matcher(ipPort);
            if (matcherOfIP.find()) {
                Matcher matcherOfNumber = Pattern.compile("\\d+$").matcher(ipPort);
                if (matcherOfNumber.find()) {
                    // Falls back to 9100 when the port text does not convert.
                    int port = Convert.toInt(matcherOfNumber.group(), 9100);
                    ips.add(new NetPrinter(matcherOfIP.group(), port));
                }
            }
            content = content.replace(ipPort, "");
        }
        return content;
    }

    public static String extractResizeCommands(String content, List<ZplResize> resizeCommands) {
        Matcher matcherOfPort = PATTERN_RESIZE.matcher(content);
        while (matcherOfPort.find()) {
            String resizeCommand = matcherOfPort.group();
            // For example, 'RESIZE 1.5' gives factor 1.5. Every RESIZE command is stripped, but
            // getContent applies only the last one.
            float scale = Convert.toFloat(resizeCommand.replace("RESIZE ", ""));
            ZplResize resize = new ZplResize();
            resize.factor = scale;
            resizeCommands.add(resize);
            content = content.replace(resizeCommand, "");
        }
        return content;
    }

    public String getContent(String codepage) throws Exception {
        // Opens the input form when placeholders were found; a cancel there throws and stops the
        // print.
        String output = Input.replaceInputsInContent(content, inputs);

        ZplResize resize = Lists.getLast(zplResizes);
        if (resize != null) {
            Log.d("LabelContent", "apply: resize:" + resize.factor);
            output = resize.scale(output);
        }

        return EscPosXmlParse.parseXml(output, false).convertToEscPosCommands(codepage);
    }

    public static byte[] getBytes(String content, String codepage) throws IOException {
        // An empty code page uses the platform default charset; an unknown charset name makes
        // getBytes throw UnsupportedEncodingException.
        if (Strings.isEmpty(codepage)) return content.getBytes();
        return content.getBytes(codepage);
    }
}
