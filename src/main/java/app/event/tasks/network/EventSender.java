/*
 * Runs one authentication post on its own thread. It reports the outcome through a shared
 * one-element array, because run() cannot return a value.
 */
package app.event.tasks.network;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.core.RequestClient;

/**
 * Posts the authentication payload on its own thread. result[0] becomes true only when the server
 * accepts it with a 2xx status.
 */
public class EventSender extends Thread {

    public final String url;
    public final JSONObject body;
    public final boolean[] result;

    public EventSender(String url, JSONObject body, boolean[] result) {
        this.url = url;
        this.body = body;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // An exception leaves result[0] untouched, so it keeps whatever value the caller put
            // there.
            result[0] = RequestClient.post(url, body) / 100 == 2;
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error sending the service key", e);
        }
    }
}
