/*
 * Collects the stored user UUID, the device identifier, the app label and version and the OS build
 * values, wraps them in a DeviceInfo inside an EventPayload tagged "AS", and sends it as JSON to
 * baseUrl plus Endpoints.DEVICE_INFO. Nothing is gathered or sent unless Zalvitra.authenticated is
 * true, a flag that EventSendTask sets from the authentication reply. Any exception along the way
 * is caught and logged instead of escaping run().
 */
package app.event.tasks;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.DeviceInfo;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

/**
 * Tâche asynchrone pour collecter et envoyer les informations sur l'appareil.
 */
public class DeviceInfoTask implements Runnable {

    /**
     * Gives run() the SDK instance's preferences, deviceInfo helper and requestClient; the label
     * and version come from the static Zalvitra.appContext instead.
     */
    public final Zalvitra zalvitra;

    /**
     * Constructeur de la tâche.
     *
     * @param zalvitra Instance principale de Zalvitra.
     */
    public DeviceInfoTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    /**
     * Méthode principale exécutée dans le thread.
     */
    @Override
    public void run() {
        try {
            ApplicationInfo applicationInfo;
            String name;
            int stringId;
            String versionName;
            // Vérifier si l'utilisateur est authentifié
            if (!Zalvitra.authenticated) {
                // When unauthenticated, nothing is collected or sent.
                LoggerUtils.error(Zalvitra.TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }

            String storedUserId;
            String deviceIdentifier;
            String currentUuid;

            // Récupérer ou générer un UUID utilisateur
            String userUuid = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
            // When EventFactory.isBlank rejects the stored UUID (a missing key yields null here),
            // getOrCreateUuid supplies it; otherwise the stored value is used unchanged.
            if (EventFactory.isBlank(userUuid)) {
                storedUserId = zalvitra.getOrCreateUuid();
            } else {
                storedUserId = userUuid;
            }

            // Récupérer l'identifiant de l'appareil
            deviceIdentifier = zalvitra.deviceInfo.getDeviceId();
            // currentUuid goes into a different payload field than storedUserId, and both can come
            // from getOrCreateUuid when nothing is stored.
            currentUuid = zalvitra.getOrCreateUuid();

            // Récupérer le nom de l'application
            applicationInfo = Zalvitra.appContext.getApplicationInfo();
            stringId = applicationInfo.labelRes;
            name = "";
            // The label is resolved in two steps: a non-empty nonLocalizedLabel is taken first,
            // then a positive labelRes overrides it with the resource string, so an app with both
            // reports the resource string and an app with neither reports an empty name.
            if (!TextUtils.isEmpty(applicationInfo.nonLocalizedLabel)) {
                name = applicationInfo.nonLocalizedLabel.toString();
            }
            if (stringId > 0) {
                name = Zalvitra.appContext.getString(stringId);
            }

            // Récupérer la version de l'application
            versionName = "";
            // A missing package leaves versionName as the empty string, so the event is still sent
            // without a version.
            try {
                versionName = Zalvitra.appContext.getPackageManager().
                        getPackageInfo(Zalvitra.appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                // Paquet introuvable : la version reste vide
            }

            // Créer un objet DeviceInfo
            String osBuild = Build.VERSION.INCREMENTAL;
            String osVersionName = Build.VERSION.RELEASE;
            int osVersion = Build.VERSION.SDK_INT;

            // Only the app name, app version, OS incremental build, OS release name and SDK level
            // are filled; the null slots are left out of the JSON, since a default Gson skips null
            // fields.
            DeviceInfo deviceInfo = new DeviceInfo(
                    null,
                    null,
                    null,
                    null,
                    name,
                    versionName,
                    osBuild,
                    osVersionName,
                    null,
                    null,
                    null,
                    osVersion,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // Créer un événement "AS"
            EventPayload event = new EventPayload(
                    deviceIdentifier,
                    "AS",
                    null,
                    currentUuid,
                    storedUserId,
                    null,
                    null,
                    null,
                    null,
                    deviceInfo,
                    null,
                    null,
                    null,
                    null
            );

            // Convertir l'événement en JSON
            Gson gson = new Gson();
            // The Gson string is reparsed into an org.json JSONObject because requestClient.send
            // takes that type.
            String eventJson = gson.toJson(event);
            JSONObject jsonObject = new JSONObject(eventJson);

            // Envoyer l'événement au backend
            zalvitra.requestClient.send(Zalvitra.getInstance().baseUrl + Endpoints.DEVICE_INFO, jsonObject);

        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error method setETC() logging", e);
        }
    }
}
