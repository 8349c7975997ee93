/*
 * Hosts the local web print endpoints as a lazily created singleton, which builds one route table
 * and copies it into each HttpServer it opens. start() replaces any running listener with a fresh
 * HTTP server on the configured port. Raw, non-routed requests are printed through every enabled
 * template, and outcomes are reported to subscribers through an EventManager keyed to this class.
 */
package com.soltatec.service.browser;

import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.CertificateIdentity;
import com.soltatec.service.internal.HttpRoutes;
import com.soltatec.service.internal.HttpServer;
import com.soltatec.service.internal.ServerHttpResponse;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.printer.PrintRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;

import juno.concurrent.EventListener;
import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;

public class WebPrintServer {

    /**
     * Owning services subscribe here through on() and detach through removeAllListener().
     */
    private final EventManager sender = EventManager.get(WebPrintServer.class);

    private static WebPrintServer instance;

    private HttpServer http;
    private HttpServer https;

    final HttpRoutes routes = new HttpRoutes();

    private WebPrintServer() {
        // The root route echoes the parsed request back as JSON; the remaining routes are resolved
        // by method name on PrintController.
        routes.add("GET", "/", request -> new ServerHttpResponse(HttpURLConnection.HTTP_OK).json(request));
        routes.add("GET", "/available", PrintController.class,"available");
        routes.add("GET", "/config",    PrintController.class,"config");
        routes.add("POST","/convert",   PrintController.class,"convert");
        routes.add("GET", "/default",   PrintController.class,"defaultPrinter");
        routes.add("POST","/read",      PrintController.class,"read");
        routes.add("POST","/write",     PrintController.class,"write");
    }

    public static WebPrintServer getInstance() {
        if(instance == null) {
            instance = new WebPrintServer();
        }
        return instance;
    }

    public void startHttpServer(int port) throws Exception {
        // The anonymous subclass sends unmatched raw traffic back to this object, so HTTP and
        // HTTPS share one printing path.
        http = new HttpServer() {
            @Override
            public void onRawRequest(Socket socket, byte[] bytes) throws Exception {
                WebPrintServer.this.onRawRequest(socket, bytes);
            }
        };

        // Routes must be copied in before start, since the server dispatches from its own route
        // list.
        http.routes.addAll(routes);
        http.start(port);
    }

    public void startHttpsServer(int port) throws Exception {
        String certData = "text2barcode/ssl/domain.p12";
        String password = "<keystore-password>";

        // The certificate is read as a system resource, and the resulting identity turns this
        // server into the TLS variant.
        InputStream inp = ClassLoader.getSystemResourceAsStream(certData);
        CertificateIdentity identity = CertificateIdentity.of(inp, password);

        https = new HttpServer(identity) {
            @Override
            public void onRawRequest(Socket socket, byte[] bytes) throws Exception {
                WebPrintServer.this.onRawRequest(socket, bytes);
            }
        };
        https.routes.addAll(routes);
        https.start(port);
    }

    synchronized public void start() {
        // Stopping first closes any earlier listener so that a restart on the same port does not
        // collide with itself.
        stop();

        AppPref settings = AppPref.get();
        try {
            // Only the HTTP listener is opened here; on failure, subscribers receive the port
            // number through "App.notifyError".
            startHttpServer(settings.webPrintPort);
        } catch (Exception ex) {
            ex.printStackTrace();
            sender.send("App.notifyError", "ERROR: Could not open socket on port " + settings.webPrintPort);
        }
    }

    public void stop() {
        if(http != null) {
            http.stop();
            // Clearing the field is what makes isAlive report false and getActiveHttpPort report
            // -1 afterwards.
            http = null;
        }

        if(https != null) {
            https.stop();
            https = null;
        }
    }

    public boolean isAlive() {
        return http != null
            ? http.isAlive()
            : false;
    }

    public int getActiveHttpPort() {
        // The port is read from the bound socket, so it reflects what the server actually opened.
        return http != null
                ? http.getServerSocketListener().getLocalPort()
                : -1;
    }

    public void onRawRequest(Socket socket, byte[] data) throws Exception {
        int localPort = socket.getLocalPort();
        try {
            // Each enabled template receives its own fresh stream over the same bytes, because a
            // stream read by one print would be empty for the next.
            for (T2bTemplate template : T2bTemplate.dao().queryForAll()) {
                if(template.serviceInfo.enabled) {
                    sender.send("Services.log", localPort + " -> " + template.name);
                    new PrintRequest(template).printInputAsRaw(new ByteArrayInputStream(data));
                }
            }
        } catch (Exception ex) {
            // An exception from one template ends the loop, so later templates do not print that
            // request.
            sender.send("App.notifyError", ex.getMessage());
        }
    }

    public <V> EventListener<V> on(String event, OnMessage<V> listener){
        return sender.on(event, listener);
    }

    public void removeAllListener(){
        sender.removeAllListener();
    }
}
