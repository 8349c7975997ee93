/*
 * Runs the accept loop for one server socket on its own minimum-priority thread and hands each
 * accepted connection to a ClientHandler on a shared pool. interrupt sets a volatile quit flag and
 * closes the socket, so the blocked accept throws and the loop then sees the flag and exits.
 */
package com.soltatec.service.webprint.httpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpSocket extends Thread{
    /**
     * Static and sized 2, so all servers together handle at most two connections at once while the
     * rest wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(2);
    private volatile boolean quit = false;
    public final ServerSocket serverSocket;
    public final HttpServer httpServer;

    public HttpSocket(HttpServer httpServer, ServerSocket serverSocket) {
        this.httpServer = httpServer;
        this.serverSocket = serverSocket;
        setName(this.httpServer.name+"_"+serverSocket.toString());
        setPriority(Thread.MIN_PRIORITY);
    }

    public HttpSocket(HttpServer httpServer, int port, String bindAddr) throws IOException {
        this(httpServer, new ServerSocket(port, 50, InetAddress.getByName(bindAddr)));
    }

    @Override
    public void interrupt() {
        // The flag is set before closing, so the exception from accept ends the loop rather than
        // starting another wait.
        quit=true;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        while(!quit) {
            try {//这个函数会阻塞剩下的代码，直到新的客户端连接进来
                Socket clientSocket = serverSocket.accept();
                EXECUTOR_SERVICE.submit(new ClientHandler(this.httpServer, clientSocket));
            } catch (IOException e) {
            }
        }
    }
}
