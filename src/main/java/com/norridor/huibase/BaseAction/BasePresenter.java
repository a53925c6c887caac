/*
 * Sends one blocking form POST per call and puts the reply text into an AsyncResult. formEncode
 * builds the body, the connection writes it at a fixed length and checks the status, then readText
 * decodes the reply. Every failure leaves as HttpException: an error status keeps its code, while
 * any I/O failure gets -1. The call blocks, so it belongs in doInBackground on the worker thread.
 */
package com.norridor.huibase.BaseAction;

import android.content.Context;

import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the app's requests to its server.
 */
public class BasePresenter {

    /**
     * A connect or read wait beyond these limits throws SocketTimeoutException, which ends as
     * HttpException with code -1.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public BasePresenter(Context context) {
    }

    /**
     * Blocking form POST of {@code requestMap} (UTF-8, application/x-www-form-urlencoded) to
     * {@link BaseHuiApp#APP_SERVER_URL} + {@code relativeUrl}. The reply text goes into
     * {@code asyncResult}. An empty map posts no fields.
     *
     * @throws HttpException when the server cannot be reached or answers with an error status
     */
    public void requestTunaiCardPostHttpData(AsyncResult asyncResult, Map<String, String> requestMap,
                                             String relativeUrl) throws HttpException {
        String url = BaseHuiApp.APP_SERVER_URL + relativeUrl;
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting because setFixedLengthStreamingMode needs its
            // exact byte count; an empty or null map gives a zero-length body.
            byte[] body = formEncode(requestMap).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing the stream completes the body before getResponseCode waits for the
                // reply.
                out.close();
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // HttpException is not an IOException, so this escapes the catch below with its
                // status intact, e.g. 404.
                throw new HttpException(status, "HTTP " + status + " from " + url);
            }
            asyncResult.setResult(readText(connection.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new HttpException("request to " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Encodes each key and value as UTF-8 form text and joins the pairs with '&' in map iteration
     * order; a null value becomes empty, so {a="x y", b=null} gives "a=x+y&b=".
     */
    private static String formEncode(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=')
                        .append(field.getValue() == null ? "" : URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readText(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding once, after all chunks are collected, keeps intact a multi-byte UTF-8
            // character that was split between two reads.
            return new String(buffer.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
