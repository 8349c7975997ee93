/*
 * Serves the HTTP endpoints of a web print bridge: listing printers, naming a default, reporting a
 * fixed status and feature set, printing submitted jobs, and converting images or PDF pages into
 * ZPL, ESC/POS or TSPL commands. Each print request is parsed into a device uid and connection,
 * and print() then routes it to a stored template (connection "ttb") or to a printer socket built
 * from the uid. Printer entries from available and defaultPrinter share one JSON shape made by
 * printerToJson, so the uid and connection a client reads there are what it must send back to the
 * write endpoints. The write endpoints return print failures as HTTP 200 with result false rather
 * than as error statuses.
 */
package com.soltatec.service;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageAndroid;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.android.AndroidBthPrinter;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.tspl.elements.TsplImage;
import com.dalvitro.sdk.zpl.ZplLabel;
import com.dalvitro.sdk.zpl.image.ZplLibImage;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.logs.models.Log;
import com.soltatec.app.printer.io.UsbPrinter;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.lib.PrinterSocketFactory;
import com.soltatec.app.template.models.Template;
import com.soltatec.lib.graphics.PdfImage;
import com.soltatec.lib.http.HttpRequestIO;
import com.soltatec.lib.http.HttpResponseIO;
import com.soltatec.storage.AppData;
import com.soltatec.utils.LicenseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import juno.io.IOUtils;
import juno.util.Base64;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebPrintController {
    /**
     * Builds the list from three sources in this order: bonded Bluetooth devices that pass
     * FilterPrinter, connected USB devices keyed by their map key, and every stored template as a
     * "ttb" entry, but only when webEnabledTemplates is set. A null USB map is skipped, and with
     * no printers at all the reply is still {"printer": []}.
     */
    public HttpResponseIO available(HttpRequestIO request) throws Exception {
        JSONArray printers = new JSONArray();
        FilterPrinter filter = new FilterPrinter();

        for (BluetoothDevice device : AndroidBthPrinter.getBondedDevices()) {
            if (!filter.apply(device)) {
                continue;
            }
            printers.put(printerToJson(device.getAddress(), device.getName(), "bluetooth", "None"));
        }

        Map<String, UsbDevice> usbDevices = UsbPrinter.getConnectedDevices();
        if (usbDevices != null)
            for (Map.Entry<String, UsbDevice> printer : usbDevices.entrySet()) {
                UsbDevice device = printer.getValue();
                // For example vendor 1234 and product 5 give "1234:5", which printerToJson turns
                // into "1234 5" because the colon is not alphanumeric.
                String name = device.getVendorId() + ":" + device.getProductId();
                printers.put(printerToJson(printer.getKey(), name, "usb", "None"));
            }

        if (AppData.get().webEnabledTemplates) {
            List<Template> tpls = Template.dao().queryForAll();
            for (Template tpl : tpls) {
                printers.put(printerToJson(tpl.uuid, tpl.name, "ttb", "Acme Printworks"));
            }
        }

        JSONObject rsp = new JSONObject();
        rsp.put("printer", printers);

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * Tries the default Bluetooth device from preferences first, then the first template row the
     * query returns; with neither, the reply is an empty JSON object with status 200, not an
     * error.
     */
    public HttpResponseIO defaultPrinter(HttpRequestIO request) throws Exception {
        // choose default from preferences
        BluetoothDevice device = PrinterSocketFactory.getDefaultDevice();
        if (device != null) {
            JSONObject printer = printerToJson(device.getAddress(), device.getName(), "bluetooth", "None");
            return new HttpResponseIO(200).json(printer);
        }

        // choose default from Template list
        Template tpl = Template.dao().queryBuilder().limit(1L).get_first(Template.class);
        if (tpl != null) {
            JSONObject printer = printerToJson(tpl.uuid, tpl.name, "ttb", "Acme Printworks");
            return new HttpResponseIO(200).json(printer);
        }

        // no default printer: empty json object
        return new HttpResponseIO(200).json(new JSONObject());
    }

    /**
     * Every entry carries the same provider string, device type "printer" and version 4; only uid,
     * name, connection and manufacturer vary per printer.
     */
    private static JSONObject printerToJson(String uid, String name, String connection, String manufacturer) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("uid", uid);
        // Each character outside A-Z, a-z and 0-9 becomes a space, so "Shop-Printer #2" is sent as
        // "Shop Printer  2".
        printer.put("name", name.replaceAll("[^A-Za-z0-9]", " "));
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("manufacturer", manufacturer);
        printer.put("connection", connection);
        printer.put("deviceType", "printer");
        printer.put("version", 4);

        return printer;
    }

    /**
     * Multipart bodies carry the job as a binary file part; every other body type is read as a
     * JSON text body.
     */
    public HttpResponseIO write(HttpRequestIO request) throws Exception {
        if (request.bodyType == HttpRequestIO.BodyType.MULTIPART) {
            return writeMultipart(request);
        }
        return writeTextPlain(request);
    }

    /**
     * Expects a JSON body with a "device" object holding "connection" and "uid", plus a string
     * "data" with the commands. Any parse or print failure, including a missing device object, is
     * caught and reported with result false and the exception message in both "message" and
     * "error".
     */
    private HttpResponseIO writeTextPlain(HttpRequestIO request) throws Exception {
        JSONObject rsp = new JSONObject();

        try {
            JSONObject json = new JSONObject(request.data);
            JSONObject device = json.optJSONObject("device");
            String data = json.getString("data");
            String mode = device.getString("connection");
            String uid = device.getString("uid");

            // The Origin header falls back to "data" when absent, and that value is what both the
            // log line and the origin check below see.
            String from = request.headers.getValue("Origin", "data");
            log(from + " -> " + uid);

            // Requests from this origin whose data starts with ~HQES get a success reply without
            // anything being sent to a printer.
            if(from.startsWith("https://www.mercadolibre.com.mx") && data.startsWith("~HQES")){
                rsp.put("message", "successful test print");
            } else {
                rsp.put("message", print(uid, mode, data));
            }
            rsp.put("result", true);
        } catch (Exception e) {
            rsp.put("result", false);
            rsp.put("message", e.getMessage());
            rsp.put("error", e.getMessage());
        }

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * The device comes from the JSON in the "json" form field and the raw bytes from the "blob"
     * file part; passing a byte array makes print() send them without any text handling.
     */
    private HttpResponseIO writeMultipart(HttpRequestIO request) throws Exception {
        JSONObject rsp = new JSONObject();
        try {
            JSONObject params = new JSONObject(request.params.get("json"));
            JSONObject device = params.optJSONObject("device");

            byte[] data = request.files.get("blob").contentAsBytes();

            String mode = device.getString("connection");
            String uid = device.getString("uid");

            log(request.headers.getValue("Origin", "data") + " -> " + uid);

            rsp.put("message", print(uid, mode, data));
            rsp.put("result", true);
        } catch (Exception e) {
            rsp.put("result", false);
            rsp.put("message", e.getMessage());
            rsp.put("error", e.getMessage());
        }

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * Same flow as the multipart write, except that the device JSON is the "device" form field and
     * the bytes are the "data" file part.
     */
    public HttpResponseIO writeBlob(HttpRequestIO request) throws Exception {
        JSONObject rsp = new JSONObject();

        try {
            JSONObject device = new JSONObject(request.params.get("device"));
            byte[] data = request.files.get("data").contentAsBytes();

            String mode = device.getString("connection");
            String uid = device.getString("uid");

            log(request.headers.getValue("Origin", "data") + " -> " + uid);

            rsp.put("message", print(uid, mode, data));
            rsp.put("result", true);
        } catch (Exception e) {
            rsp.put("result", false);
            rsp.put("message", e.getMessage());
            rsp.put("error", e.getMessage());
        }

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * Returns a success message naming where the job went; failures come out as exceptions for the
     * caller to turn into result false. Connection "ttb" selects a template, any other value goes
     * to PrinterSocketFactory.
     */
    private String print(String uid, String connection, Object commands) throws Exception {
        if ("ttb".equals(connection)) {
            return printUsingT2bTemplate(uid, commands);
        } else {
            return printUsingPrinterSocket(uid, connection, commands);
        }
    }

    /**
     * The uid is matched against the template's uuid field; byte arrays are printed as a stream
     * and any other commands through their toString text.
     */
    private String printUsingT2bTemplate(String uid, Object commands) throws Exception {
        Template tpl = (Template) Template.dao().findByField("uuid", uid);
        if (tpl == null) {
            throw new Exception("The specified printer template could not be found.");
        }
        PrintContext context = new PrintContext(tpl);
        if (commands instanceof byte[]) {
            context.printRaw(new ByteArrayInputStream((byte[]) commands));
        } else {
            context.printRaw(commands.toString());
        }
        return App.getApp().getString(R.string.job_printed_successfully_in, tpl.name);
    }

    private String printUsingPrinterSocket(String uid, String connection, Object commands) throws Exception {
        PrinterSocket socket = PrinterSocketFactory.createByUid(uid, connection);
        socket.connectionTimeout = 8000;

        LabelPrintExecutor executor = new LabelPrintExecutor();
        executor.printers.add(socket);
        // Byte arrays are sent as they are, while text goes through execute with the code page
        // from the app settings.
        if (commands instanceof byte[]) {
            executor.print((byte[]) commands);
        } else {
            AppData data = AppData.get();
            executor.execute(commands.toString(), data.webCodePage);
        }
        return App.getApp().getString(R.string.job_printed_successfully_in, socket.name());
    }

    /**
     * Answers every call with the same fixed status text framed by STX and ETX control characters,
     * without querying any printer.
     */
    public HttpResponseIO read(HttpRequestIO request) throws Exception {
        String data = "\002\n\n  PRINTER STATUS                            \n   ERRORS:         0 00000000 00000000      \n   WARNINGS:       0 00000000 00000000      \n\003";
        return new HttpResponseIO(200).text(data);
    }

    /**
     * Each of the eight input formats maps to the same list of targets, zpl, esc-pos and tspl,
     * which are exactly the output formats convert() accepts.
     */
    public HttpResponseIO config(HttpRequestIO request) throws Exception {
        JSONArray a1 = new JSONArray();
        a1.put("zpl");
        a1.put("esc-pos");
        a1.put("tspl");
        JSONObject a2 = new JSONObject();
        a2.put("jpg", a1);
        a2.put("tif", a1);
        a2.put("pdf", a1);
        a2.put("bmp", a1);
        a2.put("pcx", a1);
        a2.put("gif", a1);
        a2.put("png", a1);
        a2.put("jpeg", a1);

        JSONObject application = new JSONObject();
        application.put("supportedConversions", a2);
        application.put("version", "2.1.21");
        application.put("apiLevel", 4);
        application.put("buildNumber", 445);
        application.put("platform", "android");

        JSONObject rsp = new JSONObject();
        rsp.put("application", application);

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * Reads options from the "json" form field and the image or PDF from the "blob" file part,
     * converts it into printer commands, then prints, returns or stores the result by "action".
     * With no options the input is taken as PNG, the output as ZPL and the action as return. For a
     * PDF each page is converted in turn and the buffers are concatenated, so the width and height
     * in the reply are those of the last page.
     */
    public HttpResponseIO convert(HttpRequestIO request) throws Exception {
        JSONObject body = new JSONObject(request.params.get("json"));
        JSONObject options = body.has("options") ? body.getJSONObject("options") : new JSONObject();
        JSONObject device = body.optJSONObject("device");

        String fromFormat = options.optString("fromFormat", "png");
        String action = options.optString("action", "return");
        String filename = options.optString("storageName", null);

        // Stay 0 when a PDF has no pages, in which case data is empty too.
        int w = 0, h = 0;

        byte[] data;
        try (InputStream in = request.files.get("blob").contentAsInpuStream();
             ByteArrayOutputStream out = IOUtils.arrayOutputStream()) {
            if ("pdf".equalsIgnoreCase(fromFormat)) {
                try (PdfImage pdf = new PdfImage(in)) {
                    while (pdf.hasMoreElements()) {
                        PixelImage img = new PixelImageAndroid(pdf.nextElement());
                        byte[] buffer = convert(img, options);
                        out.write(buffer);
                        w = img.getWidth();
                        h = img.getHeight();
                    }
                }
            } else {
                PixelImage img = new PixelImageAndroid(in);
                byte[] buffer = convert(img, options);
                out.write(buffer);
                w = img.getWidth();
                h = img.getHeight();
            }
            data = out.toByteArray();
        }

        // The reply with the Base64 data is built after this switch for every action, print
        // included; an unknown action does nothing here.
        switch (action) {
            case "print":
                print(device.getString("uid"), device.getString("connection"), data);
                break;
            case "return":
                // When canTry() is false this exception leaves the method, because this endpoint
                // has no catch that turns it into result false.
                if (!LicenseManager.get().canTry())
                    throw new Exception("'" + action + "' is only available in the pro version");
                break;
            case "store":
                if (!LicenseManager.get().canTry())
                    throw new Exception("'" + action + "' is only available in the pro version");
                // Only the last path component of storageName is kept, so "a/b/c.zpl" is written
                // as c.zpl in the app's files directory; without storageName, filename is null and
                // new File(null) throws.
                File f = new File(App.getApp().getFilesDir(), new File(filename).getName());
                FileUtils.writeByteArrayToFile(f, data);
                break;
        }

        JSONObject rsp = new JSONObject();
        rsp.put("width", w);
        rsp.put("height", h);
        rsp.put("data", Base64.getEncoder().encodeToString(data));
        rsp.put("filename", filename);

        return new HttpResponseIO(200).json(rsp);
    }

    /**
     * Applies the options in a fixed order: optional dithering, optional scaling, then an Otsu
     * threshold on the image that will be encoded. Only FloydSteinbergDithering and the targets
     * esc-pos, zpl and tspl are accepted; any other value throws.
     */
    private byte[] convert(PixelImage img, JSONObject options) throws Exception {
        if (options.has("dithering")) {
            String dithering = options.getString("dithering");
            if (dithering.equals("FloydSteinbergDithering")) {
                img.transform(new FloydSteinbergDithering());
            } else {
                throw new Exception("" + dithering + " dithering not support");
            }
        }

        PixelImage it;
        if (options.has("resize")) {
            JSONObject resize = options.getJSONObject("resize");
            // Either dimension may be left out and then keeps the source size, so {"width":400} on
            // an 800x600 image asks for 400x600.
            it = img.createScaled(resize.optInt("width", img.getWidth()), resize.optInt("height", img.getHeight()));
        } else {
            it = img;
        }

        // Computed on the scaled image so the threshold matches the pixels actually encoded.
        int threshold = PixelImage.calculateOtsuThreshold(it);

        String outFormat = options.optString("toFormat", "zpl");
        byte[] buffer;
        switch (outFormat) {
            case "esc-pos":
                try (ByteArrayOutputStream out = IOUtils.arrayOutputStream()) {
                    EscPos escpos = new EscPos(out);
                    // Output starts with an init command and prints the image centered.
                    escpos.init();
                    BitImageConfig conf = new BitImageConfig(threshold).setJustification(EscPos.Justification.Center);
                    escpos.write(it, conf);
                    buffer = out.toByteArray();
                }
                break;
            case "zpl":
                ZplLabel zpl = new ZplLabel();
                zpl.add(new ZplLibImage(0, 0, it).setThreshold(threshold));
                // The ZPL text is encoded as UTF-8 bytes.
                buffer = zpl.getZplCodeByteArray("UTF-8");
                break;
            case "tspl":
                TsplLabel tspl = new TsplLabel();
                // CLS clears the label buffer before the image at 0,0, and one copy is printed.
                tspl.addCommand("CLS");
                tspl.add(new TsplImage(0, 0, it, threshold));
                tspl.setCopies(1);
                buffer = tspl.getTsplCode();
                break;
            default:
                throw new Exception("" + outFormat + " format not support");
        }

        return buffer;
    }

    /**
     * Stored through the app's Log model under category "Log", the same category the service uses
     * for App.notify events.
     */
    private void log(String msg) {
        Log.create("Log", msg);
    }
}
