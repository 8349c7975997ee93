/*
 * Listens on one port on its own thread. run opens a ServerSocket and accepts connections while
 * isRun holds, passing each to a TcpClient on a shared pool; interrupt closes the socket to end
 * the wait. Listening and open failures are reported as "Log" events.
 */
package com.soltatec.service.lanshare;

import android.util.Log;

import com.soltatec.app.template.models.ServiceModel;
import com.soltatec.service.internal.ThreadCore;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import juno.concurrent.EventManager;

public class TcpServer extends ThreadCore {
    /**
     * Static, so every TcpServer shares two worker threads: at most two connections are handled at
     * once and later ones wait in the queue.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(2);

    public List<ServiceModel> tags = new ArrayList<>();
    public final int port;
    private ServerSocket server;
    private final EventManager sender = EventManager.get(TcpServer.class);
    public final TcpPort target;

    public TcpServer(TcpPort target, int port){
        this.target = target;
        this.port = port;
    }

    @Override
    protected void interrupt() {
        // Null means run never opened the socket. Closing it makes a blocked accept throw, so the
        // loop gets to re-check isRun.
        ServerSocket server = this.server;
        if(server == null) return;
        try {
            server.close();
        }
        catch (IOException ignored){}
    }

    @Override
    public void run() {
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            sender.send("Log", "ERROR: Could not open socket on port "+ port);
            // If the port cannot be bound, the thread ends without listening.
            return;
        }
        sender.send("Log", "Listening "+ port);
        while (isRun){
            try {
                Socket client = server.accept();
                EXECUTOR_SERVICE.submit(new TcpClient(this.target, this, client));
            } catch (IOException e) {
                Log.e("ListenPort.ServerTask", "Unable to process client request",e);
            }
        }
        try {
            server.close();
        }
        catch (IOException ignored){}
    }

    @Override
    public String getName() {
        return "TcpServer";
    }
}
