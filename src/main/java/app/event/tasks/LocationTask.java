package app.event.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;
import app.event.tasks.util.LocationFetcher;

/**
 * Tâche asynchrone pour récupérer la position de l'utilisateur et l'envoyer via une requête.
 */
public class LocationTask implements Runnable {

    public final Zalvitra zalvitra;

    /**
     * Constructeur de la tâche.
     *
     * @param zalvitra Instance principale de Zalvitra.
     */
    public LocationTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    /**
     * Méthode principale exécutée dans le thread.
     */
    @Override
    public void run() {
        // Exceptions are logged and swallowed, so the caller never sees a failure.
        try {
            // Initialiser le gestionnaire de localisation
            LocationManager locationManager = (LocationManager)
                    Zalvitra.appContext.getSystemService(Context.LOCATION_SERVICE);

            // A one-element array lets LocationFetcher write its result into a slot that this
            // method reads afterwards.
            Location[] location = {null};

            // Vérifier les permissions pour accéder à la localisation
            if (ActivityCompat.checkSelfPermission(Zalvitra.appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Zalvitra.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {

                // Tenter de récupérer la dernière position connue
                LocationFetcher locationFetcher = new LocationFetcher(location, locationManager);
                // Both fine and coarse permissions must be granted. If either is missing, no fetch
                // starts and location[0] stays null.
                locationFetcher.start();
            }

            // Only a location already in location[0] when this line runs is sent. A null value
            // skips sending without any log.
            Location currentLocation = location[0];
            if (currentLocation != null) {
                // The auth check comes after the location read, so an unauthenticated call still
                // starts the fetch.
                if (Zalvitra.authenticated) {
                    // Récupérer l'identifiant utilisateur ou en créer un
                    String userUuid = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                    String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                    // A blank stored UUID is replaced by getOrCreateUuid(). advertisingId is
                    // passed as read and may be null.
                    if (EventFactory.isBlank(userUuid)) {
                        userUuid = zalvitra.getOrCreateUuid();
                    }

                    // Créer un événement contenant la position
                    EventPayload event = EventFactory.createEvent(
                            zalvitra.deviceInfo.getDeviceId(),
                            zalvitra.getOrCreateUuid(),
                            userUuid,
                            advertisingId,
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude()
                    );

                    // Convertir l'événement en JSON
                    Gson gson = new Gson();
                    // Null fields are omitted by Gson. Latitude and longitude go in as the doubles
                    // returned by Location.
                    String eventJson = gson.toJson(event);
                    JSONObject jsonObject = new JSONObject(eventJson);

                    // Envoyer la requête au backend
                    zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonObject);
                } else {
                    LoggerUtils.error(Zalvitra.TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error logging setCustomerLocation", e);
        }
    }
}
