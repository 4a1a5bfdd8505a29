/*
 * Static helpers for the SDK. They map a file name to a DocumentType by its extension, parse
 * timestamps, wrap JSON in lazily parsed "Cached" classes found by reflection, and turn string ids
 * into integers. They also build an HTTP client. initHttpClient reads two static flags that only
 * the setters change, so setIsDynamicsApp(true) must run before it; otherwise, or when the
 * local-env flag is set, it returns null. When it does build a client, https traffic goes through
 * an inner socket factory backed by a TLS context that uses the platform's default trust managers.
 */
package com.valnoro.api.sdk;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.HttpVersion;
import com.solmetro.gd.apache.http.ProtocolException;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.RedirectHandler;
import com.solmetro.gd.apache.http.conn.scheme.Scheme;
import com.solmetro.gd.apache.http.conn.scheme.SchemeRegistry;
import com.solmetro.gd.apache.http.conn.ssl.SSLSocketFactory;
import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;
import com.solmetro.gd.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpProtocolParams;
import com.solmetro.gd.apache.http.protocol.HttpContext;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.common.DocumentType;
import com.valnoro.connectors.common.BaseJson;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import net.minidev.json.JSONValue;

public class Util {

    public static Integer MAX_TOTAL_HTTP_CONNECTIONS = 50;
    public static Integer MAX_HTTP_CONNECTIONS_PER_ROUTE = 25;
    public static Integer MAX_TOTAL_THREAD_POOL_ALLOWED = 10;
    /**
     * Read only by initHttpClient. Both flags start false, so until setIsDynamicsApp(true) is
     * called no client is built.
     */
    private static boolean isDynamicsApp = false;
    private static boolean isDynamicsAppOnLocalEnv = false;

    /**
     * Takes the text after the last dot, lowercases it and looks it up. "Report.DOCX" gives
     * "docx". With no dot, lastIndexOf is -1 and substring(0) keeps the whole name, so "README" is
     * looked up as "readme". A name ending in "." looks up "". An unknown suffix gives
     * UNDEFINED_SECURE_TRANSFER, so the result is never null.
     */
    public static DocumentType getDocumentType(String filename) {
        int extensionIndex = filename.lastIndexOf(".");
        String fileExtension = filename.substring(extensionIndex + 1);

        DocumentType documentType = Consts.documentTypeMap.get(fileExtension.toLowerCase());
        if (documentType == null) {
            documentType = DocumentType.UNDEFINED_SECURE_TRANSFER;
        }
        return documentType;

    }

    public static Date getDateFromString(String createdAt) {
        // A new formatter is made on each call, so no SimpleDateFormat state is shared between
        // callers. The Z pattern expects a numeric offset such as +0100.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date createdAtDate = null;
        try {
            createdAtDate = format.parse(createdAt);
        } catch (ParseException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return  createdAtDate;
    }

    public static <T> T parseLazyJson(String json,  Class<T> clazz) {
        try {
            Map map = (Map)JSONValue.parse(json);
            // The wrapper class name is built from the requested type. For a type Folder in
            // package p it loads p.cached.FolderCached. That class must have a no-arg constructor
            // and extend BaseJson, and the result is cast to T without a check.
            BaseJson objectJson = (BaseJson)Class.forName(clazz.getPackage().getName() + ".cached." + clazz.getSimpleName() + "Cached").newInstance();
            objectJson.setJson(json);
            objectJson.setMap(map);
            return (T)objectJson;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    public static Integer getIntegerFromString(String id) {
        // The result is String.hashCode, so different ids can give the same number: "Aa" and "BB"
        // both give 2112. A null id gives null, not 0.
        return ((id == null) ? null : new Integer(id.hashCode()));
    }

    public static HttpClient initHttpClient(boolean forceRestart, boolean prod) {


        AbstractHttpClient client = null;

        if ( !isDynamicsApp || isDynamicsAppOnLocalEnv) {
            return null;
        }

        KeyStore trustStore;
        SSLSocketFactory sf = null;

        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use. Loading it with null initialises an empty
            // store.
            trustStore.load(null, null);

            sf = new MySSLSocketFactory(trustStore);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // Register the "https" protocol scheme with the custom socket factory.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", sf, 443));

        new ThreadSafeClientConnManager(params, schemeRegistry);

        if (prod) {
            client = new GDHttpClient();
        } else {
            client = new GDHttpClient();
        }

        // With forceRestart, 3xx responses come back to the caller as they are instead of being
        // followed.
        if (forceRestart) {
            // Disable following redirects
            client.setRedirectHandler(new RedirectHandler() {

                public URI getLocationURI(HttpResponse response, HttpContext context)
                        throws ProtocolException {
                    return null;
                }

                public boolean isRedirectRequested(HttpResponse response,
                                                   HttpContext context) {
                    return false;
                }
            });
        }


        return client;
    }

    public static void setIsDynamicsApp(boolean isDynamicsApp) {
        Util.isDynamicsApp = isDynamicsApp;
    }

    public static void setIsDynamicsAppOnLocalEnv(boolean isDynamicsAppOnLocalEnv) {
        Util.isDynamicsAppOnLocalEnv = isDynamicsAppOnLocalEnv;
    }

    private static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Field initializers run after super() and before the constructor body, so the context
         * exists when init is called below.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context as the layered variant
            // above.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
