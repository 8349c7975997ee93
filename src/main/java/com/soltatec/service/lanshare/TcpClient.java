/*
 * Handles one accepted socket: run opens the socket's data streams, hands the input stream to the
 * owning TcpPort's onRequest, and reports any failure as a "ThreadError" event. It then closes the
 * streams and socket whether or not handling succeeded.
 */
package com.soltatec.service.lanshare;

import com.soltatec.service.internal.ThreadError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import juno.concurrent.EventManager;
import juno.io.IOUtils;

public class TcpClient implements Runnable {

    private final EventManager sender = EventManager.get(TcpClient.class);
    public final TcpPort target;
    public final TcpServer server;
    public final Socket client;
    public TcpClient(TcpPort target, TcpServer server, Socket client) throws IOException{
        this.target = target;
        this.server = server;
        this.client = client;
    }

    public String getRemoteAddr() {
        String r = ((InetSocketAddress) client.getRemoteSocketAddress()).getAddress().getHostAddress();
        r += ":" + this.server.port;
        return r;
    }

    @Override
    public void run() {
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
            request(in, out);
        }
        catch (Exception e) {
            sender.send("ThreadError", new ThreadError(e));
        }
        // Cleanup sits outside the try so a failed request still releases the streams and the
        // socket.
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(out);
        try {
            client.close();
        } catch (Exception ignored) {}
    }

    public void request(DataInputStream in, DataOutputStream out) throws Exception {
        this.target.onRequest(this, in);
    }
}
