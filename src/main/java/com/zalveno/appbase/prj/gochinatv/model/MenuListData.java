/*
 * Models the menu-list response: a role id plus a list of menu entries parsed one by one from
 * menuList. Each Menu can also be written to and read from a database row. fillValues, readCursor
 * and getColumnDefinitions all use the same eight column names, so a stored menu reads back with
 * the same fields.
 */
package com.zalveno.appbase.prj.gochinatv.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *      # 传入结果：
 * {
 *   "roleId": 1111,
 * 　"menuList": [
 *           {
 *              "menuId": 111,
 *              "text": "用户1",
 *              "url": "rec.ceb",
 *              "imgUrl": "",
 *              "showType": 1,
 *              "channelId": 111,
 *              "parentId": 0,
 *            "parentNode": false
 *    }
 *   ]
 * }
 * </pre>
 */
public class MenuListData extends ModelBase {
    // 用户角色
    private int roleId = -1;
    // 菜单列表
    private List<Menu> menus = new ArrayList<Menu>();

    @Override
    public boolean parseJson(JSONObject json_data) {
        if (super.parseJson(json_data)) {
            // optInt with no default gives 0 when roleId is missing, which overwrites the initial
            // -1.
            this.roleId = json_data.optInt("roleId");
            JSONArray menuList = json_data.optJSONArray("menuList");
            // If menuList is absent or is not an array, the menu list is left as it was.
            if (menuList != null) {
                for (int i = 0; i < menuList.length(); i++) {
                    Menu menu = new Menu();
                    menu.parseJson(menuList.optJSONObject(i));
                    // Menus are appended to the existing list. Parsing a second response therefore
                    // keeps the entries from the first.
                    menus.add(menu);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * One menu entry. Its id, text, link, image, display style, channel and parent data come from
     * JSON or from a stored row.
     */
    public static class Menu extends Model {
        // 菜单id
        private int menuId = -1;
        private String text = "";
        private String url = "";
        private String imgUrl = "";
        // 显示样式
        private int showType = -1;
        // 栏目id
        private int channelId = -1;
        // 父栏目id
        private int parentId = -1;
        // 是否为父栏目
        private boolean parentNode = false;

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);
            values.put("menuId", menuId);
            values.put("text", text);
            values.put("url", url);
            values.put("imgUrl", imgUrl);
            values.put("showType", showType);
            values.put("channelId", channelId);
            values.put("parentId", parentId);
            // The boolean is stored as 1 or 0 to match the INTEGER column declared for parentNode.
            values.put("parentNode", parentNode ? 1 : 0);
        }

        @Override
        public void readCursor(Cursor cursor) {
            super.readCursor(cursor);
            // Each column is looked up by name, so the cursor must include every column listed in
            // getColumnDefinitions.
            menuId = cursor.getInt(cursor.getColumnIndex("menuId"));
            text = cursor.getString(cursor.getColumnIndex("text"));
            url = cursor.getString(cursor.getColumnIndex("url"));
            imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
            showType = cursor.getInt(cursor.getColumnIndex("showType"));
            channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
            parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
            // Any stored value above zero reads back as true. For example, 1 gives true and 0
            // gives false.
            parentNode = cursor.getInt(cursor.getColumnIndex("parentNode")) > 0;
        }

        /**
         * Each entry is a column name followed by its SQL type. The names must match the keys used
         * in fillValues and readCursor.
         */
        @Override
        public void getColumnDefinitions(ArrayList<String> ret) {
            super.getColumnDefinitions(ret);
            ret.add("menuId NUMERIC");
            ret.add("text TEXT");
            ret.add("url TEXT");
            ret.add("imgUrl TEXT");
            ret.add("showType NUMERIC");
            ret.add("channelId NUMERIC");
            ret.add("parentId NUMERIC");
            ret.add("parentNode INTEGER");
        }

        @Override
        public boolean parseJson(JSONObject json_data) {
            if (super.parseJson(json_data)) {
                // Missing numeric fields become 0 and missing strings become empty. For example, a
                // JSON entry without channelId sets channelId to 0 instead of -1.
                this.menuId = json_data.optInt("menuId");
                this.text = json_data.optString("text");
                this.url = json_data.optString("url");
                this.imgUrl = json_data.optString("imgUrl");
                this.showType = json_data.optInt("showType");
                this.channelId = json_data.optInt("channelId");
                this.parentId = json_data.optInt("parentId");
                // optBoolean gives false when parentNode is absent or cannot be read as a boolean.
                this.parentNode = json_data.optBoolean("parentNode");
                return true;
            }
            return false;
        }

        /**
         * Declares no fields beyond those inherited from Model.Fields.
         */
        public interface Fields extends Model.Fields {
        }

        public int getMenuId() {
            return menuId;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getShowType() {
            return showType;
        }

        public int getChannelId() {
            return channelId;
        }

        public int getParentId() {
            return parentId;
        }

        public boolean isParentNode() {
            return parentNode;
        }
    }

    public int getRoleId() {
        return roleId;
    }

    public List<Menu> getMenus() {
        // Returns the live list rather than a copy, so changes made by callers are visible to this
        // model.
        return menus;
    }
}
