/*
 * Exercises the bmtv protocol classes end to end against StandInServer, which each test starts on
 * a free port and stops afterwards. The server address is written to the settings preference and
 * read back through an IProtocolConfig on every request. send runs one protocol through an
 * AppBaseHandler, waits for its callback and fails unless it succeeded. Most tests first run
 * signIn, then walk the menu tree to find content of the types they need. That way they depend on
 * what the server offers rather than on fixed ids.
 */
package com.zalveno.appbase.prj.bmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.app.Bmtv;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAddressQrCodeData;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ContentType;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetServerTimeData;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;
import com.zalveno.appbase.prj.bmtv.model.ReportStatusData;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.AddDeliverToList;
import com.zalveno.appbase.prj.bmtv.protocol.BatchCheckUpdate;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetAddressQrCode;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppBlackWhiteList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetHotWords;
import com.zalveno.appbase.prj.bmtv.protocol.GetLiveEPGList;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetServerTime;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;
import com.zalveno.appbase.prj.bmtv.protocol.ProtocolBase;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.ReportStatus;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/**
 * The bmtv protocols sent from the library against the stand-in server, one test per group. The
 * server address comes from the settings (prefs "settings", key "server_url"), as in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BmtvProtocolsTest {
	/**
	 * Both are rebuilt before every test, so no test sees another's config.
	 */
	private Context context;
	private IProtocolConfig config;

	@Before
	public void setUp() {
		// Port 0 leaves the choice of port to StandInServer; url() returns the address it actually
		// uses.
		StandInServer.start(0);
		context = RuntimeEnvironment.getApplication();
		// Written with commit before any protocol runs, so getServerUrl already finds the address.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("server_url", StandInServer.url() + "/action.do").commit();
		// What the app's Config does: the servlet from the settings, a fixed device id.
		config = new IProtocolConfig() {
			@Override
			public String getServerUrl() {
				// Read on every call rather than captured once, so the URL always matches the
				// preference.
				return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server_url", "");
			}

			@Override
			public String getTvId() {
				// A fixed id makes every request come from the same device.
				return "test-tv-0001";
			}
		};
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Sends p and waits for its answer; the callback must be "succeed". */
	private <T extends ProtocolBase> T send(T p) {
		final int[] result = {0};
		AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
			@Override
			public void onProtocolSucceed(IProtocol protocol) {
				result[0] = 1;
			}

			@Override
			public void onProtocolFailed(IProtocol protocol) {
				result[0] = 2;
			}

			@Override
			public void onHttpFailed(IProtocol protocol) {
				result[0] = 3;
			}
		});
		// execute returns before the reply arrives; the callback sets the result later.
		p.execute(handler);
		Await.until(() -> result[0] != 0);
		// The message names the protocol and decodes the numbers, so a failure shows which
		// callback fired.
		assertEquals(p.getClass().getSimpleName() + " answer (1 succeed, 2 failed, 3 http)", 1, result[0]);
		return p;
	}

	/**
	 * Runs the registration, token and login steps in the order signInChain checks them one by
	 * one; each send fails the test if its step does not succeed.
	 */
	private void signIn() {
		send(new TVRegistration(context, config));
		send(new TVGetToken(context, config));
		send(new TVLogin(context, config));
	}

	/** Every content reachable from the menu tree (first page of each menu's list). */
	private List<GetContentListData.Content> allContents() {
		GetMenu menu = send(new GetMenu(context, config).setMenuId("0").setContents("1"));
		List<GetContentListData.Content> all = new ArrayList<GetContentListData.Content>();
		for (GetMenuData.Menu m : menu.getMenuData().getMenus()) {
			GetContentList list = send(new GetContentList(context, config).setMenuId(m.getId()).setPageSize(100));
			all.addAll(list.getData().getContents());
		}
		return all;
	}

	/**
	 * Returns the first content in list order whose type is any of types; throws an
	 * AssertionError, failing the test, when none matches.
	 */
	private GetContentListData.Content firstOfType(List<GetContentListData.Content> all, ContentType... types) {
		for (GetContentListData.Content c : all) {
			for (ContentType t : types) {
				if (c.getContentType() == t) {
					return c;
				}
			}
		}
		throw new AssertionError("no content of type " + java.util.Arrays.toString(types));
	}

	@Test
	public void signInChain() {
		send(new TVRegistration(context, config));
		// After registration a signature key is available statically, and after the token step a
		// user id and token are stored for the context.
		assertFalse(TVRegistrationData.getSignatureKey().isEmpty());
		send(new TVGetToken(context, config));
		assertFalse(TVGetToken.getUserId(context).isEmpty());
		assertFalse(TVGetToken.getToken(context).isEmpty());
		send(new TVLogin(context, config));

		// the same chain through the Bmtv facade
		final Boolean[] result = {null};
		// auth runs the same chain through a single call and reports one success flag.
		new Bmtv(context, config).auth(new Bmtv.CallbackAdapter() {
			@Override
			public void onResult(boolean success) {
				result[0] = success;
			}
		});
		Await.until(() -> result[0] != null);
		assertTrue(result[0]);
	}

	@Test
	public void menusAndContentListPages() {
		signIn();
		GetMenu menu = send(new GetMenu(context, config).setMenuId("0").setContents("1"));
		List<GetMenuData.Menu> top = menu.getMenuData().getMenus("0");
		assertFalse(top.isEmpty());
		assertNotNull(top.get(0).getActType());
		// the largest list, read two items at a time
		GetContentList best = null;
		for (GetMenuData.Menu m : menu.getMenuData().getMenus()) {
			GetContentList list = send(new GetContentList(context, config).setMenuId(m.getId()).setPageSize(2));
			if (best == null || list.getTotalCount() > best.getTotalCount()) {
				best = list;
			}
		}
		assertTrue("a list with more than 2 items", best.getTotalCount() > 2);
		assertEquals(2, best.getData().getContents().size());
		String first = best.getData().getContents().get(0).getId();
		// Example: with a total of 5, page 1 holds items 3 and 4, so min(2, 5 - 2) = 2; with a
		// total of 3 it holds one.
		send(best.setPageIndex(1));
		// execute replaces the page; executeAppend (below) adds the next one
		assertEquals(Math.min(2, best.getTotalCount() - 2), best.getData().getContents().size());
		// A different first item shows the page was replaced rather than repeated.
		assertFalse(first.equals(best.getData().getContents().get(0).getId()));
		GetContentList again = send(new GetContentList(context, config).setMenuId(best.getMenuId()).setPageSize(2));
		final boolean[] done = {false};
		// executeAppend adds page 1 to the page 0 already held, so the list grows to min(4, total)
		// and still begins with the first item of page 0.
		again.setPageIndex(1).executeAppend(new AppBaseHandler(new IAppBaseCallback() {
			@Override
			public void onProtocolSucceed(IProtocol protocol) {
				done[0] = true;
			}

			@Override
			public void onProtocolFailed(IProtocol protocol) {
			}

			@Override
			public void onHttpFailed(IProtocol protocol) {
			}
		}));
		Await.until(() -> done[0]);
		assertEquals(Math.min(4, again.getTotalCount()), again.getData().getContents().size());
		assertEquals(first, again.getData().getContents().get(0).getId());
	}

	@Test
	public void detailAndPlayUrl() {
		signIn();
		// Any of these playable types will do; the first one found is used.
		GetContentListData.Content video = firstOfType(allContents(), ContentType.MOVIE, ContentType.TV,
				ContentType.VIDEO, ContentType.SHOW, ContentType.NEWS);
		// The detail request takes an array of ids; one id is sent, and the first detail returned
		// must match it.
		GetContentDetail detail = send(new GetContentDetail(context, config).setContentIds(new String[] {video.getId()}));
		GetContentDetailData data = (GetContentDetailData) detail.getData();
		assertEquals(video.getId(), data.getContents().get(0).getId());
		// Episode index "0" asks for the first episode, whose play URL must not be empty.
		GetContentTVPlayUrl playUrl = send(new GetContentTVPlayUrl(context, config).setContentId(video.getId())
				.setEpisodeIndex("0"));
		assertNotNull(playUrl.getData().getDetailInfo());
		assertFalse(playUrl.getData().getDetailInfo().getPlayUrl().isEmpty());
	}

	@Test
	public void saleDetail() {
		signIn();
		GetContentListData.Content shop = firstOfType(allContents(), ContentType.SHOP);
		// The content of the first shop item must come back with a positive price and at least one
		// pay type.
		GetSaleDetail sale = send(new GetSaleDetail(context, config).setContentId(shop.getId()));
		GetSaleDetailData.Content content = ((GetSaleDetailData) sale.getData()).getContent();
		assertEquals(shop.getId(), content.getId());
		assertFalse(content.getPayTypes().isEmpty());
		assertTrue(content.getPrice() > 0);
	}

	@Test
	public void searchWithHotWords() {
		signIn();
		GetHotWords hot = send(new GetHotWords(context, config));
		GetHotWordsData hotData = hot.getHotWordsData();
		assertNotNull(hotData.getHotWords());
		GetContentListData.Content any = allContents().get(0);
		// The keyword comes from a real content, its name first or its title when the name is
		// empty, so the search should find at least one item.
		String keyword = any.getName().isEmpty() ? any.getTitle() : any.getName();
		SearchContentList search = send(new SearchContentList(context, config).setKeyword(keyword).setStartIndex(0));
		SearchContentListData found = search.getContentListData();
		assertFalse(found.getContents().isEmpty());
		assertTrue(found.getContents().get(0).getName().contains(keyword));
		// A keyword that no content contains gives an empty list, not a failed callback.
		SearchContentList none = send(new SearchContentList(context, config).setKeyword("zzz-no-such-thing-zzz"));
		assertTrue(none.getContentListData().getContents().isEmpty());
	}

	@Test
	public void userInfoAddressesAndPhone() {
		signIn();
		String mobile = "13800000001";
		send(new GetVerificationCode(context, config).setMobile(mobile));
		// The code is read from the server's own record of what it issued for this number.
		String code = StandInServer.lastVerificationCode(mobile);
		assertNotNull(code);
		VerifyMobileNumber verify = send(new VerifyMobileNumber(context, config).setMobile(mobile)
				.setVerificationCode(code));
		assertTrue(((VerifyMobileNumberData) verify.getData()).isSuccess());
		// A second verification with the same code still succeeds as a request, but its data
		// reports isSuccess false.
		VerifyMobileNumber again = send(new VerifyMobileNumber(context, config).setMobile(mobile)
				.setVerificationCode(code));
		assertFalse("a code is accepted once", ((VerifyMobileNumberData) again.getData()).isSuccess());

		UserInfoData.DeliverToList address = new UserInfoData.DeliverToList();
		address.setName("Li Lei");
		address.setPhone(mobile);
		address.setProvince("Sichuan");
		address.setCity("Deyang");
		address.setDistrict("Guanghan");
		address.setAddressDetail("1 Test Road");
		address.setDefault(true);
		// The address is added under the user's phone and read back through GetUserInfo; the test
		// takes the last entry as the one just added.
		send(new AddDeliverToList(context, config).setDeliverToList(address).setUserPhone(mobile));
		GetUserInfo info = send(new GetUserInfo(context, config).setMobile(mobile));
		List<UserInfoData.DeliverToList> list = ((UserInfoData) info.getData()).getDeliverToList();
		assertFalse(list.isEmpty());
		UserInfoData.DeliverToList back = list.get(list.size() - 1);
		assertEquals("Li Lei", back.getName());
		assertEquals("Guanghan", back.getDistrict());
		assertEquals("1 Test Road", back.getAddressDetail());
		assertTrue(back.isDefault());

		// The QR code request must return a non-empty path.
		GetAddressQrCode qr = send(new GetAddressQrCode(context, config).setUserPhone(mobile));
		assertFalse(((GetAddressQrCodeData) qr.getData()).getPath().isEmpty());
	}

	@Test
	public void ads() {
		signIn();
		GetADs ads = send(new GetADs(context, config));
		GetADsData data = ads.getAdsData();
		assertFalse(data.getContents().isEmpty());
		GetADsData.Content first = data.getContents().get(0);
		// Looking up the first ad by its own position, and then by its own type, must each return
		// that same ad.
		assertEquals(first, data.getContentByPosition(first.getPosition()));
		assertEquals(first, data.getAdByType(first.getType()));
	}

	@Test
	public void liveEpg() {
		signIn();
		GetContentListData.Content live = firstOfType(allContents(), ContentType.LIVECHANNEL, ContentType.LIVE,
				ContentType.NEW_LIVE);
		// Times are formatted in the device's default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long now = System.currentTimeMillis();
		// The window runs from now to now + 21,600,000 ms, six hours later, and the channel must
		// have at least one programme in it.
		GetLiveEPGList epg = send(new GetLiveEPGList(context, config).setContentId(live.getId())
				.setBeginTime(f.format(new Date(now))).setEndTime(f.format(new Date(now + 6 * 3600 * 1000L))));
		List<GetLiveEPGListData.EPG> list = ((GetLiveEPGListData) epg.getData()).getEpgList();
		assertNotNull(list);
		assertFalse(list.isEmpty());
	}

	@Test
	public void updatesAndReports() {
		signIn();
		GetServerTime time = send(new GetServerTime(context, config));
		long serverTime = ((GetServerTimeData) time.getData()).getServerTime();
		// The server clock must be within 60,000 ms, one minute, of the local clock in either
		// direction.
		assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 60000);
		BatchCheckUpdate update = send(new BatchCheckUpdate(context, config));
		assertNotNull(((BatchCheckUpdateData) update.getData()).getUpdateList());
		// Only the success of this request is checked.
		send(new GetAppBlackWhiteList(context, config));
		// Reports are counted before and after, so only the two sent here are checked:
		// ReportStatus and ReportMobileAndContent.
		int before = StandInServer.reports().size();
		send(new ReportStatus(context, config).setStatus("app-1", ReportStatusData.OperType.InstallSucc));
		ReportMobileAndContent report = send(new ReportMobileAndContent(context, config).setMobile("13800000001")
				.setContentId("c-1"));
		assertTrue(((ReportMobileAndContentData) report.getData()).isSuccess());
		assertEquals(before + 2, StandInServer.reports().size());
	}
}
