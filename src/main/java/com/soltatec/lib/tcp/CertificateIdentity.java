/*
 * Carries PKCS12 key material as a stream with its passphrase and turns it into a TLS server
 * socket factory. The static from* helpers read the data fully into memory from bytes, a stream, a
 * file or an HTTP GET, then wrap it in a ByteArrayInputStream. newSSLSocketFactory() loads the key
 * store and builds key managers from it. It then passes both to the two-argument overload, which
 * adds trust managers and creates the TLS context.
 */
package com.soltatec.lib.tcp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.io.IOUtils;

/**
 * Represents a certificate and its password to lock it.
 *
 */
public class CertificateIdentity {

    public final InputStream p12;
    public final char[] passphrase;

    public CertificateIdentity(InputStream p12, char[] passphrase) {
        this.p12 = p12;
        this.passphrase = passphrase;
    }

    public KeyStore loadKeyStore() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // KeyStore.load reads the p12 stream using the passphrase; a wrong passphrase makes load
        // throw IOException.
        keyStore.load(p12, passphrase);
        return keyStore;
    }

    public SSLServerSocketFactory newSSLSocketFactory(KeyStore keystore, KeyManager[] keyManagers) throws IOException {
        try {
            TrustManagerFactory factoryTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers come from the same key store, so the certificates in it are what
            // this context trusts.
            factoryTrust.init(keystore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source.
            sslContext.init(keyManagers, factoryTrust.getTrustManagers(), null);
            return sslContext.getServerSocketFactory();
        } catch (Exception e) {
            // Any setup failure is rethrown as an IOException that carries the original message.
            throw new IOException(e.getMessage());
        }
    }

    public SSLServerSocketFactory newSSLSocketFactory() throws IOException {
        try {
            KeyStore keystore = loadKeyStore();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same passphrase is used both to open the store and to recover its private keys.
            factory.init(keystore, passphrase);
            return newSSLSocketFactory(keystore, factory.getKeyManagers());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public static byte[] readBytesFromURL(URL url) throws Exception {
        try(final HttpResponse response = new HttpRequest("GET", url.toString()).send()) {
            return response.readBytes();
        }
    }

    public static CertificateIdentity fromP12Data(byte[] p12, String passphrase) throws Exception {
        final ByteArrayInputStream p12StreamData = new ByteArrayInputStream(p12);
        return new CertificateIdentity(p12StreamData, passphrase.toCharArray());
    }

    public static CertificateIdentity fromP12InputStream(InputStream p12, String passphrase) throws Exception {
        // try-with-resources closes the caller's stream once its bytes have been read.
        try (InputStream inputStream = p12) {
            return fromP12Data(IOUtils.readByteArray(inputStream), passphrase);
        }
    }

    public static CertificateIdentity fromP12File(File p12, String passphrase) throws Exception {
        try (FileInputStream inputStream = new FileInputStream(p12)) {
            return fromP12Data(IOUtils.readByteArray(inputStream), passphrase);
        }
    }

    public static CertificateIdentity fromP12URL(URL p12, String passphrase) throws Exception {
        // The certificate is fetched with a GET request to the URL and then handled the same way
        // as in-memory bytes.
        return fromP12Data(readBytesFromURL(p12), passphrase);
    }

}
