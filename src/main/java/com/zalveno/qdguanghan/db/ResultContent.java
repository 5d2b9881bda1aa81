/*
 * Describes one content item that the local database stores and the search screens display.
 * fillValues, readCursor and getColumnDefinitions each add the same seven columns after the base
 * class's own: isNew, lastUpdateTime, name, type, showType, packName and pinyin. The columns must
 * stay identical across all three methods, or a created table, a write and a read stop matching.
 * The other fields, such as contentId, posterUrl, price, playUrl, remark and jumpType, live only
 * in memory and are filled through setters. A row read back from the table leaves them at their
 * defaults.
 */
package com.zalveno.qdguanghan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultContent extends Model {
  /**
   * -1 is the value fillValues writes when nothing has assigned this field; readCursor replaces it
   * with the stored column value.
   */
  private int isNew = -1;// 是否为新内容
  private String lastUpdateTime = "";// 最新一次更新的时间
  private String contentId = "";// 内容id
  private String name = "";// 节目名称
  private String type = "";// 类型：VIDEO、SHOW、LIVE、SUBMENU、NEWS
  private String showType = "";// 显示类型
  private String packName = "";// 包名
  private String remark = "";// 备注
  private Drawable icon = null;// 节目图标
  private String pinyin = "";// 节目名称拼音字符串
  private String posterUrl = "";// 节目海报图片路径
  private float price = 0.0f;// 价格
  private int status = 0;// 状态
  /**
   * SearchResultFrag reads this only for SHOP items: 1 sends the user to the shop detail screen,
   * and any other value falls back to checking playUrl.
   */
  private int jumpType = 0;// 1表示跳转进入节目详情界面
  private String playUrl = "";// 播放地址
  private String score = "";// 评分
  private String duration = "";// 时长
  private String detailUrl = "";// 详情地址
  private String episodeCount = "";// 集数
  private String categoryName = "";// 分类名称

  /**
   * Adds no members of its own, so the field names are exactly those of Model.Fields.
   */
  public interface Fields extends Model.Fields {

  }
  public ResultContent()
  {
  }

  @Override
  public boolean parseJson(JSONObject json) {
    // Reads nothing from the JSON, leaves every field unchanged and always reports false.
    return false;
  }

  @Override
  public void fillValues(ContentValues values) {
    // The superclass columns go in first; the keys below must match the names in
    // getColumnDefinitions.
    super.fillValues(values);
    values.put("isNew", isNew);
    values.put("lastUpdateTime", lastUpdateTime);
    values.put("name", name);
    values.put("type", type);
    values.put("showType", showType);
    values.put("packName", packName);
    values.put("pinyin", pinyin);
  }

  @Override
  public void readCursor(Cursor cursor) {
    super.readCursor(cursor);
    // Expects the cursor to carry all seven columns: getColumnIndex yields -1 for a missing name,
    // and no valid column has that index.
    isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
    lastUpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
    name = cursor.getString(cursor.getColumnIndex("name"));
    type = cursor.getString(cursor.getColumnIndex("type"));
    showType = cursor.getString(cursor.getColumnIndex("showType"));
    packName = cursor.getString(cursor.getColumnIndex("packName"));
    pinyin= cursor.getString(cursor.getColumnIndex("pinyin"));
  }

  @Override
  public void getColumnDefinitions(ArrayList<String> columnDefinitions) {
    super.getColumnDefinitions(columnDefinitions);
    // isNew is stored with NUMERIC affinity and read back with getInt; every other added column is
    // TEXT.
    columnDefinitions.add("isNew NUMERIC");
    columnDefinitions.add("lastUpdateTime TEXT");
    columnDefinitions.add("name TEXT");
    columnDefinitions.add("type TEXT");
    columnDefinitions.add("showType TEXT");
    columnDefinitions.add("packName TEXT");
    columnDefinitions.add("pinyin TEXT");
  }
  
  public void setJumpType(int jumpType)
  {
    this.jumpType = jumpType;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }
  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setShowType(String showType) {
    this.showType = showType;
  }

  public void setPackName(String packName) {
    this.packName = packName;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public void setPlayUrl(String playurl) {
    this.playUrl = playurl;
  }

  public void setPosterUrl(String url) {
    this.posterUrl = url;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getContentId() {
    return contentId;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getPackName() {
    return packName;
  }

  public float getPrice() {
    return price;
  }

  public int getStatus() {
    return status;
  }

  public String getPosterUrl() {
    return posterUrl;
  }

  public String getPlayUrl() {
    return playUrl;
  }

  public int getJumpType()
  {
    return jumpType;
  }

  /**
   * Writes the same field as setContentId, so whichever of the two runs last decides the id.
   */
  public void setId(String id) {
    this.contentId = id;
  }

  /**
   * Writes the same field as setPosterUrl, which getPosterUrl returns.
   */
  public void setImageUrl(String imageUrl) {
    this.posterUrl = imageUrl;
  }

  public void setDescription(String description) {
    // The description is kept in remark, which none of the three database methods write or read.
    this.remark = description;
  }

  public void setScore(String score) {
    this.score = score;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setDetailUrl(String detailUrl) {
    this.detailUrl = detailUrl;
  }

  public void setEpisodeCount(String episodeCount) {
    this.episodeCount = episodeCount;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getCategoryName() {
    return categoryName;
  }

  /**
   * Holds a string-to-string map of conditions. Being static, it keeps no reference to a
   * ResultContent instance.
   */
  static final class WhereConditions implements Table.WhereClauseCallback {
    Map<String, String> conditions = new HashMap();
  }
}
