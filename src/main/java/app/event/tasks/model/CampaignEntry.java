/*
 * Holds a push campaign's key, type and message count, all kept as strings; for example, the host
 * example sends a count of "1".
 */
package app.event.tasks.model;

/**
 * One push campaign, as kept in the pending list and sent in push events. The first field is
 * written as "campaignKey", the name Zalvitra.hasCampaign() and removeCampaign() look up.
 */
public class CampaignEntry {

    public final String campaignKey;
    public final String campaignType;
    public final String pushMessageCount;

    public CampaignEntry(String campaignKey, String campaignType, String pushMessageCount) {
        this.campaignKey = campaignKey;
        this.campaignType = campaignType;
        this.pushMessageCount = pushMessageCount;
    }
}
