/*
 * Holds a menu's item list page by page, plus the item type that most replies share. parse checks
 * the envelope and hands the body to loadFromJson, which also reads list objects the app keeps;
 * each load overwrites the list-level fields but appends the items, so callers run clear before a
 * fresh first page, and hasMore compares the items held with the server's total. Content reads one
 * item from JSON, writes and reads it as a ContentOnDesk row through putValues, loadFromCursor and
 * addColumns, and can be copied field by field. ContentType maps the numeric contenttype codes to
 * an enum.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetContentList reply: one page of a menu's contents. The body (also what loadFromJson reads) is
 * {"listid", "total", "contents":[content...], "extra":{}, "focusinfo":{}, "showtitle",
 * and the layout keys "vgap", "hgap", "cells":[...] when the list brings its own layout}.
 */
public class GetContentListData extends ModelBase {
	private String listId = "";
	/**
	 * The server's count of all items in the list, not of those held here; hasMore compares
	 * against it and clear resets it to 0.
	 */
	private int total = 0;
	/**
	 * Grows with every load until clear empties it; getContents hands out this same list.
	 */
	private ArrayList<Content> contents = new ArrayList<Content>();
	/**
	 * The last list object given to loadFromJson, returned by getJson and used for layout; null
	 * until the first successful load.
	 */
	private JSONObject listJson = null;
	private JSONObject extra = null;
	/**
	 * Never null after a load, because loadFromJson puts an empty object in place of a missing
	 * one; null before any load.
	 */
	private JSONObject focusInfo = null;
	private boolean showTitle = false;
	/**
	 * Set only through setMenu; no parsing fills it, so it is null until a caller attaches the
	 * menu the list belongs to.
	 */
	private GetMenuData.Menu menu = null;

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		// parse and loadFromJson share one path, so a reply body and a stored layout object are
		// read the same way.
		return loadFromJson(jsonObject.optJSONObject("response").optJSONObject("body"));
	}

	/**
	 * Reads a list object (a reply body, or a layout kept in the app); its contents are added to
	 * the ones already held.
	 */
	public boolean loadFromJson(JSONObject list) {
		// A null list is refused before any field changes, so what is already held stays as it
		// was.
		if (list == null) {
			return false;
		}
		// Kept by reference, so later changes to the caller's object show through getJson,
		// getLayoutJson and getLayoutConfig.
		listJson = list;
		listId = list.optString("listid");
		// Overwritten by each page rather than summed; a page that omits "total" sets it to 0,
		// which makes hasMore false.
		total = list.optInt("total");
		extra = list.optJSONObject("extra");
		focusInfo = list.optJSONObject("focusinfo");
		if (focusInfo == null) {
			// A list without "focusinfo" reads as one with no cells.
			focusInfo = new JSONObject();
		}
		// optBoolean gives false when the key is absent.
		showTitle = list.optBoolean("showtitle");
		JSONArray arr = list.optJSONArray("contents");
		// New items go after those already held; a slot that is not an object is skipped, so the
		// held count can be lower than the page's array length.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Content content = new Content();
			if (content.parse(arr.optJSONObject(i))) {
				contents.add(content);
			}
		}
		// Any non-null list counts as loaded, even one with no items.
		return true;
	}

	/**
	 * Drops the contents before a fresh first page.
	 */
	public void clear() {
		// The list-level fields (listid, extra, focusinfo, layout) are kept; only the items and
		// total are reset, so hasMore is false until the next load.
		contents.clear();
		total = 0;
	}

	/**
	 * Returns the held list itself, so a caller keeping it sees later pages appended to it.
	 */
	public ArrayList<Content> getContents() {
		return contents;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Same value as getTotal.
	 */
	public int getTotalCount() {
		return total;
	}

	public boolean hasMore() {
		// Example: total 50 with pages of 20, after two loads 40 < 50 gives true; after a third
		// load of 10, 50 < 50 gives false. Before any load both sides are 0, so false.
		return contents.size() < total;
	}

	/**
	 * The list object last read, which carries the layout keys (vgap, hgap, cells).
	 */
	@Override
	public JSONObject getJson() {
		return listJson;
	}

	/**
	 * Null when the list brings no layout of its own ("cells").
	 */
	public JSONObject getLayoutJson() {
		// Example: a list object with "cells" returns itself, and one without returns null, so
		// only lists that carry cells count as having a layout.
		return listJson != null && listJson.has("cells") ? listJson : null;
	}

	/**
	 * The list's grid settings (rows, cols, gaps, cells), each optional.
	 */
	public JSONObject getLayoutConfig() {
		// Never null: before any load a new empty object is returned on each call, so changes made
		// to it are not kept.
		return listJson != null ? listJson : new JSONObject();
	}

	public JSONObject getFocusInfo() {
		return focusInfo;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public JSONObject getExtra() {
		return extra;
	}

	public String getListId() {
		return listId;
	}

	public GetMenuData.Menu getMenu() {
		return menu;
	}

	/**
	 * loadFromJson and clear never touch it, so the menu stays attached across pages.
	 */
	public void setMenu(GetMenuData.Menu menu) {
		this.menu = menu;
	}

	/**
	 * One item of a list (also the base of the detail, sale and ad items). Keys are the lowercase
	 * field names; the id is "contentid", the type "contenttype" (numeric code, see ContentType).
	 * Stored in the ContentOnDesk table with the same names as columns.
	 */
	public static class Content extends ModelBase {
		/**
		 * Adds no names of its own; it only carries the base field names under this type.
		 */
		public interface Fields extends ModelBase.Fields {
		}

		/**
		 * What a content does when opened, when it brings its own action.
		 */
		public interface Action {
			boolean perform(Context context);
		}

		/**
		 * The numeric code the server sends under "contenttype"; toString gives the code.
		 */
		public enum ContentType {
			/**
			 * Codes are matched as exact strings, so "06" matches nothing while "6" gives MOVIE.
			 */
			VIDEO("1"),
			SHOW("2"),
			NEWS("3"),
			LIVE("4"),
			SUBMENU("5"),
			MOVIE("6"),
			TV("7"),
			SHOP("8"),
			URL("9"),
			LIVECHANNEL("10"),
			PIC("11"),
			AD("12"),
			NEW_LIVE("13"),
			MUSIC("14"),
			AUTO_RECOMMEND("15"),
			SCREEN_VIDEO("16"),
			MORE("17"),
			EMPTY("18"),
			FAVORITE("19"),
			HISTORY("20"),
			FAV_EMPTY("21"),
			FAV_MORE("22"),
			HISTORY_EMPTY("23"),
			HISTORY_MORE("24"),
			LOGIN("25"),
			ABOUT("26"),
			ADDRESS("27"),
			APP("333"),
			/**
			 * UNKNOWN carries code "0", so a server sending "0" gets UNKNOWN by a real match;
			 * fromString also falls back to it for any code that matches nothing.
			 */
			UNKNOWN("0");

			/**
			 * The code as sent by the server; putValues stores it in the contenttype column.
			 */
			private final String value;

			ContentType(String value) {
				this.value = value;
			}

			@Override
			public String toString() {
				return value;
			}

			/**
			 * The type with this code (or name); null when none matches.
			 */
			public static ContentType fromValue(String value) {
				// A null code also gives null, which fromString then turns into UNKNOWN.
				if (value == null) {
					return null;
				}
				// Types are tried in declaration order and the first hit wins; the name test
				// ignores case, so "movie", "MOVIE" and "6" all give MOVIE, while "99" gives null.
				for (ContentType type : values()) {
					if (type.value.equals(value) || type.name().equalsIgnoreCase(value)) {
						return type;
					}
				}
				return null;
			}

			/**
			 * Like fromValue, but UNKNOWN when none matches.
			 */
			public static ContentType fromString(String value) {
				ContentType type = fromValue(value);
				// Never returns null, so parse and loadFromCursor can store the result without a
				// check.
				return type == null ? UNKNOWN : type;
			}

			public static ContentType parse(String value) {
				// Same as fromString.
				return fromString(value);
			}
		}

		/**
		 * Shown when a discounted price is on: {"enabled", "imageurl"}.
		 */
		public static class ChangePrice {
			/**
			 * false when "enabled" is missing.
			 */
			private boolean enabled = false;
			private String imageUrl = "";

			public boolean parse(JSONObject json) {
				// A null object returns false and leaves both fields as they were.
				if (json == null) {
					return false;
				}
				enabled = json.optBoolean("enabled");
				imageUrl = json.optString("imageurl");
				return true;
			}

			public boolean isEnabled() {
				return enabled;
			}

			public String getImageUrl() {
				return imageUrl;
			}
		}

		/**
		 * A promotion: {"type", "discount", "offvalue", "iconurl"}.
		 */
		public static class PromotionSale {
			/**
			 * All four values stay strings; nothing here turns discount or offvalue into numbers.
			 */
			private String type = "";
			private String discount = "";
			private String offValue = "";
			private String iconUrl = "";

			public boolean parse(JSONObject json) {
				if (json == null) {
					return false;
				}
				type = json.optString("type");
				discount = json.optString("discount");
				offValue = json.optString("offvalue");
				iconUrl = json.optString("iconurl");
				return true;
			}

			public String getType() {
				return type;
			}

			public String getDiscount() {
				return discount;
			}

			public String getOffValue() {
				return offValue;
			}

			public String getIconUrl() {
				return iconUrl;
			}
		}

		/**
		 * Play details (GetContentTVPlayUrl's "tv_play_url"): "playurl" plus whatever else the
		 * player reads by name.
		 */
		public static class DetailInfo {
			/**
			 * Starts as an empty object, so the getters return empty strings before parse, or
			 * after a parse of null.
			 */
			private JSONObject json = new JSONObject();

			public boolean parse(JSONObject json) {
				if (json == null) {
					return false;
				}
				// Keeps the caller's object itself, not a copy, so getValue sees later changes to
				// it.
				this.json = json;
				return true;
			}

			public String getPlayUrl() {
				return json.optString("playurl");
			}

			public String getValue(String key) {
				// Lets the player read any key without this class naming it; a missing key reads
				// as an empty string.
				return json.optString(key);
			}

			public JSONObject getJson() {
				return json;
			}
		}

		/**
		 * Read from "contentid"; getId and getContentId both return it, and setId and setContentId
		 * both replace it.
		 */
		private String id = "";
		private String name = "";
		private String title = "";
		private String subtitle = "";
		private String description = "";
		private String imageUrl = "";
		private String posterUrl = "";
		private String iconUrl = "";
		private String backgroundUrl = "";
		private String focusUrl = "";
		private String coverUrl = "";
		private String thumbUrl = "";
		private String largeImageUrl = "";
		private String horizontalImageUrl = "";
		private String verticalImageUrl = "";
		private String wideImageUrl = "";
		private String galleryImageUrl = "";
		private String backImageUrl = "";
		private String customImageUrl = "";
		private String hLandUrl = "";
		private String hPortUrl = "";
		private String vLandUrl = "";
		private String superscriptUrl = "";
		private String saleSuperscriptUrl = "";
		private String linkUrl = "";
		private String playUrl = "";
		private String videoUrl = "";
		private String url = "";
		private String targetType = "";
		/**
		 * Read from and stored as "price_desc".
		 */
		private String priceText = "";
		private String shopInfo = "";
		private String discount = "";
		private String playState = "";
		private String packageName = "";
		private String tag = "";
		private String extraData = "";
		private String score = "";
		private String groupName = "";
		private String playContent = "";
		private String actors = "";
		private String director = "";
		private String brand = "";
		private String productNumber = "";
		private String qrCodeUrl = "";
		private int jumpType = 0;
		private int displayType = 0;
		/**
		 * Read from "display_detail_forced", not from a key named after the field; the column uses
		 * the same name.
		 */
		private int displayMode = 0;
		private int shopType = 0;
		private int detailType = 0;
		/**
		 * Read from and stored as "sortorder".
		 */
		private int order = 0;
		private int level = 0;
		private int rank = 0;
		private int currentEpisode = 0;
		private int totalEpisodes = 0;
		/**
		 * The three prices are read as doubles with 0 as the default, narrowed to float and stored
		 * in REAL columns.
		 */
		private float price = 0f;
		private float originalPrice = 0f;
		private float extraFee = 0f;
		private boolean isNew = false;
		private boolean isFlashSale = false;
		private boolean isEmbeddedVideo = false;
		private String playMark = "";
		private String recommendType = "";
		private String productCount = "";
		private String typeText = "";
		private int contentIndex = 0;
		/**
		 * UNKNOWN until parse or loadFromCursor sets it; neither of them leaves it null.
		 */
		private ContentType contentType = ContentType.UNKNOWN;
		/**
		 * menu, subMenu, changePrice, promotionSale, tvPlayUrlTags and pics are filled only from
		 * JSON; the table has no columns for them, so a fresh item read from a ContentOnDesk row
		 * keeps them at their starting values.
		 */
		private GetMenuData.Menu menu = null;
		private GetMenuData.Menu subMenu = null;
		private ChangePrice changePrice = null;
		private PromotionSale promotionSale = null;
		private GetSaleDetailData.Content.TvPlayUrlTags tvPlayUrlTags = null;
		/**
		 * Only parse adds to this list; the copy constructor makes both items share it.
		 */
		private List<GetSaleDetailData.Content.Pic> pics = new ArrayList<GetSaleDetailData.Content.Pic>();
		/**
		 * The item object last parsed, kept for getJson and as getFinalJSON's fallback; it is not
		 * stored in the table, so it stays null on a fresh item loaded from a cursor.
		 */
		private JSONObject json = null;
		/**
		 * The layout cell this item was placed in, set from outside through setCellConfig; when
		 * set, getFinalJSON returns it instead of json.
		 */
		private JSONObject cellConfig = null;
		private Action action = null;
		/**
		 * Starts as an empty Seller so getSeller never returns null; parse puts a new one in its
		 * place each time.
		 */
		private GetSaleDetailData.Content.Seller seller = new GetSaleDetailData.Content.Seller();

		public Content() {
		}

		public Content(Content other) {
			// Copies field by field: strings and numbers are values, but the menus, pics list,
			// JSON objects, price and sale helpers, action and seller are shared with other, so
			// changing one of those through either item shows in both.
			super(other);
			this.id = other.id;
			this.name = other.name;
			this.title = other.title;
			this.subtitle = other.subtitle;
			this.description = other.description;
			this.imageUrl = other.imageUrl;
			this.posterUrl = other.posterUrl;
			this.iconUrl = other.iconUrl;
			this.backgroundUrl = other.backgroundUrl;
			this.focusUrl = other.focusUrl;
			this.coverUrl = other.coverUrl;
			this.thumbUrl = other.thumbUrl;
			this.largeImageUrl = other.largeImageUrl;
			this.horizontalImageUrl = other.horizontalImageUrl;
			this.verticalImageUrl = other.verticalImageUrl;
			this.wideImageUrl = other.wideImageUrl;
			this.galleryImageUrl = other.galleryImageUrl;
			this.backImageUrl = other.backImageUrl;
			this.customImageUrl = other.customImageUrl;
			this.hLandUrl = other.hLandUrl;
			this.hPortUrl = other.hPortUrl;
			this.vLandUrl = other.vLandUrl;
			this.superscriptUrl = other.superscriptUrl;
			this.saleSuperscriptUrl = other.saleSuperscriptUrl;
			this.linkUrl = other.linkUrl;
			this.playUrl = other.playUrl;
			this.videoUrl = other.videoUrl;
			this.url = other.url;
			this.targetType = other.targetType;
			this.priceText = other.priceText;
			this.shopInfo = other.shopInfo;
			this.discount = other.discount;
			this.playState = other.playState;
			this.packageName = other.packageName;
			this.tag = other.tag;
			this.extraData = other.extraData;
			this.score = other.score;
			this.groupName = other.groupName;
			this.playContent = other.playContent;
			this.actors = other.actors;
			this.director = other.director;
			this.brand = other.brand;
			this.productNumber = other.productNumber;
			this.qrCodeUrl = other.qrCodeUrl;
			this.jumpType = other.jumpType;
			this.displayType = other.displayType;
			this.displayMode = other.displayMode;
			this.shopType = other.shopType;
			this.detailType = other.detailType;
			this.order = other.order;
			this.level = other.level;
			this.rank = other.rank;
			this.currentEpisode = other.currentEpisode;
			this.totalEpisodes = other.totalEpisodes;
			this.price = other.price;
			this.originalPrice = other.originalPrice;
			this.extraFee = other.extraFee;
			this.isNew = other.isNew;
			this.isFlashSale = other.isFlashSale;
			this.isEmbeddedVideo = other.isEmbeddedVideo;
			this.playMark = other.playMark;
			this.recommendType = other.recommendType;
			this.productCount = other.productCount;
			this.typeText = other.typeText;
			this.contentIndex = other.contentIndex;
			this.contentType = other.contentType;
			this.menu = other.menu;
			this.subMenu = other.subMenu;
			this.changePrice = other.changePrice;
			this.promotionSale = other.promotionSale;
			this.tvPlayUrlTags = other.tvPlayUrlTags;
			this.pics = other.pics;
			this.json = other.json;
			this.cellConfig = other.cellConfig;
			this.action = other.action;
			this.seller = other.seller;
		}

		/**
		 * Reads one item object (not an envelope).
		 */
		@Override
		public boolean parse(JSONObject item) {
			if (item == null) {
				return false;
			}
			// The item is kept by reference before any field is read.
			json = item;
			// optString gives an empty string for a missing key and optInt gives 0, so a sparse
			// item leaves most fields blank instead of failing.
			id = item.optString("contentid");
			name = item.optString("name");
			title = item.optString("title");
			subtitle = item.optString("subtitle");
			description = item.optString("description");
			imageUrl = item.optString("imageurl");
			posterUrl = item.optString("posterurl");
			iconUrl = item.optString("iconurl");
			backgroundUrl = item.optString("backgroundurl");
			focusUrl = item.optString("focusurl");
			coverUrl = item.optString("coverurl");
			thumbUrl = item.optString("thumburl");
			largeImageUrl = item.optString("largeimageurl");
			horizontalImageUrl = item.optString("horizontalimageurl");
			verticalImageUrl = item.optString("verticalimageurl");
			wideImageUrl = item.optString("wideimageurl");
			galleryImageUrl = item.optString("galleryimageurl");
			backImageUrl = item.optString("backimageurl");
			customImageUrl = item.optString("customimageurl");
			hLandUrl = item.optString("hlandurl");
			hPortUrl = item.optString("hporturl");
			vLandUrl = item.optString("vlandurl");
			superscriptUrl = item.optString("superscripturl");
			saleSuperscriptUrl = item.optString("salesuperscripturl");
			linkUrl = item.optString("linkurl");
			playUrl = item.optString("playurl");
			videoUrl = item.optString("videourl");
			url = item.optString("url");
			targetType = item.optString("targettype");
			priceText = item.optString("price_desc");
			shopInfo = item.optString("shopinfo");
			discount = item.optString("discount");
			playState = item.optString("playstate");
			packageName = item.optString("packagename");
			tag = item.optString("tag");
			extraData = item.optString("extradata");
			score = item.optString("score");
			groupName = item.optString("groupname");
			playContent = item.optString("playcontent");
			actors = item.optString("actors");
			director = item.optString("director");
			brand = item.optString("brand");
			productNumber = item.optString("productnumber");
			qrCodeUrl = item.optString("qrcodeurl");
			jumpType = item.optInt("jumptype");
			displayType = item.optInt("displaytype");
			displayMode = item.optInt("display_detail_forced");
			shopType = item.optInt("shoptype");
			detailType = item.optInt("detailtype");
			order = item.optInt("sortorder");
			level = item.optInt("level");
			rank = item.optInt("rank");
			currentEpisode = item.optInt("currentepisode");
			totalEpisodes = item.optInt("totalepisodes");
			// optDouble also accepts numeric strings, and returns the default 0 when the key is
			// missing; the result is narrowed to float.
			price = (float) item.optDouble("price", 0);
			originalPrice = (float) item.optDouble("originalprice", 0);
			extraFee = (float) item.optDouble("extrafee", 0);
			isNew = item.optBoolean("isnew");
			isFlashSale = item.optBoolean("isflashsale");
			isEmbeddedVideo = item.optBoolean("isembeddedvideo");
			playMark = item.optString("playmark");
			recommendType = item.optString("recommendtype");
			productCount = item.optString("productcount");
			typeText = item.optString("typetext");
			contentIndex = item.optInt("contentindex");
			// A missing or unmatched code becomes UNKNOWN through fromString.
			contentType = ContentType.fromString(item.optString("contenttype"));
			// The nested objects below are built only when their key holds an object; on a fresh
			// item each stays null when its key is absent.
			JSONObject menuJson = item.optJSONObject("menu");
			if (menuJson != null) {
				menu = new GetMenuData.Menu();
				menu.parse(menuJson);
			}
			JSONObject subMenuJson = item.optJSONObject("submenu");
			if (subMenuJson != null) {
				subMenu = new GetMenuData.Menu();
				subMenu.parse(subMenuJson);
			}
			JSONObject changePriceJson = item.optJSONObject("changeprice");
			if (changePriceJson != null) {
				changePrice = new ChangePrice();
				changePrice.parse(changePriceJson);
			}
			JSONObject promotionJson = item.optJSONObject("promotionsale");
			if (promotionJson != null) {
				promotionSale = new PromotionSale();
				promotionSale.parse(promotionJson);
			}
			// "tvplayurltags" is read as an array, not an object, and handed whole to
			// TvPlayUrlTags.
			JSONArray tagsJson = item.optJSONArray("tvplayurltags");
			if (tagsJson != null) {
				tvPlayUrlTags = new GetSaleDetailData.Content.TvPlayUrlTags();
				tvPlayUrlTags.parse(tagsJson);
			}
			// A new Seller is built on every parse and given the "seller" object even when the key
			// is absent.
			seller = new GetSaleDetailData.Content.Seller();
			seller.parse(item.optJSONObject("seller"));
			// Pictures that are not objects are skipped; the others are added to the list this
			// item already holds.
			JSONArray picsJson = item.optJSONArray("pics");
			for (int i = 0; picsJson != null && i < picsJson.length(); i++) {
				GetSaleDetailData.Content.Pic pic = new GetSaleDetailData.Content.Pic();
				if (pic.parse(picsJson.optJSONObject(i))) {
					pics.add(pic);
				}
			}
			// Any non-null item parses successfully.
			return true;
		}

		@Override
		public JSONObject getJson() {
			return json;
		}

		/**
		 * The layout cell this item was placed in, or else the item itself.
		 */
		public JSONObject getFinalJSON() {
			// Example: an item placed in a grid cell with setCellConfig returns that cell; one
			// never placed returns its own parsed item, or null if it was never parsed.
			return cellConfig != null ? cellConfig : json;
		}

		public void setCellConfig(JSONObject cellConfig) {
			this.cellConfig = cellConfig;
		}

		public String getContentId() {
			return id;
		}

		public void setContentId(String contentId) {
			this.id = contentId;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public void setContentType(ContentType contentType) {
			this.contentType = contentType;
		}

		public GetMenuData.Menu getMenu() {
			return menu;
		}

		public void setMenu(GetMenuData.Menu menu) {
			this.menu = menu;
		}

		public GetMenuData.Menu getSubMenu() {
			return subMenu;
		}

		public ChangePrice getChangePrice() {
			return changePrice;
		}

		public PromotionSale getPromotionSale() {
			return promotionSale;
		}

		/**
		 * Null when the item has no "tvplayurltags".
		 */
		public GetSaleDetailData.Content.TvPlayUrlTags getTvPlayUrlTags() {
			return tvPlayUrlTags;
		}

		public List<GetSaleDetailData.Content.Pic> getPics() {
			return pics;
		}

		public GetSaleDetailData.Content.Seller getSeller() {
			return seller;
		}

		public Action getAction() {
			return action;
		}

		public String getSuperScriptUrl() {
			// Same field as getSuperscriptUrl; both spellings exist side by side.
			return superscriptUrl;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getPosterUrl() {
			return posterUrl;
		}

		public void setPosterUrl(String posterUrl) {
			this.posterUrl = posterUrl;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getBackgroundUrl() {
			return backgroundUrl;
		}

		public void setBackgroundUrl(String backgroundUrl) {
			this.backgroundUrl = backgroundUrl;
		}

		public String getFocusUrl() {
			return focusUrl;
		}

		public void setFocusUrl(String focusUrl) {
			this.focusUrl = focusUrl;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public String getLargeImageUrl() {
			return largeImageUrl;
		}

		public String getHorizontalImageUrl() {
			return horizontalImageUrl;
		}

		public String getVerticalImageUrl() {
			return verticalImageUrl;
		}

		public String getWideImageUrl() {
			return wideImageUrl;
		}

		public String getGalleryImageUrl() {
			return galleryImageUrl;
		}

		public String getBackImageUrl() {
			return backImageUrl;
		}

		public String getCustomImageUrl() {
			return customImageUrl;
		}

		public String getHLandUrl() {
			return hLandUrl;
		}

		public String getHPortUrl() {
			return hPortUrl;
		}

		public String getVLandUrl() {
			return vLandUrl;
		}

		public String getSuperscriptUrl() {
			return superscriptUrl;
		}

		public String getSaleSuperscriptUrl() {
			return saleSuperscriptUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public String getPlayUrl() {
			return playUrl;
		}

		public void setPlayUrl(String playUrl) {
			this.playUrl = playUrl;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTargetType() {
			return targetType;
		}

		public String getPriceText() {
			return priceText;
		}

		public String getShopInfo() {
			return shopInfo;
		}

		public void setShopInfo(String shopInfo) {
			this.shopInfo = shopInfo;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public String getPlayState() {
			return playState;
		}

		public void setPlayState(String playState) {
			this.playState = playState;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getExtraData() {
			return extraData;
		}

		public void setExtraData(String extraData) {
			this.extraData = extraData;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getPlayContent() {
			return playContent;
		}

		public String getActors() {
			return actors;
		}

		public String getDirector() {
			return director;
		}

		public String getBrand() {
			return brand;
		}

		public String getProductNumber() {
			return productNumber;
		}

		public String getQrCodeUrl() {
			return qrCodeUrl;
		}

		public int getJumpType() {
			return jumpType;
		}

		public int getDisplayType() {
			return displayType;
		}

		public int getDisplayMode() {
			return displayMode;
		}

		public int getShopType() {
			return shopType;
		}

		public int getDetailType() {
			return detailType;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public int getCurrentEpisode() {
			return currentEpisode;
		}

		public int getTotalEpisodes() {
			return totalEpisodes;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public float getOriginalPrice() {
			return originalPrice;
		}

		public void setOriginalPrice(float originalPrice) {
			this.originalPrice = originalPrice;
		}

		public float getExtraFee() {
			return extraFee;
		}

		public boolean isNew() {
			return isNew;
		}

		public boolean isFlashSale() {
			return isFlashSale;
		}

		public boolean isEmbeddedVideo() {
			return isEmbeddedVideo;
		}

		public String getPlayMark() {
			return playMark;
		}

		public String getRecommendType() {
			return recommendType;
		}

		public String getProductCount() {
			return productCount;
		}

		public String getTypeText() {
			return typeText;
		}

		public int getContentIndex() {
			return contentIndex;
		}

		public void putValues(ContentValues values) {
			// Writes the ContentOnDesk row: base values first, then one key for each column made
			// in addColumns. Booleans go in as 1 or 0 and the type as its code, which
			// loadFromCursor turns back into the enum; menus, pictures, seller, JSON and the cell
			// config are not written.
			super.fillContentValues(values);
			values.put("contentid", id);
			values.put("name", name);
			values.put("title", title);
			values.put("subtitle", subtitle);
			values.put("description", description);
			values.put("imageurl", imageUrl);
			values.put("posterurl", posterUrl);
			values.put("iconurl", iconUrl);
			values.put("backgroundurl", backgroundUrl);
			values.put("focusurl", focusUrl);
			values.put("coverurl", coverUrl);
			values.put("thumburl", thumbUrl);
			values.put("largeimageurl", largeImageUrl);
			values.put("horizontalimageurl", horizontalImageUrl);
			values.put("verticalimageurl", verticalImageUrl);
			values.put("wideimageurl", wideImageUrl);
			values.put("galleryimageurl", galleryImageUrl);
			values.put("backimageurl", backImageUrl);
			values.put("customimageurl", customImageUrl);
			values.put("hlandurl", hLandUrl);
			values.put("hporturl", hPortUrl);
			values.put("vlandurl", vLandUrl);
			values.put("superscripturl", superscriptUrl);
			values.put("salesuperscripturl", saleSuperscriptUrl);
			values.put("linkurl", linkUrl);
			values.put("playurl", playUrl);
			values.put("videourl", videoUrl);
			values.put("url", url);
			values.put("targettype", targetType);
			values.put("price_desc", priceText);
			values.put("shopinfo", shopInfo);
			values.put("discount", discount);
			values.put("playstate", playState);
			values.put("packagename", packageName);
			values.put("tag", tag);
			values.put("extradata", extraData);
			values.put("score", score);
			values.put("groupname", groupName);
			values.put("playcontent", playContent);
			values.put("actors", actors);
			values.put("director", director);
			values.put("brand", brand);
			values.put("productnumber", productNumber);
			values.put("qrcodeurl", qrCodeUrl);
			values.put("jumptype", jumpType);
			values.put("displaytype", displayType);
			values.put("display_detail_forced", displayMode);
			values.put("shoptype", shopType);
			values.put("detailtype", detailType);
			values.put("sortorder", order);
			values.put("level", level);
			values.put("rank", rank);
			values.put("currentepisode", currentEpisode);
			values.put("totalepisodes", totalEpisodes);
			values.put("price", price);
			values.put("originalprice", originalPrice);
			values.put("extrafee", extraFee);
			values.put("isnew", isNew ? 1 : 0);
			values.put("isflashsale", isFlashSale ? 1 : 0);
			values.put("isembeddedvideo", isEmbeddedVideo ? 1 : 0);
			values.put("playmark", playMark);
			values.put("recommendtype", recommendType);
			values.put("productcount", productCount);
			values.put("typetext", typeText);
			values.put("contentindex", contentIndex);
			// Stores the code, for example "6", not the enum name.
			values.put("contenttype", contentType.toString());
		}

		@Override
		public void fillContentValues(ContentValues values) {
			// Sends the base class's storage call to putValues, so both entry points write the
			// same row.
			putValues(values);
		}

		public void loadFromCursor(Cursor cursor) {
			// Reverses putValues column by column; the cursor must sit on a row of a table built
			// from addColumns, since each column is looked up by name. Fields with no column keep
			// the values they had.
			super.readCursor(cursor);
			id = cursor.getString(cursor.getColumnIndex("contentid"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
			description = cursor.getString(cursor.getColumnIndex("description"));
			imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
			posterUrl = cursor.getString(cursor.getColumnIndex("posterurl"));
			iconUrl = cursor.getString(cursor.getColumnIndex("iconurl"));
			backgroundUrl = cursor.getString(cursor.getColumnIndex("backgroundurl"));
			focusUrl = cursor.getString(cursor.getColumnIndex("focusurl"));
			coverUrl = cursor.getString(cursor.getColumnIndex("coverurl"));
			thumbUrl = cursor.getString(cursor.getColumnIndex("thumburl"));
			largeImageUrl = cursor.getString(cursor.getColumnIndex("largeimageurl"));
			horizontalImageUrl = cursor.getString(cursor.getColumnIndex("horizontalimageurl"));
			verticalImageUrl = cursor.getString(cursor.getColumnIndex("verticalimageurl"));
			wideImageUrl = cursor.getString(cursor.getColumnIndex("wideimageurl"));
			galleryImageUrl = cursor.getString(cursor.getColumnIndex("galleryimageurl"));
			backImageUrl = cursor.getString(cursor.getColumnIndex("backimageurl"));
			customImageUrl = cursor.getString(cursor.getColumnIndex("customimageurl"));
			hLandUrl = cursor.getString(cursor.getColumnIndex("hlandurl"));
			hPortUrl = cursor.getString(cursor.getColumnIndex("hporturl"));
			vLandUrl = cursor.getString(cursor.getColumnIndex("vlandurl"));
			superscriptUrl = cursor.getString(cursor.getColumnIndex("superscripturl"));
			saleSuperscriptUrl = cursor.getString(cursor.getColumnIndex("salesuperscripturl"));
			linkUrl = cursor.getString(cursor.getColumnIndex("linkurl"));
			playUrl = cursor.getString(cursor.getColumnIndex("playurl"));
			videoUrl = cursor.getString(cursor.getColumnIndex("videourl"));
			url = cursor.getString(cursor.getColumnIndex("url"));
			targetType = cursor.getString(cursor.getColumnIndex("targettype"));
			priceText = cursor.getString(cursor.getColumnIndex("price_desc"));
			shopInfo = cursor.getString(cursor.getColumnIndex("shopinfo"));
			discount = cursor.getString(cursor.getColumnIndex("discount"));
			playState = cursor.getString(cursor.getColumnIndex("playstate"));
			packageName = cursor.getString(cursor.getColumnIndex("packagename"));
			tag = cursor.getString(cursor.getColumnIndex("tag"));
			extraData = cursor.getString(cursor.getColumnIndex("extradata"));
			score = cursor.getString(cursor.getColumnIndex("score"));
			groupName = cursor.getString(cursor.getColumnIndex("groupname"));
			playContent = cursor.getString(cursor.getColumnIndex("playcontent"));
			actors = cursor.getString(cursor.getColumnIndex("actors"));
			director = cursor.getString(cursor.getColumnIndex("director"));
			brand = cursor.getString(cursor.getColumnIndex("brand"));
			productNumber = cursor.getString(cursor.getColumnIndex("productnumber"));
			qrCodeUrl = cursor.getString(cursor.getColumnIndex("qrcodeurl"));
			jumpType = cursor.getInt(cursor.getColumnIndex("jumptype"));
			displayType = cursor.getInt(cursor.getColumnIndex("displaytype"));
			displayMode = cursor.getInt(cursor.getColumnIndex("display_detail_forced"));
			shopType = cursor.getInt(cursor.getColumnIndex("shoptype"));
			detailType = cursor.getInt(cursor.getColumnIndex("detailtype"));
			order = cursor.getInt(cursor.getColumnIndex("sortorder"));
			level = cursor.getInt(cursor.getColumnIndex("level"));
			rank = cursor.getInt(cursor.getColumnIndex("rank"));
			currentEpisode = cursor.getInt(cursor.getColumnIndex("currentepisode"));
			totalEpisodes = cursor.getInt(cursor.getColumnIndex("totalepisodes"));
			price = cursor.getFloat(cursor.getColumnIndex("price"));
			originalPrice = cursor.getFloat(cursor.getColumnIndex("originalprice"));
			extraFee = cursor.getFloat(cursor.getColumnIndex("extrafee"));
			// Any non-zero stored value reads as true, which matches the 1 that putValues writes.
			isNew = cursor.getInt(cursor.getColumnIndex("isnew")) != 0;
			isFlashSale = cursor.getInt(cursor.getColumnIndex("isflashsale")) != 0;
			isEmbeddedVideo = cursor.getInt(cursor.getColumnIndex("isembeddedvideo")) != 0;
			playMark = cursor.getString(cursor.getColumnIndex("playmark"));
			recommendType = cursor.getString(cursor.getColumnIndex("recommendtype"));
			productCount = cursor.getString(cursor.getColumnIndex("productcount"));
			typeText = cursor.getString(cursor.getColumnIndex("typetext"));
			contentIndex = cursor.getInt(cursor.getColumnIndex("contentindex"));
			// The stored code goes back through fromString, so an unknown or null value becomes
			// UNKNOWN.
			contentType = ContentType.fromString(cursor.getString(cursor.getColumnIndex("contenttype")));
		}

		@Override
		public void readCursor(Cursor cursor) {
			// Lets the base class's read path reach loadFromCursor.
			loadFromCursor(cursor);
		}

		@Override
		public void addColumns(ArrayList<String> columns) {
			// Base columns come first; every name here must match a key in putValues and a lookup
			// in loadFromCursor, or that field is lost on the way into the table and back.
			super.addColumns(columns);
			columns.add("contentid TEXT");
			columns.add("name TEXT");
			columns.add("title TEXT");
			columns.add("subtitle TEXT");
			columns.add("description TEXT");
			columns.add("imageurl TEXT");
			columns.add("posterurl TEXT");
			columns.add("iconurl TEXT");
			columns.add("backgroundurl TEXT");
			columns.add("focusurl TEXT");
			columns.add("coverurl TEXT");
			columns.add("thumburl TEXT");
			columns.add("largeimageurl TEXT");
			columns.add("horizontalimageurl TEXT");
			columns.add("verticalimageurl TEXT");
			columns.add("wideimageurl TEXT");
			columns.add("galleryimageurl TEXT");
			columns.add("backimageurl TEXT");
			columns.add("customimageurl TEXT");
			columns.add("hlandurl TEXT");
			columns.add("hporturl TEXT");
			columns.add("vlandurl TEXT");
			columns.add("superscripturl TEXT");
			columns.add("salesuperscripturl TEXT");
			columns.add("linkurl TEXT");
			columns.add("playurl TEXT");
			columns.add("videourl TEXT");
			columns.add("url TEXT");
			columns.add("targettype TEXT");
			columns.add("price_desc TEXT");
			columns.add("shopinfo TEXT");
			columns.add("discount TEXT");
			columns.add("playstate TEXT");
			columns.add("packagename TEXT");
			columns.add("tag TEXT");
			columns.add("extradata TEXT");
			columns.add("score TEXT");
			columns.add("groupname TEXT");
			columns.add("playcontent TEXT");
			columns.add("actors TEXT");
			columns.add("director TEXT");
			columns.add("brand TEXT");
			columns.add("productnumber TEXT");
			columns.add("qrcodeurl TEXT");
			columns.add("jumptype INTEGER");
			columns.add("displaytype INTEGER");
			columns.add("display_detail_forced INTEGER");
			columns.add("shoptype INTEGER");
			columns.add("detailtype INTEGER");
			columns.add("sortorder INTEGER");
			columns.add("level INTEGER");
			columns.add("rank INTEGER");
			columns.add("currentepisode INTEGER");
			columns.add("totalepisodes INTEGER");
			// REAL columns hold the float prices, while the booleans below use INTEGER to hold 1
			// or 0.
			columns.add("price REAL");
			columns.add("originalprice REAL");
			columns.add("extrafee REAL");
			columns.add("isnew INTEGER");
			columns.add("isflashsale INTEGER");
			columns.add("isembeddedvideo INTEGER");
			columns.add("playmark TEXT");
			columns.add("recommendtype TEXT");
			columns.add("productcount TEXT");
			columns.add("typetext TEXT");
			columns.add("contentindex INTEGER");
			columns.add("contenttype TEXT");
		}
	}
}
