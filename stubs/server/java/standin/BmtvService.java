/*
 * STAND-IN for the backend: not the product's server. Answers the bmtv servlet (one URL,
 * form field "action" = protocol name) from stubs/server/data.json; see StandInServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The bmtv wire format: POST application/x-www-form-urlencoded with {@code action}, {@code tvid},
 * {@code token}, {@code userid} and the protocol's own fields; reply
 * {"response":{"header":{"errorcode":0,"errormsg":"","ip":client},"body":{...}}}. Paged lists
 * read {@code start} (0-based) and {@code size} and answer {@code total}.
 */
class BmtvService {
	/** Server-only keys in data.json, left out of answers. */
	private static final String LIST = "_list";
	/**
	 * Holds keys that detailItem merges into a content's top level; listItem drops it, so list
	 * answers never carry them.
	 */
	private static final String DETAIL_ONLY = "_detail";

	/**
	 * Source of data(), resolved(), resolve(), self() and log(), which every handler reads
	 * through.
	 */
	private final StandInServer server;
	/**
	 * Used for the signature keys and the six-digit verification codes.
	 */
	private final SecureRandom random = new SecureRandom();

	// in-memory state
	private final Map<String, String> tokens = new HashMap<String, String>(); // tvid -> token
	/**
	 * A tvid keeps its user id across TVGetToken calls, while its token is replaced each time.
	 */
	private final Map<String, String> userIds = new HashMap<String, String>(); // tvid -> userid
	/**
	 * tvid -> Base64 key from the latest TVRegistration; a new registration for the same tvid
	 * replaces it.
	 */
	private final Map<String, String> signatureKeys = new HashMap<String, String>();
	/**
	 * Cleared when a code is verified; lastCodes keeps it, so lastCode still returns a used code.
	 */
	private final Map<String, String> pendingCodes = new HashMap<String, String>(); // mobile -> code
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	/**
	 * Keyed by userKey, so a phone number and a "user:<id>" key are separate buckets even for the
	 * same person.
	 */
	private final Map<String, List<JSONObject>> addresses = new HashMap<String, List<JSONObject>>();
	/**
	 * These two lists are synchronized because report() is not a synchronized method; orders() and
	 * reports() copy them under the list's own lock.
	 */
	private final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
	/**
	 * The first new tvid gets user id "1000", the next "1001"; the first order is "ORD1".
	 */
	private int nextUser = 1000;
	private int nextOrder = 1;

	BmtvService(StandInServer server) {
		this.server = server;
	}

	/**
	 * Synchronized on this, the same lock getVerificationCode holds while writing lastCodes.
	 */
	synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/**
	 * The caller gets a snapshot list, so later orders don't change it, but the JSONObjects inside
	 * are the stored ones.
	 */
	List<JSONObject> orders() {
		synchronized (orders) {
			return new ArrayList<JSONObject>(orders);
		}
	}

	List<JSONObject> reports() {
		synchronized (reports) {
			return new ArrayList<JSONObject>(reports);
		}
	}

	/**
	 * Dispatches on the "action" field. An action not listed here gives errorcode 1 with no body.
	 * A handler that returns null means "not found" and gives errorcode 1601. Anything else is
	 * wrapped with errorcode 0. A handler answering "login": false or "success": false still goes
	 * out with errorcode 0.
	 */
	StandInServer.Response handle(StandInServer.Request req) throws JSONException {
		String action = req.param("action");
		JSONObject body;
		switch (action) {
			case "TVRegistration": body = tvRegistration(req); break;
			case "TVGetToken": body = tvGetToken(req); break;
			case "TVLogin": body = tvLogin(req); break;
			case "GetMenu": body = getMenu(req); break;
			case "GetContentList": body = getContentList(req); break;
			case "GetRecommendList": body = getRecommendList(req); break;
			case "GetContentDetail": body = getContentDetail(req); break;
			case "GetContentTVPlayUrl": body = getContentTVPlayUrl(req); break;
			case "GetSaleDetail": body = getSaleDetail(req); break;
			case "GetSaleQRCode": body = getSaleQRCode(req); break;
			case "SearchContentList": body = searchContentList(req); break;
			case "GetHotWords": body = getHotWords(req); break;
			case "GetLiveEPGList": body = getLiveEPGList(req); break;
			case "GetChannelList": body = getChannelList(req); break;
			case "GetADs": body = getADs(req); break;
			case "GetServerTime": body = new JSONObject().put("servertime", System.currentTimeMillis()); break;
			case "GetAboutHtml": body = new JSONObject().put("html", server.resolved(data().optString("abouthtml"))); break;
			case "GetAddressQrCode": body = getAddressQrCode(req); break;
			case "GetUserInfo": body = getUserInfo(req); break;
			case "AddDeliverToList": body = addDeliverToList(req); break;
			case "AddUserOrder": body = addUserOrder(req); break;
			case "GetAreaList": body = getAreaList(req); break;
			case "GetAppBlackWhiteList": body = getAppBlackWhiteList(); break;
			case "GetAppDetail": body = getAppDetail(req); break;
			case "GetAppDownloadUrl": body = getAppDownloadUrl(req); break;
			case "BatchCheckUpdate": body = batchCheckUpdate(); break;
			case "CheckUpdate": body = checkUpdate(req); break;
			case "GetVerificationCode": body = getVerificationCode(req); break;
			case "VerifyMobileNumber": body = verifyMobileNumber(req); break;
			case "ReportMobileAndContent": body = report(req, "ReportMobileAndContent"); break;
			case "ReportStatus": body = report(req, "ReportStatus"); break;
			default:
				return envelope(req, 1, "unknown action: " + action, null);
		}
		if (body == null) {
			return envelope(req, 1601, "no such content", null);
		}
		return envelope(req, 0, "", body);
	}

	/**
	 * The body is left out when null, so error replies carry only the header; ip echoes the
	 * caller's address as the request recorded it.
	 */
	private StandInServer.Response envelope(StandInServer.Request req, int code, String msg, JSONObject body)
			throws JSONException {
		JSONObject header = new JSONObject().put("errorcode", code).put("errormsg", msg).put("ip", req.clientIp);
		JSONObject response = new JSONObject().put("header", header);
		if (body != null) {
			response.put("body", body);
		}
		return StandInServer.Response.json(new JSONObject().put("response", response));
	}

	/**
	 * Read on every call rather than cached, so each request sees the server's current data.
	 */
	private JSONObject data() {
		return server.data();
	}

	// ---------------------------------------------------------------- sign-in (plain stand-in)

	private synchronized JSONObject tvRegistration(StandInServer.Request req) throws JSONException {
		// 16 random bytes encode to 24 Base64 characters (six 4-character groups, the last padded
		// with "=="); each call issues a fresh key.
		String tvid = req.param("tvid");
		byte[] key = new byte[16];
		random.nextBytes(key);
		String sig = java.util.Base64.getEncoder().encodeToString(key);
		signatureKeys.put(tvid, sig);
		return new JSONObject().put("signaturekey", sig).put("tvid", tvid);
	}

	/**
	 * Each call issues a new 32-character hex token (a UUID with its four dashes removed) and
	 * replaces the tvid's previous one. Only the newest token passes TVLogin.
	 */
	private synchronized JSONObject tvGetToken(StandInServer.Request req) throws JSONException {
		String tvid = req.param("tvid");
		String userId = userIds.get(tvid);
		if (userId == null) {
			userId = String.valueOf(nextUser++);
			userIds.put(tvid, userId);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tvid, token);
		return new JSONObject().put("token", token).put("userid", userId);
	}

	/**
	 * login is true only when the token matches the latest one issued for this tvid. Otherwise
	 * userid is "" and login is false, inside a normal errorcode 0 reply.
	 */
	private synchronized JSONObject tvLogin(StandInServer.Request req) throws JSONException {
		String tvid = req.param("tvid");
		String token = tokens.get(tvid);
		boolean known = token != null && token.equals(req.param("token"));
		return new JSONObject().put("userid", known ? userIds.get(tvid) : "").put("login", known);
	}

	/**
	 * nextInt(1000000) gives 0 to 999999, padded to six digits, so 4217 becomes "004217". A new
	 * request for the same mobile replaces the pending code. The code is logged so it can be read
	 * without an SMS.
	 */
	private synchronized JSONObject getVerificationCode(StandInServer.Request req) throws JSONException {
		String mobile = req.param("mobile");
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		pendingCodes.put(mobile, code);
		lastCodes.put(mobile, code);
		server.log("verification code for " + mobile + ": " + code);
		return new JSONObject().put("success", true).put("message", "code sent");
	}

	/**
	 * A code is accepted once: the first match removes it, so repeating the same code fails. A
	 * wrong code leaves the pending one in place.
	 */
	private synchronized JSONObject verifyMobileNumber(StandInServer.Request req) throws JSONException {
		String mobile = req.param("mobile");
		String code = pendingCodes.get(mobile);
		boolean ok = code != null && code.equals(req.param("code"));
		if (ok) {
			pendingCodes.remove(mobile); // accepted once
		}
		return new JSONObject().put("success", ok).put("message", ok ? "verified" : "wrong or used code");
	}

	// ---------------------------------------------------------------- menus and contents

	private JSONArray menus() {
		return data().optJSONArray("menus");
	}

	/**
	 * Linear scan comparing ids as strings; optString turns a numeric menuid 5 into "5", so either
	 * form in the data matches. The first match wins.
	 */
	private JSONObject findMenu(String id) {
		JSONArray all = menus();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (id.equals(m.optString("menuid"))) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Same matching as findMenu: contentid is compared as text, and the first content with that id
	 * wins.
	 */
	private JSONObject findContent(String id) {
		JSONArray all = data().optJSONArray("contents");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (id.equals(c.optString("contentid"))) {
				return c;
			}
		}
		return null;
	}

	/** A content as the list answers carry it (server-only and detail-only keys left out). */
	private JSONObject listItem(JSONObject c) throws JSONException {
		JSONObject out = server.resolved(c);
		out.remove(DETAIL_ONLY);
		return out;
	}

	/** A content with its detail-only keys merged in. */
	private JSONObject detailItem(JSONObject c) throws JSONException {
		JSONObject out = server.resolved(c);
		JSONObject detail = out.optJSONObject(DETAIL_ONLY);
		out.remove(DETAIL_ONLY);
		if (detail != null) {
			for (Iterator<String> it = detail.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, detail.get(k));
			}
		}
		return out;
	}

	/**
	 * With contents requested and a _list present, it embeds the list's first page: start 0, the
	 * list's pagesize, or 20 when it has none.
	 */
	private JSONObject menuItem(JSONObject m, boolean withContents) throws JSONException {
		JSONObject out = server.resolved(m);
		out.remove(LIST);
		if (withContents && m.optJSONObject(LIST) != null) {
			JSONObject list = m.optJSONObject(LIST);
			// An empty onlyContent means no content filter.
			out.put("contents", listBody(m, list, 0, list.optInt("pagesize", 20), ""));
		}
		return out;
	}

	/** GetMenu: the menus under menuid, not itself (all levels, flat, each naming its parent). */
	private JSONObject getMenu(StandInServer.Request req) throws JSONException {
		String root = req.param("menuid");
		if (root.isEmpty()) {
			root = "0";
		}
		boolean withContents = "1".equals(req.param("contents"));
		JSONArray out = new JSONArray();
		if (!"0".equals(root) && findMenu(root) == null) {
			return null;
		}
		// Depth-first: each menu is followed by all its descendants before its next sibling. Menus
		// A (parent 0), B (parent A) and C (parent 0) come out as A, B, C. The recursion keeps no
		// visited set, so the data's parentid links must not form a cycle.
		addChildren(root, withContents, out);
		return new JSONObject().put("menus", out);
	}

	private void addChildren(String parent, boolean withContents, JSONArray out) throws JSONException {
		JSONArray all = menus();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (parent.equals(m.optString("parentid"))) {
				out.put(menuItem(m, withContents));
				addChildren(m.optString("menuid"), withContents, out);
			}
		}
	}

	/** A GetContentList body for a menu's list: one page of its items. */
	private JSONObject listBody(JSONObject menu, JSONObject list, int start, int size, String onlyContent)
			throws JSONException {
		JSONObject body = new JSONObject();
		for (Iterator<String> it = list.keys(); it.hasNext();) {
			String k = it.next();
			if (!"items".equals(k) && !"pagesize".equals(k)) {
				body.put(k, server.resolve(list.get(k)));
			}
		}
		if (!body.has("listid")) {
			body.put("listid", menu.optString("menuid"));
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray ids = list.optJSONArray("items");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = findContent(ids.optString(i));
			if (c != null && (onlyContent.isEmpty() || onlyContent.equals(c.optString("contentid")))) {
				items.add(c);
			}
		}
		page(body, items, start, size, "contents");
		// Runs after paging, so only the returned page gets targettype.
		if ("AUTORECOMMEND".equals(menu.optString("structtype"))) {
			// recommended items name their own kind as the target type the app plays them by
			JSONArray contents = body.getJSONArray("contents");
			for (int i = 0; i < contents.length(); i++) {
				contents.getJSONObject(i).put("targettype", contents.getJSONObject(i).optString("contenttype"));
			}
		}
		return body;
	}

	/**
	 * start below 0 becomes 0 and size 0 or less becomes 20. total is the full count, not the page
	 * length. With 45 items, start 40 and size 20, the page holds 5 items and total is 45; a start
	 * past the end gives an empty array with total still 45. The same body object is filled and
	 * returned.
	 */
	private JSONObject page(JSONObject body, List<JSONObject> items, int start, int size, String key)
			throws JSONException {
		if (start < 0) {
			start = 0;
		}
		if (size <= 0) {
			size = 20;
		}
		JSONArray arr = new JSONArray();
		for (int i = start; i < items.size() && i < start + size; i++) {
			arr.put(listItem(items.get(i)));
		}
		body.put("total", items.size());
		body.put(key, arr);
		return body;
	}

	/**
	 * An empty menuid means lookup by contentid alone. The result is a one-item list whose listid
	 * is the content id, and an unknown id gives null.
	 */
	private JSONObject getContentList(StandInServer.Request req) throws JSONException {
		String menuId = req.param("menuid");
		String contentId = req.param("contentid");
		int start = req.intParam("start", 0);
		int size = req.intParam("size", 20);
		if (menuId.isEmpty()) {
			// by content id only: that content as a one-item list
			JSONObject c = findContent(contentId);
			if (c == null) {
				return null;
			}
			List<JSONObject> one = new ArrayList<JSONObject>();
			one.add(c);
			return page(new JSONObject().put("listid", contentId).put("extra", new JSONObject()), one, start, size,
					"contents");
		}
		JSONObject menu = findMenu(menuId);
		if (menu == null) {
			return null;
		}
		JSONObject list = menu.optJSONObject(LIST);
		// Only direct children's lists are joined, not grandchildren's, in menu order and with
		// duplicates kept. The joined list then goes through the same paging and contentid filter.
		if (list == null) {
			// a menu without a list of its own: its child menus' items, in order
			JSONArray ids = new JSONArray();
			JSONArray all = menus();
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.optJSONObject(i);
				JSONObject l = m.optJSONObject(LIST);
				if (menuId.equals(m.optString("parentid")) && l != null && l.optJSONArray("items") != null) {
					JSONArray its = l.optJSONArray("items");
					for (int j = 0; j < its.length(); j++) {
						ids.put(its.get(j));
					}
				}
			}
			list = new JSONObject().put("extra", new JSONObject()).put("items", ids);
		}
		// A non-empty contentid narrows the list to that one content.
		return listBody(menu, list, start, size, contentId);
	}

	/** GetRecommendList: contents of the given content type (all when none), paged. */
	private JSONObject getRecommendList(StandInServer.Request req) throws JSONException {
		// the app asks for several types at once: "1,9,11"
		List<String> types = java.util.Arrays.asList(req.param("contenttype").split(","));
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = data().optJSONArray("contents");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (req.param("contenttype").isEmpty() || types.contains(c.optString("contenttype"))) {
				items.add(c);
			}
		}
		JSONObject body = page(new JSONObject(), items, req.intParam("start", 0), req.intParam("size", 20),
				"recommend_list");
		body.put("totalsize", items.size());
		return body;
	}

	/** The other contents sharing a menu list with this one. */
	private JSONArray related(String contentId, int max) throws JSONException {
		JSONArray out = new JSONArray();
		List<String> seen = new ArrayList<String>();
		seen.add(contentId);
		JSONArray all = menus();
		for (int i = 0; i < all.length() && out.length() < max; i++) {
			JSONObject l = all.optJSONObject(i).optJSONObject(LIST);
			JSONArray ids = l == null ? null : l.optJSONArray("items");
			if (ids == null || !contains(ids, contentId)) {
				continue;
			}
			for (int j = 0; j < ids.length() && out.length() < max; j++) {
				String id = ids.optString(j);
				JSONObject c = findContent(id);
				if (c != null && !seen.contains(id)) {
					seen.add(id);
					out.put(listItem(c));
				}
			}
		}
		return out;
	}

	private static boolean contains(JSONArray arr, String s) {
		for (int i = 0; i < arr.length(); i++) {
			if (s.equals(arr.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ids are split on commas and trimmed; unknown ids are skipped, and only when none is found is
	 * the answer null. series joins every found content's episodes in request order. related is
	 * taken for the first found content only, and recommends and relatedcontents share that one
	 * array.
	 */
	private JSONObject getContentDetail(StandInServer.Request req) throws JSONException {
		JSONArray contents = new JSONArray();
		JSONArray series = new JSONArray();
		String first = null;
		for (String id : req.param("contentids").split(",")) {
			JSONObject c = findContent(id.trim());
			if (c == null) {
				continue;
			}
			if (first == null) {
				first = c.optString("contentid");
			}
			JSONObject d = detailItem(c);
			contents.put(d);
			JSONArray eps = d.optJSONArray("episodes");
			for (int i = 0; eps != null && i < eps.length(); i++) {
				series.put(eps.get(i));
			}
		}
		if (first == null) {
			return null;
		}
		JSONArray rel = related(first, 8);
		return new JSONObject().put("contents", contents).put("recommends", rel).put("relatedcontents", rel)
				.put("series", series);
	}

	/** The play address for a content: by rate code and episode index from its tags, else its own. */
	private JSONObject getContentTVPlayUrl(StandInServer.Request req) throws JSONException {
		String id = req.param("contentid");
		JSONObject c = findContent(id);
		if (c == null) {
			return null;
		}
		JSONObject d = detailItem(c);
		String playUrl = d.optString("playurl");
		if (playUrl.isEmpty()) {
			playUrl = d.optString("videourl");
		}
		String rate = req.param("ratecode");
		int episode = req.intParam("episodeindex", -1);
		JSONArray tags = d.optJSONArray("tvplayurltags");
		JSONObject tag = null;
		for (int i = 0; tags != null && i < tags.length(); i++) {
			JSONObject t = tags.optJSONObject(i);
			if (tag == null || rate.equals(t.optString("code")) || rate.equals(t.optString("rate"))) {
				tag = t;
				if (rate.equals(t.optString("code")) || rate.equals(t.optString("rate"))) {
					break;
				}
			}
		}
		// Within the tag, the first series entry is the fallback, and the entry whose index (its
		// position when it has none) equals episodeindex wins. A missing episodeindex is -1, so
		// only the first entry applies. An entry without playurl keeps the URL chosen so far.
		if (tag != null) {
			JSONArray ser = tag.optJSONArray("series");
			for (int i = 0; ser != null && i < ser.length(); i++) {
				JSONObject s = ser.optJSONObject(i);
				if (i == 0 || s.optInt("index", i) == episode) {
					playUrl = s.optString("playurl", playUrl);
					if (s.optInt("index", i) == episode) {
						break;
					}
				}
			}
		}
		JSONObject info = new JSONObject().put("playurl", playUrl).put("contentid", id)
				.put("name", d.optString("name")).put("title", d.optString("title"))
				.put("episodeindex", req.param("episodeindex")).put("feeid", req.param("feeid"))
				.put("ratecode", rate);
		// the player reads its URL from the "playInfo" text's "playUrl"
		info.put("playInfo", new JSONObject().put("playUrl", playUrl).toString());
		// the model reads tv_play_url as a JSON text
		return new JSONObject().put("tv_play_url", info.toString());
	}

	/**
	 * An unknown content id gives null and so a 1601 reply.
	 */
	private JSONObject getSaleDetail(StandInServer.Request req) throws JSONException {
		String id = req.param("contentid");
		JSONObject c = findContent(id);
		if (c == null) {
			return null;
		}
		return new JSONObject().put("contents", new JSONArray().put(detailItem(c)))
				.put("relatedcontents", related(id, 8));
	}

	/**
	 * The default is self()/img/qr-<id>.png. The first paytype whose paycode equals pay_type (or
	 * simply the first, when pay_type is empty) supplies qrcodeurl. The search stops there even if
	 * that entry lacks the key, leaving the default.
	 */
	private JSONObject getSaleQRCode(StandInServer.Request req) throws JSONException {
		JSONObject c = findContent(req.param("contentid"));
		if (c == null) {
			return null;
		}
		String payType = req.param("pay_type");
		JSONArray types = detailItem(c).optJSONArray("paytypes");
		String url = server.self() + "/img/qr-" + c.optString("contentid") + ".png";
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONObject t = types.optJSONObject(i);
			if (payType.isEmpty() || payType.equals(t.optString("paycode"))) {
				url = t.optString("qrcodeurl", url);
				break;
			}
		}
		return new JSONObject().put("qrcodeurl", url);
	}

	/** SearchContentList: contents whose name, title, description or actors hold the keyword. */
	private JSONObject searchContentList(StandInServer.Request req) throws JSONException {
		String kw = req.param("keyword").trim().toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		JSONArray all = data().optJSONArray("contents");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			String text = (c.optString("name") + " " + c.optString("title") + " " + c.optString("description") + " "
					+ c.optString("actors") + " " + c.optString("keywords")).toLowerCase(Locale.ROOT);
			if (!kw.isEmpty() && text.contains(kw)) {
				hits.add(c);
			}
		}
		// Echoes the keyword as sent, not trimmed or lowercased.
		JSONObject body = page(new JSONObject().put("keyword", req.param("keyword")), hits,
				req.intParam("start", 0), req.intParam("size", 20), "contents");
		// the search model's own keys
		JSONArray arr = body.getJSONArray("contents");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			// These keys are set on the page items only. A missing totalepisodes gives
			// episodecount "0".
			o.put("type", o.optString("contenttype"));
			if (!o.has("detailurl")) {
				o.put("detailurl", server.self() + "/action.do?action=GetContentDetail&contentids=" + o.optString("contentid"));
			}
			if (!o.has("episodecount")) {
				o.put("episodecount", String.valueOf(o.optInt("totalepisodes")));
			}
		}
		return body;
	}

	/**
	 * words is passed through as one string; recommend ids without a content are skipped.
	 */
	private JSONObject getHotWords(StandInServer.Request req) throws JSONException {
		JSONObject hw = data().optJSONObject("hotwords");
		JSONArray rec = new JSONArray();
		JSONArray ids = hw.optJSONArray("recommend");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = findContent(ids.optString(i));
			if (c != null) {
				rec.put(listItem(c));
			}
		}
		return new JSONObject().put("hotwords", hw.optString("words")).put("recommend_list", rec);
	}

	/** GetChannelList: the live channels (menuid and area_code narrow it when the data names them). */
	private JSONObject getChannelList(StandInServer.Request req) throws JSONException {
		String menuId = req.param("menuid");
		String area = req.param("area_code");
		JSONArray out = new JSONArray();
		JSONArray all = data().optJSONArray("contents");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (!"10".equals(c.optString("contenttype"))) {
				continue;
			}
			if (!area.isEmpty() && c.has("areacode") && !area.equals(c.optString("areacode"))) {
				continue;
			}
			if (!menuId.isEmpty()) {
				JSONObject m = findMenu(menuId);
				JSONObject l = m == null ? null : m.optJSONObject(LIST);
				if (l != null && l.optJSONArray("items") != null && !contains(l.optJSONArray("items"), c.optString("contentid"))) {
					continue;
				}
			}
			out.put(listItem(c));
		}
		return new JSONObject().put("contents", out).put("total", out.length());
	}

	/**
	 * GetLiveEPGList: each channel's day schedule from data.json ("epg": channel id -> programmes
	 * with minutes), repeated from midnight; the programmes that overlap [begintime, endtime)
	 * ("yyyy-MM-dd HH:mm:ss"; empty = the whole day) and match the keyword.
	 */
	private JSONObject getLiveEPGList(StandInServer.Request req) throws JSONException {
		// Formatting, parsing and the midnight calendars all use the JVM's default locale and time
		// zone, so they agree with each other.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long dayStart = cal.getTimeInMillis();
		long begin = parseTime(fmt, req.param("begintime"), dayStart);
		long end = parseTime(fmt, req.param("endtime"), dayStart + 24L * 3600 * 1000);
		String kw = req.param("keyword").toLowerCase(Locale.ROOT);
		JSONObject epg = data().optJSONObject("epg");
		JSONArray out = new JSONArray();
		// A contentid asks for that channel alone; a channel missing from "epg" gives an empty
		// list.
		String channel = req.param("contentid");
		List<String> channels = new ArrayList<String>();
		if (!channel.isEmpty()) {
			channels.add(channel);
		} else {
			for (Iterator<String> it = epg.keys(); it.hasNext();) {
				channels.add(it.next());
			}
		}
		for (String ch : channels) {
			JSONArray progs = epg.optJSONArray(ch);
			if (progs == null || progs.length() == 0) {
				continue;
			}
			// the schedule restarts at each midnight; start the day before the window's first day
			Calendar first = Calendar.getInstance();
			first.setTimeInMillis(begin);
			first.set(Calendar.HOUR_OF_DAY, 0);
			first.set(Calendar.MINUTE, 0);
			first.set(Calendar.SECOND, 0);
			first.set(Calendar.MILLISECOND, 0);
			for (long day = first.getTimeInMillis() - 24L * 3600 * 1000; day < end; day += 24L * 3600 * 1000) {
				long s = day;
				int n = 0;
				while (s < day + 24L * 3600 * 1000) {
					JSONObject p = progs.optJSONObject(n % progs.length());
					long len = Math.max(1, p.optInt("minutes", 30)) * 60000L;
					long e = Math.min(s + len, day + 24L * 3600 * 1000);
					if (e > begin && s < end && (kw.isEmpty() || p.optString("title").toLowerCase(Locale.ROOT).contains(kw))) {
						// The id is the channel plus the start in whole minutes since the epoch,
						// unique per channel; duration is in seconds.
						out.put(new JSONObject().put("id", ch + "-" + s / 60000).put("title", p.optString("title"))
								.put("begintime", fmt.format(new java.util.Date(s)))
								.put("endtime", fmt.format(new java.util.Date(e)))
								.put("duration", (e - s) / 1000).put("saleno", p.optString("saleno"))
								.put("saleprice", p.optDouble("saleprice", 0)).put("channelid", ch));
					}
					s = e;
					n++;
				}
			}
		}
		return new JSONObject().put("list", out);
	}

	/**
	 * Tries the "yyyy-MM-dd HH:mm:ss" text first, then a plain number read as epoch milliseconds
	 * (e.g. "1234" → 1234), and otherwise falls back to def. Null or blank also gives def.
	 */
	private static long parseTime(SimpleDateFormat fmt, String s, long def) {
		if (s == null || s.trim().isEmpty()) {
			return def;
		}
		try {
			return fmt.parse(s.trim()).getTime();
		} catch (ParseException e) {
			try {
				return Long.parseLong(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** GetADs: all ads, or those of the position/type the request names. */
	private JSONObject getADs(StandInServer.Request req) throws JSONException {
		String pos = req.param("position");
		String type = req.param("type");
		JSONArray out = new JSONArray();
		JSONArray all = data().optJSONArray("ads");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if ((pos.isEmpty() || pos.equals(a.optString("position"))) && (type.isEmpty() || type.equals(a.optString("type")))) {
				out.put(server.resolved(a));
			}
		}
		return new JSONObject().put("contents", out);
	}

	// ---------------------------------------------------------------- user, addresses, orders

	private String userKey(StandInServer.Request req) {
		String phone = req.param("userPhone");
		if (phone.isEmpty()) {
			phone = req.param("mobile");
		}
		return phone.isEmpty() ? "user:" + req.param("userid") : phone;
	}

	/**
	 * Each stored address is copied through its JSON text, so the reply and later edits to it
	 * never touch the stored ones. No addresses gives an empty list, not an error.
	 */
	private synchronized JSONObject getUserInfo(StandInServer.Request req) throws JSONException {
		List<JSONObject> list = addresses.get(userKey(req));
		JSONArray arr = new JSONArray();
		if (list != null) {
			for (JSONObject a : list) {
				arr.put(new JSONObject(a.toString()));
			}
		}
		return new JSONObject().put("delivertolist", arr).put("mobile", req.param("mobile"))
				.put("success", true).put("message", "");
	}

	/**
	 * An address is added only when a "recipient" field is present; otherwise only the count is
	 * returned. The first address becomes the default even without isDefault=1, and a new default
	 * clears the flag on the others. Flags are the strings "1" and "0".
	 */
	private synchronized JSONObject addDeliverToList(StandInServer.Request req) throws JSONException {
		String key = userKey(req);
		List<JSONObject> list = addresses.get(key);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			addresses.put(key, list);
		}
		if (req.params.containsKey("recipient")) {
			boolean isDefault = "1".equals(req.param("isDefault")) || list.isEmpty();
			if (isDefault) {
				for (JSONObject a : list) {
					a.put("isDefault", "0");
				}
			}
			JSONObject a = new JSONObject();
			for (String k : new String[] {"recipient", "phone", "province", "city", "area", "street"}) {
				a.put(k, req.param(k));
			}
			a.put("isDefault", isDefault ? "1" : "0");
			list.add(a);
			server.log("address added for " + key + ": " + a);
		}
		return new JSONObject().put("success", true).put("count", list.size());
	}

	/**
	 * An unknown content gives null and a 1601 reply. Every request field except action and token
	 * is kept on the order. Being synchronized keeps nextOrder's numbers distinct.
	 */
	private synchronized JSONObject addUserOrder(StandInServer.Request req) throws JSONException {
		JSONObject c = findContent(req.param("contentid"));
		if (c == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!"action".equals(e.getKey()) && !"token".equals(e.getKey())) {
				o.put(e.getKey(), e.getValue());
			}
		}
		String orderId = "ORD" + (nextOrder++);
		o.put("orderid", orderId).put("state", "unpaid");
		orders.add(o);
		server.log("order " + orderId + ": " + o);
		return new JSONObject().put("orderid", orderId).put("success", true);
	}

	/**
	 * A fresh token per call that is not stored anywhere.
	 */
	private JSONObject getAddressQrCode(StandInServer.Request req) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		// a path relative to the servlet's folder: the app prefixes the server and appends the token
		return new JSONObject().put("path", "address.html").put("token", token);
	}

	/**
	 * Lists the direct children of areaid, or of "0" when it is empty, as copies of the stored
	 * entries.
	 */
	private JSONObject getAreaList(StandInServer.Request req) throws JSONException {
		String parent = req.param("areaid");
		if (parent.isEmpty()) {
			parent = "0";
		}
		JSONArray out = new JSONArray();
		JSONArray all = data().optJSONArray("areas");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (parent.equals(a.optString("parentid"))) {
				out.put(new JSONObject(a.toString()));
			}
		}
		return new JSONObject().put("areas", out);
	}

	// ---------------------------------------------------------------- apps and updates

	private JSONObject apps() {
		return data().optJSONObject("apps");
	}

	private JSONObject getAppBlackWhiteList() throws JSONException {
		return new JSONObject().put("whitelist", apps().optString("whitelist")).put("blacklist",
				apps().optString("blacklist"));
	}

	/**
	 * Matches either the contentid or the packagename, whichever the caller sends.
	 */
	private JSONObject findApp(String id) {
		JSONArray list = apps().optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.optJSONObject(i);
			if (id.equals(a.optString("contentid")) || id.equals(a.optString("packagename"))) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The default URL is self()/apk/<packagename>.apk. md5 is always that of StandInServer.APK,
	 * overriding any md5 in the data, so every app and the self-update carry the same checksum.
	 */
	private JSONObject withApk(JSONObject a) throws JSONException {
		JSONObject out = server.resolved(a);
		if (!out.has("url")) {
			out.put("url", server.self() + "/apk/" + a.optString("packagename") + ".apk");
		}
		out.put("md5", StandInServer.md5(StandInServer.APK));
		return out;
	}

	private JSONObject getAppDetail(StandInServer.Request req) throws JSONException {
		JSONObject a = findApp(req.param("contentid"));
		return a == null ? null : new JSONObject().put("content", withApk(a));
	}

	private JSONObject getAppDownloadUrl(StandInServer.Request req) throws JSONException {
		JSONObject a = findApp(req.param("contentid"));
		return a == null ? null : new JSONObject().put("url", withApk(a).optString("url")).put("md5",
				StandInServer.md5(StandInServer.APK));
	}

	/**
	 * The request is not read: every listed app is offered, with no version comparison.
	 */
	private JSONObject batchCheckUpdate() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray list = apps().optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			out.put(withApk(list.optJSONObject(i)));
		}
		return new JSONObject().put("updatelist", out);
	}

	/** CheckUpdate (app self-update): the offered version, its APK and the APK's MD5. */
	private JSONObject checkUpdate(StandInServer.Request req) throws JSONException {
		// The offered version comes from data.json's "appupdate"; fileurl defaults to
		// self()/apk/update.apk and md5 is always replaced.
		JSONObject u = server.resolved(data().optJSONObject("appupdate"));
		if (!u.has("fileurl")) {
			u.put("fileurl", server.self() + "/apk/update.apk");
		}
		u.put("md5", StandInServer.md5(StandInServer.APK));
		return u;
	}

	// ---------------------------------------------------------------- reports

	private JSONObject report(StandInServer.Request req, String kind) throws JSONException {
		JSONObject r = new JSONObject().put("kind", kind);
		for (Map.Entry<String, String> e : new LinkedHashMap<String, String>(req.params).entrySet()) {
			if (!"action".equals(e.getKey()) && !"token".equals(e.getKey())) {
				r.put(e.getKey(), e.getValue());
			}
		}
		reports.add(r);
		server.log("report " + r);
		return new JSONObject().put("success", true).put("message", "");
	}
}
