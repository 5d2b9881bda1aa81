/*
 * Turns a content request into a player data object in two steps: the request fields are packed
 * into a flat JSON object, and that JSON plus an action string select and fill a concrete
 * IPlayInfo subclass. createIntent carries the JSON as a string extra to ZalvenoPlayerActivity,
 * and createInfoFromIntent later reads it back into createInfo, so both sides must agree on the
 * extra names "action" and "playInfo". createInfoForContent takes the same route straight from a
 * content list entry, with no intent. One eagerly built instance is shared through getInstance.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoFactoryBase;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.player.data.PlayInfoChannelData;
import com.zalveno.qdguanghan.player.data.PlayInfoZalveno;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveV2;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.data.PlayInfoSubMenuData;
import com.zalveno.qdguanghan.player.data.PlayInfoVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoFactory extends PlayInfoFactoryBase {
    public static final String ACTION_PLAY_CONTENT = "com.zalveno.action.content";

    /**
     * Built when the class loads; the constructor is private, so outside code cannot make another
     * one.
     */
    private static PlayInfoFactory instance = new PlayInfoFactory();

    private PlayInfoFactory() {
    }

    public static PlayInfoFactory getInstance() {
        return instance;
    }

    /**
     * Only the "action" extra is set, not the intent's own action, so createInfoFromIntent has to
     * fall back to that extra to route the request; sourceIndex, tagRate, startPosition and the
     * three extras travel inside the JSON unchanged.
     */
    public Intent createIntent(Context context,
                               String contentId,
                               String contentName,
                               GetContentListData.Content.ContentType type,
                               int sourceIndex,
                               int tagRate,
                               int startPosition,
                               String extra1,
                               String extra2,
                               String extra3) {
        Intent intent = new Intent(context, ZalvenoPlayerActivity.class);
        JSONObject params = buildParamsJson(contentId, contentName, type, sourceIndex, tagRate, startPosition, extra1, extra2, extra3);
        intent.putExtra("action", ACTION_PLAY_CONTENT);
        intent.putExtra("showToastOnExit", true);
        intent.putExtra("playInfo", params.toString());
        return intent;
    }

    /**
     * A failed menu lookup is only printed, so the caller still gets a live channel object, just
     * without menus set.
     */
    public IPlayInfo createLiveChannelInfo(Context context) {
        PlayInfoLiveChannel info = new PlayInfoLiveChannel(context);
        try {
            info.setMenus(HomeDataKeeper.getInstance(context).getChannelMenus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * A true "liveChannel" extra wins over any playInfo JSON; otherwise an empty or missing
     * playInfo gives null before any JSON parsing.
     */
    @Override
    public IPlayInfo createInfoFromIntent(Context context, Intent i) {
        String action = i.getAction();
        String playInfo = i.getStringExtra("playInfo");
        if (i.getBooleanExtra("liveChannel", false)) {
            return createLiveChannelInfo(context);
        }

        if (TextUtils.isEmpty(playInfo))
            return null;

        // Fall back to the "action" extra when the intent carries no action of its own
        return createInfo(context, TextUtils.isEmpty(action) ? i.getStringExtra("action") : action, playInfo);
    }


    /**
     * Each listed type goes through createInfo with zero sourceIndex, tagRate and startPosition
     * and empty extras; any other type, or a failed parse, gives null. On success the content
     * object is attached as the tag so callers can get back to the list entry.
     */
    public IPlayInfo createInfoForContent(Context context, GetContentListData.Content content) {
        if (null == content) return null;
        switch (content.getContentType()) {
            case SUBMENU:
            case VIDEO:
            case SHOW:
            case NEWS:
            case MUSIC:
            case MOVIE:
            case LIVE:
            case LIVECHANNEL:
            case TV:
            case SHOP:
            case AD: {
                JSONObject params = buildParamsJson(content.getContentId(), content.getName(), content.getContentType(), 0, 0, 0, "", "", "");
                if (null == params) return null;
                IPlayInfo info = createInfo(context, ACTION_PLAY_CONTENT, params.toString());
                if (null == info) return null;

                info.setTag(content);
                return info;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns a filled IPlayInfo only when the action maps to a class and its parse accepts the
     * JSON; an unknown action, a content type outside the switch, or parse returning false all
     * give null. The content and channels actions compare without case, while the player action
     * needs an exact match.
     */
    public IPlayInfo createInfo(Context context, String action, String playInfo) {
        Log.d("PlayInfoFactory", "action: " + action);
        Log.d("PlayInfoFactory", "playInfo: " + playInfo);
        IPlayInfo info = null;
        try {
            JSONObject params = new JSONObject(playInfo);
            if (ACTION_PLAY_CONTENT.equalsIgnoreCase(action)) {
                // For example, a contentType that maps to MOVIE with the content action selects
                // PlayInfoVideo, while LIVE and LIVECHANNEL both select PlayInfoLiveV2.
                GetContentListData.Content.ContentType contentType = GetContentListData.Content.ContentType.fromString(params.optString("contentType"));
                switch (contentType) {
                    case LIVE:
                    case LIVECHANNEL: {
                        info = new PlayInfoLiveV2(context);
                        break;
                    }
                    case VIDEO:
                    case SHOW:
                    case NEWS:
                    case MUSIC:
                    case MOVIE:
                    case TV:
                    case AD: {
                        info = new PlayInfoVideo(context);
                        break;
                    }
                    case SHOP: {
                        info = new PlayInfoSale(context);
                        break;
                    }
                    case SUBMENU: {
                        info = new PlayInfoSubMenuData(context);
                        break;
                    }
                }
            } else if ("com.zalveno.action.channels".equalsIgnoreCase(action)) {
                info = new PlayInfoChannelData(context);
            } else if ("com.zalveno.action.player".equals(action)) {
                info = new PlayInfoZalveno(context);
            }

            if (info != null) {
                boolean parsed = info.parse(params);
                if (parsed) return info;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * All nine keys are written on every call, and createInfo reads contentType back from this
     * object; Android's JSONObject.put removes a key whose value is null, so a null id or name
     * leaves that key out instead of storing null.
     */
    public JSONObject buildParamsJson(String contentId, String contentName, GetContentListData.Content.ContentType contentType, int sourceIndex, int tagRate, int startPosition, String extra1, String extra2, String extra3) {
        JSONObject params = new JSONObject();
        try {
            params.put("contentId", contentId);
            params.put("contentName", contentName);
            params.put("contentType", contentType.toString());
            params.put("sourceIndex", sourceIndex);
            params.put("tagRate", tagRate);
            params.put("startPosition", startPosition);
            params.put("extra1", extra1);
            params.put("extra2", extra2);
            params.put("extra3", extra3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
