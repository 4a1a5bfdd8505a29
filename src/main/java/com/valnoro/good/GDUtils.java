package com.valnoro.good;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.valnoro.sdk.R;
import com.valnoro.api.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GDUtils {

    /**
     * Copies src to dst recursively. A directory is created at dst if absent, and each child is
     * copied under the same name. A plain file is streamed in 1024-byte chunks after dst's missing
     * parent directories are created. A directory that cannot be created throws IOException and
     * stops the copy, and entries already copied stay in place.
     */
    public static void copyFile(File src, com.solmetro.gd.file.File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    throw new IOException("Cannot create dir " + dst.getAbsolutePath());
                }
            }
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyFile(new File(src, children[i]),
                        new com.solmetro.gd.file.File(dst, children[i]));
            }
        } else {
            File parent = dst.getParentFile();
            if ((parent != null) && (!parent.exists()) && (!parent.mkdirs())) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
            // The input opens first, and the nested finally blocks close the output and then the
            // input, even when opening the output or writing fails.
            InputStream in = new FileInputStream(src);
            try {
                FileOutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Returns the Boolean under "preventPasteFromNonGDApps". It is false when the flag resource is
     * off or the key is absent, and a non-Boolean value throws ClassCastException.
     */
    public static boolean isGoodBlockCopyToApp(Context context) {
        boolean isBlock = false;
        if (isBlackBerryDynamicsApp(context)) {
            Map map = GDAndroid.getInstance().getApplicationConfig();

            Object block = map.get("preventPasteFromNonGDApps");
            if (block != null) {
                isBlock = (Boolean) block;
            }
        }
        return isBlock;
    }

    /**
     * Same pattern as isGoodBlockCopyToApp, but the result is the stored value of the
     * "copyPasteOn" key.
     */
    public static boolean isGoodBlockCopyFromApp(Context context) {
        boolean isBlock = false;
        if (isBlackBerryDynamicsApp(context)) {
            Map map = GDAndroid.getInstance().getApplicationConfig();

            Object block = map.get("copyPasteOn");
            if (block != null) {
                isBlock = (Boolean) block;
            }
        }
        return isBlock;
    }

    public static final String GDFILE_PREFIX = "gd://";

    static public String setGoodFile(String path) {
        return GDFILE_PREFIX + path;
    }

    static public boolean isGoodFile(String path) {
        return path.startsWith(GDFILE_PREFIX);
    }

    static public String getGoodFileName(String path) {
        if (isGoodFile(path)) {
            return path.substring(GDFILE_PREFIX.length());//5
        }
        return path;
    }

    /**
     * Reads "preventAndroidDictation" with the same false default as the copy checks.
     */
    static public boolean isGoodBlockAndroidDictation(Context context) {
        boolean isBlock = false;
        if (isBlackBerryDynamicsApp(context)) {
            Map map = GDAndroid.getInstance().getApplicationConfig();

            Object block = map.get("preventAndroidDictation");
            if (block != null) {
                isBlock = (Boolean) block;
            }
        }
        return isBlock;
    }

    /**
     * Defaults to true when the flag is off. Otherwise upload is allowed only if the raw policy
     * text contains exactly `cameraAndGallery": true`. A null policy, a false value, or the pair
     * written without the space after the colon all give false.
     */
    static public boolean isUploadFromLocalStorageAllowed(Context context) {
        boolean isAllowed = true;
        if (isBlackBerryDynamicsApp(context)) {
            String policyString = GDAndroid.getInstance().getApplicationPolicyString();
            if (policyString == null || !policyString.contains("cameraAndGallery\": true"))
                isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * Compares the dynamics_app resource with exactly "true"; any other text, including "True",
     * gives false.
     */
    public static boolean isBlackBerryDynamicsApp(Context context) {
        if (context.getString(R.string.dynamics_app).equals("true")) {
            return true;
        } else return false;
    }

    /**
     * Same exact "true" test, applied to the local_dynamics_env resource.
     */
    public static boolean isBlackBerryDynamicsAppOnLocalEnv(Context context) {

        if (context.getString(R.string.local_dynamics_env).equals("true")) {
            return true;
        } else return false;
    }

    /**
     * Rebuilds the request as a GET with the same URL and headers and executes it synchronously.
     * Returns the unread body stream with a fixed UTF-8 encoding and the first Content-Type value
     * as MIME type, or null if none. Status code and response headers are not carried over.
     */
    public static WebResourceResponse makeGetRequest(WebResourceRequest request, boolean allowSelfSignedCert) throws IOException {
        HttpClient httpclient = Util.initHttpClient(false, allowSelfSignedCert);
        HttpGet get = new HttpGet(request.getUrl().toString());
        //headers
        int i = 0;
        int size = request.getRequestHeaders().size();
        BasicHeader[] requestHeaders = new BasicHeader[size];
        Iterator<Map.Entry<String, String>> it = request.getRequestHeaders().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            requestHeaders[i] = new BasicHeader(pair.getKey(), pair.getValue());
            i++;
        }
        // With an empty header map, setHeaders is skipped and the HttpGet's headers are left
        // untouched.
        if (size > 0) {
            get.setHeaders(requestHeaders);
        }
        //send the request and receive a response
        HttpResponse response = httpclient.execute(get);
        InputStream inputStream = response.getEntity().getContent();
        String contentType = response.getHeaders("Content-Type").length > 0 ? response.getHeaders("Content-Type")[0].getValue() : null;
        WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, "UTF-8", inputStream);
        return webResourceResponse;
    }

    /**
     * Copies headers as makeGetRequest does and adds an optional body. Unlike makeGetRequest, the
     * result also carries the status code, the reason phrase and the response headers.
     */
    public static WebResourceResponse makePostRequest(WebResourceRequest request, StringEntity postData, boolean allowSelfSignedCert) throws IOException {
        HttpClient httpclient = Util.initHttpClient(false, allowSelfSignedCert);
        HttpPost post = new HttpPost(request.getUrl().toString());
        //headers
        int i = 0;
        int size = request.getRequestHeaders().size();
        BasicHeader[] requestHeaders = new BasicHeader[size];
        Iterator<Map.Entry<String, String>> it = request.getRequestHeaders().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            requestHeaders[i] = new BasicHeader(pair.getKey(), pair.getValue());
            i++;
        }
        if (size > 0) {
            post.setHeaders(requestHeaders);
        }
        //Post's data
        if (postData != null) {
            post.setEntity(postData);
        }
        //send the request and receive a response
        HttpResponse response = httpclient.execute(post);
        InputStream inputStream = response.getEntity().getContent();

        //response header
        Map<String, String> headers = new HashMap<>();
        // Headers sharing a name overwrite each other in the HashMap, so only the last value of a
        // repeated header survives.
        for (int j = 0; j < response.getAllHeaders().length; j++) {
            headers.put(response.getAllHeaders()[j].getName(), response.getAllHeaders()[j].getValue());
        }
        //response
        String contentType = response.getHeaders("Content-Type").length > 0 ? response.getHeaders("Content-Type")[0].getValue() : null;
        WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, "UTF-8", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), headers, inputStream);
        return webResourceResponse;
    }

    /**
     * Searches the policy in this order: top-level "workspacesSite", then "WorkspacesSite" and
     * then "workspacesSite" inside the nested "update" map. Returns null for a null or empty
     * policy or when none is set; for example, {update={workspacesSite=x}} yields "x".
     */
    public static String getWorkspacesServerFromDynamics() {
        Map map = GDAndroid.getInstance().getApplicationPolicy();

        if ((map != null) && (map.size() > 0)) {
            if (map.get("workspacesSite") != null) {
                return map.get("workspacesSite").toString();
            } else {
                Map update = (Map) map.get("update");
                if (update != null) {
                    String serverSite = (String) update.get("WorkspacesSite");
                    if (serverSite == null) {
                        serverSite = (String) update.get("workspacesSite");
                    }
                    if (serverSite != null)
                        return serverSite;
                }
            }
        }

        return null;
    }

}
