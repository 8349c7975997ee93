/*
 * Owns the HTTP servers that expose the WebPrintController endpoints and relays server events to
 * listeners. One route table is built in the constructor and copied into each server when it
 * starts; start() reopens only the plain HTTP server, on the port from AppData. Raw data that
 * HttpServer passes to onRawRequest is printed on every template whose service is enabled. Errors
 * and job lines are sent on the EventManager, where the Android service subscribes to them.
 */
package com.soltatec.service;

import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.models.Template;
import com.soltatec.lib.http.HttpResponseIO;
import com.soltatec.lib.http.HttpRoutes;
import com.soltatec.lib.http.HttpServer;
import com.soltatec.lib.tcp.CertificateIdentity;
import com.soltatec.storage.AppData;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.util.List;

import juno.concurrent.EventListener;
import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;

public class WebPrintServer {
    /**
     * Event channel keyed by this class; listeners added through on() receive the
     * "App.notifyError" and "Services.log" messages sent here.
     */
    private final EventManager sender = EventManager.get(WebPrintServer.class);

    private static WebPrintServer instance;
    private HttpServer http, https;

    /**
     * Creates the instance on first use, and later calls return the same object, so both servers
     * and all listeners belong to it.
     */
    public static WebPrintServer getInstance() {
        if (instance == null) {
            instance = new WebPrintServer();
        }
        return instance;
    }

    final HttpRoutes routes;

    private WebPrintServer() {
        routes = new HttpRoutes();

        routes.add("GET", "/", (req) -> new HttpResponseIO(200).json(req));

        // Each route names a controller method by string, so these strings must match the method
        // names in WebPrintController.
        routes.add("GET", "/available", WebPrintController.class, "available");
        routes.add("GET", "/config", WebPrintController.class, "config");
        routes.add("POST", "/convert", WebPrintController.class, "convert");
        routes.add("GET", "/default", WebPrintController.class, "defaultPrinter");
        routes.add("POST", "/read", WebPrintController.class, "read");
        routes.add("POST", "/write", WebPrintController.class, "write");
        routes.add("POST", "/writeBlob", WebPrintController.class, "writeBlob");
    }

    public void startHttpServer(int port) throws Exception {
        // The anonymous subclass forwards raw socket data to this object's onRawRequest, so HTTP
        // and HTTPS share template printing.
        http = new HttpServer() {
            @Override
            public void onRawRequest(Socket socket, byte[] buffer) throws Exception {
                WebPrintServer.this.onRawRequest(socket, buffer);
            }
        };
        http.routes.addAll(routes);
        http.start(port);
    }

    public void startHttpsServer(int port) throws Exception {
        // Loads the key and certificate from a PKCS#12 resource on the system class loader path
        // before the server is created.
        CertificateIdentity kid = CertificateIdentity.fromP12InputStream(ClassLoader.getSystemResourceAsStream("text2barcode/ssl/domain.p12"), "<P12_PASSWORD>");
        https = new HttpServer(kid) {
            @Override
            public void onRawRequest(Socket socket, byte[] buffer) throws Exception {
                WebPrintServer.this.onRawRequest(socket, buffer);
            }
        };
        https.routes.addAll(routes);
        https.start(port);
    }

    /**
     * Synchronized so two start() calls run one after the other. stop() first closes any running
     * server, HTTPS included, and then only HTTP is opened again; a bind failure is reported as
     * App.notifyError instead of being thrown.
     */
    public synchronized void start() {
        stop();

        int port = AppData.get().webPrintPort;

        try {
            startHttpServer(port);
        } catch (Exception e) {
            e.printStackTrace();
            sender.send("App.notifyError", "ERROR: Could not open socket on port " + port);
        }
    }

    /**
     * The fields are cleared after stopping so isAlive() and a later stop() see no server.
     */
    public void stop() {
        if (http != null) {
            http.stop();
            http = null;
        }

        if (https != null) {
            https.stop();
            https = null;
        }
    }

    /**
     * Reflects only the HTTP server; the HTTPS server's state is not checked.
     */
    public boolean isAlive() {
        if (http != null) {
            return http.isAlive();
        }
        return false;
    }

    /**
     * Returns -1 when no HTTP server is running, which is then the port the service notification
     * shows.
     */
    public int getActiveHttpPort() {
        if (isAlive()) {
            return http.getServerSocketListener().getLocalPort();
        }
        return -1;
    }

    /**
     * Sends the same buffer to each template with serviceInfo.enabled, logging each one with the
     * local port the data arrived on. The first failing template ends the loop, and its message
     * goes out as App.notifyError.
     */
    public void onRawRequest(Socket sock, byte[] buffer) throws Exception {
        int srcport = sock.getLocalPort();
        try {
            List<Template> list = Template.dao().queryForAll();
            for (Template tpl : list) {
                if (tpl.serviceInfo.enabled) {
                    sender.send("Services.log", srcport + " -> " + tpl.name);
                    PrintContext context = new PrintContext(tpl);
                    context.printRaw(new ByteArrayInputStream(buffer));
                }
            }
        } catch (Exception e) {
            sender.send("App.notifyError", e.getMessage());
        }
    }

    public <T> EventListener<T> on(String eventName, OnMessage<T> callback) {
        return sender.on(eventName, callback);
    }

    public void removeAllListener() {
        sender.removeAllListener();
    }


}
