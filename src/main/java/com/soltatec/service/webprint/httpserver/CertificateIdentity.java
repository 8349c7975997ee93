/*
 * Builds TLS server socket factories from a PKCS12 key store held in a stream, together with its
 * passphrase. The static of methods read a byte array, stream, file or URL fully into memory and
 * wrap the bytes in a fresh stream; the URL forms fetch the bytes with an HTTP GET through
 * readBytes. newSSLSocketFactory() loads the store and builds key managers from it with the same
 * passphrase. It then hands both to the two-argument form, which also uses the store for trust and
 * returns a TLS server socket factory. installCert downloads an X.509 certificate and adds it to
 * the AndroidCAStore certificate store.
 */
package com.soltatec.service.webprint.httpserver;

import tormeren.HttpRequest;
import tormeren.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import juno.io.IOUtils;

public class CertificateIdentity {
    /**
     * keyStore() reads this stream and never rewinds it, so each load consumes it from its current
     * position.
     */
    public final InputStream p12;//InputStream from p12 or pfx
    public final char[] passphrase;

    public CertificateIdentity(InputStream p12, char[] passphrase) {
        this.p12 = p12;
        this.passphrase = passphrase;
    }

    public KeyStore keyStore() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same passphrase opens the store here and, in newSSLSocketFactory(), unlocks the
        // private keys.
        keyStore.load(p12, passphrase);
        return keyStore;
    }

    public SSLServerSocketFactory newSSLSocketFactory(KeyStore keyStore, KeyManager[] keyManagers) throws IOException {
        SSLContext context;
        try {
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust anchors come from the same key store that holds the server's own key and
            // certificate.
            tmFactory.init(keyStore);
            context = SSLContext.getInstance("TLS");
            // Passing null as the random source lets the context use its default.
            context.init(keyManagers, tmFactory.getTrustManagers(), null);
            return context.getServerSocketFactory();
        } catch (Exception e) {
            // Any setup failure surfaces as an IOException that carries only the original message.
            throw new IOException(e.getMessage());
        }
    }

    public SSLServerSocketFactory newSSLSocketFactory() throws IOException {
        try {
            KeyStore keyStore = keyStore();
            KeyManagerFactory kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Key managers need the passphrase again to read the private key entries.
            kmFactory.init(keyStore, passphrase);
            return newSSLSocketFactory(keyStore, kmFactory.getKeyManagers());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public static byte[] readBytes(URL url) throws Exception {
        HttpRequest httpRequest = new HttpRequest("GET", url.toString());
        // try-with-resources closes the response once its whole body has been copied into memory.
        try (ResponseBody response = httpRequest.execute()) {
            return response.bytes();
        }
    }

    /**
     * @param p12 pfx file as byte
     * @param passphrase passphrase
     * */
    public static CertificateIdentity of(byte[] p12, String passphrase) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(p12);
        return new CertificateIdentity(bis, passphrase.toCharArray());
    }

    /**
     * @param p12 InputStream from p12 or pfx
     * @param passphrase passphrase
     * */
    public static CertificateIdentity of(InputStream p12, String passphrase) throws Exception {
        // Closes the caller's stream after its bytes are copied, so the identity never holds a
        // stream it does not own.
        try(InputStream is = p12) {
            return of(IOUtils.readByteArray(is), passphrase);
        }
    }

    /**
     * @param p12 File p12 or pfx
     * @param passphrase passphrase
     * */
    public static CertificateIdentity of(File p12, String passphrase) throws Exception {
        try(FileInputStream fis = new FileInputStream(p12)) {
            return of(IOUtils.readByteArray(fis), passphrase);
        }
    }

    /**
     * @param hostp12 URL
     * @param passphrase passphrase
     * */
    public static CertificateIdentity of(URL hostp12, String passphrase) throws Exception {
        byte[] bytes = readBytes(hostp12);
        return of(bytes, passphrase);
    }

    /**
     * @param certUrl certificate URL
     * */
    public static void installCert(URL certUrl) throws Exception {
        byte[] data = readBytes(certUrl);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // Identical certificate bytes give the same alias, so installing the same certificate
        // twice is stopped by the containsAlias check below.
        String alias = Integer.toString(Arrays.hashCode(data));//alias based on a hash of the cert bytes
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate cert = cf.generateCertificate(bis);
        KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
        if(null!=keyStore){
            try{
                // Loading with null arguments initializes the store without reading from any
                // stream.
                keyStore.load(null, null);
                if(!keyStore.containsAlias(alias)){
                    keyStore.setCertificateEntry(alias,cert);
                }
            }catch (Exception e){
                // The error is logged and then rethrown, so the caller still sees the failure.
                System.out.println( "Error adding " + e);
                throw e;
            }
        }
    }
}
