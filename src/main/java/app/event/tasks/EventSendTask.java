/*
 * Posts the given EventPayload as JSON to baseUrl plus Endpoints.AUTH on an EventSender thread,
 * waits for it, and stores the reported boolean through Zalvitra.setAuthenticated; the other tasks
 * check Zalvitra.authenticated and send nothing while it is false.
 */
package app.event.tasks;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventSender;
import app.event.tasks.model.EventPayload;

public class EventSendTask implements Runnable {
    public final EventPayload event;

    public EventSendTask(Zalvitra zalvitra, EventPayload event) {
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // Convertir l'événement en JSON
            Gson gson = new Gson();
            String eventJson = gson.toJson(event);
            JSONObject jsonObject = new JSONObject(eventJson);

            // A one-element array lets the sender thread hand its result back; it stays false
            // unless EventSender sets it, and an interrupted join still applies whatever value it
            // holds at that moment.
            boolean[] res = { false };
            // Envoyer la requête au backend
            Thread thread = new EventSender(Zalvitra.getInstance().baseUrl + Endpoints.AUTH, jsonObject, res);
            thread.start();
            try {
                thread.join();  // Attendre la fin du thread
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Zalvitra.setAuthenticated(res[0]);
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error logging setAuthServiceKey", e);
        }
    }
}
