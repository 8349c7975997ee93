/*
 * HTTP server whose routes are served by the ZebraBrowserPrintController methods named in the
 * constructor. start binds the port stored in AppPref, and rawRequest prints raw payloads through
 * every enabled template. Outcomes go out as "Notify", "NotifyError" and "Success" events, which
 * callers subscribe to with on.
 */
package com.soltatec.service.webprint;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.webprint.httpserver.HttpServer;
import com.soltatec.service.webprint.httpserver.ServerResponse;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.printer.PrintRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

import juno.concurrent.EventListener;
import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;
import juno.io.IOUtils;

public class WebPrintServer extends HttpServer {

    /**
     * Created lazily by getInstance and then reused, so routes are registered once.
     */
    private static WebPrintServer instance = null;
    private final EventManager sender = EventManager.get(WebPrintServer.class);

    private WebPrintServer() {
        // The root path answers 200 with the incoming request passed to json.
        route("GET", "/", r -> new ServerResponse(200).json(r));
        route("GET", "/available", ZebraBrowserPrintController.class, "available");
        route("GET", "/config", ZebraBrowserPrintController.class, "config");
        route("POST", "/convert", ZebraBrowserPrintController.class, "convert");
        route("GET", "/default", ZebraBrowserPrintController.class, "defaultPrinter");
        route("POST", "/read", ZebraBrowserPrintController.class, "read");
        route("POST", "/write", ZebraBrowserPrintController.class, "write");
    }

    public static WebPrintServer getInstance(){
        if(instance == null){
            instance = new WebPrintServer();
        }
        return instance;
    }

    /**
     * Read on every call, so a changed preference applies at the next start.
     */
    public int port(){
        return AppPref.get().webPrintPort;
    }

    public synchronized void start(){
        int port = port();
        try {
            start(port);
            sender.send("Notify", "start port: " + port);
        } catch (Exception e) {
            sender.send("NotifyError", "ERROR: Could not open socket on port "+ port);
        }
    }

    @Override
    public void rawRequest(Socket client, InputStream in) throws Exception {
        int port = client.getLocalPort();
        try {
            // Read once, so that every enabled template prints the whole request.
            byte[] data = IOUtils.readByteArray(in);
            // Each enabled template gets its own stream over the same bytes. With no enabled
            // template nothing prints and no event is sent.
            List<T2bTemplate> templates = T2bTemplate.dao().queryForAll();
            for (T2bTemplate template : templates) {
                if (template.serviceInfo.enabled) {
                    new PrintRequest(template).printInputAsRaw(new ByteArrayInputStream(data));
                    String m = App.lang(R.string.the_request_was_printed_successfully, String.valueOf(port), template.printername());
                    sender.send("Success", m);
                }
            }
        }
        catch (Exception e){
            sender.send("NotifyError", e.getMessage());
        }
    }

    public <V> EventListener<V> on(String type, OnMessage<V> listener) {
        return sender.on(type, listener);
    }

    public void removeAllListener() {
        sender.removeAllListener();
    }
}
