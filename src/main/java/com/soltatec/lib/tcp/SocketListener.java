/*
 * Runs a blocking accept loop on its own low-priority thread and hands each incoming socket to a
 * callback. interrupt sets the quit flag and closes the server socket, so a pending accept fails
 * and the loop ends.
 */
package com.soltatec.lib.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketListener extends Thread {

    private volatile boolean quit = false;
    public final ServerSocket serverSocket;
    public final OnAccept onAccept;

    public interface OnAccept {
        void onAccept(Socket incomingSocket);
    }

    public SocketListener(ServerSocket serverSocket, OnAccept onAccept) {
        this.serverSocket = serverSocket;
        this.onAccept = onAccept;
        this.setPriority(Thread.MIN_PRIORITY);
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void interrupt() {
        this.quit = true;
        try { serverSocket.close(); } catch (IOException ignored) {}
    }

    @Override
    public void run() {
        while (!quit) {
            // I/O errors, including the one raised by closing the socket, are swallowed, and quit
            // alone decides whether to loop again.
            try {
                Socket socket = serverSocket.accept();
                onAccept.onAccept(socket);
            } catch (IOException ignored) {}
        }
    }

}
