/*
 * Runs a low-priority thread that accepts connections on one server socket in a loop and passes
 * each socket to its OnAccept callback. interrupt sets a stop flag and closes the socket, which
 * releases the blocked accept so the loop can end.
 */
package com.soltatec.service.internal;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketListener extends Thread {
    /**
     * Default false
     */
    private volatile boolean quit = false;

    // Instance

    public final ServerSocket serverSocket;
    public final OnAccept onAccept;

    // Constructor

    public ServerSocketListener(ServerSocket serverSocket, OnAccept onAccept) {
        this.serverSocket = serverSocket;
        this.onAccept = onAccept;

        setPriority(MIN_PRIORITY);
    }

    // Toolbox

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void interrupt() {
        // Closing the socket makes a blocked accept throw, and the loop then sees quit and ends;
        // Thread.interrupt itself is not called.
        this.quit = true;

        try {
            this.serverSocket.close();
        } catch (IOException ioe) {

        }
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                final Socket accept = serverSocket.accept();
                // Runs on the listener thread, so a slow callback delays the next accept.
                onAccept.onAccept(accept);
            } catch (IOException ioe) {

            }
        }
    }

    // Accept interface

    public interface OnAccept {
        void onAccept(Socket socket);
    }
}
