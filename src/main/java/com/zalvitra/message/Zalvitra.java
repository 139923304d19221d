/*
 * Collects app analytics and marketing events on one shared instance and posts them as JSON to
 * remote endpoints. configure must run first. It fills the instance's preferences, device
 * provider, request client and gesture detector. It then sends a start payload, queues device,
 * advertising-id and location tasks, and stores push settings. Each public tracking method hands a
 * Runnable to the shared executor. That Runnable checks the static authenticated flag, reads the
 * cookie, uuid and member id from SharedPreferences, builds an EventPayload, serializes it with
 * Gson and sends it. Touch gestures are appended by GestureHandler to a JSON array in preferences
 * once product viewing turns tracking on, and the member and commerce events queue a
 * TouchEventTask carrying that array.
 */
package com.zalvitra.message;

import app.event.tasks.AdvertisingIdTask;
import app.event.tasks.EventSendTask;
import app.event.tasks.LocationTask;
import app.event.tasks.TouchEventTask;
import app.event.tasks.DeviceInfoTask;
import app.event.tasks.network.EventFactory;
import app.event.tasks.network.Endpoints;
import app.event.tasks.core.ImageLoader;
import app.event.tasks.core.RequestClient;
import app.event.tasks.core.threading.LargeExecutor;
import app.event.tasks.core.threading.PoolCallback;
import app.event.tasks.core.threading.ThreadPool;
import app.event.tasks.core.threading.Executor;
import app.event.tasks.session.callbacks.ActivityTracker;
import app.event.tasks.scheduling.timer.CountdownTimer;
import app.event.tasks.model.CategoryData;
import app.event.tasks.model.ContentData;
import app.event.tasks.model.DeviceInfo;
import app.event.tasks.model.EventPayload;
import app.event.tasks.model.FlingEvent;
import app.event.tasks.model.GestureEvent;
import app.event.tasks.provider.DeviceInfoProvider;
import app.event.tasks.prefs.PrefKeys;
import app.event.tasks.view.adapter.UnusedAdapter;
import app.event.tasks.util.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvitra.message.models.Goods;
import com.zalvitra.message.utils.LoggerUtils;

import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Process-wide entry point whose instance fields are filled in two stages. The constructor builds
 * the executor and picks the URLs; configure supplies everything that needs a Context. Methods
 * that touch preferences, deviceInfo or requestClient therefore depend on configure having run.
 */
@Singleton
public class Zalvitra {

    /**
     * Log tag passed to every LoggerUtils call in this class, including the warnings from the
     * tracking Runnables.
     */
    public static final String TAG = LoggerUtils.getTag(Zalvitra.class);
    /**
     * Set by configure. Its own preferences handle holds the touch-event array and the
     * pending-campaign list, and its context resolves the keys used when configure saves the push
     * settings.
     */
    public PrefKeys preferencesHelper; // prefs
    /**
     * Read only in the constructor, where it has just been initialised to false, so the release
     * pair Endpoints.BASE_URL and LOG_URL is what the constructor assigns.
     */
    public boolean debugMode = false;
    /**
     * Prefix for the login, agreement, push-token and advertising-id requests.
     */
    public String baseUrl;
    /**
     * Prefix for every request sent to Endpoints.EVENT: member, join, search, cart, order,
     * payment, product view, category, customer data and screen events.
     */
    public String secondaryUrl;
    public ImageLoader imageLoader;
    /**
     * Every public tracking method, and several follow-up tasks, are submitted here, so their work
     * runs off the caller's thread.
     */
    public Executor executor;
    /**
     * Created in configure. Supplies getServiceKey(), which fills the first EventPayload slot in
     * every request built after configure.
     */
    public DeviceInfoProvider deviceInfo;
    public CountdownTimer sessionTracker = null;
    public RequestClient requestClient;
    /**
     * SharedPreferences opened under PrefKeys.PREFS_NAME in configure. It holds the cookie, uuid,
     * member id and touch-tracking flag, and GestureHandler reads it as well.
     */
    public SharedPreferences preferences;
    /**
     * Receives the MotionEvents forwarded by setDispatchTouchEvent and reports gestures to a
     * GestureHandler.
     */
    public GestureDetectorCompat gestureDetector;
    /**
     * Starts false and is changed in this class only through setAuthenticated. Each tracking
     * Runnable checks it when it runs on the executor, not when the public method is called, so a
     * task queued before authentication can still go through if the flag flips first.
     */
    public static boolean authenticated = false;
    /**
     * Application context stored by configure. setWebViewLogger needs it to look up its cookie
     * names, so calling that method earlier makes it throw inside its try block and only log the
     * error.
     */
    public static Context appContext;
    public PoolCallback poolCallback;
    /**
     * Holder-class idiom: INSTANCE is created when getInstance first touches this class, and JVM
     * class initialisation guarantees that this happens once, even with concurrent callers.
     */
    public static class InstanceHolder {

        public static final Zalvitra INSTANCE = new Zalvitra();
    }

    /**
     * Returns the one holder instance. configure and the Runnables reach shared state through it,
     * so it must be the same object that configure populated.
     */
    public static Zalvitra getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds only what needs no Context: a named ThreadPool with its callback, and the executor
     * the tracking methods use. Every Context-dependent field stays null until configure runs.
     */
    public Zalvitra() {

        poolCallback = new PoolCallback();
        ThreadPool threadPool = new ThreadPool("Zalvitra-Working-Pool-Thread");
        threadPool.setCallback(poolCallback);
        executor = new Executor("identifier", threadPool);
        new LargeExecutor("identifier-large", threadPool);
        // Picks the URL pair once. Changing debugMode afterwards does not change baseUrl or
        // secondaryUrl.
        if (debugMode) {
            baseUrl = Endpoints.DEBUG_BASE_URL;
            secondaryUrl = Endpoints.DEBUG_LOG_URL;
        } else {
            baseUrl = Endpoints.BASE_URL;
            secondaryUrl = Endpoints.LOG_URL;
        }
    }

    public ActivityTracker getActivityLifecycleCallbacks() {

        return ActivityTracker.getInstance();
    }

    /**
     * Initialises the singleton from a Context and sends the first payload. It throws for a null
     * config and otherwise returns true, unless a call inside it throws. The API key and push
     * settings are read from static fields on ZalvitraConfig, so config itself only appears in the
     * log lines.
     */
    public static boolean configure(Context context, ZalvitraConfig config) {
        // Rejects a null configuration before anything is initialised, so a failed call leaves all
        // singleton fields untouched.
        if (config == null) {
            throw new NullPointerException();
        }
        LoggerUtils.debug(TAG, "configure() called with configuration: "
                + ZalvitraConfig.Builder.apiKey);

        // Sets up error reporting before the rest of the setup, so errors raised later in this
        // method can already be captured.
        SentryAndroid.init(context, (SentryAndroidOptions options) -> {
            options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.sdk-vendor.example/3");
            // The SDK does not install Sentry's handler for uncaught exceptions; only errors
            // reported explicitly are sent.
            options.setEnableUncaughtExceptionHandler(false);
            options.setDebug(true);
            // Logs each event's message text under the tag "nh" and then returns the event
            // unchanged, so every event is still sent.
            options.setBeforeSend((event, hint) -> {

                String value = event.getMessage().getMessage();
                Log.d("nh", "setBeforeSend : " + value);
                return event;
            });
        });

        Zalvitra.getInstance().preferencesHelper = new PrefKeys(context);

        // The application context is kept instead of the argument, so a short-lived Context such
        // as an Activity is not held by the static field.
        Zalvitra.appContext = context.getApplicationContext();

        Zalvitra.getInstance().imageLoader = new ImageLoader();
        Zalvitra.getInstance().deviceInfo = new DeviceInfoProvider(context);
        Zalvitra.getInstance().preferences = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        Zalvitra.getInstance().requestClient = new RequestClient(context);

        // GestureHandler is an inner class, so it is created through the instance it will read
        // preferences from.
        Zalvitra.getInstance().gestureDetector = new GestureDetectorCompat(context, Zalvitra.getInstance().new GestureHandler());
        // Cookie and member id saved by earlier sessions or by setWebViewLogger and
        // setServiceLogin; both are null on a first run.
        String prevCookie = Zalvitra.getInstance().preferences.getString(PrefKeys.KEY_COOKIE, null);
        String prevMember = Zalvitra.getInstance().preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
        String prevPackage = PackageUtils.getPackageName(context);
        // The key is read from the static ZalvitraConfig.Builder.apiKey and not from config. In
        // this method config itself is only used in the log message.
        String apiKey = ZalvitraConfig.Builder.apiKey;

        String uuid = Zalvitra.getInstance().getOrCreateUuid();
        // An empty or missing stored cookie falls back to the uuid. For example, on a first
        // install prevCookie is null, getOrCreateUuid creates and stores a new uuid, and that uuid
        // fills both the uuid and cookie slots.
        String cookie = (prevCookie != null && !prevCookie.isEmpty()) ? prevCookie : uuid;
        // Only the first of the 21 DeviceInfo slots, the package name, is filled for the start
        // payload; the int slot is 0.
        DeviceInfo deviceData = new DeviceInfo(prevPackage, null,
                null, null, null, null, null, null, null, null, null, 0,
                null, null, null, null, null, null, null, null, null);
        // The start payload carries the API key in the first slot, "AS" in the second, the uuid,
        // the cookie and the member id if one is stored. An empty member id becomes null.
        EventPayload event = new EventPayload(
                apiKey,
                "AS",
                null,
                uuid,
                cookie, null, (prevMember != null && !prevMember.isEmpty()) ? prevMember : null,
                null, null, deviceData, null, null, null, null);

        // Four tasks are queued in this order, each holding the singleton. EventSendTask posts the
        // payload just built; the other three gather device, advertising and location data.
        Zalvitra.getInstance().executor.execute(new EventSendTask(Zalvitra.getInstance(), event));
        Zalvitra.getInstance().executor.execute(new DeviceInfoTask(Zalvitra.getInstance()));
        Zalvitra.getInstance().executor.execute(new AdvertisingIdTask(Zalvitra.getInstance()));
        Zalvitra.getInstance().executor.execute(new LocationTask(Zalvitra.getInstance()));

        // Persist the runtime configuration
        PrefKeys configProvider = Zalvitra.getInstance().preferencesHelper;
        // Logs the config object's string form before saving the settings.
        LoggerUtils.info(PrefKeys.TAG,
                configProvider.context.getString(R.string.RUNTIME_CONFIG_PROVIDER_SET_RUNTIME_CONFIG,
                        String.valueOf(config)));
        // Each saved value is written under a key name taken from the string resources of this
        // package, through the helper's context.
        SharedPreferences.Editor editor = configProvider.preferences.edit();
        editor.putString(configProvider.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), ZalvitraConfig.Builder.apiKey);
        PrefKeys.putBoolean(editor, configProvider.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS),
                ZalvitraConfig.PushSettings.handlePushDeepLinks);
        PrefKeys.putBoolean(editor, configProvider.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_ENABLED),
                ZalvitraConfig.PushSettings.pushMoveActivityEnabled);
        editor.putString(configProvider.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_CLASS_NAME),
                ZalvitraConfig.PushSettings.pushMoveActivityClassName);
        editor.putString(configProvider.context.getString(R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON),
                ZalvitraConfig.PushSettings.smallNotificationIcon);
        editor.putString(configProvider.context.getString(R.string.KEY_VARIABLE_PUSH_LARGE_NOTIFICATION_ICON),
                ZalvitraConfig.PushSettings.largeNotificationIcon);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so configure returns without waiting for storage.
        editor.apply();
        return true;
    }

    /**
     * Lazily creates an ImageLoader if configure has not run or the field was cleared, so callers
     * always get a non-null loader.
     */
    public ImageLoader getImageLoader() {

        if (imageLoader == null) {
            LoggerUtils.debug(TAG, "The Image Loader was null. Creating a new Image Loader and returning it.");
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Records a member id and sends a login request. It needs authenticated to be true and a
     * non-blank memberId; otherwise it only logs a warning. Any exception inside the task is
     * caught and logged, so callers never see a failure.
     */
    public void setServiceLogin(String memberId) {

        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else if (!EventFactory.isBlank(memberId)) {

                        // The member id is stored before the request is sent. setMember, and the
                        // member fields of later events, see it even if the login request fails.
                        SharedPreferences.Editor editor = getInstance().preferences.edit();
                        editor.putString(PrefKeys.KEY_MEMBER_ID, memberId);
                        editor.apply();

                        if (EventFactory.isBlank(memberId)) {

                            LoggerUtils.warn(TAG, "The value of memberId is empty.");
                            return;
                        }

                        // Unlike configure, which puts the configured API key in the first slot,
                        // the login payload uses the device provider's service key.
                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getInstance().getOrCreateUuid();
                        // No cookie is sent with the login payload; only the key, "AS", the uuid
                        // and the member id are set.
                        final EventPayload event = new EventPayload(
                                did,
                                "AS",
                                null,
                                uuid,
                                null, null, memberId, null, null, null, null, null, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        // Login goes to the base URL. The behavioural events below go to
                        // secondaryUrl.
                        requestClient.send(getInstance().baseUrl + Endpoints.LOGIN, request);
                    } else {

                        LoggerUtils.warn(TAG, "Member variable is empty. You need to check the value.");
                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setServiceLogin() logging", e);
                }
            }
        });
    }

    /**
     * 푸시 수신동의
     */
    public void setAgreedPush(boolean agreed) {

        // All three agreement methods share one pattern and differ only in the code string passed
        // to createAgreementEvent ("AP" here) and in the log text.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        // A blank stored cookie falls back to the uuid. The same getOrCreateUuid
                        // value then also fills the uuid argument, so both slots match in that
                        // case.
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie))
                            cookie = getOrCreateUuid();
                        // Building the payload is left to EventFactory; this method only supplies
                        // the service key, uuid, cookie, type code and the agreed flag.
                        EventPayload event = EventFactory.createAgreementEvent(deviceInfo.getServiceKey(), getOrCreateUuid(), cookie, "AP", agreed);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().baseUrl + Endpoints.AGREEMENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setAgreedPush() logging", e);
                }
            }
        });
    }

    /**
     * 광고성 수신동의
     */
    public void setAgreedPushAdvertising(boolean agreed) {

        // Same flow as setAgreedPush, but passes the code "AA" to the agreement event.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie))
                            cookie = getOrCreateUuid();
                        // Sent to the same AGREEMENT endpoint as the other two consent types; only
                        // the code distinguishes them.
                        EventPayload event = EventFactory.createAgreementEvent(deviceInfo.getServiceKey(), getOrCreateUuid(), cookie, "AA", agreed);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().baseUrl + Endpoints.AGREEMENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setAgreedPushAdvertising() logging", e);
                }
            }
        });
    }

    /**
     * 야간 수신동의
     */
    public void setAgreedPushNight(boolean agreed) {

        // Same flow as setAgreedPush, but passes the code "AN" to the agreement event.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie))
                            cookie = getOrCreateUuid();
                        // Only the code "AN" and the log text differ from the other two agreement
                        // Runnables.
                        EventPayload event = EventFactory.createAgreementEvent(deviceInfo.getServiceKey(), getOrCreateUuid(), cookie, "AN", agreed);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().baseUrl + Endpoints.AGREEMENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setAgreedPushNight() logging", e);
                }
            }
        });
    }

    public void setPushToken(final String pushToken) {

        // Sends a device push token to the PUSH_TOKEN endpoint. A blank token is rejected with a
        // warning after the cookie has been read, so nothing is sent and nothing is stored.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {

                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        // The cookie falls back to the uuid here as in the other methods.
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        if (EventFactory.isBlank(pushToken)) {

                            LoggerUtils.warn(TAG, "The value of pushToken is empty.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();
                        // The token goes in the third DeviceInfo slot; every other slot is null
                        // and the int slot is 0.
                        DeviceInfo deviceData = new DeviceInfo(null, null, pushToken, null,
                                null, null, null, null, null, null, null, 0,
                                null, null, null, null, null, null, null, null, null);
                        // Payload shape matches the start payload in configure, but with the
                        // service key in the first slot and no member id.
                        EventPayload event = new EventPayload(
                                did,
                                "AS",
                                null,
                                uuid,
                                cookie, null, null, null, null, deviceData, null, null, null, null);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().baseUrl + Endpoints.PUSH_TOKEN, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setPushToken() logging", e);
                }
            }
        });
    }

    /**
     * Sends an advertising id to the ADVERTISING_ID endpoint. Unlike setPushToken there is no
     * blank check, so the value is placed in the fourth DeviceInfo slot as it arrives.
     */
    public void setAdvertisingId(final String advertisingId) {

        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();
                        DeviceInfo deviceData = new DeviceInfo(null, null, null, advertisingId,
                                null, null, null, null, null, null, null, 0,
                                null, null, null, null, null, null, null, null, null);
                        EventPayload event = new EventPayload(
                                did,
                                "AS",
                                null,
                                uuid,
                                cookie, null, null, null, null, deviceData, null, null, null, null);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().baseUrl + Endpoints.ADVERTISING_ID, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setAdvertisingId() logging", e);
                }
            }
        });
    }

    public void setMember(final String code, final String title, final String mode, final int count) {

        // Sends a "MC" event with content data. It requires a stored member id, so setServiceLogin
        // must have run first. The member-id check runs before the argument checks, so a
        // logged-out call warns about login even when the arguments are blank.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        // Read before any argument checks. A blank value ends the task with the
                        // login warning.
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(memberId)) {
                            LoggerUtils.warn(TAG, "Method available after login. Prior to calling setServiceLogin Method.");
                            return;
                        }
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // code, title and mode must all be non-blank; count is not checked, so 0
                        // or a negative number is sent as given.
                        if (EventFactory.isBlank(code) || EventFactory.isBlank(title) || EventFactory.isBlank(mode)) {
                            LoggerUtils.warn(TAG, "The value of setMember is empty.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();
                        // Locale.ROOT keeps the mode code the same whatever the device's locale.
                        ContentData contentData = new ContentData(code, title, mode.toUpperCase(Locale.ROOT), count);
                        // Gesture events stored by GestureHandler are handed to a separate
                        // TouchEventTask on the same executor. This event's own send does not wait
                        // for that task.
                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {

                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // From here on, behavioural payloads put "AS" in the third slot and leave
                        // the second null; the event code, here "MC", goes in the sixth slot.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "MC", memberId, null, null, null, contentData, null, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        // Behavioural events go to secondaryUrl plus Endpoints.EVENT.
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setMember() logging", e);
                }
            }
        });
    }

    /**
     * 회원 가입
     */
    public void setMemberJoin(final String memberIdx) {

        // Sends a "MJ" sign-up event with the given member index. Unlike setServiceLogin, it does
        // not store the id.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // A blank memberIdx stops the task with a warning, before any pending
                        // touch events are flushed.
                        if (EventFactory.isBlank(memberIdx)) {

                            LoggerUtils.warn(TAG, "The value of memberId is empty.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();

                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // memberIdx fills the member slot directly; the stored member id is not
                        // read here.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "MJ", memberIdx, null, null, null, null, null, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setMemberJoin() logging", e);
                }
            }
        });
    }

    /**
     * 검색 키워드
     */
    public void setSearchKeyword(final String key) {

        // Sends a "SE" search event. A stored member id is optional and is sent as null when
        // missing or empty.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);

                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // A blank keyword ends the task before the touch-event flush and the
                        // request.
                        if (EventFactory.isBlank(key)) {

                            LoggerUtils.warn(TAG, "The value of keyword is empty.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();

                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // The keyword occupies the eighth slot, right after the member id.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "SE", memberId != null && !memberId.isEmpty() ? memberId : null, key, null, null, null, null, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setSearchKeyword() logging", e);
                }
            }
        });
    }

    /**
     * 장바구니
     */
    public void setShoppingCart(final List<Goods> goodsList) {

        // Sends a "VC" cart event. The list must be non-null and hold at least one item; the items
        // themselves are not checked.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // size() < 1 treats an empty list like null, so both only log and return.
                        if (goodsList == null || goodsList.size() < 1) {
                            LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();

                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // The goods list occupies the twelfth slot, the same slot used by the
                        // order, payment and product-view events.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "VC", memberId != null && !memberId.isEmpty() ? memberId : null, null, null, null, null, goodsList, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setShoppingCart() logging", e);
                }
            }
        });
    }

    /**
     * 주문정보
     */
    public void setGoodsOrder(final List<Goods> goodsList) {

        // Sends an "OR" order event. It has the same checks and payload shape as setShoppingCart;
        // only the event code and the log text differ.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        if (goodsList == null || goodsList.size() < 1) {
                            LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();

                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // The event code "OR" is the only payload difference from the cart event.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "OR", memberId != null && !memberId.isEmpty() ? memberId : null, null, null, null, null, goodsList, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setGoodsOrder() logging", e);
                }
            }
        });
    }

    /**
     * 결제 완료
     */
    public void setGoodsOrderComplete(final String orderNm, final List<Goods> goodsList) {

        // Sends a "PU" payment-complete event. Both the order number and a non-empty goods list
        // are required, and they are checked in that order.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // A blank order number is reported before the goods list is looked at, so
                        // a call with both missing logs only this warning.
                        if (EventFactory.isBlank(orderNm)) {
                            LoggerUtils.warn(TAG, "The value of orderNm is empty.");
                            return;
                        }


                        if (goodsList == null || goodsList.size() < 1) {
                            LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();

                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // orderNm occupies the ninth slot, after the member and keyword slots.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "PU", memberId != null && !memberId.isEmpty() ? memberId : null, null, orderNm, null, null, goodsList, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setGoodsOrderComplete() logging", e);
                }
            }
        });
    }

    /**
     * 상품 보기
     */
    public void setViewGoods(Goods goods) {

        // Sends a "VG" product-view event for one item and turns on touch recording. Unlike the
        // other commerce events it does not flush pending touch events.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie))
                            cookie = getOrCreateUuid();

                        // Checks run in the order null, name, code, image, and each failure
                        // returns at once. For example, goods with a name but a blank code logs
                        // only the goodsCd warning.
                        if (goods == null) {

                            LoggerUtils.warn(TAG, "The value of goods is null.");
                            return;
                        }

                        if (EventFactory.isBlank(goods.getGoodsNm())) {

                            LoggerUtils.warn(TAG, "The value of goodsNm is empty.");
                            return;
                        }

                        if (EventFactory.isBlank(goods.getGoodsCd())) {

                            LoggerUtils.warn(TAG, "The value of goodsCd is empty.");
                            return;
                        }

                        if (EventFactory.isBlank(goods.getGoodsImg())) {

                            LoggerUtils.warn(TAG, "The value of goodsImg is empty.");
                            return;
                        }

                        // Start recording touch gestures
                        final SharedPreferences.Editor editor = preferences.edit();
                        // Once this flag is stored, every GestureHandler callback starts appending
                        // to the touch-event array. Only a product view that passes the checks
                        // sets it, and nothing in this class sets it back to false.
                        PrefKeys.putBoolean(editor, PrefKeys.KEY_TOUCH_TRACKING, true);
                        editor.apply();

                        // The single item is wrapped in a list so that it fills the same
                        // goods-list slot as the cart and order events.
                        List<Goods> goodsList = new ArrayList<>();
                        goodsList.add(goods);
                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "VG", memberId != null && !memberId.isEmpty() ? memberId : null, null, null, null, null, goodsList, null, null);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setViewGoods() logging", e);
                }
            }
        });
    }

    /**
     * 카테고리 보기
     */
    public void setCategory(final String code, final String category) {

        // Sends a "CA" category event. Both code and category must be non-blank; otherwise it only
        // warns.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {

                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);

                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // Unlike the methods that return early, this one branches, so the warning
                        // lives in the else clause.
                        if (!EventFactory.isBlank(code) && !EventFactory.isBlank(category)) {


                            final String did = deviceInfo.getServiceKey();
                            final String uuid = getOrCreateUuid();

                            // CategoryData occupies the thirteenth slot; the goods slot stays
                            // null.
                            CategoryData categoryData = new CategoryData(code, category);
                            List<Object> pendingEvents = getInstance().getPendingEvents();
                            if (pendingEvents.size() > 0) {
                                getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                            }

                            EventPayload event = new EventPayload(
                                    did,
                                    null,
                                    "AS",
                                    uuid,
                                    cookie, "CA", memberId != null && !memberId.isEmpty() ? memberId : null, null, null, null, null, null, categoryData, null);
                            JSONObject request = new JSONObject(new Gson().toJson(event));
                            requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);
                        } else {

                            LoggerUtils.warn(TAG, "The value of setCategory is empty.");
                        }
                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setCategory() logging", e);
                }
            }
        });
    }

    /**
     * 고객 데이터
     */
    public void setCustomerData(final Map<String, Object> maps) {

        // Sends a "LO" event carrying a caller-supplied map. A null or empty map is rejected; the
        // keys and values are not checked.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        if (maps == null || maps.size() < 1) {
                            LoggerUtils.warn(TAG, "The value of customData is empty.");
                            return;
                        }

                        final String did = deviceInfo.getServiceKey();
                        final String uuid = getOrCreateUuid();


                        List<Object> pendingEvents = getInstance().getPendingEvents();
                        if (pendingEvents.size() > 0) {
                            getInstance().executor.execute(new TouchEventTask(getInstance(), pendingEvents));
                        }

                        // The map fills the last of the 14 payload slots, to be serialised by Gson
                        // with the rest of the payload.
                        EventPayload event = new EventPayload(
                                did,
                                null,
                                "AS",
                                uuid,
                                cookie, "LO", memberId != null && !memberId.isEmpty() ? memberId : null, null, null, null, null, null, null, maps);
                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setCustomerData() logging", e);
                }
            }
        });
    }

    /**
     * 앱 화면 트래킹
     */
    public void setScreenData(final Activity activity, final String name) {

        // Sends a screen event built by EventFactory from the Activity and a screen name. It does
        // not flush pending touch events. The Activity reference is held by the queued Runnable
        // until the task runs.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!authenticated) {

                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    } else {
                        String cookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String memberId = preferences.getString(PrefKeys.KEY_MEMBER_ID, null);
                        if (EventFactory.isBlank(cookie)) {
                            cookie = getOrCreateUuid();
                        }

                        // A blank name stops the task; a null activity is passed through
                        // unchecked.
                        if (EventFactory.isBlank(name)) {

                            LoggerUtils.warn(TAG, "The value of screenName is empty.");
                            return;
                        }

                        // The member id goes to the factory as stored, possibly null or empty,
                        // without the empty-to-null step used elsewhere.
                        EventPayload event = EventFactory.createScreenEvent(
                                deviceInfo.getServiceKey(),
                                getOrCreateUuid(),
                                cookie, memberId,
                                activity,
                                name);

                        JSONObject request = new JSONObject(new Gson().toJson(event));
                        requestClient.send(getInstance().secondaryUrl + Endpoints.EVENT, request);


                    }
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setScreenData() logging", e);
                }
            }
        });
    }

    public void setDispatchTouchEvent(MotionEvent event) {

        // Feeds the event to the detector from an executor thread instead of the caller's thread.
        // Detector exceptions are caught and logged, so touch handling in the app is never
        // interrupted.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    gestureDetector.onTouchEvent(event);
                } catch (Exception e) {

                    LoggerUtils.error(TAG, "Error method setDispatchTouchEvent() logging", e);
                }
            }
        });
    }

    /**
     * Reads the stored gesture array, defaulting to "[]", so the result is an empty list when
     * nothing has been recorded. Callers use the size to decide whether to queue a TouchEventTask.
     */
    public List<Object> getPendingEvents() {

        // getAsJsonArray throws if the stored value is valid JSON but not an array, and that
        // exception reaches the calling Runnable's catch block.
        final JsonArray array = JsonParser.parseString(
                preferencesHelper.preferences.getString(PrefKeys.KEY_TOUCH_EVENTS,
                        "[]")).getAsJsonArray();
        // Converting to List<Object> makes Gson return each recorded gesture object as a map, not
        // as a GestureEvent.
        return new Gson().fromJson(array, (new TypeToken<List<Object>>() {
        }).getType());
    }

    /**
     * Copies the SDK cookie and uuid out of a web-view cookie header into preferences. This method
     * does not check authenticated. Only values that are present and differ from the stored ones
     * are written, and nothing is sent over the network.
     */
    public void setWebViewLogger(String cookieString) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // The two cookie names are looked up from string resources through appContext,
                    // so configure must have run.
                    String cookie = EventFactory.getCookieValue(cookieString, appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_CK));
                    String uuid = EventFactory.getCookieValue(cookieString, appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_UI));

                    // The task continues if at least one of the two values was found; a string
                    // holding neither is ignored.
                    if (!EventFactory.isEmpty(cookie) || !EventFactory.isEmpty(uuid)) {

                        boolean changed = false;
                        String savedCookie = preferences.getString(PrefKeys.KEY_COOKIE, null);
                        String savedUuid = preferences.getString(PrefKeys.KEY_UUID, null);

                        SharedPreferences.Editor editor = getInstance().preferences.edit();
                        // Example: with stored uuid "u1", a header giving uuid "u1" and cookie
                        // "c2", and no stored cookie, only KEY_COOKIE is written. After that,
                        // getOrCreateUuid keeps returning "u1" and events send "c2" as the cookie.
                        if (!EventFactory.isEmpty(uuid) && (savedUuid == null || !savedUuid.equals(uuid))) {

                            changed = true;
                            editor.putString(PrefKeys.KEY_UUID, uuid);
                        }

                        if (!EventFactory.isEmpty(cookie) && (savedCookie == null || !savedCookie.equals(cookie))) {

                            changed = true;
                            editor.putString(PrefKeys.KEY_COOKIE, cookie);
                        }

                        // apply is skipped when nothing changed, so repeated calls with the same
                        // header do no writes.
                        if(changed)
                            editor.apply();
                    }


                } catch (Exception exception) {
                    LoggerUtils.error(TAG, "Error logging webview cookie", exception);
                }
            }
        });
    }

    /**
     * Returns the stored uuid, creating and storing a random one when it is missing or empty.
     * After the first call the value stays fixed until setWebViewLogger replaces it.
     */
    public final String getOrCreateUuid() {

        String uuid = preferences.getString(PrefKeys.KEY_UUID, null);
        if (uuid == null || uuid.isEmpty()) {

            // apply() updates the in-memory preferences at once, so a second call in the same
            // Runnable, as in the cookie fallback, reads this same uuid back.
            uuid = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = getInstance().preferences.edit();
            editor.putString(PrefKeys.KEY_UUID, uuid);
            editor.apply();
        }
        return uuid;
    }

    /**
     * Reports whether the pending-campaign list holds an entry whose campaignKey equals the
     * argument. An empty stored string gives false.
     */
    public final boolean hasCampaign(String campaignKey) {

        final String campaigns = preferencesHelper.preferences.getString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
        boolean exists = false;
        JsonArray array = new JsonArray();
        if (!campaigns.isEmpty()) {
            // The cast expects the stored value to be a JSON array. Any other JSON value throws
            // ClassCastException to the caller.
            array = (JsonArray) JsonParser.parseString(campaigns);
        }

        for (int i = 0; i < array.size(); i++) {

            JsonObject object = (JsonObject) array.get(i);
            // Each element must be an object with a campaignKey. A missing key makes get return
            // null and the call throw. The loop stops at the first match.
            if (object.get("campaignKey").getAsString().equals(campaignKey)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Returns the campaign list with every entry matching campaignKey removed. Only the returned
     * array changes; the stored KEY_PENDING_CAMPAIGNS string is left as it is, so the caller has to
     * write the result back. An empty stored string yields an empty array. The stored value must be a
     * JSON array of objects that each carry a campaignKey, or the casts and get() calls throw.
     */
    public static JsonArray removeCampaign(Zalvitra zalvitra, String campaignKey) {

        final String campaigns = zalvitra.preferencesHelper.preferences.getString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
        JsonArray array = new JsonArray();
        if (!campaigns.isEmpty()) {
            array = (JsonArray) JsonParser.parseString(campaigns);
        }

        for (int i = 0; i < array.size(); i++) {

            JsonObject object = (JsonObject) array.get(i);
            if (object.get("campaignKey").getAsString().equals(campaignKey)) {
                array.remove(i);
                // Setting i to -1 makes the loop restart at index 0 after each removal, so no
                // element is skipped when the array shifts. For example, removing "a" from [a, b,
                // a] leaves [b, a], then rescans and leaves [b].
                i = -1;
            }
        }

        return array;
    }

    /**
     * Static accessor GestureHandler uses to open its editor on the outer instance's preferences.
     */
    public static SharedPreferences getPreferences(Zalvitra zalvitra) {
        return zalvitra.preferences;
    }

    /**
     * The only setter of the static flag every tracking Runnable checks. It returns the value it
     * was given.
     */
    public static boolean setAuthenticated(boolean value) {
        authenticated = value;
        return value;
    }

    public static UnusedAdapter getUnusedAdapter() {
        return null;
    }

    /**
     * Gesture listener that, while KEY_TOUCH_TRACKING is true, appends a timestamped record per
     * gesture to the KEY_TOUCH_EVENTS JSON array. Every callback returns false or nothing;
     * setDispatchTouchEvent ignores the detector's return value.
     */
    public class GestureHandler implements GestureDetector.OnGestureListener {

        public boolean enabled;
        /**
         * One editor is opened in the constructor and reused for every write, so each callback's
         * putString and apply goes through the same Editor object.
         */
        public SharedPreferences.Editor editor;
        /**
         * Holds the array text read by the most recent recording callback.
         */
        public String lastJson;

        public GestureHandler() {

            // Requires the outer preferences to be set already, which configure ensures by
            // assigning them before building the detector.
            editor = getPreferences(Zalvitra.this).edit();
        }
        @Override
        public boolean onDown(MotionEvent e) {

            // The flag is re-read on each gesture, so tracking begins with the first gesture after
            // setViewGoods stores it, with no restart.
            enabled = preferences.getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false);
            if(enabled) {

                lastJson = preferencesHelper.preferences.getString(
                        PrefKeys.KEY_TOUCH_EVENTS,
                        "[]");
                // Each callback reads the whole array, appends one element and writes the whole
                // array back, so the stored string grows by one record per recorded gesture.
                JsonArray array = JsonParser.parseString(lastJson).getAsJsonArray();
                // The record holds the callback name and the current time as formatted by
                // EventFactory.
                GestureEvent event = new GestureEvent("onDown", EventFactory.formatDate(new Date()));
                array.add(new Gson().toJsonTree(event));

                editor.putString(PrefKeys.KEY_TOUCH_EVENTS, array.toString());
                editor.apply();
            }
            // Returning false changes only the boolean the detector returns. The caller drops it,
            // so the next gestures are still reported.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

            enabled = preferences.getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false);
            if(enabled) {

                lastJson = preferencesHelper.preferences.getString(
                        PrefKeys.KEY_TOUCH_EVENTS,
                        "[]");
                JsonArray array = JsonParser.parseString(lastJson).getAsJsonArray();
                GestureEvent event = new GestureEvent("onShowPress", EventFactory.formatDate(new Date()));
                array.add(new Gson().toJsonTree(event));

                editor.putString(PrefKeys.KEY_TOUCH_EVENTS, array.toString());
                editor.apply();
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {


            enabled = preferences.getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false);
            if(enabled) {

                lastJson = preferencesHelper.preferences.getString(
                        PrefKeys.KEY_TOUCH_EVENTS,
                        "[]");
                JsonArray array = JsonParser.parseString(lastJson).getAsJsonArray();
                GestureEvent event = new GestureEvent("onSingleTapUp", EventFactory.formatDate(new Date()));
                array.add(new Gson().toJsonTree(event));

                editor.putString(PrefKeys.KEY_TOUCH_EVENTS, array.toString());
                editor.apply();
            }

            return false;
        }

        /**
         * Scrolls are never recorded, whatever the tracking flag says.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Records a long press the same way as onDown; this callback has no return value.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            enabled = preferences.getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false);
            if(enabled) {

                lastJson = preferencesHelper.preferences.getString(
                        PrefKeys.KEY_TOUCH_EVENTS,
                        "[]");
                JsonArray array = JsonParser.parseString(lastJson).getAsJsonArray();
                GestureEvent event = new GestureEvent("onLongPress", EventFactory.formatDate(new Date()));
                array.add(new Gson().toJsonTree(event));

                editor.putString(PrefKeys.KEY_TOUCH_EVENTS, array.toString());
                editor.apply();
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            enabled = preferences.getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false);
            if(enabled) {

                lastJson = preferencesHelper.preferences.getString(
                        PrefKeys.KEY_TOUCH_EVENTS,
                        "[]");
                JsonArray array = JsonParser.parseString(lastJson).getAsJsonArray();
                // Flings use FlingEvent instead of GestureEvent. The velocities and the two
                // MotionEvents are not stored, only the name and the time.
                FlingEvent event = new FlingEvent("onFling", EventFactory.formatDate(new Date()));
                array.add(new Gson().toJsonTree(event));

                editor.putString(PrefKeys.KEY_TOUCH_EVENTS, array.toString());
                editor.apply();
            }

            return false;
        }
    }

}
