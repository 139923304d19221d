/*
 * Feeds a down/up pair through setDispatchTouchEvent. Touches are kept only after setViewGoods has
 * switched tracking on. The held touches go out as one TO event when the next event is sent, and
 * the stored list then becomes "[]".
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.event.tasks.network.Endpoints;
import app.event.tasks.prefs.PrefKeys;

import com.zalvitra.message.models.Goods;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class TouchTest extends SdkTestBase {

    @Before
    public void configureSdk() throws InterruptedException {
        configure(KEY);
    }

    private void tap() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Both events are at 10,10 with 50 ms between down and up; the SDK records this pair as
        // onDown followed by onSingleTapUp.
        sdk.setDispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sdk.setDispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        drain();
    }

    @Test
    public void touchesAreRecordedOnlyWhileTrackingIsOnAndGoOutWithTheNextEvent() throws Exception {
        tap();
        // No goods have been viewed yet, so tracking is off and the tap leaves nothing pending.
        assertTrue(sdk.getPendingEvents().isEmpty());

        sdk.setViewGoods(new Goods("Shirt", "G-1", "https://shop.example/g1.png"));
        drain();
        tap();
        assertEquals(2, sdk.getPendingEvents().size());

        // Sending SE is what carries the two held touches out in one TO event at Endpoints.EVENTS,
        // after which nothing stays pending.
        sdk.setSearchKeyword("shirts");
        drain();
        JSONArray touches = event(Endpoints.EVENTS, "TO").getJSONObject("deviceInfo").getJSONArray("touchEvents");
        assertEquals("onDown", touches.getJSONObject(0).getString("name"));
        assertEquals("onSingleTapUp", touches.getJSONObject(1).getString("name"));
        assertTrue(sdk.getPendingEvents().isEmpty());
        assertEquals("[]", prefs().getString(PrefKeys.KEY_TOUCH_EVENTS, null));
    }
}
