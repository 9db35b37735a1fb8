/*
 * GetJSONObject and ImageShow both go through Get, and both close the stream in finally, so it is
 * released even when parsing or decoding throws. Get opens the connection, through proxyip on port
 * 80 only when the active network looks like WAP, and unwraps gzip bodies. proxyip is shared
 * static state set elsewhere, and it must be set before requests for the proxy path to apply.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralrotra.client1135917.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * HTTP GET of the API's JSON replies and images. On a WAP access point the request goes through
 * proxyip, which URLParam.GetIMSIIMEI sets from the network type.
 */
public class WebIF {
    /**
     * Shared by every call on every thread; while it is null, all requests connect directly.
     */
    public static String proxyip;

    /** The cache arguments get no behaviour: nothing is cached. */
    public static JSONObject GetJSONObject(Context cntx, String URL, int CacheTime, boolean UseCache, boolean Refresh) throws Exception {
        InputStream in = Get(cntx, URL);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop copies 4096-byte chunks until read reports end of stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            // The body is decoded as UTF-8 whatever charset the reply declares; malformed JSON
            // throws from the JSONObject constructor.
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    public static Bitmap ImageShow(Context cntx, String URL) throws Exception {
        InputStream in = Get(cntx, URL);
        try {
            // decodeStream returns null rather than throwing when the bytes are not an image.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** The reply's body, unzipped when the reply says it is gzip. */
    static InputStream Get(Context cntx, String URL) throws Exception {
        URL url = new URL(URL);
        HttpURLConnection conn;
        NetworkInfo info = ((ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Each check guards the next: with no active network or no extra info the connection is
        // direct. The match ignores case, so upper-case access point names count too.
        if (proxyip != null && info != null && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap"))
            conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
        else
            conn = (HttpURLConnection) url.openConnection();
        // HttpURLConnection throws here for an error status, so callers never parse the body of an
        // error page.
        InputStream in = conn.getInputStream();
        // The content encoding may be null; calling equalsIgnoreCase on the literal keeps that
        // case from throwing.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
            in = new GZIPInputStream(in);
        return in;
    }
}
