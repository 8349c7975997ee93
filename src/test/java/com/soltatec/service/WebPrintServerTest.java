package com.soltatec.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.soltatec.StandIn;
import com.soltatec.app.printer.TestPrinter;
import com.soltatec.app.template.models.Template;
import com.soltatec.storage.AppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser-print server on 127.0.0.1, printing to a TCP listener (TestPrinter). */
@RunWith(RobolectricTestRunner.class)
public class WebPrintServerTest {
    // the free tier sends each label as its own job, ending in a newline
    private static final String ZPL = "^XA^FO20,20^A0N,30^FDHola^FS^XZ";
    private TestPrinter printer;
    private ServiceController<WebPrintServerService> service;
    private Template tpl;
    private int port;

    @BeforeClass
    public static void vendor() throws Exception {
        StandIn.vendor();
    }

    @Before
    public void start() throws Exception {
        printer = new TestPrinter();
        tpl = TestPrinter.Companion.template("Caja 1", 0);
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        AppData.get().webPrintPort = port;
        service = Robolectric.buildService(WebPrintServerService.class).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        service.destroy();
        printer.close();
    }

    @Test
    public void routesPrintAndRawBytes() throws Exception {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains(String.valueOf(port)));

        // empty and absent query values; UTF-8 reply
        JSONObject echo = new JSONObject(get("/?a=&flag&q=%C3%B1and%C3%BA"));
        assertEquals("{\"a\":\"\",\"flag\":\"\",\"q\":\"ñandú\"}", echo.getJSONObject("params").toString());

        JSONObject app = new JSONObject(get("/config")).getJSONObject("application");
        assertEquals("2.1.21", app.getString("version"));
        assertEquals(app.toString(), new JSONObject(send("GET /config HTTP/1.0\r\n\r\n".getBytes(UTF_8))).getJSONObject("application").toString());
        assertEquals("[\"zpl\",\"esc-pos\",\"tspl\"]", app.getJSONObject("supportedConversions").getJSONArray("png").toString());

        Application ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String name : new String[]{"ZQ520", "Headset"}) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + bonded.size()));
            shadowOf(d).setName(name);
            bonded.add(d);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        AppData.get().webFilterPrinter = "zq";
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22336, 0, 0, 0, null, null, "1.0",
                new android.hardware.usb.UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String pkg) { return "1"; }
                });
        shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        JSONArray list = new JSONObject(get("/available")).getJSONArray("printer");
        assertEquals(3, list.length());
        assertEquals("ZQ520 bluetooth", list.getJSONObject(0).getString("name") + " " + list.getJSONObject(0).getString("connection"));
        assertEquals("1155 22336 usb", list.getJSONObject(1).getString("name") + " " + list.getJSONObject(1).getString("connection"));
        assertEquals(tpl.uuid + " ttb", list.getJSONObject(2).getString("uid") + " " + list.getJSONObject(2).getString("connection"));
        assertEquals("bluetooth", new JSONObject(get("/default")).getString("connection"));

        String device = "{\"uid\":\"" + tpl.uuid + "\",\"connection\":\"ttb\"}";
        JSONObject written = new JSONObject(post("/write", "text/plain", new JSONObject()
                .put("device", new JSONObject(device)).put("data", ZPL).toString().getBytes(UTF_8)));
        assertTrue(written.toString(), written.getBoolean("result"));
        StandIn.waitFor(() -> printer.text().equals(ZPL + "\n"));

        JSONObject blob = new JSONObject(post("/writeBlob", "multipart/form-data; boundary=XyZ",
                multipart("device", null, device.getBytes(UTF_8), "data", "application/octet-stream", "BLOB-DATA".getBytes(UTF_8))));
        assertTrue(blob.toString(), blob.getBoolean("result"));
        StandIn.waitFor(() -> printer.text().equals(ZPL + "\nBLOB-DATA"));

        assertTrue(post("/read", "text/plain", new byte[0]).contains("PRINTER STATUS"));

        JSONObject bad = new JSONObject(post("/write", "text/plain", "not json".getBytes(UTF_8)));
        assertFalse(bad.getBoolean("result"));
        assertTrue(bad.has("error"));

        // raw bytes on the same port print on every enabled template
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.getOutputStream().write("^XA^FDraw^FS^XZ".getBytes(ISO_8859_1));
            s.shutdownOutput();
            s.getInputStream().readAllBytes();
        }
        StandIn.waitFor(() -> printer.text().endsWith("BLOB-DATA^XA^FDraw^FS^XZ\n"));

        // a browser's text Blob is a file part of type text/plain
        JSONObject text = new JSONObject(post("/write", "multipart/form-data; boundary=XyZ",
                multipart("json", null, ("{\"device\":" + device + "}").getBytes(UTF_8), "blob", "text/plain", "TXT".getBytes(UTF_8))));
        assertTrue(text.toString(), text.getBoolean("result"));
        StandIn.waitFor(() -> printer.text().endsWith("^XZ\nTXT"));
    }

    @Test
    public void busyPortGivesTheErrorNoticeAndNoCrash() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            AppData.get().webPrintPort = busy.getLocalPort();
            service.startCommand(0, 2);
            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT)
                    .equals("ERROR: Could not open socket on port " + busy.getLocalPort())));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convertPngToEachFormat() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        c.drawRect(0, 0, 32, 32, black);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);

        StringBuilder sent = new StringBuilder();
        for (String format : new String[]{"zpl", "esc-pos", "tspl"}) {
            JSONObject rsp = new JSONObject(convert(format, "print", png.toByteArray()));
            assertEquals(64, rsp.getInt("width"));
            assertEquals(32, rsp.getInt("height"));
            String data = new String(Base64.getDecoder().decode(rsp.getString("data")), ISO_8859_1);
            sent.append(data);
            StandIn.waitFor(() -> printer.text().equals(sent.toString()));
            if (format.equals("zpl")) assertTrue(data.startsWith("^XA") && data.contains("^GF"));
            if (format.equals("esc-pos")) assertTrue(data.startsWith("\u001b@"));
            if (format.equals("tspl")) {
                String after = data.substring(data.indexOf("BITMAP"));
                assertFalse(data, after.contains("CLS"));
                assertTrue(data, after.contains("PRINT"));
            }
        }
        // return and store stay behind the licence check
        assertTrue(convert("zpl", "return", png.toByteArray()).contains("only available in the pro version"));
    }

    private String convert(String format, String action, byte[] png) throws Exception {
        String json = "{\"device\":{\"uid\":\"127.0.0.1\",\"connection\":\"network\"},"
                + "\"options\":{\"fromFormat\":\"png\",\"action\":\"" + action + "\",\"toFormat\":\"" + format + "\"}}";
        return post("/convert", "multipart/form-data; boundary=XyZ",
                multipart("json", null, json.getBytes(UTF_8), "blob", "image/png", png));
    }

    /** name, content type (null: a text field), bytes; repeated. */
    private static byte[] multipart(Object... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i += 3) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                    + (parts[i + 1] == null ? "" : "; filename=\"f\"\r\nContent-Type: " + parts[i + 1]) + "\r\n\r\n").getBytes(UTF_8));
            out.write((byte[]) parts[i + 2]);
            out.write("\r\n".getBytes(UTF_8));
        }
        out.write("--XyZ--\r\n".getBytes(UTF_8));
        return out.toByteArray();
    }

    private String get(String path) throws Exception {
        return send(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(UTF_8));
    }

    private String post(String path, String type, byte[] body) throws Exception {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        req.write(("POST " + path + " HTTP/1.1\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(UTF_8));
        req.write(body);
        return send(req.toByteArray());
    }

    /** The reply's body, exactly Content-Length bytes, read as UTF-8. */
    private String send(byte[] request) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write(request);
            byte[] all = s.getInputStream().readAllBytes();
            String head = new String(all, ISO_8859_1);
            int start = head.indexOf("\n\n") + 2;
            int len = Integer.parseInt(head.replaceAll("(?s).*\nContent-Length: (\\d+).*", "$1"));
            return new String(all, start, len, UTF_8);
        }
    }
}
