/*
 * Abstract base for content items. parse reads their fields from JSON once PlayInfoNull.parse
 * accepts the object, and setVideoSize stores the frame size. The fields come back through
 * inherited getters in this mapping: getDuration gives sourceIndex, getCurrentIndex gives
 * startPosition, getSourceUrl gives contentName and getCoverUrl gives contentId.
 * redirectToRecommend lets subclasses react to two server error codes by closing the player
 * activity and opening RecommendActivity.
 */
package com.zalveno.qdguanghan.player.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayActivityBase;
import com.zalveno.qdguanghan.activity.RecommendActivity;

import org.json.JSONObject;

public abstract class PlayInfoContent extends PlayInfoNull {
    protected String contentId;
    protected String contentName;
    protected GetContentListData.Content.ContentType contentType;
    protected int sourceIndex;
    protected IPlayInfo.Rate rate;
    protected int startPosition;
    protected String extra1;
    protected String extra2;
    protected String extra3;
    protected int width;
    protected int height;

    /**
     * These defaults hold until a successful parse; rate stays null until then, so getCurrentRate
     * returns null for an unparsed item.
     */
    public PlayInfoContent(Context context) {
        super(context);
        this.contentId = "";
        this.contentName = "";
        this.contentType = GetContentListData.Content.ContentType.UNKNOWN;
        this.sourceIndex = 0;
        this.rate = null;
        this.startPosition = 0;
        this.extra1 = "";
        this.extra2 = "";
        this.extra3 = "";
        this.width = 0;
        this.height = 0;
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean parse(JSONObject jsonObject) {

        boolean bResult = false;
        // The base parse checks only for null, so a null object keeps all defaults and returns
        // false.
        if (super.parse(jsonObject)) {
            this.contentId = jsonObject.optString("contentId");
            this.contentName = jsonObject.optString("contentName");
            this.contentType = GetContentListData.Content.ContentType.fromString(
                    jsonObject.optString("contentType"));
            this.sourceIndex = jsonObject.optInt("sourceIndex", 1);
            // A missing key gives 1, and values below 1 are raised to it: 0 becomes 1, and -3
            // becomes 1.
            this.sourceIndex = Math.max(sourceIndex, 1);
            // A new Rate is built on every parse; a missing tagRate gives code 0.
            this.rate = new IPlayInfo.Rate();
            this.rate.code = jsonObject.optInt("tagRate", 0);
            this.startPosition = jsonObject.optInt("startPosition", 0);
            // Negative start positions are clamped, so -5 becomes 0.
            this.startPosition = Math.max(startPosition, 0);
            this.extra1 = jsonObject.optString("extra1");
            this.extra2 = jsonObject.optString("extra2");
            this.extra3 = jsonObject.optString("extra3");

            bResult = true;
        }

        return bResult;
    }

    @Override
    public void setCurrentRate(int index) {
        // Writes the index into startPosition, so getCurrentIndex afterwards returns exactly the
        // value passed here.
        startPosition = index;
    }

    protected boolean redirectToRecommend(IProtocol protocol) {
        boolean bResult = false;
        // The protocol's data must be a ModelBase, or this cast throws.
        ModelBase model = (ModelBase) protocol.getData();
        if (model.getErrorCode() == 1601
                ||
                model.getErrorCode() == 1602) {
            // The cast requires the context to be an Activity; only a PlayActivityBase is finished
            // and replaced by the recommendation screen.
            Activity activity = (Activity) getContext();
            if (activity instanceof PlayActivityBase) {
                activity.finish();
                Intent intent = new Intent(getContext(), RecommendActivity.class);
                getContext().startActivity(intent);
            }
            // Either code counts as handled even when the host is not a PlayActivityBase and
            // nothing was opened.
            bResult = true;
        }

        return bResult;
    }

    @Override
    public int getDuration() {
        return sourceIndex;
    }

    @Override
    public IPlayInfo.Rate getCurrentRate() {
        return rate;
    }

    @Override
    public void release() {
    }

    @Override
    public int getCurrentIndex() {
        return startPosition;
    }

    @Override
    public String getSourceUrl() {
        return contentName;
    }

    @Override
    public String getCoverUrl() {
        return contentId;
    }
}
