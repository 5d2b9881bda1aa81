/*
 * STAND-IN for the backend: not the product's server. Answers the UPM account and payment
 * protocols (Msg header codes, RSA as the library applies it); see StandInServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * UPM wire format as the library's upm ProtocolBase writes and reads it: POST of a JSON object to
 * .../um, .../p or .../pay with headers {@code Msg} (7-digit message code), {@code Id} and
 * {@code V} (encryption version; "0" = plain). With V other than "0" the body is RSA/ECB/PKCS1
 * encrypted with the server's public key in blocks of (key bytes - 11); the reply is then
 * encrypted with the server's private key in the same blocks and sent with V = "1", which the
 * client decrypts with the public key. A plain request gets a plain reply with V = "0" (for
 * anything but Register/Login that tells the client to sign in again for the key). The key
 * pair is made at start; Login (1101002) hands out the public key (X.509, Base64) and
 * "encryptV". Replies: {"code":0,"description":"", ...model keys}. Errors: HTTP 450 (no Msg),
 * 453 (empty body), 470 (cannot decrypt).
 * <p>
 * Sign-in parts are plain stand-ins (ids and tokens issued, verify code printed to the log and
 * accepted once). Every payment, purchase, VIP or ad-free answer is unpaid / not granted unless a
 * test called {@link StandInServer#setPaid} or {@link StandInServer#setAdFree}.
 */
class UpmService {
	static final String ENCRYPT_V = "1";
	static final int UNPAID = 1301;

	private final StandInServer server;
	private final KeyPair keys;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> verify code
	private final Map<String, String> passwords = new HashMap<String, String>(); // phone/account -> password
	private final Map<String, String> userKeys = new HashMap<String, String>(); // phone/account -> userKey
	private int nextOrder = 1;

	UpmService(StandInServer server) {
		this.server = server;
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			keys = gen.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String publicKeyBase64() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	StandInServer.Response handle(StandInServer.Request req) throws Exception {
		String msg = req.headers.getFirst("Msg");
		String v = req.headers.getFirst("V");
		boolean encrypted = v != null && !"0".equals(v.trim());
		if (msg == null || msg.trim().isEmpty()) {
			return StandInServer.Response.text(450, "text/plain", "MISS_REQUIRED_ATTR");
		}
		if (req.body.length == 0) {
			return StandInServer.Response.text(453, "text/plain", "EMPTY_CONTENT");
		}
		JSONObject in;
		try {
			byte[] plain = encrypted ? crypt(Cipher.DECRYPT_MODE, keys.getPrivate(), req.body, 128) : req.body;
			in = new JSONObject(new String(plain, StandardCharsets.UTF_8));
		} catch (Exception e) {
			server.log("UPM " + msg + ": cannot read body: " + e);
			return StandInServer.Response.text(470, "text/plain", "CRYPT_FAIL");
		}
		server.log("UPM " + msg + (encrypted ? " (encrypted) " : " ") + in);
		JSONObject out = answer(msg.trim(), in);
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		if (encrypted) {
			body = crypt(Cipher.ENCRYPT_MODE, keys.getPrivate(), body, 128 - 11);
		}
		return StandInServer.Response.bytes(200, "application/json; charset=utf-8", body).header("Msg", msg)
				.header("Id", "1000").header("V", encrypted ? ENCRYPT_V : "0");
	}

	/** Block-wise RSA/ECB/PKCS1Padding, as the library's encryptRsa/decryptRsa do. */
	private static byte[] crypt(int mode, Key key, byte[] in, int block) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i += block) {
			out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
		}
		return out.toByteArray();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0).put("description", "");
	}

	private static JSONObject fail(int code, String why) throws JSONException {
		return new JSONObject().put("code", code).put("description", why);
	}

	private String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private synchronized String userKeyFor(String who) {
		String k = userKeys.get(who);
		if (k == null) {
			k = "UK" + Math.abs(who.hashCode()) + random.nextInt(1000);
			userKeys.put(who, k);
		}
		return k;
	}

	private String expire() {
		return String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
	}

	private JSONObject upmData() {
		return server.data().optJSONObject("upm");
	}

	private synchronized JSONObject answer(String msg, JSONObject in) throws JSONException {
		boolean paid = server.paid;
		switch (msg) {
			// ---- device and user (plain stand-ins)
			case "1101001": // Register
				return ok().put("deviceId", "DEV" + Math.abs((in.optString("tvId") + in.optString("wifiMac")).hashCode()));
			case "1101002": // Login: hands out the public key
				return ok().put("encryptV", ENCRYPT_V).put("publicKey", publicKeyBase64());
			case "1101003": { // VerifyCode
				String phone = in.optString("phone");
				String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
				codes.put(phone, code);
				server.log("UPM verify code for " + phone + ": " + code);
				return ok().put("resendInterval", 60).put("expireTime", 300);
			}
			case "1101004": { // UserRegister
				String phone = in.optString("phone");
				if (!takeCode(phone, in.optString("verifyCode"))) {
					return fail(1004, "wrong or used verify code");
				}
				passwords.put(phone, in.optString("passwd"));
				return ok().put("userKey", userKeyFor(phone)).put("token", token()).put("expireTime", expire());
			}
			case "1101006": { // ResetPassword
				String phone = in.optString("phone");
				if (!takeCode(phone, in.optString("verifyCode"))) {
					return fail(1004, "wrong or used verify code");
				}
				passwords.put(phone, in.optString("newPasswd"));
				return ok();
			}
			case "1102005": { // UserLogin
				String phone = in.optString("phone");
				String known = passwords.get(phone);
				if (known != null && !known.equals(in.optString("passwd"))) {
					return fail(1005, "wrong password");
				}
				return ok().put("userKey", userKeyFor(phone)).put("token", token()).put("expireTime", expire());
			}
			case "1102015": { // AccountLogin / AccountRegister
				String account = in.optString("account");
				String known = passwords.get(account);
				if (known != null && !known.equals(in.optString("passwd"))) {
					return fail(1005, "wrong password");
				}
				passwords.put(account, in.optString("passwd"));
				return ok().put("userKey", userKeyFor(account)).put("token", token()).put("expireTime", expire())
						.put("account", account).put("accountType", in.optInt("accountType"));
			}
			case "1102016": // TokenRenew
				return ok().put("userKey", in.optString("userKey")).put("token", token());
			// ---- payments: unpaid unless a test said otherwise
			case "1103002": // BuyGood
				return paid ? ok().put("orderKey", "GOOD" + (nextOrder++)).put("useCash", in.optInt("totoalFee"))
						.put("remainCash", 0).put("usePoint", 0).put("remainPoint", 0)
						: fail(UNPAID, "unpaid: insufficient balance").put("orderKey", "").put("useCash", 0)
								.put("remainCash", 0).put("usePoint", 0).put("remainPoint", 0);
			case "1103003": // CapitalAccountOverview
				return ok().put("money", 0).put("point", 0).put("addMoney", 0).put("addPoint", 0).put("useMoney", 0)
						.put("usePoint", 0).put("moneyTime", 0).put("pointTime", 0);
			case "1103004": // ConsumeQuery
				return ok().put("count", 0).put("allset", new JSONArray());
			case "1103005": // RechargeCard
				return paid ? ok().put("remainNum", 1).put("addNum", 1)
						: fail(UNPAID, "unpaid: card not accepted").put("remainNum", 0).put("addNum", 0);
			case "1104011": { // Enquiry
				JSONObject plan = firstPlan();
				double price = plan == null ? 0 : plan.optInt("price");
				return ok().put("price", paid ? 0 : price).put("originalPrice", price)
						.put("planId", plan == null ? "" : plan.optString("planBizId")).put("remainingFreeWatchTime", 0);
			}
			case "1104012": { // ResourcesOnDemand: a pay order, not paid
				String biz = "SUB" + (nextOrder++);
				double price = 0;
				try {
					price = Double.parseDouble(in.optString("price", "0"));
				} catch (NumberFormatException ignored) {
					// 0
				}
				return ok().put("qrcodeUrl", server.self() + "/img/pay-" + biz + ".png").put("subscribeBizId", biz)
						.put("payId", "PAY" + biz).put("clientSubscribeBizId", in.optString("clientSubscribeId"))
						.put("originalPrice", price).put("facturePrice", price);
			}
			case "1104015": { // CheckUserMarketingPlan
				JSONArray subs = new JSONArray();
				JSONObject plan = firstPlan();
				if (paid && plan != null) {
					long now = System.currentTimeMillis();
					subs.put(new JSONObject().put("id", "S1").put("planBizId", plan.optString("planBizId"))
							.put("planName", plan.optString("name")).put("price", plan.optInt("price")).put("status", 1)
							.put("effectTime", now).put("expireTime", now + 30L * 24 * 3600 * 1000)
							.put("subscriber", in.optString("userKey")));
				}
				return ok().put("subscribes", subs);
			}
			case "1104019": // PrePayment (plan)
			case "1104021": // PrePayment (GodBuy)
				return ok().put("payOrderKey", "PO" + (nextOrder++)).put("cmsOrderKey", "CMS" + nextOrder);
			case "1104020": // CheckOrderState
				return paid ? ok() : fail(UNPAID, "unpaid");
			case "1104022": // GetAllMarketingPlan
			case "1104023": // GetPartMarketingPlan
				return ok().put("data", server.resolve(upmData().optJSONArray("plans")));
			case "1104025": // PlayMediaState
				return paid ? ok() : fail(UNPAID, "not bought");
			case "1104028": // CheckADFree
				return ok().put("isFree", server.adFree ? 1 : 0).put("expireTime", 0);
			default:
				if (in.has("uid")) { // CheckLoginState (function code as Msg)
					String uid = in.optString("uid");
					return ok().put("account", uid).put("accountType", 0).put("userKey", userKeyFor(uid))
							.put("token", token()).put("expireTime", expire()).put("userName", uid);
				}
				return fail(451, "unknown message " + msg);
		}
	}

	private boolean takeCode(String phone, String code) {
		String expected = codes.get(phone);
		if (expected != null && expected.equals(code)) {
			codes.remove(phone);
			return true;
		}
		return false;
	}

	private JSONObject firstPlan() {
		JSONArray plans = upmData().optJSONArray("plans");
		return plans == null || plans.length() == 0 ? null : plans.optJSONObject(0);
	}

	/** Xiaomi SyncAccount: GET with query fields, plain JSON reply. */
	StandInServer.Response syncAccount(StandInServer.Request req) throws JSONException {
		String who = "mi:" + req.param("mi_token");
		return StandInServer.Response.json(ok().put("userKey", userKeyFor(who)).put("token", token())
				.put("nickName", "Stand-in user").put("iconUrl", server.self() + "/img/icon.png"));
	}
}
