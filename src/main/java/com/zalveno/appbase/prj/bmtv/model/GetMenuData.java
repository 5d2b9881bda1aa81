/*
 * Turns a GetMenu reply into Menu objects and rebuilds the menu tree from their parent ids. parse
 * first lets the base class accept the envelope, then reads each menu entry. Only after the whole
 * flat list exists does it link every menu to its children, so the order of entries in the array
 * does not matter. Each Menu can also be written to and read back from a database row through
 * fillContentValues, readCursor and addColumns. Each Menu also owns a GetContentList, made on
 * first use, that starts from the contents page the menu arrived with.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetMenu reply: body {"menus":[menu...]}, a flat list in which each menu names its parent
 * ("parentid", "0" for the top level). A menu may bring its first page of contents ("contents",
 * a GetContentList body) and its own poster item ("content").
 */
public class GetMenuData extends ModelBase {
	/**
	 * Flat list of every parsed menu in reply order; the children lists of each Menu point back
	 * into these same objects.
	 */
	private List<Menu> menus = new ArrayList<Menu>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		JSONArray arr = body.optJSONArray("menus");
		// A fresh list is made on each parse, so parsing a second reply replaces the menus rather
		// than adding to them.
		menus = new ArrayList<Menu>();
		// A missing "menus" array leaves the list empty; an element that is not an object makes
		// Menu.parse return false and is skipped.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Menu menu = new Menu();
			if (menu.parse(arr.optJSONObject(i))) {
				menus.add(menu);
			}
		}
		// Children are filled only after every entry is in the list, because a child may come
		// before its parent. Example: A (id "1", parent "0"), B (id "2", parent "1") and C (id
		// "3", parent "1") give A.children = [B, C], while B and C get empty lists.
		for (Menu menu : menus) {
			menu.children = getMenus(menu.getId());
		}
		return true;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	/**
	 * The menus whose parent is parentId, in reply order.
	 */
	public List<Menu> getMenus(String parentId) {
		// Linear scan of the flat list that always builds a new list; an unknown parentId yields
		// an empty list, never null. The top level is getMenus("0").
		List<Menu> list = new ArrayList<Menu>();
		for (Menu menu : menus) {
			if (menu.getParentId().equals(parentId)) {
				list.add(menu);
			}
		}
		return list;
	}

	/**
	 * Null when no menu has this id.
	 */
	public Menu getMenu(String id) {
		// The first match wins, so when two menus share an id the earlier one in reply order is
		// returned.
		for (Menu menu : menus) {
			if (menu.getId().equals(id)) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * One menu; stored in the Menu table keyed by "menuid" (columns named like the keys).
	 */
	public static class Menu extends ModelBase {
		public interface Fields extends ModelBase.Fields {
		}

		/**
		 * What opening the menu does ("acttype", by name).
		 */
		public enum ActType {
			CATEGORY, FLASHSALE, GETCHANNEL, GETMENU, MYSPACE, SEARCH, SHOWAPPS, SHOWENTRIES, SUBJECT;

			/**
			 * Null when the name is none of these.
			 */
			public static ActType fromString(String value) {
				// Matching ignores case, so "getMenu" and "GETMENU" both give GETMENU; an absent
				// key arrives as "" and matches nothing.
				for (ActType type : values()) {
					if (type.name().equalsIgnoreCase(value)) {
						return type;
					}
				}
				return null;
			}
		}

		/**
		 * How the menu's contents are made ("structtype", by name).
		 */
		public enum StructType {
			AUTORECOMMEND;

			/**
			 * Same matching as ActType.fromString: case-insensitive on the name, and null for
			 * anything else, including "".
			 */
			public static StructType fromString(String value) {
				for (StructType type : values()) {
					if (type.name().equalsIgnoreCase(value)) {
						return type;
					}
				}
				return null;
			}
		}

		/**
		 * Every string field starts as "", and optString also gives "" for a missing key, so after
		 * parse none of them is null.
		 */
		private String id = "";
		private String parentId = "";
		private String title = "";
		private String name = "";
		private String itemType = "";
		private String background = "";
		private String backgroundUrl = "";
		private String horizontalImageUrl = "";
		private String verticalImageUrl = "";
		private String squareImageUrl = "";
		private String largeImageUrl = "";
		private String smallImageUrl = "";
		private String contentTitle = "";
		private int version = 0;
		private long updateTime = 0;
		private long startTime = 0;
		private long endTime = 0;
		private boolean isGallery = false;
		private boolean isPlayable = false;
		/**
		 * actType, structType, the contents page, the poster item, children and contentList live
		 * only in memory; fillContentValues and readCursor carry none of them.
		 */
		private ActType actType = null;
		private StructType structType = null;
		private GetContentListData contentListData = null;
		private GetContentListData.Content content = null;
		/**
		 * Filled by GetMenuData.parse from the enclosing flat list; a Menu parsed on its own keeps
		 * an empty list.
		 */
		private List<Menu> children = new ArrayList<Menu>();
		/**
		 * Created on the first call to getContentList and reused after that.
		 */
		private GetContentList contentList = null;

		/**
		 * Reads one menu object (not an envelope).
		 */
		@Override
		public boolean parse(JSONObject item) {
			// A null entry, which arr.optJSONObject gives for a non-object element, is rejected so
			// the caller drops it.
			if (item == null) {
				return false;
			}
			id = item.optString("menuid");
			parentId = item.optString("parentid");
			title = item.optString("title");
			name = item.optString("name");
			itemType = item.optString("itemtype");
			background = item.optString("background");
			backgroundUrl = item.optString("backgroundurl");
			horizontalImageUrl = item.optString("horizontalimageurl");
			verticalImageUrl = item.optString("verticalimageurl");
			squareImageUrl = item.optString("squareimageurl");
			largeImageUrl = item.optString("largeimageurl");
			smallImageUrl = item.optString("smallimageurl");
			contentTitle = item.optString("contenttitle");
			// Numbers and flags that are missing or unparseable become 0 or false through the opt
			// accessors.
			version = item.optInt("version");
			updateTime = item.optLong("updatetime");
			startTime = item.optLong("starttime");
			endTime = item.optLong("endtime");
			isGallery = item.optBoolean("isgallery");
			isPlayable = item.optBoolean("isplayable");
			actType = ActType.fromString(item.optString("acttype"));
			structType = StructType.fromString(item.optString("structtype"));
			// The embedded page is handed this menu, so the content list data can reach back to
			// the menu it belongs to.
			JSONObject contentsJson = item.optJSONObject("contents");
			if (contentsJson != null) {
				contentListData = new GetContentListData();
				contentListData.loadFromJson(contentsJson);
				contentListData.setMenu(this);
			}
			JSONObject contentJson = item.optJSONObject("content");
			if (contentJson != null) {
				content = new GetContentListData.Content();
				content.parse(contentJson);
			}
			return true;
		}

		public String getMenuId() {
			return id;
		}

		public ActType getActType() {
			return actType;
		}

		public void setActType(ActType actType) {
			this.actType = actType;
		}

		public StructType getStructType() {
			return structType;
		}

		public List<Menu> getChildren() {
			return children;
		}

		/**
		 * The first page of contents the menu came with; null without "contents".
		 */
		public GetContentListData getContentListData() {
			return contentListData;
		}

		public GetContentListData.Content getContent() {
			return content;
		}

		/**
		 * The menu's own GetContentList, made once and kept, so its pages add up; it starts with
		 * the contents the menu came with.
		 */
		public GetContentList getContentList(Context context, IProtocolConfig config) {
			// The menu id is copied in at creation; a later setId does not change the id of a list
			// already made.
			if (contentList == null) {
				contentList = new GetContentList(context, config);
				contentList.setMenuId(id);
				if (contentListData != null) {
					contentList.setData(contentListData);
				}
			}
			return contentList;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getName() {
			return name;
		}

		public String getItemType() {
			return itemType;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			this.background = background;
		}

		public String getBackgroundUrl() {
			return backgroundUrl;
		}

		public String getHorizontalImageUrl() {
			return horizontalImageUrl;
		}

		public String getVerticalImageUrl() {
			return verticalImageUrl;
		}

		public String getSquareImageUrl() {
			return squareImageUrl;
		}

		public String getLargeImageUrl() {
			return largeImageUrl;
		}

		public String getSmallImageUrl() {
			return smallImageUrl;
		}

		public String getContentTitle() {
			return contentTitle;
		}

		public void setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
		}

		public int getVersion() {
			return version;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public boolean isGallery() {
			return isGallery;
		}

		public boolean isPlayable() {
			return isPlayable;
		}

		@Override
		public void fillContentValues(ContentValues values) {
			// These keys must match the column names in addColumns and readCursor; a field added
			// to one needs adding to all three. Booleans are stored as 1 or 0.
			super.fillContentValues(values);
			values.put("menuid", id);
			values.put("parentid", parentId);
			values.put("title", title);
			values.put("name", name);
			values.put("itemtype", itemType);
			values.put("background", background);
			values.put("backgroundurl", backgroundUrl);
			values.put("horizontalimageurl", horizontalImageUrl);
			values.put("verticalimageurl", verticalImageUrl);
			values.put("squareimageurl", squareImageUrl);
			values.put("largeimageurl", largeImageUrl);
			values.put("smallimageurl", smallImageUrl);
			values.put("contenttitle", contentTitle);
			values.put("version", version);
			values.put("updatetime", updateTime);
			values.put("starttime", startTime);
			values.put("endtime", endTime);
			values.put("isgallery", isGallery ? 1 : 0);
			values.put("isplayable", isPlayable ? 1 : 0);
		}

		@Override
		public void readCursor(Cursor cursor) {
			super.readCursor(cursor);
			// Columns are found by name, so their order in the table does not matter; any non-zero
			// integer in isgallery or isplayable reads back as true.
			id = cursor.getString(cursor.getColumnIndex("menuid"));
			parentId = cursor.getString(cursor.getColumnIndex("parentid"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			itemType = cursor.getString(cursor.getColumnIndex("itemtype"));
			background = cursor.getString(cursor.getColumnIndex("background"));
			backgroundUrl = cursor.getString(cursor.getColumnIndex("backgroundurl"));
			horizontalImageUrl = cursor.getString(cursor.getColumnIndex("horizontalimageurl"));
			verticalImageUrl = cursor.getString(cursor.getColumnIndex("verticalimageurl"));
			squareImageUrl = cursor.getString(cursor.getColumnIndex("squareimageurl"));
			largeImageUrl = cursor.getString(cursor.getColumnIndex("largeimageurl"));
			smallImageUrl = cursor.getString(cursor.getColumnIndex("smallimageurl"));
			contentTitle = cursor.getString(cursor.getColumnIndex("contenttitle"));
			version = cursor.getInt(cursor.getColumnIndex("version"));
			updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
			startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
			endTime = cursor.getLong(cursor.getColumnIndex("endtime"));
			isGallery = cursor.getInt(cursor.getColumnIndex("isgallery")) != 0;
			isPlayable = cursor.getInt(cursor.getColumnIndex("isplayable")) != 0;
		}

		@Override
		public void addColumns(ArrayList<String> columns) {
			// The menu columns come after the base class's columns; each entry is a column name
			// followed by its SQLite type.
			super.addColumns(columns);
			columns.add("menuid TEXT");
			columns.add("parentid TEXT");
			columns.add("title TEXT");
			columns.add("name TEXT");
			columns.add("itemtype TEXT");
			columns.add("background TEXT");
			columns.add("backgroundurl TEXT");
			columns.add("horizontalimageurl TEXT");
			columns.add("verticalimageurl TEXT");
			columns.add("squareimageurl TEXT");
			columns.add("largeimageurl TEXT");
			columns.add("smallimageurl TEXT");
			columns.add("contenttitle TEXT");
			columns.add("version INTEGER");
			columns.add("updatetime INTEGER");
			columns.add("starttime INTEGER");
			columns.add("endtime INTEGER");
			columns.add("isgallery INTEGER");
			columns.add("isplayable INTEGER");
		}
	}
}
