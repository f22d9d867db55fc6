package net.lantator.scheduler.drp.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Speaks HTTPS to the DRP scheduler server at the given URL. The PKCS12 keystore's key is the
 * client certificate, and the certificates in that same keystore are the ones trusted.
 */
public class DRPSecureClient extends DRPClient
{
    private final SSLSocketFactory socketFactory;

    public DRPSecureClient(URL url, InputStream pkcs12, char[] password)
            throws IOException, GeneralSecurityException
    {
        super(url.getHost(), url.toString());
        socketFactory = createContext(pkcs12, password).getSocketFactory();
    }

    /** A TLS context that presents the keystore's key and trusts the certificates in that keystore. */
    public static SSLContext createContext(InputStream pkcs12, char[] password)
            throws IOException, GeneralSecurityException
    {
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        keystore.load(pkcs12, password);
        pkcs12.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keystore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keystore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    protected HttpURLConnection open(URL url) throws IOException
    {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(socketFactory);
        return connection;
    }
}
