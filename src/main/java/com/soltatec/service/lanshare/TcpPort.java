/*
 * Keeps one TcpServer per listening port. startPorts rebuilds the set from service settings,
 * startPort and stopPort add or remove single ports, and subclasses implement onRequest, which
 * each accepted connection reaches through TcpClient.
 */
package com.soltatec.service.lanshare;

import com.soltatec.app.template.models.ServiceModel;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class TcpPort {
    private final Map<Integer, TcpServer> ports = new HashMap<>();

    /**
     * Stops everything first, so ports of services no longer flagged isLanShare close; services
     * sharing a port share one server and all land in its tags.
     */
    public void startPorts(Collection<ServiceModel> lanShare){
        stop();
        for (ServiceModel serviceInfo : lanShare){
            if(!serviceInfo.isLanShare) continue;

            TcpServer server = startPort(serviceInfo.listenPort);
            server.tags.add(serviceInfo);
        }
    }

    public synchronized TcpServer startPort(int port){
        TcpServer server = ports.get(port);
        if(server == null){
            ports.put(port, server = new TcpServer(this, port));
            server.start();
        }
        return server;
    }

    public synchronized void stop(){
        for (Map.Entry<Integer, TcpServer> server: ports.entrySet()) {
            server.getValue().stop();
        }
        ports.clear();
    }

    /**
     * Returns null when no server is listening on that port.
     */
    public synchronized TcpServer stopPort(int port){
        TcpServer server = ports.get(port);
        if (server != null) {
            server.stop();
            ports.remove(port);
        }
        return server;
    }

    public abstract void onRequest(TcpClient requester, InputStream in) throws Exception;
}
