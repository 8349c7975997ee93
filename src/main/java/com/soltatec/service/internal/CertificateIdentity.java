package com.soltatec.service.internal;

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

/**
 * Holds a PKCS12 key stream and its passphrase, and builds TLS server socket factories from them.
 */
public class CertificateIdentity {
    public final InputStream p12;
    public final char[] passphrase;

    public CertificateIdentity(InputStream p12, char[] passphrase) {
        this.p12 = p12;
        this.passphrase = passphrase;
    }

    public KeyStore keyStore() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        //*.p12 archivo
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load reads p12 through to its end, so each stream can build a key store only once.
        ks.load(p12, passphrase);
        return ks;
    }

    public SSLServerSocketFactory newSSLSocketFactory(KeyStore ks, KeyManager[] keyStore) throws IOException {
        try {

            // Trust managers come from the same store, so peers are checked against the
            // certificates it holds.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);

            SSLContext sslc = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use its default source.
            sslc.init(keyStore, tmf.getTrustManagers(), null);
            return sslc.getServerSocketFactory();

        } catch (Exception e) {
            // Only the message is kept; the original exception type and stack trace are lost.
            throw new IOException(e.getMessage());
        }
    }

    public SSLServerSocketFactory newSSLSocketFactory() throws IOException {
        try {
            final KeyStore ks = keyStore();

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same passphrase unlocks both the store and its private keys.
            kmf.init(ks, passphrase);

            return newSSLSocketFactory(ks, kmf.getKeyManagers());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public static byte[] readBytes(URL url) throws Exception {
        HttpRequest req = new HttpRequest("GET", url.toString());
        try (ResponseBody res = req.execute()) {
            return res.bytes();
        }
    }

    /**
     * The bytes are wrapped in memory, so the identity does not depend on the source stream.
     * password must not be null.
     */
    public static CertificateIdentity of(byte[] bytes, String password) throws Exception {
        final ByteArrayInputStream r = new ByteArrayInputStream(bytes);
        return new CertificateIdentity(r, password.toCharArray());
    }

    public static CertificateIdentity of(InputStream in, String password) throws Exception {
        // The given stream is always closed, even when reading fails.
        try (final InputStream r = in) {
            return CertificateIdentity.of(IOUtils.readByteArray(r), password);
        }
    }

    public static CertificateIdentity of(File file, String password) throws Exception {
        try (FileInputStream fin = new FileInputStream(file)) {
            return CertificateIdentity.of(IOUtils.readByteArray(fin), password);
        }
    }

    public static CertificateIdentity of(URL url, String password) throws Exception {
        return CertificateIdentity.of(readBytes(url), password);
    }

    public static void installCert(URL url) throws Exception {
        byte[] bytes = readBytes(url);
        InputStream in = new ByteArrayInputStream(bytes);

        // The alias comes from a hash of the content, so the same bytes always give the same
        // alias.
        String alias = Integer.toString(Arrays.hashCode(bytes));

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca = cf.generateCertificate(in);

        KeyStore store = KeyStore.getInstance("AndroidCAStore");

        if (store != null) {
            try {
                if (store.containsAlias(alias)) {
                    store.setCertificateEntry(alias, ca);
                }
            } catch (Exception ex) {
                // Errors are printed here rather than thrown.
                System.out.println("Error adding " + ex);
            }
        }

    }

}
