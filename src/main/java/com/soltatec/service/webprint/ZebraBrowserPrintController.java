package com.soltatec.service.webprint;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.models.Template;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.webprint.httpserver.ClientRequest;
import com.soltatec.service.webprint.httpserver.ServerResponse;
import com.soltatec.service.FilterPrinter;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.printer.MBthPrinter;
import com.soltatec.utils.printer.MUsbPrinter;

import tormeren.Headers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZebraBrowserPrintController {

    public ServerResponse available(ClientRequest r) throws Exception {
        JSONArray array = new JSONArray();

        FilterPrinter filter = new FilterPrinter();
        Set<BluetoothDevice> elements = MBthPrinter.getBondedDevices();
        for (BluetoothDevice device : elements) {
            if(filter.apply(device)) {
                JSONObject object = printerToJson(device.getAddress(), device.getName(), "bluetooth", "None");
                array.put(object);
            }
        }

        Map<String, UsbDevice> deviceList = MUsbPrinter.devices();
        if(deviceList != null){
            for(Map.Entry<String, UsbDevice> erement : deviceList.entrySet()){
                UsbDevice usbDevice = erement.getValue();
                String name = usbDevice.getVendorId()+":"+usbDevice.getProductId();
                JSONObject object = printerToJson(erement.getKey(), name, "usb", "None");
                array.put(object);
            }
        }

        if(AppPref.get().webEnabledTemplates){
            List<T2bTemplate> all = T2bTemplate.dao().queryForAll();
            for (T2bTemplate template : all) {
                JSONObject object = printerToJson(template.uuid, template.name, "ttb", "Acme Print Systems");
                array.put(object);
            }
        }

        JSONObject result = new JSONObject();
        result.put("printer", array);
        return new ServerResponse(200).json(result);
    }

    public ServerResponse defaultPrinter(ClientRequest r) throws Exception {
        BluetoothDevice device = MBthPrinter.getDefaultDevice();
        if(device != null){
            JSONObject result = printerToJson(device.getAddress(), device.getName(), "bluetooth", "None");
            return new ServerResponse(200).json(result);
        }
        T2bTemplate template = T2bTemplate.dao().queryBuilder().limit(1L).get_first(T2bTemplate.class);
        if(template != null){
            JSONObject result = printerToJson(template.uuid, template.name, "ttb", "Acme Print Systems");
            return new ServerResponse(200).json(result);
        }
        return new ServerResponse(200).json(new JSONObject());
    }

    private static JSONObject printerToJson(String uid, String name, String connection, String manufacturer) throws Exception {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        object.put("name", name == null ? "" : name.replaceAll("[^A-Za-z0-9]", " "));
        object.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        object.put("manufacturer", manufacturer);
        object.put("connection", connection);
        object.put("deviceType", "printer");
        object.put("version", 4);
        return object;
    }

    public ServerResponse write(ClientRequest r) throws Exception {
        if(r.isMultipart()){
            return writeMultipart(r);
        }
        return writeTextPlain(r.headers, new JSONObject(r.data()));
    }

    private ServerResponse writeTextPlain(Headers headers, JSONObject obj) throws Exception {
        JSONObject device = obj.optJSONObject("device");
        String data = obj.getString("data");
        String connection = device.getString("connection");
        String uid = device.getString("uid");

        JSONObject response = new JSONObject();
        try {
            String m = print(headers, connection, uid, data);
            response.put("result", true);
            response.put("message", m);
        }
        catch (Exception e){
            response.put("result", false);
            response.put("message", e.getMessage());
        }
        return new ServerResponse(200).json(response);
    }

    private ServerResponse writeMultipart(ClientRequest r) throws Exception {
        JSONObject object = new JSONObject(r.params.get("json"));
        object.put("data", r.params.get("blob"));
        return writeTextPlain(r.headers, object);
    }

    private String print(Headers headers, String connection, String uid, String data) throws Exception {
        String origin = headers.value("Origin", "data");
        log(App.lang(R.string.job_printed_successfully_in, uid));
        // status queries from this origin are answered without printing
        if(origin.startsWith("https://www.mercadolibre.com.mx") && data.startsWith("~HQES"))
            return "Correct printing";
        switch (connection) {
            case "driver":
                return printByDriver(uid, data);
            case "ttb":
                return printByTemplate(uid, data);
            case "usb":
                return printByUsb(uid, data);
            case "network":
                return printByNetwork(uid, data);
            case "bluetooth":
                return printByBluetooth(uid, data);
            default:
                throw new Exception(connection + " connection not support");
        }
    }

    private String printByDriver(String uid, String data) throws Exception {
        throw new Exception("Driver connection not support");
    }

    private String printByTemplate(String uid, String data) throws Exception {
        Template template = (Template) Template.dao().findByField("uuid", uid);
        if(template == null) throw new Exception("Specified printer could not be found.");
        new PrintContext(template).printRaw(data);
        return "Correct printing";
    }

    private String printByNetwork(String uid, String data) throws Exception {
        exec(new NetPrinter(uid), data);
        return "Correct printing";
    }

    private String printByBluetooth(String uid, String data) throws Exception {
        exec(new MBthPrinter(uid), data);
        return "Correct printing";
    }

    private String printByUsb(String uid, String data) throws Exception {
        exec(new MUsbPrinter(uid), data);
        return "Correct printing";
    }

    private static void exec(PrinterSocket printer, String data) throws Exception {
        LabelPrintExecutor executor = new LabelPrintExecutor();
        executor.printers.add(printer);
        executor.execute(data, AppPref.get().webCodePage);
    }

    public ServerResponse read(ClientRequest r) throws Exception {
        String status = "\u0002\n" +
                "\n" +
                "  PRINTER STATUS                            \n" +
                "   ERRORS:         0 00000000 00000000      \n" +
                "   WARNINGS:       0 00000000 00000000      \n" +
                "\u0003";
        return new ServerResponse(200).text(status);
    }

    public ServerResponse config(ClientRequest r) throws Exception {
        JSONArray formats = new JSONArray();
        formats.put("zpl");

        JSONObject converter = new JSONObject();
        converter.put("jpg", formats);
        converter.put("tif", formats);
        converter.put("pdf", formats);
        converter.put("bmp", formats);
        converter.put("pcx", formats);
        converter.put("gif", formats);
        converter.put("png", formats);
        converter.put("jpeg", formats);

        JSONObject application = new JSONObject();
        application.put("supportedConversions", converter);
        application.put("version", "1.3.3");
        application.put("apiLevel", 4);
        application.put("buildNumber", 445);
        application.put("platform", "android");

        JSONObject result = new JSONObject();
        result.put("application", application);
        return new ServerResponse(200).json(result);
    }

    private void log(String m){
        T2bLog.create("Log", m);
    }
}
