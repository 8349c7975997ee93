/*
 * Serves LAN-shared services over TCP: startServices groups the services whose isLanShare is set
 * by listenPort, starting one ServerTask thread per distinct port. Each ServerTask accepts
 * connections in a loop and hands every socket to a shared pool of four threads as a ClientTask. A
 * ClientTask passes itself and its ServerTask to the Callback's onResponse, sends any exception to
 * onFaild, then closes the socket. stop ends every ServerTask and forgets them, and startServices
 * calls it first, so each call rebuilds the whole set of listeners.
 */
package com.soltatec.lib.thread;

import android.util.Log;

import com.soltatec.model.T2bService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListenPort {

    /**
     * Receives client sockets and errors; onResponse runs on a pool thread, and the socket is
     * closed as soon as it returns.
     */
    public interface Callback {
        void onFaild(Exception err);

        void onResponse(ServerTask task, ClientTask client) throws Exception;
    }

    public static class ServerTask extends MThread {
        public final int port;
        private ServerSocket server;
        /**
         * Holds every service registered on this port; ServerTask itself never reads it, so it is
         * there for the callback to choose from.
         */
        public List<T2bService> services = new ArrayList<>();
        private ListenPort listenPort;

        public ServerTask(ListenPort listenPort, int port) {
            this.listenPort = listenPort;
            this.port = port;
        }

        /**
         * Runs from MThread.stop and after the accept loop ends; closing the socket makes a
         * blocked accept throw, which is how the loop leaves while it waits for a client.
         */
        @Override
        protected void interrupt() {
            if (server == null) return;
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            Log.d(ListenPort.TAG, "Listening port " + port);
            try {
                server = new ServerSocket(port);
                Log.d(ListenPort.TAG, "Waiting for clients to connect...");
                // stop clears isRun, but the loop only sees that after accept returns or throws.
                while (this.isRun) {
                    Socket clientSocket = server.accept();
                    listenPort.clientProcessingPool.submit(new ClientTask(this, clientSocket));
                }
            } catch (IOException e) {
                Log.e(ListenPort.TAG, "Unable to process client request", e);
            } finally {
                interrupt();
            }
        }
    }

    public static class ClientTask implements Runnable {
        public final Socket client;
        private final ServerTask serverTask;
        public final InputStream in;
        public final OutputStream out;

        private ClientTask(ServerTask serverTask, Socket client) throws IOException {
            this.serverTask = serverTask;
            this.client = client;
            in = client.getInputStream();
            out = client.getOutputStream();
        }

        public InetAddress getRemoteAddr() {
            return ((InetSocketAddress) client.getRemoteSocketAddress()).getAddress();
        }

        @Override
        public void run() {
            Log.d(ListenPort.TAG, "Got a client " + getRemoteAddr() + " !");

            try {
                serverTask.listenPort.onResponse(serverTask, this);
            } catch (Exception e) {
                serverTask.listenPort.onFaild(e);
            }

            // Runs whether onResponse succeeded or failed, so the callback must finish with in and
            // out before it returns.
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final static String TAG = "ListenPort";
    /**
     * Shared by every port: at most four clients are handled at once, and the rest wait in the
     * pool's queue.
     */
    final ExecutorService clientProcessingPool = Executors.newFixedThreadPool(4);
    private final Callback callback;

    private Map<Integer, ServerTask> tasks = new HashMap<>();

    public ListenPort(Callback callback) {
        this.callback = callback;
    }

    synchronized public void startServices(Collection<T2bService> services) {
        stop();

        for (T2bService s : services) {
            if (!s.isLanShare) continue;

            // Services with the same port share one ServerTask; e.g. two services on 9100 and one
            // on 9200 give two listeners, the first holding both services.
            ServerTask task = tasks.get(s.listenPort);
            if (task == null) {
                task = new ServerTask(this, s.listenPort);
                tasks.put(s.listenPort, task);
                task.start();
            }

            task.services.add(s);
        }
    }

    /**
     * Also called from startServices while that lock is already held, which works because
     * synchronized is reentrant.
     */
    synchronized public void stop() {
        for (Map.Entry<Integer, ServerTask> entry : tasks.entrySet()) {
            ServerTask task = entry.getValue();
            task.stop();
            task.services.clear();
        }
        tasks.clear();
    }

    public void onFaild(Exception e) {
        if (callback != null) callback.onFaild(e);
    }

    public void onResponse(ServerTask task, ClientTask client) throws Exception {
        if (callback != null) callback.onResponse(task, client);
    }
}
