/*
 * Posts JSON bodies synchronously with HttpURLConnection. send() wraps post() and turns a non-2xx
 * status or an I/O failure into a log line, so its callers never see the error.
 */
package app.event.tasks.core;

import android.content.Context;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON bodies to the event server, on the thread that calls it.
 */
public class RequestClient {

    public final Context context;

    public RequestClient(Context context) {
        this.context = context;
    }

    /**
     * Sends the body and logs a failure: an error status or a request that could not be made.
     */
    public void send(String url, JSONObject body) {
        try {
            int status = post(url, body);
            // Integer division keeps only the status class: 204 gives 2 and passes, while 302
            // gives 3 and 500 gives 5, and both are logged.
            if (status / 100 != 2) {
                LoggerUtils.error(Zalvitra.TAG, "Request to " + url + " answered " + status);
            }
        } catch (IOException e) {
            LoggerUtils.error(Zalvitra.TAG, "Request to " + url + " failed", e);
        }
    }

    /**
     * Posts the body as JSON and returns the HTTP status.
     */
    public static int post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Without doOutput the connection would not accept a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The body is fully written and its stream closed before the status is read.
            int status = connection.getResponseCode();
            // The response body is closed unread. getErrorStream can return null, hence the check.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return status;
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded or
            // threw.
            connection.disconnect();
        }
    }
}
