/*
 * Builds the SSLSocketFactory and X509TrustManager that a TLS client takes as a pair. getSslParams
 * picks a trust manager, turns an optional BKS client store into key managers, and initialises one
 * TLS SSLContext with both. Any security or I/O failure during setup comes out as an unchecked
 * IllegalStateException, so callers get either complete params or an exception.
 */
package com.elroza.andlib.x.api;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup: trusts only the given certificates (pinning), or every server when none are given;
 * an optional BKS key store with its password supplies a client certificate.
 */
public final class HttpsHelper {

    /**
     * Both fields come from the same SSLContext setup and belong together, as in OkHttp's
     * sslSocketFactory(factory, trustManager).
     */
    public static class SSLParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    private HttpsHelper() {
    }

    public static SSLParams getSslParams(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager trustManager = certificates == null || certificates.length == 0
                    ? new TrustAllManager() : pinnedTrustManager(certificates);
            KeyManager[] keyManagers = null;
            // Without a BKS stream keyManagers stays null, and SSLContext.init then falls back to
            // the provider's default key manager.
            if (bksFile != null) {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                // The same password both opens the store and unlocks its key entries in kmf.init.
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientKeyStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sslSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException | IOException e) {
            // The cause is kept, so the original security or I/O error stays visible in the stack
            // trace.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads each given X.509 stream into an empty in-memory key store under the aliases "0", "1",
     * … and builds the platform's default trust manager over that store. Each stream is closed
     * once it has been read.
     */
    private static X509TrustManager pinnedTrustManager(InputStream[] certificates) throws GeneralSecurityException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initialises an empty store; setCertificateEntry would throw on a store that
        // was never loaded.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            keyStore.setCertificateEntry(Integer.toString(index++), factory.generateCertificate(certificate));
            certificate.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // Returns the first X509TrustManager the factory offers; if there is none, the
        // GeneralSecurityException below is rewrapped by getSslParams.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
