/*
 * Checks helpers that read or write stored state directly. Web-view cookies are copied into
 * KEY_UUID and KEY_COOKIE, and cookie values are looked up by exact name. It also covers the
 * pending-campaign list, the persisted uuid, the kept image loader and the static log level
 * filter. Only the cookie test queues executor work; the rest read return values or prefs at once.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.event.tasks.network.EventFactory;
import app.event.tasks.prefs.PrefKeys;

import com.google.gson.JsonArray;
import com.zalvitra.message.utils.LoggerUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The web view cookie, and the helpers a host calls directly.
 */
public class HelpersTest extends SdkTestBase {

    @Before
    public void configureSdk() throws InterruptedException {
        configure(KEY);
    }

    @Test
    public void theWebViewCookieValuesAreStoredAsUuidAndCookie() throws Exception {
        // zalvitra_ui is stored as KEY_UUID and zalvitra_ck as KEY_COOKIE, while other cookies
        // such as session are ignored; getOrCreateUuid then returns the stored visitor id.
        sdk.setWebViewLogger("session=x; zalvitra_ck=cookie-1; zalvitra_ui=visitor-1");
        drain();
        assertEquals("visitor-1", prefs().getString(PrefKeys.KEY_UUID, null));
        assertEquals("cookie-1", prefs().getString(PrefKeys.KEY_COOKIE, null));
        assertEquals("visitor-1", sdk.getOrCreateUuid());
        // A cookie string with one of the two values keeps the other one stored.
        sdk.setWebViewLogger("zalvitra_ck=cookie-2");
        drain();
        assertEquals("visitor-1", prefs().getString(PrefKeys.KEY_UUID, null));
        assertEquals("cookie-2", prefs().getString(PrefKeys.KEY_COOKIE, null));
    }

    @Test
    public void cookieValuesAreFoundByExactNameAndTheFirstRepeatWins() {
        // xzalvitra_ck must not match zalvitra_ck, and of the two real zalvitra_ck entries the
        // first, "first", is returned.
        String cookies = "a=1; zalvitra_ck=first; xzalvitra_ck=other; zalvitra_ck=second";
        assertEquals("first", EventFactory.getCookieValue(cookies, "zalvitra_ck"));
        assertEquals("1", EventFactory.getCookieValue(cookies, "a"));
        assertNull(EventFactory.getCookieValue(cookies, "zalvitra_ui"));
    }

    @Test
    public void campaignsAreFoundAndEveryRepeatIsRemoved() {
        prefs().edit().putString(PrefKeys.KEY_PENDING_CAMPAIGNS,
                "[{\"campaignKey\":\"a\"},{\"campaignKey\":\"a\"},{\"campaignKey\":\"b\"},{\"campaignKey\":\"a\"}]").apply();
        assertTrue(sdk.hasCampaign("b"));
        assertFalse(sdk.hasCampaign("c"));
        // Every one of the three "a" entries is dropped from the returned array, leaving only b.
        // hasCampaign("a") is still true afterwards, so removeCampaign alone leaves the stored
        // list as it was.
        JsonArray left = Zalvitra.removeCampaign(sdk, "a");
        assertEquals("[{\"campaignKey\":\"b\"}]", left.toString());
        assertTrue(sdk.hasCampaign("a"));
    }

    @Test
    public void theUuidIsMadeOnceAndTheImageLoaderKept() {
        String uuid = sdk.getOrCreateUuid();
        assertEquals(uuid, sdk.getOrCreateUuid());
        assertEquals(uuid, prefs().getString(PrefKeys.KEY_UUID, null));
        // Clearing the field makes getImageLoader build a loader again, and repeated calls then
        // return that same instance.
        sdk.imageLoader = null;
        assertNotNull(sdk.getImageLoader());
        assertSame(sdk.getImageLoader(), sdk.getImageLoader());
    }

    @Test
    public void theLogLevelSuppressesLowerPriorities() {
        ShadowLog.clear();
        LoggerUtils.setLogLevel(Log.WARN);
        LoggerUtils.info("tag", "hidden");
        LoggerUtils.warn("tag", "shown");
        // The level is set through a static call, so INFO is restored here before the assertions;
        // otherwise WARN would carry into later tests.
        LoggerUtils.setLogLevel(Log.INFO);
        assertEquals(1, ShadowLog.getLogsForTag("tag").size());
        assertEquals("shown", ShadowLog.getLogsForTag("tag").get(0).msg);
    }
}
