/*
 * Serves one accepted connection on a pool thread. run() takes the socket's streams, passes them
 * to parseRequest, and then closes both streams and the socket whether or not an exception was
 * thrown. parseRequest reads the request line first. For an HTTP line, it asks the server for a
 * response and writes it back. Any other first line is put back in front of the unread remainder,
 * and the whole thing goes to the server's raw-request listener.
 */
package com.soltatec.service.webprint.httpserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import juno.io.IOUtils;

public class ClientHandler implements Runnable{
    final HttpServer httpServer;
    final Socket clientSocket;

    public ClientHandler(HttpServer httpServer, Socket clientSocket) {
        this.httpServer = httpServer;
        this.clientSocket = clientSocket;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = clientSocket.getInputStream();
            outputStream = clientSocket.getOutputStream();
            parseRequest(clientSocket, inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(clientSocket);
        }
    }

    public void parseRequest(Socket socket, InputStream is, OutputStream os) throws Exception {
        ClientRequest clientRequest = new ClientRequest();
        // The true flag makes a line that does not end in an HTTP version still get stored, and
        // the raw branch below depends on that.
        boolean validHttpRequest = clientRequest.parseRequest(is, true);// returns whether the request line is valid and http compliant.
        if(validHttpRequest) {// the request line is valid and HTTP compliant.
            System.out.println(clientRequest.requestLine);
            ServerResponse serverResponse = httpServer.onRequest(clientRequest);
            // A null response sends nothing; run() still closes the socket afterwards.
            if(serverResponse!=null && !socket.isClosed()) {
                System.out.println(serverResponse.code + ": " + clientRequest.method + " " + clientRequest.path);
                serverResponse.writeTo(os);
            }
        }else{
            // not an HTTP request line, so pass the raw data along
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // the request line was already consumed, put it back in front of the rest
            if(clientRequest.requestLine!=null){
                // readLine stripped the line terminator, so a single newline is written back; an
                // original carriage return is not restored.
                baos.write(clientRequest.requestLine.getBytes());
                baos.write("\n".getBytes());
            }
            // Reads until the client ends its stream, so this call blocks while the connection
            // stays open.
            baos.write(IOUtils.readByteArray(is));
            httpServer.rawRequest(socket, new ByteArrayInputStream(baos.toByteArray()));
        }
    }
}
