/*
 * An immutable request body filled by position through a 14-argument constructor. EventFactory's
 * builders always pass "AS" as source and leave platform, keyword, orderNm, content, goods,
 * category and customData null.
 */
package app.event.tasks.model;

import com.zalvitra.message.models.Goods;

import java.util.List;
import java.util.Map;

/**
 * The body of every request the SDK sends. Gson leaves null fields out, so each request carries
 * only the fields its caller fills.
 */
public class EventPayload {

    public final String serviceKey;
    public final String platform;
    public final String source;
    public final String uuid;
    public final String cookie;
    /**
     * The event code, such as "SC", "LC", "ASS" or a consent kind.
     */
    public final String type;
    /**
     * EventFactory's event() puts the advertising id in this slot, and createScreenEvent() puts a
     * member id here.
     */
    public final String memberId;
    public final String keyword;
    public final String orderNm;
    public final DeviceInfo deviceInfo;
    public final ContentData content;
    public final List<Goods> goods;
    public final CategoryData category;
    public final Map<String, Object> customData;

    /**
     * serviceKey, uuid and cookie are three Strings in a row, so swapped arguments still compile.
     * event() passes a device id as serviceKey and a user id as cookie.
     */
    public EventPayload(String serviceKey, String platform, String source, String uuid, String cookie,
                        String type, String memberId, String keyword, String orderNm, DeviceInfo deviceInfo,
                        ContentData content, List<Goods> goods, CategoryData category,
                        Map<String, Object> customData) {
        this.serviceKey = serviceKey;
        this.platform = platform;
        this.source = source;
        this.uuid = uuid;
        this.cookie = cookie;
        this.type = type;
        this.memberId = memberId;
        this.keyword = keyword;
        this.orderNm = orderNm;
        this.deviceInfo = deviceInfo;
        this.content = content;
        this.goods = goods;
        this.category = category;
        this.customData = customData;
    }
}
