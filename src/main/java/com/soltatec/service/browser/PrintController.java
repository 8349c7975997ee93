package com.soltatec.service.browser;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.dalvitro.sdk.printer.NetPrinter;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.models.Template;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ClientHttpRequest;
import com.soltatec.service.internal.ServerHttpResponse;
import com.soltatec.service.FilterPrinter;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.printer.MBthPrinter;
import com.soltatec.utils.printer.MUsbPrinter;

import tormeren.Headers;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintController {

    public ServerHttpResponse available(ClientHttpRequest request) throws Exception {
        JSONArray array = new JSONArray();

        FilterPrinter filter = new FilterPrinter();

        for (BluetoothDevice device : MBthPrinter.getBondedDevices()) {
            if(filter.apply(device))
                array.put(printerToJson(device.getAddress(), device.getName(), "bluetooth", "None"));
        }

        Map<String, UsbDevice> usbDevices = MUsbPrinter.devices();
        if(usbDevices != null) {
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                UsbDevice device = entry.getValue();
                String name = device.getVendorId() + ":" + device.getProductId();
                array.put(printerToJson(entry.getKey(), name, "usb", "None"));
            }
        }

        if(AppPref.get().webEnabledTemplates) {
            for (T2bTemplate template : T2bTemplate.dao().queryForAll()) {
                array.put(printerToJson(template.uuid, template.name, "ttb", "Label Dictate Technologies"));
            }
        }

        JSONObject json = new JSONObject();
        json.put("printer", array);
        return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(json);
    }

    public ServerHttpResponse defaultPrinter(ClientHttpRequest request) throws Exception {
        BluetoothDevice device = MBthPrinter.getDefaultDevice();
        if(device != null) {
            JSONObject json = printerToJson(device.getAddress(), device.getName(), "bluetooth", "None");
            return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(json);
        }

        T2bTemplate template = T2bTemplate.dao().queryBuilder().limit(1L).get_first(T2bTemplate.class);
        if(template != null) {
            JSONObject json = printerToJson(template.uuid, template.name, "ttb", "Label Dictate Technologies");
            return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(json);
        } else {
            JSONObject json = new JSONObject();
            return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(json);
        }
    }

    private static JSONObject printerToJson(String uid, String name, String connection, String manufacturer) throws Exception
    {
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("name", name.replaceAll("[^A-Za-z0-9]", " "));
        json.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        json.put("manufacturer", manufacturer);
        json.put("connection", connection);
        json.put("deviceType", "printer");
        json.put("version", 4);
        return json;
    }

    public ServerHttpResponse write(ClientHttpRequest request) throws Exception {
        if(request.isMultipart()) {
            return writeMultipart(request);
        } else {
            String content = request.data();
            JSONObject json = new JSONObject(content);
            return writeTextPlain(request.headers, json);
        }
    }

    private ServerHttpResponse writeTextPlain(Headers headers, JSONObject json) throws Exception {
        JSONObject device = json.optJSONObject("device");
        String data = json.getString("data");
        String connection = device.getString("connection");
        String uid = device.getString("uid");

        JSONObject result = new JSONObject();
        try {
            String message = print(headers, connection, uid, data);
            result.put("result", true);
            result.put("message", message);
        } catch (Exception ex) {
            result.put("result", false);
            result.put("message", ex.getMessage());
            result.put("error", ex.getMessage());
        }
        return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(result);
    }

    private ServerHttpResponse writeMultipart(ClientHttpRequest request) throws Exception {
        JSONObject json = new JSONObject(request.params.get("json"));
        json.put("data", request.params.get("blob"));
        return writeTextPlain(request.headers, json);
    }

    private String print(Headers headers, String connection, String uid, String content) throws Exception {
        String origin = headers.getValue("Origin", "data");
        log(origin + " -> " + uid);
        if(origin.startsWith("https://www.mercadolibre.com.mx") && content.startsWith("~HQES")) {
            return "successful test print";
        }

        switch (connection) {
            case "ttb":    return printByTemplate(uid, content);
            case "driver": return printByDriver(uid, content);
            case "bluetooth": return printByBluetooth(uid, content);
            case "usb":    return printByUsb(uid, content);
            case "network": return printByNetwork(uid, content);
            default: throw new Exception(connection + " connection not support");
        }
    }

    private String printByDriver(String uid, String content) throws Exception {
        throw new Exception("Driver connection not support");
    }

    private String printByTemplate(String uid, String content) throws Exception {
        Template template = (Template) Template.dao().findByField("uuid", uid);
        if(template == null)
            throw new Exception("Specified printer could not be found.");
        new PrintContext(template).printRaw(content);
        return App.getApp().getString(R.string.job_printed_successfully_in, template.name);
    }

    private String printByNetwork(String uid, String zpl) throws Exception {
        NetPrinter printer = new NetPrinter(uid);
        AppPref settings = AppPref.get();
        new LabelPrintExecutor(Arrays.asList(printer)).print(zpl, settings.webCodePage);
        return App.getApp().getString(R.string.job_printed_successfully_in, uid);
    }

    private String printByBluetooth(String uid, String zpl) throws Exception {
        MBthPrinter printer = new MBthPrinter(uid);
        AppPref settings = AppPref.get();
        new LabelPrintExecutor(Arrays.asList(printer)).print(zpl, settings.webCodePage);
        return App.getApp().getString(R.string.job_printed_successfully_in, uid);
    }

    private String printByUsb(String uid, String zpl) throws Exception {
        MUsbPrinter printer = new MUsbPrinter(uid);
        AppPref settings = AppPref.get();
        new LabelPrintExecutor(Arrays.asList(printer)).print(zpl, settings.webCodePage);
        return App.getApp().getString(R.string.job_printed_successfully_in, uid);
    }

    public ServerHttpResponse read(ClientHttpRequest request) throws Exception {
        String text =
            "\u0002\n" +
            "\n" +
            "  PRINTER STATUS                            \n" +
            "   ERRORS:         0 00000000 00000000      \n" +
            "   WARNINGS:       0 00000000 00000000      \n" +
            "\u0003";
        return new ServerHttpResponse(HttpURLConnection.HTTP_OK).text(text);
    }

    public ServerHttpResponse config(ClientHttpRequest request) throws Exception {
        JSONArray targetFormat = new JSONArray();
        targetFormat.put("zpl");

        JSONObject supportedConversions = new JSONObject();
        supportedConversions.put("jpg", targetFormat);
        supportedConversions.put("tif", targetFormat);
        supportedConversions.put("pdf", targetFormat);
        supportedConversions.put("bmp", targetFormat);
        supportedConversions.put("pcx", targetFormat);
        supportedConversions.put("gif", targetFormat);
        supportedConversions.put("png", targetFormat);
        supportedConversions.put("jpeg", targetFormat);

        JSONObject application = new JSONObject();
        application.put("supportedConversions", supportedConversions);
        application.put("version", "2.1.0");
        application.put("apiLevel", 4);
        application.put("buildNumber", 445);
        application.put("platform", "android");

        JSONObject json = new JSONObject();
        json.put("application", application);
        return new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(json);
    }

    private void log (String message) {
        T2bLog.create("Log", message);
    }
}
