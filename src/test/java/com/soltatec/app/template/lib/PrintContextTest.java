package com.soltatec.app.template.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Looper;
import android.os.Parcelable;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.android.AndroidUsbPrinter;
import com.soltatec.R;
import com.soltatec.app.printer.DynamicFormActivity;
import com.soltatec.app.printer.lib.Input;
import com.soltatec.app.printer.lib.InputsStore;
import com.soltatec.app.template.models.Replacement;
import com.soltatec.app.template.models.Template;
import com.soltatec.storage.AppDemo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18-19, 22-25: a template's print pipeline (strategy by mode, replacements, @INPUT form, text
 * injection, free-tier counter) reaching a raw printer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintContextTest {
    ServerSocket server;
    final List<byte[]> jobs = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    jobs.add(in.readAllBytes());
                }
            } catch (Exception closed) {
                // server closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    List<PrinterSocket> printer() {
        return Collections.singletonList(new NetPrinter("127.0.0.1", server.getLocalPort()));
    }

    String job(int i) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (jobs.size() <= i && System.currentTimeMillis() < end) Thread.sleep(20);
        return new String(jobs.get(i), StandardCharsets.ISO_8859_1);
    }

    static Template template(int mode, String encoding) {
        Template t = new Template();
        t.name = "T" + mode;
        t.printerType = Template.PrinterType.NETWORK;
        t.printerIp = ""; // no printer of its own: the jobs go to the sockets or directives given
        t.printerMode = mode;
        t.encoding = encoding;
        Template.dao().insert(t);
        return t;
    }

    static void replace(Template t, String target, String value) {
        Replacement r = new Replacement(target, value);
        r.template_id = t.template_id;
        Replacement.dao().save(r);
    }

    @Test
    public void receiptModeEncodesTextInTheTemplateCodePage() throws Exception {
        Template t = template(Template.PrinterMode.RECEIPT_MODE, "CP437");
        t.prefix = "<EscPos><Init/></EscPos>";
        t.textInyection = "<EscPos><Feed lines=\"3\"/></EscPos>";
        replace(t, "{name}", "Ñandú");
        new PrintContext(t).printRaw("<EscPos><Text>{name}</Text><Cut/></EscPos>", printer());

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[]{0x1B, '@'});
        want.write(new byte[]{0x1B, 'M', 48, 0x1D, '!', 0, 0x1B, '-', 48, 0x1B, 'E', 0, 0x1B, 'G', 0, 0x1D, 'B', 0, 0x1B, 'a', 48, 0x1B, '2'});
        want.write(new byte[]{(byte) 0xA5, 'a', 'n', 'd', (byte) 0xA3, '\n'}); // Ñandú in code page 437
        want.write(new byte[]{0x1D, 'V', 49, '\n', 0x1B, 'd', 3});
        assertArrayEquals(want.toByteArray(), job(0).getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(1, AppDemo.get().count);
    }

    @Test
    public void labelModeAsksTheFormSetsTheSizeAndCountsEveryCopy() throws Exception {
        Template t = template(Template.PrinterMode.LABEL_MODE, "UTF-8");
        t.w = 50;
        t.h = 25;
        t.textInyection = "^FO0,0^FDinj^FS";
        replace(t, "{name}", "Hola");
        CompletableFuture<Void> printing = CompletableFuture.runAsync(() -> {
            try {
                new PrintContext(t).printRaw("^XA^PW999^FO10,10^FD{name} @INPUT('text','Nombre') @INPUT('number','Cant')^FS^PQ2^XZ", printer());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // the form: one field per placeholder, both on the same line
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(DynamicFormActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DynamicFormActivity> form = Robolectric.buildActivity(DynamicFormActivity.class, started).setup();
        List<Input> inputs = InputsStore.getList();
        assertEquals(Arrays.asList("Nombre", "Cant"), Arrays.asList(inputs.get(0).name, inputs.get(1).name));
        inputs.get(0).getOnValueHandler().setValue("Ana");
        inputs.get(1).getOnValueHandler().setValue(3f);
        Activity a = form.get();
        a.findViewById(R.id.btnOk).performClick();
        form.pause().stop().destroy();
        printing.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) {
            String label = job(i);
            assertTrue(label, label.startsWith("^XA\n^PW400\n^LL200\n^MNN\n^PON"));
            assertTrue(label, label.contains("^FX _width^FO10,10^FDHola Ana 3^FS^FO0,0^FDinj^FS^XZ"));
            assertFalse(label, label.contains("^PQ"));
        }
        assertEquals(2, AppDemo.get().count);
    }

    @Test
    public void noneModeSplitsJobsAndInjectsBeforeTsplPrint() throws Exception {
        Template t = template(Template.PrinterMode.NONE, "UTF-8");
        t.textInyection = "TEXT 10,50,\"3\",0,1,1,\"inj\"\n";
        String to = "127.0.0.1\n" + server.getLocalPort() + "\n";
        new PrintContext(t).printRaw(to + "SIZE 50 mm,30 mm\nCLS\nTEXT 10,10,\"3\",0,1,1,\"x\"\nPRINT 1,1\n"
                + "xDivider" + to + "SIZE 50 mm,30 mm\nCLS\nPRINT 3\n");
        assertEquals("SIZE 50 mm,30 mm\r\nCLS\r\nTEXT 10,10,\"3\",0,1,1,\"x\"\r\nTEXT 10,50,\"3\",0,1,1,\"inj\"\nPRINT 1,1", job(0).trim());
        assertEquals("SIZE 50 mm,30 mm\r\nCLS\r\nPRINT 3", job(1).trim());
        assertEquals(2, AppDemo.get().count);
        try {
            new PrintContext(t).printImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), printer());
            fail("generic mode prints no images");
        } catch (UnsupportedOperationException expected) {
        }
    }

    static Bitmap halfBlack() {
        Bitmap b = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 8; y++) b.setPixel(x, y, x < 8 ? Color.BLACK : Color.WHITE);
        return b;
    }

    @Test
    public void imagesBecomeZplOrEscPosRasterAtTheTemplateWidth() throws Exception {
        Template zpl = template(Template.PrinterMode.LABEL_MODE, "UTF-8");
        new PrintContext(zpl).printImage(halfBlack(), printer());
        String label = job(0); // 72 mm at 203 dpi = 575 dots wide, 287 high
        assertTrue(label, label.startsWith("^XA\n^PW575\n^LL287\n^MNN\n^POI\n^FO0,0^GFA,20664,20664,72,:Z64:"));

        Template receipt = template(Template.PrinterMode.RECEIPT_MODE, "UTF-8");
        receipt.imageFilterType = Template.ImageFilterType.BINARY;
        new PrintContext(receipt).printImage(halfBlack(), printer());
        byte[] raster = job(1).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(new byte[]{0x1B, '@', 0x1B, 'a', 48, 0x1D, 'v', '0', 0, 72, 0, 0x1F, 0x01}, Arrays.copyOf(raster, 13));
        assertEquals(13 + 72 * 287, raster.length);
        assertEquals((byte) 0xFF, raster[13]); // left half black
        assertEquals(0, raster[13 + 71]);      // right half white
        assertEquals(2, AppDemo.get().count);

        receipt.prefix = "<EscPos><Feed lines=\"2\"/></EscPos>"; // after the printer's init, not reset by it
        new PrintContext(receipt).printImage(halfBlack(), printer());
        assertArrayEquals(new byte[]{0x1B, '@', 0x1B, 'd', 2, 0x1B, 'a', 48}, Arrays.copyOf(job(2).getBytes(StandardCharsets.ISO_8859_1), 8));
    }

    @Test
    public void usbPrinterChosenInTheFormIsFound() {
        UsbInterface iface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        iface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 0);
        conf.setInterfaces(new Parcelable[]{iface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/009", 1234, 5678, 7, 1, 2, "Maker", "Printer", "1.0",
                new UsbConfiguration[]{conf}, "sn", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf(AndroidUsbPrinter.usbManager(RuntimeEnvironment.getApplication())).addOrUpdateUsbDevice(device, true);
        try {
            Template t = new Template();
            t.printerType = Template.PrinterType.USB;
            t.printerUsb = PrinterSocketFactory.descriptionUsbPrinter(1234, 5678);
            assertEquals("/dev/bus/usb/001/009", PrinterSocketFactory.create(t).name());
        } finally {
            shadowOf(AndroidUsbPrinter.usbManager(RuntimeEnvironment.getApplication())).removeUsbDevice(device);
        }
    }
}
