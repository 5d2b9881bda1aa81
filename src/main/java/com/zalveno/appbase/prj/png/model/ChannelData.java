/*
 * Models the channel-list response. It parses each element of the channel array into a ChannelItem
 * holding a numeric key, a name, a picture URL and an HTTP URL, appends the items to one list, and
 * then runs the base parse, whose result it returns.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道信息数据模型
 */
public class ChannelData extends ModelBase {

    private List<ChannelItem> channels = new ArrayList<ChannelItem>();

    @Override
    public boolean parseJson(JSONObject json) {
        // A null input returns false and leaves the channel list unchanged.
        if (json == null) return false;

        JSONArray array = json.optJSONArray("channel");
        if (array != null) {
            int l = array.length();
            for (int i = 0; i < l; i++) {
                ChannelItem item = new ChannelItem();
                // A non-object element passes null here. The item returns false, but it is still
                // appended with default fields.
                item.parseJson(array.optJSONObject(i));
                channels.add(item);
            }
        }

        // Channels are appended before the base parse runs, so the list keeps them even when this
        // method returns false.
        return super.parseJson(json);
    }

    /**
     * An inner class, so each item belongs to the ChannelData instance that created it.
     */
    public class ChannelItem extends ModelBase {
        final private int minIndex = 0;
        final private int unsetIndex = -1;

        private int channelKey;
        private String channelName;
        private String channelPicUrl;
        private String httpUrl;

        public ChannelItem() {

        }

        @Override
        public boolean parseJson(JSONObject json) {
            if (json == null) return false;

            // optInt gives 0 when channelKey is missing.
            this.channelKey = json.optInt("channelKey");
            this.channelName = json.optString("channelName");
            this.channelPicUrl = json.optString("channelPicUrl");
            // The JSON key is the lowercase httpurl, while the field and its getter use httpUrl.
            this.httpUrl = json.optString("httpurl");

            return super.parseJson(json);
        }

        public int getChannelKey() {
            return channelKey;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelPicUrl() {
            return channelPicUrl;
        }

        public String getHttpUrl() {
            return httpUrl;
        }
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }
}
