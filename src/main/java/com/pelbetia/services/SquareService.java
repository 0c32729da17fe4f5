/*
 * Sends HTTP requests on background threads and returns each reply to the main thread as a local
 * broadcast. The five public calls differ only in method, content type, body source and whether
 * the stored token goes in a header, and all of them pass to send. send rewrites the address
 * through route, writes a JSON or multipart body when a content type is given, and reads the reply
 * from the error stream for status 400 and above. It then posts the broadcast through a
 * main-looper Handler. multipart, read and copy are byte helpers, and copy closes the input stream
 * it is given.
 */
package com.pelbetia.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelbetia.utils.Constant;
import com.pelbetia.utils.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

// Talks to the backend: every call runs on its own thread and answers with a local
// broadcast whose action is the call's name and whose extra "message" is the reply body,
// or a text starting with "error" ("error: server returned ..." when the server refuses).
public class SquareService {

    // when set (tests, the start command) every request goes to this base address
    public static final String BACKEND_PROPERTY = "pelbetia.backend";
    /**
     * The connect and read timeouts, each in milliseconds (10 seconds); running past either ends
     * up as an "error: " message.
     */
    private static final int TIMEOUT = 10000;

    /**
     * A GET with no body and the token header attached; tag only labels the log line holding the
     * URL.
     */
    public static void getResult(Context context, String url, String name, String tag) {
        Log.d(tag, url);
        send(context, "GET", url, name, null, null, null, null, true);
    }

    /**
     * The same JSON POST as postEntry but with no token header; SignUp posts through it.
     */
    public static void postGen(Context context, String url, String name, String jsonBody) {
        send(context, "POST", url, name, "application/json", jsonBody, null, null, false);
    }

    public static void postEntry(Context context, String url, String name, String jsonBody) {
        send(context, "POST", url, name, "application/json", jsonBody, null, null, true);
    }

    /**
     * Sends exactly the request postEntry sends; the broadcast name is the only thing telling the
     * replies apart.
     */
    public static void actionDeleteEntry(Context context, String url, String name, String jsonBody) {
        send(context, "POST", url, name, "application/json", jsonBody, null, null, true);
    }

    /**
     * mimeType is both the Content-Type header and the source of the boundary; json stays null, so
     * send takes the multipart branch and reads the file at uri through the ContentResolver.
     */
    public static void upImageEntry(Context context, String url, String name, String mimeType, String uri, String filename) {
        send(context, "POST", url, name, mimeType, null, uri, filename, true);
    }

    // the URL itself, or its path and query on the base address set in "pelbetia.backend"
    public static String route(String url) {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null || base.length() == 0 || url == null
                || !(url.startsWith("http://") || url.startsWith("https://")))
            return url;
        // The search starts just after "://", so the scheme's slashes are skipped and the first
        // slash found opens the path.
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        // Trimming one trailing slash keeps the joined address from getting "//" before the path.
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + (slash < 0 ? "/" : url.substring(slash));
    }

    private static void send(final Context context, final String method, final String url, final String name,
                             final String contentType, final String json, final String uri,
                             final String filename, boolean auth) {
        // The token is read on the calling thread before the worker starts; the header value is
        // "Bearer " followed by it.
        final String token = auth ? "Bearer " + Variable.getToken(context) : null;
        // Every call gets its own thread with no queue, so replies can arrive in a different order
        // from the calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                HttpURLConnection conn = null;
                try {
                    // route runs for each request, so the system property is read at send time,
                    // not when the class loads.
                    conn = (HttpURLConnection) new URL(route(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setUseCaches(false);
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Accept", "application/json");
                    if (token != null)
                        conn.setRequestProperty(Constant.PARAM_TOKEN, token);
                    // A body is written only when a content type is given, so getResult never
                    // sends one; a null json is sent as an empty body.
                    if (contentType != null) {
                        // The whole body is built in memory before the output stream opens, so an
                        // unreadable image fails before any byte is sent.
                        byte[] body = uri == null ? (json == null ? "" : json).getBytes("UTF-8")
                                : multipart(context, contentType, uri, filename);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // HttpURLConnection throws from getInputStream on status 400 and above, so
                    // those codes read the error stream instead.
                    String body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
                    // Example: status 401 with body "{}" becomes "error: server returned 401 {}".
                    message = code >= 400 ? "error: server returned " + code + " " + body : body;
                } catch (Exception e) {
                    // Every failure (bad URL, timeout, unreadable image) becomes "error: " plus
                    // the exception text, so receivers only need to check the prefix.
                    message = "error: " + e;
                } finally {
                    // Runs on both success and failure, so each connection is released.
                    if (conn != null)
                        conn.disconnect();
                }
                Log.d(name, message);
                final String reply = message;
                // Posting through the main looper means receivers handle the reply on the UI
                // thread, where they update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The action is the caller's name. If no receiver is registered for it at
                        // that moment, LocalBroadcastManager drops the reply.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(name).putExtra("message", reply));
                    }
                });
            }
        }).start();
    }

    // one "file" part holding the image at uri, with the boundary given in mimeType
    private static byte[] multipart(Context context, String mimeType, String uri, String filename) throws IOException {
        // Example: "multipart/form-data; boundary=\"abc\"; x=1" keeps the text after "boundary=",
        // cuts it at the first ";", removes the quotes and trims, which gives abc.
        String boundary = mimeType.substring(mimeType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // The type is guessed from the file name's extension; a null name is looked up as "", and
        // an unknown type falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(filename == null ? "" : filename);
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        // A null stream from the resolver becomes an IOException, so send reports it as an "error:
        // " message.
        if (in == null)
            throw new IOException("cannot read " + uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
        copy(in, out);
        // The closing delimiter ends with "--", which marks the last part.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null; that case gives "", and the error message then ends
        // after the status code and a space.
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The bytes are always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Always closes the input, even when reading fails; the output is left open for the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
    }
}
