package com.dalvitro.sdk.printer;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.dalvitro.sdk.printer.android.AndroidBthPrinter;
import com.dalvitro.sdk.printer.android.AndroidUsbPrinter;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the SDK's printer sockets deliver every byte value unchanged to their host. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSocketsTest {

    static byte[] allBytes() {
        byte[] b = new byte[256];
        for (int i = 0; i < 256; i++) b[i] = (byte) i;
        return b;
    }

    /** A raw printer on 127.0.0.1: the future completes with everything one connection sent. */
    static CompletableFuture<byte[]> listener(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                return in.readAllBytes();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void netPrinterToTcpListener() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> got = listener(server);
            NetPrinter printer = new NetPrinter("127.0.0.1", server.getLocalPort());
            printer.disconnectionTimeout = 0;
            printer.sendPrintJob(allBytes());
            assertArrayEquals(allBytes(), got.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void sendToAllTriesEveryPrinterAndJoinsErrors() throws Exception {
        File file = File.createTempFile("prn", ".bin");
        file.delete();
        try (ServerSocket closed = new ServerSocket(0)) {
            int deadPort = closed.getLocalPort();
            closed.close();
            NetPrinter dead = new NetPrinter("127.0.0.1", deadPort);
            FilePrinter ok = new FilePrinter(file, "UTF-8", false);
            ok.disconnectionTimeout = 0;
            try {
                PrinterSocket.sendPrintJobToAll(new byte[]{1, 2}, Arrays.asList(dead, ok));
                fail("the dead printer must be reported");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("'127.0.0.1'"));
            }
            assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }

    @Test
    public void filePrinterWritesRawBytesAndAppends() throws Exception {
        File file = File.createTempFile("prn", ".bin");
        try {
            FilePrinter printer = new FilePrinter(file.getPath(), "UTF-8", false);
            printer.disconnectionTimeout = 0;
            printer.sendPrintJob(allBytes());
            assertArrayEquals(allBytes(), Files.readAllBytes(file.toPath()));
            FilePrinter appending = new FilePrinter(file, "UTF-8");
            appending.disconnectionTimeout = 0;
            appending.sendPrintJob(new byte[]{(byte) 0xFF});
            assertEquals(257, file.length());
        } finally {
            file.delete();
        }
    }

    @Test
    public void usbPrinterThroughShadowUsbManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int[] addresses : new int[][]{{0x01, 0x81}, {0x01}}) { // OUT and IN endpoints, or OUT only
            UsbInterface iface = new UsbInterface(0, 0, "printer", 7, 1, 2);
            iface.setEndpoints(Arrays.stream(addresses).mapToObj(a -> new UsbEndpoint(a, 2, 64, 0)).toArray(Parcelable[]::new));
            UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 0);
            conf.setInterfaces(new Parcelable[]{iface});
            UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1234, 5678, 7, 1, 2, "Maker", "Printer", "1.0",
                    new UsbConfiguration[]{conf}, "sn", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
            // the SDK keeps the first UsbManager it sees; the device is attached to that one
            UsbManager manager = AndroidUsbPrinter.usbManager(app);
            shadowOf(manager).addOrUpdateUsbDevice(device, true);

            AndroidUsbPrinter printer = new AndroidUsbPrinter(app, 1234, 5678);
            assertEquals("/dev/bus/usb/001/002", printer.name());
            printer.open();
            printer.write(allBytes());
            Field pipe = AndroidUsbPrinter.class.getDeclaredField("mPipe");
            pipe.setAccessible(true);
            Field conn = pipe.getType().getDeclaredField("usbDeviceConnection");
            conn.setAccessible(true);
            UsbDeviceConnection connection = (UsbDeviceConnection) conn.get(pipe.get(printer));
            byte[] got = new byte[256];
            shadowOf(connection).readOutgoingData(got);
            printer.close();
            assertArrayEquals(allBytes(), got);
            assertNull(new AndroidUsbPrinter(app, "/dev/bus/usb/001/003").name()); // not the attached one
            shadowOf(manager).removeUsbDevice(device);
        }
    }

    @Test
    public void bluetoothPrinterThroughShadowSocket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        AndroidBthPrinter printer = new AndroidBthPrinter("00:11:22:33:44:55");
        printer.open(0);
        assertTrue(printer.isConnected());
        printer.write(allBytes());
        Field f = AndroidBthPrinter.class.getDeclaredField("socket");
        f.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) f.get(printer);
        byte[] got = new byte[256];
        int n = 0;
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        while (n < 256) n += sink.read(got, n, 256 - n);
        printer.close();
        assertArrayEquals(allBytes(), got);
        assertEquals(AndroidBthPrinter.SPP_UUID.toString(), "00001101-0000-1000-8000-00805f9b34fb");
    }

    /** Debian's CUPS (set up by .ci/run): the raw queue t2b-raw sends to a listener on 127.0.0.1:9109. */
    @Test
    public void driverPrinterThroughCups() throws Exception {
        try (ServerSocket server = new ServerSocket(9109, 1, java.net.InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> got = listener(server);
            DriverPrinter printer = new DriverPrinter("t2b-raw");
            printer.disconnectionTimeout = 0;
            printer.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
            assertEquals("t2b-raw", printer.getPrinterService().getName());
            printer.sendPrintJob(allBytes());
            assertArrayEquals(allBytes(), got.get(30, TimeUnit.SECONDS));
        }
    }
}
