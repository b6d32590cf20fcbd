/*
 * Fetches bytes over HTTP(S) and turns them into strings or JSON, with an optional file cache in
 * the app's private files directory. getByteArray picks a path by Android version: up to API 24
 * the request goes straight out with no cache, and above it the mode flag decides between the
 * network and cached copies, with getByteArrayFromRemote writing each successful response to a
 * "cache."-prefixed file. clearCache deletes those files once they are older than an hour, and
 * scheduleClearCache repeats that on a background thread. The string and JSON helpers all go
 * through getByteArray, so they share its caching and its errors.
 */
package android.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

public class Streams {
    /**
     * One hour in milliseconds; clearCache deletes cache files whose last modification is older
     * than this.
     */
    private static final long CACHE_EXPIRATION_TIME = 3600000;
    /**
     * Four minutes in milliseconds, the pause between sweeps of scheduleClearCache.
     */
    private static final long CLEAR_CACHE_EACH = 240000;

    /**
     * Mode values for the flag parameter of getByteArrayNewAndroid; this one never reads or writes
     * the cache.
     */
    public static final byte MODE_NO_CACHE = 0;
    /**
     * Asks the server first, saves the answer, and falls back to a cached copy when the request
     * fails with an IOException; any flag value other than 0 and 2 behaves the same way.
     */
    public static final byte MODE_REMOTE_FIRST = 1;
    /**
     * Serves a cached copy whenever its file exists, with no age check beyond what clearCache has
     * deleted; only a missing file leads to a request, whose result is then cached.
     */
    public static final byte MODE_CACHE_FIRST = 2;

    /**
     * The setting that points every request at another server (e.g. the fake server of stubs/):
     * "scheme://host:port" replaces those parts of each URL, path and query kept. Unset, the URL
     * goes out as it is.
     */
    public static final String SERVER_PROPERTY = "streams.server";

    private Streams() {
    }

    /**
     * Rewrites a URL for the server setting: its path and query, taken from getFile, are appended
     * to the configured prefix with every space and every byte of 0x80 and up percent-encoded. For
     * example "/a b?q=é" becomes "/a%20b?q=%C3%A9", since é is C3 A9 in UTF-8. The original
     * scheme, host and port are dropped, and the fragment, which getFile leaves out, is lost.
     */
    @NonNull
    private static URL toServer(@NonNull String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return new URL(url);
        // Parsing the original first means a malformed URL fails with MalformedURLException here
        // even when the setting is used.
        URL u = new URL(url);
        // Android's HTTP stack sends non-ASCII characters and spaces percent-encoded (UTF-8); the
        // JDK's, under which the setting is used, would send them raw.
        StringBuilder target = new StringBuilder(server);
        // Java bytes are signed, so b < 0 catches every byte of a multi-byte UTF-8 sequence, and
        // the mask turns it back into 0..255 before hex formatting; other ASCII bytes are appended
        // unchanged.
        for (byte b : u.getFile().getBytes(java.nio.charset.StandardCharsets.UTF_8))
            target.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xFF) : String.valueOf((char) b));
        return new URL(target.toString());
    }

    // reads input stream and closes it
    public static byte[] streamToByteArray(@NonNull InputStream stream) throws IOException {
        // The finally block closes the stream even when a read throws, so callers must not use it
        // afterwards.
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            // read returns how many bytes it actually filled, which can be fewer than 1024, so
            // only that prefix is copied; -1 marks the end.
            for (int length; (length = stream.read(buffer)) != -1; )
                result.write(buffer, 0, length);

            return result.toByteArray();
        } finally {
            stream.close();
        }
    }

    // transfers byte array to output stream and closes the output stream
    public static void byteArrayToStream(@NonNull byte[] data, @NonNull OutputStream output) throws IOException {
        try {
            output.write(data);
        } finally {
            // The output is closed even if the write fails; for a connection's request stream this
            // ends the request body.
            output.close();
        }
    }

    @NonNull
    private static String getCacheFileName(@NonNull String url) {
        return "cache." + url.replaceAll(":", ".").replaceAll("/", ".");
    }

    /**
     * Sends one request and returns the body of a 200 response, optionally saving it under the
     * URL's cache name. headers is a flat list of name and value pairs, so it needs an even
     * length; an odd one throws ArrayIndexOutOfBoundsException at the last name. The cache file is
     * keyed by the original url alone, so different methods or bodies on one URL share it.
     */
    @NonNull
    private static byte[] getByteArrayFromRemote(@NonNull String url, @NonNull Context context, boolean cache, @NonNull String method, @Nullable byte[] requestBody, String[] headers) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) toServer(url).openConnection();

        for (int i = 0; i < headers.length; i += 2)
            connection.setRequestProperty(headers[i], headers[i + 1]);

        connection.setRequestMethod(method);
        connection.setDoOutput(requestBody != null);

        // Writing the body opens the connection, so the method and headers must already be set.
        // Android's connection takes a body for POST/PUT without setDoOutput; the JDK's needs it.
        if (requestBody != null) {
            connection.setDoOutput(true);
            byteArrayToStream(requestBody, connection.getOutputStream());
        }

        try {
            // getResponseCode sends the request if that has not happened yet and blocks for the
            // status line.
            int responseCode = connection.getResponseCode();

            // Every status other than 200, including other 2xx codes such as 201 or 204, becomes
            // an HttpException carrying the status and the error body as text, or "" when the
            // server sent none.
            if (responseCode != 200) {
                InputStream errorStream = connection.getErrorStream();
                String message = errorStream != null ? streamToString(errorStream) : "";
                throw new HttpException(responseCode, message);
            }

            byte[] result = streamToByteArray(connection.getInputStream());

            if (cache) {
                // A failed cache write is swallowed and the response is still returned; the cache
                // only ever holds bodies of 200 responses.
                try {
                    byteArrayToStream(result, context.openFileOutput(getCacheFileName(url), Context.MODE_PRIVATE));
                } catch (IOException e) {
                    // if the cache file can't be written just don't cache it
                }
            }

            return result;
        } finally {
            // Runs after a successful return and after any exception, so the connection is
            // released on every path once the body has been written.
            connection.disconnect();
        }
    }

    @NonNull
    private static byte[] getByteArrayFromCache(@NonNull String url, @NonNull Context context) throws FileNotFoundException, IOException {
        return streamToByteArray(context.openFileInput(getCacheFileName(url)));
    }

    /**
     * Request path for API 24 and below: the same steps as getByteArrayFromRemote, but on the URL
     * exactly as given with no server setting, and with flag and context unused, so nothing is
     * read from or written to the cache. The connection is cast to HttpsURLConnection, so the URL
     * must use https. It prints the host and body size to standard output, plus the error body on
     * failure.
     */
    @NonNull
    public static byte[] getByteArrayOldAndroid(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, HttpException {
        URL realUrl = new URL(url);
        System.out.println("STREAMS URL " + realUrl.getHost());
        if (requestBody != null)
            System.out.println("STREAMS REQUEST " + requestBody.length + " bytes");
        HttpsURLConnection connection = (HttpsURLConnection) realUrl.openConnection();

        for (int i = 0; i < headers.length; i += 2)
            connection.setRequestProperty(headers[i], headers[i + 1]);

        connection.setRequestMethod(method);

        // Android's connection takes a body for POST/PUT without setDoOutput; the JDK's needs it.
        if (requestBody != null) {
            connection.setDoOutput(true);
            byteArrayToStream(requestBody, connection.getOutputStream());
        }

        try {
            int responseCode = connection.getResponseCode();

            if (responseCode != 200) {
                InputStream errorStream = connection.getErrorStream();
                String message = errorStream != null ? streamToString(errorStream) : "";
                System.out.println("STREAMS ERROR: " + message);
                throw new HttpException(responseCode, message);
            }
            return streamToByteArray(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    @NonNull
    public static byte[] getByteArray(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, HttpException {
        // Build.VERSION_CODES.N is API 24, so that version and older take the uncached path.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return Streams.getByteArrayOldAndroid(url, context, flag, method, requestBody, headers);
        }
        return Streams.getByteArrayNewAndroid(url, context, flag, method, requestBody, headers);
    }

    /**
     * Only an IOException from the request triggers the cache fallback; other exceptions pass
     * straight through.
     */
    @NonNull
    public static byte[] getByteArrayNewAndroid(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, HttpException {
        if (flag == MODE_CACHE_FIRST) {
            try {
                return getByteArrayFromCache(url, context);
            } catch (FileNotFoundException e) {
                // The cache file was missing, so the response is fetched and saved; other read
                // errors from the cache propagate instead of falling back.
                return getByteArrayFromRemote(url, context, true, method, requestBody, headers);
            }
        } else {
            // Remote-first saves the result; MODE_NO_CACHE neither saves nor falls back.
            boolean cache = flag != MODE_NO_CACHE;

            try {
                return getByteArrayFromRemote(url, context, cache, method, requestBody, headers);
            } catch (IOException e) {
                if (flag == MODE_NO_CACHE)
                    throw e;

                try {
                    return getByteArrayFromCache(url, context);
                } catch (FileNotFoundException e1) {
                    // With no cached copy, the original network exception is rethrown rather than
                    // the FileNotFoundException.
                    throw e;
                }
            }
        }
    }

    /**
     * Deletes every "cache."-prefixed file in the files directory that is older than
     * CACHE_EXPIRATION_TIME, whether or not this class wrote it. A file written 30 minutes ago
     * survives and one written 61 minutes ago goes; failed deletions are ignored.
     */
    public static void clearCache(@NonNull Context context) {
        for (File file : context.getFilesDir().listFiles())
            if (file.getName().startsWith("cache."))
                if (System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRATION_TIME)
                    file.delete();
    }

    /**
     * Starts a thread whose loop never ends: each pass sleeps CLEAR_CACHE_EACH and then sweeps. An
     * interrupt only cuts the current sleep short. Every call starts another such thread, and each
     * one keeps the given context referenced.
     */
    public static void scheduleClearCache(@NonNull Context context) {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(CLEAR_CACHE_EACH);
                    } catch (InterruptedException ignored) {
                    }

                    clearCache(context);
                }
            }
        }.start();
    }

    /**
     * Encodes with the platform's default charset and closes the stream afterwards.
     */
    public static void stringToStream(@NonNull String string, @NonNull OutputStream stream) throws IOException {
        byteArrayToStream(string.getBytes(), stream);
    }

    /**
     * Decodes with the platform's default charset and closes the stream.
     */
    @NonNull
    public static String streamToString(@NonNull InputStream stream) throws IOException {
        return new String(streamToByteArray(stream));
    }

    /**
     * Uses the same choice between cache and network as getByteArray, decoded with the default
     * charset.
     */
    @NonNull
    public static String getString(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, HttpException {
        return new String(getByteArray(url, context, flag, method, requestBody, headers));
    }

    /**
     * Throws JSONException when the body is not a JSON array, possibly after the response has
     * already been cached.
     */
    @NonNull
    public static JSONArray getJsonArray(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, JSONException, HttpException {
        return new JSONArray(getString(url, context, flag, method, requestBody, headers));
    }

    @NonNull
    public static JSONObject getJsonObject(@NonNull String url, @NonNull Context context, byte flag, String method, @Nullable byte[] requestBody, String[] headers) throws IOException, JSONException, HttpException {
        return new JSONObject(getString(url, context, flag, method, requestBody, headers));
    }

    /**
     * Copies in 8 KB blocks until the input ends, then closes only the output, leaving the input
     * open for the caller. If a read or write throws, the output stays open.
     */
    public static void streamToStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {
        int read;
        byte[] buffer = new byte[8192];

        while ((read = inputStream.read(buffer)) != -1)
            outputStream.write(buffer, 0, read);

        outputStream.close();
    }
}
