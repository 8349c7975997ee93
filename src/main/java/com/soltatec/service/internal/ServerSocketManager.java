/*
 * Owns the server socket and listener thread behind a server. start builds a socket through a
 * cached factory, which uses TLS when an identity is set, and replaces any running listener with a
 * new one. Each accepted socket is submitted to the executor, which calls onRequest; subclasses
 * override onRequest to handle the connection. stop closes the listener's socket and drops the
 * listener.
 */
package com.soltatec.service.internal;

import com.soltatec.lib.tcp.CertificateIdentity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

public class ServerSocketManager implements ServerSocketListener.OnAccept {
    // Constants

    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newFixedThreadPool(4);

    // Instance

    public String name = "SocketServerManager";

    public final CertificateIdentity identity;
    public final ExecutorService executorService;

    /**
     * Built once on first use and reused by every later start.
     */
    private ServerSocketFactory _serverSocketFactory;
    private ServerSocketListener _serverSocketListener;

    // Constructor

    public ServerSocketManager(CertificateIdentity keyStore, ExecutorService executorService) {
        this.identity = keyStore;
        this.executorService = executorService;
    }

    public ServerSocketManager(CertificateIdentity keyStore) {
        this(keyStore, EXECUTOR_SERVICE_POOL);
    }

    public ServerSocketManager() {
        this(null);
    }

    // Server

    public ServerSocketFactory newServerSocketFactory() throws IOException {
        return identity != null ? identity.newSSLSocketFactory() : ServerSocketFactory.getDefault();
    }

    public ServerSocketFactory getServerSocketFactory() throws IOException {
        if (_serverSocketFactory == null) _serverSocketFactory = newServerSocketFactory();
        return _serverSocketFactory;
    }

    public ServerSocketListener getServerSocketListener() {
        return _serverSocketListener;
    }

    public void start(ServerSocket serverSocket) throws IOException {
        // Stopping first keeps at most one listener per manager.
        stop();

        _serverSocketListener = new ServerSocketListener(serverSocket, this);
        _serverSocketListener.setName(name + "_" + serverSocket.toString());
        _serverSocketListener.start();
    }

    public void start(int port) throws IOException {
        // 50 is the backlog of connections waiting to be accepted.
        start(getServerSocketFactory().createServerSocket(port, 50));
    }

    public void start(int port, InetAddress bindAddress) throws IOException {
        start(getServerSocketFactory().createServerSocket(port, 50, bindAddress));
    }

    public void start(int port, String bindAddress) throws IOException {
        // The address is resolved by name, which may need a DNS lookup.
        start(port, InetAddress.getByName(bindAddress));
    }

    public void stop() {
        if (_serverSocketListener == null) return;

        _serverSocketListener.interrupt();
        // Does not wait for the listener thread to end, so it may still be finishing its loop.
        _serverSocketListener = null;
    }

    public boolean isAlive() {
        return _serverSocketListener != null && _serverSocketListener.isAlive();
    }

    // Accept listener

    @Override
    public void onAccept(final Socket accept) {
        // Moves the socket off the listener thread so accepting can continue while the request is
        // handled.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                onRequest(accept);
            }
        });
    }

    /**
     * Default does nothing and leaves the socket open; HttpServer overrides it.
     */
    public void onRequest(Socket socket) {
        // on request
    }
}
