/*
 * Connects to a USB printer as a PrinterSocket. The constructor fetches the UsbManager and picks a
 * device by vendor and product id once. open() waits for permission, opens an MUsb pipe with a 500
 * ms timeout and wraps it in the nested Socket. The streams and writeAscii work only between
 * open() and close(). close() drops the socket, so isConnected reports false again.
 */
package com.soltatec.lib.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.soltatec.App;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import printerlang.Util;
import printerlang.conn.PrinterSocket;

public class MUsbPrinter extends PrinterSocket {

    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";
    
    UsbManager mUsbManager;
    UsbDevice mDevice;
    Socket mSocket;
    
    int mVid;
    int mPid;
    
    public MUsbPrinter(int vid, int pid) {
        mVid = vid;
        mPid = pid;
        mUsbManager = (UsbManager) App.service(Context.USB_SERVICE);
        // The device is chosen only here; open() uses it as is, so a printer attached later is not
        // picked up.
        mDevice = deviceOrAny(mVid, mPid);
    }

    public HashMap<String, UsbDevice> devices() {
        return mUsbManager.getDeviceList();
    }

    public UsbDevice device(int vid, int pid) {
        for (UsbDevice dev : devices().values()) {
            if (dev.getVendorId() == vid && dev.getProductId() == pid) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Stops at the first entry whose vendor and product ids both match. Without a match, the last
     * device visited is returned, and with no devices attached, null.
     */
    public UsbDevice deviceOrAny(int vid, int pid) {
        UsbDevice dev = null;
        for (Map.Entry<String, UsbDevice> entry : devices().entrySet()) {
            dev = entry.getValue();
            if ( (dev.getVendorId() == vid && dev.getProductId() == pid) ) {
                break;
            }
        }
        return dev;
    }
        
    @Override
    public void open(int mode) throws IOException {
        // A missing device is reported with an unchecked exception rather than IOException.
        if (mDevice == null) {
            throw new RuntimeException("No USB device detected");
        }
        if (!mUsbManager.hasPermission(mDevice)) {
            // Blocks the calling thread until permission is granted, re-requesting every 500 ms.
            // An interrupt ends the wait with an InterruptedIOException. It must not run on the main thread.
            PendingIntent pi = PendingIntent.getBroadcast(App.context(), 0, new Intent(ACTION_USB_PERMISSION), 0);
            while (!mUsbManager.hasPermission(mDevice)) {
                mUsbManager.requestPermission(mDevice, pi);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted while waiting for USB permission");
                }
            }
        }
        // The pipe's timeout is set before the Socket wraps it, so every stream write goes through
        // the same pipe.
        MUsb.Pipe pipe = new MUsb(mUsbManager, mDevice).open();
        pipe.timeout = 500;
        mSocket = new Socket(pipe);
    }

    @Override
    public void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    @Override
    public boolean isConnected() throws IOException {
        // True from a successful open() until close(); it does not probe the device.
        return mSocket != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("Socket input is shutdown");
        }
        return mSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("Socket output is shutdown");
        }
        return mSocket.getOutputStream();
    }

    @Override
    public String name() {
        return mDevice == null ? null :mDevice.getDeviceName();
    }
    
    @Override
    public void writeAscii(CharSequence data) throws IOException {
        OutputStream os = getOutputStream();
        int bufLen = Math.min(data.length(), 1024);
        byte[] buf = new byte[bufLen];

        int len = Math.min(bufLen, data.length());
        int i = 0;
        int d = 0;
        while(i < data.length()) {
            char c = data.charAt(i);
            if (d < len ) {
                buf[d++] = (byte) c;
            }
            if (d >= len || (i == data.length()-1)) {
                os.write(buf, 0, d);
                d = 0;
            }
            i++;
        }
    }
    
    /**
     * Adapts an MUsb.Pipe to stream access. Its output stream forwards every write overload
     * directly to the pipe. close() closes both streams before the pipe.
     */
    public static class Socket implements Closeable {
        final MUsb.Pipe pipe;
        final private OutputStream outputStream = new OutputStream() {
                
            @Override
            public void write(int oneByte) throws IOException {
                pipe.write(oneByte);
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                pipe.write(buffer, offset, count);
            }

            @Override
            public void write(byte[] buffer) throws IOException {
                pipe.write(buffer);
            }
        };
        InputStream inputStream;
        
        public Socket(MUsb.Pipe pipe) {
            this.pipe = pipe;
        }
                
        @Override
        public void close() {
            Util.closeQuietly(outputStream);
            Util.closeQuietly(inputStream);
            pipe.close();
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }
}
