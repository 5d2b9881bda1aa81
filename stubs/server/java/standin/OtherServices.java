/*
 * STAND-IN for the backend: not the product's server. Answers the library's other protocol
 * families (boss pay/VIP, png portal, gochinatv menus, programinfo, wasuplayer, shcmcc OTA and
 * speed-up, baidu location) and the usage report, from stubs/server/data.json; see StandInServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes by path; the hosts the library names are pointed here by the "host.&lt;host&gt;" settings.
 * <ul>
 * <li>boss pay, POST form to /ceb_business/Alipay/AlipayBusiness ({@code type}, {@code tvid},
 * {@code userkey}, {@code trade_no}, {@code amount}, {@code subject}): JSON {success, message,
 * tvid, trade_no, ...}; success 0 = done, 1 = not paid / not authorised, 2 = fatal.</li>
 * <li>boss VIP, POST form to /ceb_business/user.do ({@code method}=bossVip): {result:1,
 * checkMessage, isVip (2 = VIP, 1 = not), cardNo}.</li>
 * <li>png portal, GET /hotel_t.shtml and the /png/... URLs it names: JSON from data "png".</li>
 * <li>gochinatv, POST form .../menu/menuList ({@code roleId}): {message, status:1000, roleId,
 * menuList}.</li>
 * <li>programinfo, GET /XmlData/PlayData?assetId=: {code:200, message, success, data:{program,
 * tag, recommend}}; ad links GET /ad/links or .../adlinks (JSON adUrls/adVideo); ad video GET /ad/video.xml
 * (programinfo XML) and /ad/wasu.xml (wasuplayer XML); wasuplayer free play URL GET
 * /wasu/freeplay (JSON array of arrays).</li>
 * <li>shcmcc OTA, POST /ota/upgrade_test.html: XML RespCode/VersionNumber/UpgradeStrategy/
 * VersionFileURL/MD5; FJ speed-up, SOAP POST (application/soap+xml, any other path or
 * /shcmcc/speedup): XML cpspID/Result/Description/Signature/servicecode, Result 1 (not granted)
 * unless paid.</li>
 * <li>baidu, GET /api.php?query=IP: {status:"0", data:[{location}]}.</li>
 * <li>usage report, POST /statistic/stat/report.do: kept in memory, {code:0}.</li>
 * </ul>
 */
class OtherServices {
	private final StandInServer server;
	private final List<String> statReports = Collections.synchronizedList(new ArrayList<String>());
	private int nextTrade = 1;

	OtherServices(StandInServer server) {
		this.server = server;
	}

	private JSONObject data(String key) {
		JSONObject o = server.data().optJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	StandInServer.Response handle(StandInServer.Request req) throws Exception {
		String p = req.path;
		if (p.endsWith("/ceb_business/Alipay/AlipayBusiness")) {
			return bossPay(req);
		}
		if (p.endsWith("/ceb_business/user.do")) {
			return bossUser(req);
		}
		if (p.endsWith("/hotel_t.shtml")) {
			return StandInServer.Response.json(server.resolve(data("png").optJSONObject("hotel")));
		}
		if (p.startsWith("/png/")) {
			String name = p.substring(5).replaceAll("\\..*$", "");
			JSONObject o = data("png").optJSONObject(name);
			return o == null ? null : StandInServer.Response.json(server.resolve(o));
		}
		if (p.endsWith("/menu/menuList")) {
			return menuList(req);
		}
		if (p.endsWith("/XmlData/PlayData")) {
			return programInfo(req);
		}
		if (p.equals("/ad/links") || p.endsWith("/adlinks")) {
			return StandInServer.Response.json(server.resolve(data("ads_links")));
		}
		if (p.equals("/ad/video.xml")) {
			return StandInServer.Response.xml(server.resolved(data("xml").optString("programinfo_advideo")));
		}
		if (p.equals("/ad/wasu.xml")) {
			return StandInServer.Response.xml(server.resolved(data("xml").optString("wasu_advideo")));
		}
		if (p.equals("/wasu/freeplay")) {
			return StandInServer.Response.json(server.resolve(server.data().optJSONArray("freeplay")));
		}
		if (p.endsWith("/ota/upgrade_test.html")) {
			return ota();
		}
		if (p.endsWith("/api.php")) {
			return location(req);
		}
		if (p.endsWith("/statistic/stat/report.do")) {
			statReports.add(req.bodyText());
			server.log("usage report " + req.bodyText().length() + " bytes");
			return StandInServer.Response.json(new JSONObject().put("code", 0).put("message", "ok"));
		}
		if (p.endsWith(".html") || p.equals("/")) {
			return StandInServer.Response.text(200, "text/html; charset=utf-8",
					server.resolved(data("pages").optString(p.substring(p.lastIndexOf('/') + 1),
							"<html><body><p>stand-in page " + p + "</p></body></html>")));
		}
		String ct = req.headers.getFirst("Content-Type");
		if (p.endsWith("/shcmcc/speedup") || (ct != null && ct.contains("soap"))) {
			return speedup(req);
		}
		return null;
	}

	// ---------------------------------------------------------------- boss

	private synchronized StandInServer.Response bossPay(StandInServer.Request req) throws JSONException {
		String type = req.param("type").toLowerCase();
		boolean paid = server.paid;
		JSONObject out = new JSONObject().put("tvid", req.param("tvid"));
		String tradeNo = req.param("trade_no");
		if ("pay".equals(type)) {
			out.put("success", paid ? 0 : 1).put("message", paid ? "paid" : "unpaid").put("trade_no", tradeNo)
					.put("mobile", "").put("pay_type", "alipay");
		} else if (type.startsWith("querypay")) {
			out.put("success", paid ? 0 : 1).put("message", paid ? "paid" : "unpaid").put("trade_no", tradeNo)
					.put("fund_money", paid ? "0.01" : "0.00");
		} else if (type.startsWith("create") || (type.isEmpty() && req.params.containsKey("amount"))) {
			out.put("success", 0).put("message", "trade created").put("trade_no", "T" + System.currentTimeMillis() + (nextTrade++));
		} else if (type.startsWith("close") || (type.isEmpty() && req.params.containsKey("trade_no"))) {
			out.put("success", 0).put("message", "trade closed").put("trade_no", tradeNo);
		} else { // auth state
			out.put("success", paid ? 0 : 1).put("message", paid ? "authorised" : "not authorised")
					.put("auth_state", paid ? "1" : "0");
		}
		return StandInServer.Response.json(out);
	}

	private StandInServer.Response bossUser(StandInServer.Request req) throws JSONException {
		String method = req.param("method");
		if (!"bossVip".equals(method)) {
			return StandInServer.Response.json(new JSONObject().put("result", 0).put("checkMessage", "unknown method " + method));
		}
		boolean vip = server.vip;
		return StandInServer.Response.json(new JSONObject().put("result", 1).put("checkMessage", vip ? "vip" : "not vip")
				.put("isVip", vip ? 2 : 1).put("cardNo", vip ? "VIP-" + req.param("tvid") : ""));
	}

	// ---------------------------------------------------------------- gochinatv, programinfo

	private StandInServer.Response menuList(StandInServer.Request req) throws JSONException {
		JSONObject g = data("gochinatv");
		String role = req.param("roleId");
		JSONArray all = g.optJSONArray("menuList");
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (!m.has("roleId") || role.isEmpty() || role.equals(m.optString("roleId"))) {
				out.put(server.resolve(m));
			}
		}
		return StandInServer.Response.json(new JSONObject().put("message", "ok").put("status", 1000)
				.put("roleId", role.isEmpty() ? 0 : Integer.parseInt(role.replaceAll("[^0-9-]", "0"))).put("menuList", out));
	}

	private StandInServer.Response programInfo(StandInServer.Request req) throws JSONException {
		String asset = req.param("assetId");
		JSONObject d = data("programinfo").optJSONObject(asset);
		if (d == null) {
			return StandInServer.Response.json(new JSONObject().put("code", 404).put("message", "no such asset " + asset)
					.put("success", false));
		}
		return StandInServer.Response.json(new JSONObject().put("code", 200).put("message", "ok").put("success", true)
				.put("data", server.resolve(d)));
	}

	// ---------------------------------------------------------------- shcmcc

	private StandInServer.Response ota() {
		JSONObject o = data("ota");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UpgradeResp>"
				+ "<RespCode>200</RespCode>"
				+ "<VersionNumber>" + o.optString("VersionNumber", "1.0.0.0") + "</VersionNumber>"
				+ "<UpgradeStrategy>" + o.optString("UpgradeStrategy", "1") + "</UpgradeStrategy>"
				+ "<VersionFileURL>" + server.resolved(o.optString("VersionFileURL", StandInServer.PLACEHOLDER + "/apk/ota.apk"))
				+ "</VersionFileURL>"
				+ "<MD5>" + StandInServer.md5(StandInServer.APK) + "</MD5>"
				+ "</UpgradeResp>";
		return StandInServer.Response.xml(xml);
	}

	private StandInServer.Response speedup(StandInServer.Request req) {
		String body = req.bodyText();
		String cpsp = tag(body, "cpspID");
		String service = tag(body, "servicecode");
		boolean granted = server.paid;
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><SpeedupResponse>"
				+ "<cpspID>" + cpsp + "</cpspID>"
				+ "<Result>" + (granted ? 0 : 1) + "</Result>"
				+ "<Description>" + (granted ? "granted" : "not granted") + "</Description>"
				+ "<Signature>" + StandInServer.md5((cpsp + service).getBytes()) + "</Signature>"
				+ "<servicecode>" + service + "</servicecode>"
				+ "</SpeedupResponse></soap12:Body></soap12:Envelope>";
		return StandInServer.Response.text(200, "application/soap+xml; charset=utf-8", xml);
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	// ---------------------------------------------------------------- baidu

	private StandInServer.Response location(StandInServer.Request req) throws JSONException {
		JSONObject b = data("baidu");
		String ip = req.param("query");
		JSONObject byIp = b.optJSONObject("locations");
		String loc = byIp != null && byIp.has(ip) ? byIp.optString(ip) : b.optString("default");
		return StandInServer.Response.json(new JSONObject().put("status", "0")
				.put("data", new JSONArray().put(new JSONObject().put("location", loc).put("origip", ip))));
	}
}
