/*
 * Exercises the SDK's host-facing setters one at a time and checks what reaches the event server
 * and the preferences. JUnit runs the base class's startServer before this class's configureSdk,
 * so every test starts with a fresh server and a configured SDK. The setters only queue work on
 * sdk.executor, so each test drains before it reads server.requests() or prefs. sentEvent combines
 * that drain with event(), which requires exactly one body of the given type code at
 * Endpoints.EVENT. The last two tests pass blank, empty or null input and check that nothing is
 * sent or stored.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.event.tasks.network.Endpoints;
import app.event.tasks.prefs.PrefKeys;

import com.zalvitra.message.models.Goods;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The member, consent, token and behaviour calls, each through the public method a host calls.
 */
public class EventsTest extends SdkTestBase {

    /**
     * One Goods with a name, a code and an image URL, shared by the cart, order and view tests;
     * the assertions show these fields arriving as goodsNm, goodsCd and goodsImg.
     */
    private final List<Goods> goods = Collections.singletonList(new Goods("Shirt", "G-1", "https://shop.example/g1.png"));

    @Before
    public void configureSdk() throws InterruptedException {
        configure(KEY);
    }

    /**
     * Drains first because the setter has only queued the send; event() then fails the test unless
     * exactly one body of this type arrived.
     */
    private JSONObject sentEvent(String type) throws Exception {
        drain();
        return event(Endpoints.EVENT, type);
    }

    @Test
    public void loginSavesTheMemberAndSendsIt() throws Exception {
        sdk.setServiceLogin("member-1");
        drain();
        assertEquals("member-1", prefs().getString(PrefKeys.KEY_MEMBER_ID, null));
        // The login body carries both the member id and the service key given to configure.
        JSONObject login = sent(Endpoints.LOGIN).get(0);
        assertEquals("member-1", login.getString("memberId"));
        assertEquals(KEY, login.getString("serviceKey"));
    }

    @Test
    public void consentsSendTheirKindAndFlag() throws Exception {
        sdk.setAgreedPush(true);
        sdk.setAgreedPushAdvertising(false);
        sdk.setAgreedPushNight(true);
        drain();
        // The three consent calls arrive in call order, each as its own AGREEMENT body: push gives
        // AP, push advertising AA and night push AA's neighbour AN, with the passed flag under
        // deviceInfo.
        List<JSONObject> agreements = sent(Endpoints.AGREEMENT);
        assertEquals(3, agreements.size());
        String[] kinds = {"AP", "AA", "AN"};
        boolean[] flags = {true, false, true};
        for (int i = 0; i < 3; i++) {
            assertEquals(kinds[i], agreements.get(i).getString("type"));
            assertEquals(flags[i], agreements.get(i).getJSONObject("deviceInfo").getBoolean("flag"));
        }
    }

    @Test
    public void pushTokenIsSent() throws Exception {
        sdk.setPushToken("fcm-token");
        drain();
        assertEquals("fcm-token", sent(Endpoints.PUSH_TOKEN).get(0).getJSONObject("deviceInfo").getString("pushToken"));
    }

    @Test
    public void advertisingIdIsSent() throws Exception {
        sdk.setAdvertisingId("ad-123");
        drain();
        List<JSONObject> sent = sent(Endpoints.ADVERTISING_ID);
        // Takes the last body rather than the first, so the check still holds if an earlier
        // advertising-id body was received at this endpoint.
        assertEquals("ad-123", sent.get(sent.size() - 1).getJSONObject("deviceInfo").getString("advertisingId"));
    }

    @Test
    public void memberContentNeedsALoginFirst() throws Exception {
        // With no member id stored, this call sends no MC event; the drain makes sure the queued
        // work has finished before types() is read.
        sdk.setMember("C-1", "Title", "view", 2);
        drain();
        assertFalse(types().contains("MC"));

        sdk.setServiceLogin("member-1");
        // The same call after a login: the event now carries member-1, the mode arrives
        // upper-cased ("view" becomes "VIEW") and the count stays 2.
        sdk.setMember("C-1", "Title", "view", 2);
        JSONObject content = sentEvent("MC");
        assertEquals("member-1", content.getString("memberId"));
        assertEquals("VIEW", content.getJSONObject("content").getString("mode"));
        assertEquals(2, content.getJSONObject("content").getInt("count"));
    }

    @Test
    public void memberJoinIsSent() throws Exception {
        sdk.setMemberJoin("idx-9");
        assertEquals("idx-9", sentEvent("MJ").getString("memberId"));
    }

    @Test
    public void searchKeywordIsSent() throws Exception {
        sdk.setSearchKeyword("shirts");
        assertEquals("shirts", sentEvent("SE").getString("keyword"));
    }

    @Test
    public void shoppingCartIsSent() throws Exception {
        sdk.setShoppingCart(goods);
        // goodsCd of the first goods entry, which for this one-item list is G-1.
        assertEquals("G-1", sentEvent("VC").getJSONArray("goods").getJSONObject(0).getString("goodsCd"));
    }

    @Test
    public void goodsOrderIsSent() throws Exception {
        sdk.setGoodsOrder(goods);
        assertEquals("Shirt", sentEvent("OR").getJSONArray("goods").getJSONObject(0).getString("goodsNm"));
    }

    @Test
    public void orderCompleteIsSent() throws Exception {
        sdk.setGoodsOrderComplete("order-5", goods);
        JSONObject order = sentEvent("PU");
        // An order completion is sent as type PU, with the order number under orderNm and all the
        // goods, here one.
        assertEquals("order-5", order.getString("orderNm"));
        assertEquals(1, order.getJSONArray("goods").length());
    }

    @Test
    public void viewGoodsIsSentAndSwitchesTouchTrackingOn() throws Exception {
        sdk.setViewGoods(goods.get(0));
        assertEquals("https://shop.example/g1.png", sentEvent("VG").getJSONArray("goods").getJSONObject(0).getString("goodsImg"));
        // Viewing goods also stores KEY_TOUCH_TRACKING as true, which TouchTest depends on before
        // taps are recorded.
        assertTrue(prefs().getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false));
    }

    @Test
    public void categoryIsSent() throws Exception {
        sdk.setCategory("CAT-1", "Shirts");
        assertEquals("Shirts", sentEvent("CA").getJSONObject("category").getString("category"));
    }

    @Test
    public void customerDataIsSent() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("grade", "gold");
        sdk.setCustomerData(data);
        assertEquals("gold", sentEvent("LO").getJSONObject("customData").getString("grade"));
    }

    @Test
    public void screenIsSent() throws Exception {
        // get() without create() still gives an Activity object, and its class name is what
        // arrives as activityName.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        sdk.setScreenData(activity, "Home");
        JSONObject screen = sentEvent("SC").getJSONObject("deviceInfo");
        assertEquals("Home", screen.getString("screenName"));
        assertEquals(Activity.class.getName(), screen.getString("activityName"));
    }

    @Test
    public void blankInputsSendNothing() throws Exception {
        // Counts every request so far, including those from configure, so the final check sees
        // only what these calls send.
        int before = server.requests().size();
        // Each call below has one blank or missing part: a whitespace-only string, an empty or
        // null list, an empty map, or goods without a name, code or image. Each one must send
        // nothing.
        sdk.setServiceLogin("");
        sdk.setPushToken(" ");
        sdk.setMemberJoin("");
        sdk.setSearchKeyword(" ");
        sdk.setShoppingCart(Collections.emptyList());
        sdk.setGoodsOrder(null);
        sdk.setGoodsOrderComplete(" ", goods);
        sdk.setGoodsOrderComplete("order-5", Collections.emptyList());
        sdk.setViewGoods(new Goods(" ", "G-1", "img"));
        sdk.setViewGoods(new Goods("Shirt", "", "img"));
        sdk.setViewGoods(new Goods("Shirt", "G-1", null));
        sdk.setCategory("CAT-1", " ");
        sdk.setCustomerData(new HashMap<>());
        sdk.setScreenData(Robolectric.buildActivity(Activity.class).get(), "");
        drain();
        assertEquals(before, server.requests().size());
        // A blank login must not store a member id, and rejected goods views must not turn touch
        // tracking on.
        assertFalse(prefs().contains(PrefKeys.KEY_MEMBER_ID));
        assertFalse(prefs().getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false));
    }

    @Test
    public void aBlankMemberIdIsNeitherSavedNorSentNorALogin() throws Exception {
        // A whitespace-only login is treated as no login, so the following setMember is refused as
        // well and neither LOGIN nor EVENT receives a body.
        sdk.setServiceLogin("  ");
        sdk.setMember("C-1", "Title", "view", 2);
        drain();
        assertFalse(prefs().contains(PrefKeys.KEY_MEMBER_ID));
        assertTrue(sent(Endpoints.LOGIN).isEmpty());
        assertTrue(sent(Endpoints.EVENT).isEmpty());
    }
}
