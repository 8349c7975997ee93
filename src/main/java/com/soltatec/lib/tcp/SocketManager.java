/*
 * Opens a server socket and runs a SocketListener on it; the socket is plain or TLS depending on
 * whether a CertificateIdentity is given. The listener calls back onAccept, which queues onRequest
 * for the accepted socket on an executor. onRequest does nothing here, so a subclass overrides it
 * to serve connections. Only one listener is kept, because each start stops the previous one
 * first.
 */
package com.soltatec.lib.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

public class SocketManager implements SocketListener.OnAccept {

    public String name = "SocketServerManager";
    public final CertificateIdentity identity;
    private ServerSocketFactory serverSocketFactory;
    private SocketListener serverSocketListener;
    public final ExecutorService executorService;

    /**
     * Every instance built without an explicit executor shares this pool, so at most four
     * connections are handled at once across all of them.
     */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newFixedThreadPool(4);

    public SocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity = identity;
        this.executorService = executorService;
    }

    public SocketManager(CertificateIdentity identity) {
        this(identity, EXECUTOR_SERVICE_POOL);
    }

    public SocketManager() {
        this(null);
    }

    public ServerSocketFactory newServerSocketFactory() throws IOException {
        return identity != null ? identity.newSSLSocketFactory() : ServerSocketFactory.getDefault();
    }

    public ServerSocketFactory getServerSocketFactory() throws IOException {
        if (serverSocketFactory == null) {
            // Created on first use and reused afterwards; a failed creation leaves the field null,
            // so the next call tries again.
            serverSocketFactory = newServerSocketFactory();
        }
        return serverSocketFactory;
    }

    public SocketListener getServerSocketListener() {
        return serverSocketListener;
    }

    public void start(ServerSocket serverSocket) {
        stop();
        serverSocketListener = new SocketListener(serverSocket, this);
        serverSocketListener.setName(name + "_" + serverSocket.toString());
        serverSocketListener.start();
    }

    public void start(int port) throws IOException {
        try {
            // The 50 is the connection backlog, and open errors are rethrown with the port in the
            // message.
            final ServerSocket serverSocket = getServerSocketFactory().createServerSocket(port, 50);
            start(serverSocket);
        } catch (IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, InetAddress inetAddress) throws IOException {
        try {
            final ServerSocket serverSocket = getServerSocketFactory().createServerSocket(port, 50, inetAddress);
            start(serverSocket);
        } catch (IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, String inetAddress) throws IOException {
        // Name resolution happens before the wrapping try, so an unknown host surfaces as
        // UnknownHostException rather than with the "Could not open port" message.
        start(port, InetAddress.getByName(inetAddress));
    }

    public void stop() {
        // Reading the field once into a local keeps the null check and the interrupt on the same
        // listener.
        final SocketListener socketListener = serverSocketListener;
        if (socketListener != null) {
            socketListener.interrupt();
            serverSocketListener = null;
        }
    }

    public boolean isAlive() {
        final SocketListener socketListener = serverSocketListener;
        return socketListener != null && socketListener.isAlive();
    }

    @Override
    public void onAccept(Socket socket) {
        executorService.submit(new Runnable() {
            public void run() {
                onRequest(socket);
            }
        });
    }

    public void onRequest(Socket socket) {}

}
