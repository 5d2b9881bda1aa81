/*
 * Extends a content record with a record type, three extra text fields, a position and a duration,
 * and stores it as a row in a local table. Static factories build records from list, detail,
 * sale-detail and search-result models. addColumns, putValues and loadFromCursor must stay in step
 * so that each added field has a column and is written and read back. merge folds an incoming
 * record into a stored one field by field, and open picks the screen that fits the content type.
 */
package com.zalveno.qdguanghan.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.LinkActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.activity.StartActivity;
import com.zalveno.qdguanghan.db.ResultContent;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HFRecordContent extends GetContentListData.Content {
    public interface ExpandField extends GetContentListData.Content.Fields {
    }

    public HFRecordContent(GetContentListData.Content c) {
        super(c);
    }

    public HFRecordContent() {
    }

    /**
     * Returns null when the detail's type has no matching ContentType, so callers must check for
     * it; only the id, the name and three image URLs are copied.
     */
    public static HFRecordContent fromContent(String recordType, GetContentDetailData.Content c) {
        HFRecordContent.ContentType type = ContentType.fromValue(String.valueOf(c.getContentType()));
        if (type == null) return null;
        HFRecordContent r = create(recordType, type);
        r.setContentId(c.getContentId());
        r.setName(c.getName());
        r.setBackgroundUrl(c.getBackgroundUrl());
        r.setIconUrl(c.getIconUrl());
        r.setPosterUrl(c.getPosterUrl());
        return r;
    }

    public static HFRecordContent create(String recordType, ContentType type) {
        HFRecordContent r = new HFRecordContent();
        r.setRecordType(recordType);
        r.setContentType(type);
        return r;
    }

    /**
     * Copies every base field through the copy constructor, unlike the other factories, which set
     * a chosen few.
     */
    public static HFRecordContent fromListContent(String recordType, GetContentListData.Content c) {
        HFRecordContent r = new HFRecordContent(c);
        r.setRecordType(recordType);
        return r;
    }

    /**
     * Always typed SHOP; the play state comes from ShopDetailActivity's rule for this sale, and
     * open uses it to decide whether to play before showing detail.
     */
    public static HFRecordContent fromSaleDetail(String recordType, GetSaleDetailData.Content c) {
        HFRecordContent r = create(recordType, ContentType.SHOP);
        r.setContentId(c.getContentId());
        r.setName(c.getName());
        r.setPrice(c.getPrice());
        r.setOriginalPrice(c.getOriginalPrice());
        r.setDiscount(c.getDiscount());
        r.setPlayState(ShopDetailActivity.getPlayState(c));
        r.setIconUrl(c.getIconUrl());
        r.setPosterUrl(c.getPosterUrl());
        r.setBackgroundUrl(c.getBackgroundUrl());
        r.setShopInfo(c.getShopInfo());
        return r;
    }

    public static HFRecordContent fromResult(String recordType, ResultContent c) {
        HFRecordContent.ContentType type;
        // "333" 表示应用
        if ("333".equals(c.getType())) {
            type = ContentType.APP;
        } else {
            type = ContentType.fromValue(c.getType());
        }
        // Any type code other than the app code that ContentType does not know gives null.
        if (type == null) return null;
        HFRecordContent r = create(recordType, type);
        r.setContentId(c.getContentId());
        r.setName(c.getName());
        r.setPackageName(c.getPackName());
        // The numeric status is stored as text, so 1 becomes "1", which open compares against "0"
        // for shop items.
        r.setPlayState(String.valueOf(c.getStatus()));
        return r;
    }


    /**
     * All null until set by a factory, a setter, merge or loadFromCursor.
     */
    private String recordType = null;
    private String extra1 = null;
    private String extra2 = null;
    private String extra3 = null;
    private String position = null;
    private String duration = null;
    private String extra4 = null;

    public String getRecordType() {
        return recordType;
    }

    public String getPosition() {
        return position;
    }

    public String getDuration() {
        return duration;
    }


    public String getExtra4() {
        return extra4;
    }

    /**
     * These column names must match addColumns and loadFromCursor; a null field is stored as SQL
     * NULL.
     */
    @Override
    public void putValues(ContentValues args) {
        super.putValues(args);
        args.put("record_type", recordType);
        args.put("extra1", extra1);
        args.put("extra2", extra2);
        args.put("extra3", extra3);
        args.put("position", position);
        args.put("duration", duration);
    }

    /**
     * Picks a target by content type. MOVIE and TV launch through ContentActivity directly and
     * leave intent null, so the final startActivity is skipped for them.
     */
    public void open(Context context) {
        Intent intent = null;
        switch (getContentType()) {
            case VIDEO:
            case SHOW:
            case NEWS:
                // Video, show and news go straight to the player through the shared factory.
                intent = PlayInfoFactory.getInstance().createIntent(context,
                        getContentId(), getName(), getContentType(), 0,
                        new Settings(context.getApplicationContext()).getTagRate(), 0, "", "", "");
                break;
            case SUBMENU:
                // Sub-menus reopen the start screen with a JSON payload carrying only the content
                // id, such as {"contentid":"42"}.
                intent = new Intent(context, StartActivity.class);
                JSONObject data = new JSONObject();
                try {
                    data.put("contentid", getContentId());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                intent.putExtra("data", data.toString());
                break;
            case MOVIE:
            case TV:
                ContentActivity.launch(context, getContentId());
                break;
            case SHOP:
                // Display mode 1 skips playback and goes straight to the detail screen.
                if (getDisplayMode() == 1) {
                    intent = new Intent();
                } else {
                    // A non-empty play state other than "0" means play first; getPlayState must
                    // not be null here, or length() throws.
                    if (getPlayState().length() > 0 && !getPlayState().equals("0")) {
                        intent = PlayInfoFactory.getInstance().createIntent(context, getContentId(), getName(),
                                ContentType.SHOP, 0, new Settings(context).getTagRate(), 0, "", "", "");
                        // The break skips the detail-screen setup below, so a playing shop item
                        // opens only the player.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("smallToLarge", true);
                        // 标记播放退出时显示提示
                        intent.putExtra("showToastOnExit", true);
                        break;
                    }
                    // 不播放，直接进详情
                    intent = new Intent();
                }
                // Reached for display mode 1 and for shop items that do not play; both open the
                // detail screen by content id.
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", getContentId());
                break;
            case URL:
                intent = new Intent(context, LinkActivity.class);
                intent.putExtra("linkUrl", getLinkUrl());
                intent.putExtra("contentID", getContentId());
                intent.putExtra("contentName", getName());
                break;
            case LIVE:
            case LIVECHANNEL:
                intent = PlayInfoFactory.getInstance().createIntent(context, getContentId(), getName(),
                        getContentType(), 0, new Settings(context.getApplicationContext()).getTagRate(), 0,
                        "", "", "");
                break;
            default:
                // Any type not listed, such as APP, only shows an error toast.
                Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
                break;
        }
        if (intent != null)
            context.startActivity(intent);
    }

    @Override
    public void loadFromCursor(Cursor c) {
        super.loadFromCursor(c);
        // Each column must be present in the cursor, because a missing name gives index -1.
        recordType = c.getString(c.getColumnIndex("record_type"));
        extra1 = c.getString(c.getColumnIndex("extra1"));
        extra2 = c.getString(c.getColumnIndex("extra2"));
        extra3 = c.getString(c.getColumnIndex("extra3"));
        position = c.getString(c.getColumnIndex("position"));
        duration = c.getString(c.getColumnIndex("duration"));
    }

    /**
     * Called on the stored row with the incoming record. The stored id is kept unless it is empty
     * or "-1". Text fields, type and extra data change only when the incoming value is set, so
     * blanks never erase stored data. Price, original price, discount and score are always
     * overwritten, and order, level and rank are copied whenever they differ.
     */
    void merge(HFRecordContent r) {
        String cid = getContentId();
        if (TextUtils.isEmpty(cid) || "-1".equals(cid)) {
            // Example: a stored "" with an incoming "" gives "-1", and a stored "-1" with an
            // incoming "88" gives "88".
            setContentId(TextUtils.isEmpty((cid = r.getContentId())) ? "-1" : cid);
        }
        if (!TextUtils.isEmpty(r.getName())) setName(r.getName());
        if (!TextUtils.isEmpty(r.getDescription())) setDescription(r.getDescription());
        if (r.getContentType() != null) setContentType(r.getContentType());
        if (!TextUtils.isEmpty(r.getPosterUrl())) setPosterUrl(r.getPosterUrl());
        if (!TextUtils.isEmpty(r.getIconUrl())) setIconUrl(r.getIconUrl());
        if (!TextUtils.isEmpty(r.getBackgroundUrl())) setBackgroundUrl(r.getBackgroundUrl());
        if (!TextUtils.isEmpty(r.getFocusUrl())) setFocusUrl(r.getFocusUrl());
        setPrice(r.getPrice());
        setOriginalPrice(r.getOriginalPrice());
        setDiscount(r.getDiscount());
        setScore(r.getScore());
        if (!TextUtils.isEmpty(r.getPackageName())) setPackageName(r.getPackageName());
        if (!TextUtils.isEmpty(r.getLinkUrl())) setLinkUrl(r.getLinkUrl());
        if (!TextUtils.isEmpty(r.getSubtitle())) setSubtitle(r.getSubtitle());
        if (!TextUtils.isEmpty(r.getTag())) setTag(r.getTag());
        if (r.getExtraData() != null) setExtraData(r.getExtraData());
        if (getOrder() != r.getOrder()) setOrder(r.getOrder());
        if (getLevel() != r.getLevel()) setLevel(r.getLevel());
        if (getRank() != r.getRank()) setRank(r.getRank());
        if (!TextUtils.isEmpty(r.getPlayState())) setPlayState(r.getPlayState());

        if (!TextUtils.isEmpty(r.recordType)) recordType = r.recordType;
        if (!TextUtils.isEmpty(r.extra1)) extra1 = r.extra1;
        if (!TextUtils.isEmpty(r.extra2)) extra2 = r.extra2;
        if (!TextUtils.isEmpty(r.extra3)) extra3 = r.extra3;
        if (!TextUtils.isEmpty(r.getPosition())) position = r.getPosition();
        if (!TextUtils.isEmpty(r.getDuration())) duration = r.getDuration();
    }

    /**
     * Added after the base columns, with each name matching putValues and loadFromCursor.
     */
    @Override
    public void addColumns(ArrayList<String> defs) {
        super.addColumns(defs);
        defs.add("record_type TEXT");
        defs.add("extra1 TEXT");
        defs.add("extra2 TEXT");
        defs.add("extra3 TEXT");
        defs.add("position TEXT");
        defs.add("duration TEXT");
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
