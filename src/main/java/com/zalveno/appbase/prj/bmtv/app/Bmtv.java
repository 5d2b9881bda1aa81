/*
 * Sends server protocols and routes their results back to callers. Each request is built with the
 * shared context and config, tagged with a Callback and sent through one handler that reports to
 * this object. onProtocolSucceed and onProtocolFailed read the tag back and pass the typed model
 * to the Callback method that matches the protocol class. auth chains registration, token and
 * login through AuthCallback, which reuses getToken and login, and onHttpFailed sends transport
 * failures down the same failure path.
 */
package com.zalveno.appbase.prj.bmtv.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAboutHtmlData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDownloadUrlData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.prj.bmtv.model.GetChannelListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleQRCodeData;
import com.zalveno.appbase.prj.bmtv.model.ReportStatusData;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.BatchCheckUpdate;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetAboutHtml;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppDownloadUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetAreaList;
import com.zalveno.appbase.prj.bmtv.protocol.GetChannelList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetHotWords;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleQRCode;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;
import com.zalveno.appbase.prj.bmtv.protocol.ReportStatus;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;

public class Bmtv implements IAppBaseCallback {

	/**
	 * One method per protocol result, each given the success flag and that protocol's model;
	 * onResult instead carries the overall outcome of the chain that auth starts.
	 */
	public interface Callback {
		/**
		 * Not called by the dispatch methods; AuthCallback calls it once per auth chain, with true
		 * only when login succeeds.
		 */
		void onResult(boolean success);

		/**
		 * During auth these three go to AuthCallback; a caller that calls login or getToken
		 * directly with its own callback receives them itself.
		 */
		void onTVRegistration(boolean success, TVRegistrationData data);

		void onTVLogin(boolean success, TVLoginData data);

		void onTVGetToken(boolean success, TVGetTokenData data);

		void onGetMenu(boolean success, GetMenuData data);

		void onGetContentList(boolean success, GetContentListData data);

		void onGetAppDetail(boolean success, GetAppDetailData data);

		void onGetAppDownloadUrl(boolean success, GetAppDownloadUrlData data);

		void onGetContentDetail(boolean success, GetContentDetailData data);

		void onGetContentTVPlayUrl(boolean success,
				GetContentTVPlayUrlData data);

		void onGetSaleDetail(boolean success, GetSaleDetailData data);

		void onGetSaleQRCode(boolean success, GetSaleQRCodeData data);

		void onSearchContentList(boolean success, SearchContentListData data);

		void onGetHotWords(boolean success, GetHotWordsData data);

		void onGetChannelList(boolean success, GetChannelListData data);

		void onGetADs(boolean success, GetADsData data);

		void onGetAboutHtml(boolean success, GetAboutHtmlData data);

		void onGetAreaList(boolean success, GetAreaListData data);

		void onBatchCheckUpdate(boolean success, BatchCheckUpdateData data);

		void onReportStatus(boolean success, ReportStatusData data);
	}

	/**
	 * Empty implementations of every Callback method, so a caller overrides only the results it
	 * waits for; the super calls in AuthCallback and RetryCallback land here and do nothing.
	 */
	public static class CallbackAdapter implements Callback {

		@Override
		public void onResult(boolean success) {
		}

		@Override
		public void onTVRegistration(boolean success, TVRegistrationData data) {
		}

		@Override
		public void onTVLogin(boolean success, TVLoginData data) {
		}

		@Override
		public void onTVGetToken(boolean success, TVGetTokenData data) {
		}

		@Override
		public void onGetMenu(boolean success, GetMenuData data) {
		}

		@Override
		public void onGetContentList(boolean success, GetContentListData data) {
		}

		@Override
		public void onGetAppDetail(boolean success, GetAppDetailData data) {
		}

		@Override
		public void onGetAppDownloadUrl(boolean success,
				GetAppDownloadUrlData data) {
		}

		@Override
		public void onGetContentDetail(boolean success,
				GetContentDetailData data) {
		}

		@Override
		public void onGetContentTVPlayUrl(boolean success,
				GetContentTVPlayUrlData data) {
		}

		@Override
		public void onGetSaleDetail(boolean success, GetSaleDetailData data) {
		}

		@Override
		public void onGetSaleQRCode(boolean success, GetSaleQRCodeData data) {
		}

		@Override
		public void onSearchContentList(boolean success,
				SearchContentListData data) {
		}

		@Override
		public void onGetHotWords(boolean success, GetHotWordsData data) {
		}

		@Override
		public void onGetChannelList(boolean success, GetChannelListData data) {
		}

		@Override
		public void onGetADs(boolean success, GetADsData data) {
		}

		@Override
		public void onGetAboutHtml(boolean success, GetAboutHtmlData data) {
		}

		@Override
		public void onGetAreaList(boolean success, GetAreaListData data) {
		}

		@Override
		public void onBatchCheckUpdate(boolean success,
				BatchCheckUpdateData data) {
		}

		@Override
		public void onReportStatus(boolean success, ReportStatusData data) {
		}
	}

	/**
	 * Passed, with context, to every protocol this object builds.
	 */
	private IProtocolConfig config;
	/**
	 * Package-visible so RetryCallback can resend a protocol through the same handler and have its
	 * result routed back here.
	 */
	AppBaseHandler handler;
	private Context context;

	/**
	 * The handler gets this object as its receiver, so the result of every send made through it
	 * arrives in onProtocolSucceed, onProtocolFailed or onHttpFailed.
	 */
	public Bmtv(Context context, IProtocolConfig config) {
		this.context = context;
		this.config = config;
		this.handler = new AppBaseHandler(this);
	}

	/**
	 * Runs the sign-in chain (registration, token, login) and reports its end to cb.onResult.
	 */
	public void auth(Callback cb) {
		// The caller's callback is wrapped, so it sees only onResult; the registration, token and
		// login results go to the AuthCallback.
		AuthCallback authCallback = new AuthCallback();
		authCallback.bmtv = this;
		authCallback.callback = cb;
		// The AuthCallback as tag makes the registration result return to
		// AuthCallback.onTVRegistration, which calls getToken next.
		new TVRegistration(context, config).setTag(authCallback).send(handler);
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		// The tag must be a Callback or null; any other tag fails this cast with
		// ClassCastException, and a null tag drops the result without any call.
		Callback cb = (Callback) ((Protocol) protocol).getTag();
		if (cb == null) {
			return;
		}

		// Each branch casts getModel() to the data type paired with that protocol, so a new
		// protocol needs matching branches here and in onProtocolFailed.
		if (protocol instanceof TVRegistration) {
			cb.onTVRegistration(true, (TVRegistrationData) protocol.getModel());
		} else if (protocol instanceof TVLogin) {
			cb.onTVLogin(true, (TVLoginData) protocol.getModel());
		} else if (protocol instanceof TVGetToken) {
			cb.onTVGetToken(true, (TVGetTokenData) protocol.getModel());
		} else if (protocol instanceof GetMenu) {
			cb.onGetMenu(true, (GetMenuData) protocol.getModel());
		} else if (protocol instanceof GetContentList) {
			cb.onGetContentList(true, (GetContentListData) protocol.getModel());
		} else if (protocol instanceof GetAppDetail) {
			cb.onGetAppDetail(true, (GetAppDetailData) protocol.getModel());
		} else if (protocol instanceof GetAppDownloadUrl) {
			cb.onGetAppDownloadUrl(true, (GetAppDownloadUrlData) protocol.getModel());
		} else if (protocol instanceof GetContentDetail) {
			cb.onGetContentDetail(true, (GetContentDetailData) protocol.getModel());
		} else if (protocol instanceof GetContentTVPlayUrl) {
			cb.onGetContentTVPlayUrl(true,
					(GetContentTVPlayUrlData) protocol.getModel());
		} else if (protocol instanceof GetSaleDetail) {
			cb.onGetSaleDetail(true, (GetSaleDetailData) protocol.getModel());
		} else if (protocol instanceof GetSaleQRCode) {
			cb.onGetSaleQRCode(true, (GetSaleQRCodeData) protocol.getModel());
		} else if (protocol instanceof SearchContentList) {
			cb.onSearchContentList(true, (SearchContentListData) protocol.getModel());
		} else if (protocol instanceof GetHotWords) {
			cb.onGetHotWords(true, (GetHotWordsData) protocol.getModel());
		} else if (protocol instanceof GetChannelList) {
			cb.onGetChannelList(true, (GetChannelListData) protocol.getModel());
		} else if (protocol instanceof GetADs) {
			cb.onGetADs(true, (GetADsData) protocol.getModel());
		} else if (protocol instanceof GetAboutHtml) {
			cb.onGetAboutHtml(true, (GetAboutHtmlData) protocol.getModel());
		} else if (protocol instanceof GetAreaList) {
			cb.onGetAreaList(true, (GetAreaListData) protocol.getModel());
		} else if (protocol instanceof BatchCheckUpdate) {
			cb.onBatchCheckUpdate(true, (BatchCheckUpdateData) protocol.getModel());
		} else if (protocol instanceof ReportStatus) {
			// A protocol class outside this chain matches no branch, so its result is dropped
			// without a call.
			cb.onReportStatus(true, (ReportStatusData) protocol.getModel());
		}
	}
	
	/**
	 * The callback travels as the tag and comes back through onProtocolSucceed or onProtocolFailed.
	 */
	public void login(Callback cb) {
		// AuthCallback calls this after a token is obtained, passing itself, so the login result
		// reaches its onTVLogin.
		new TVLogin(context, config).setTag(cb).send(handler);
	}
	
	/**
	 * AuthCallback calls this after registration succeeds; a fresh TVGetToken is built on each
	 * call and cb comes back through its tag.
	 */
	public void getToken(Callback cb) {
		new TVGetToken(context, config).setTag(cb).send(handler);
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		// Mirrors onProtocolSucceed with success false; a null tag means nobody is told of the failure.
		Callback cb = (Callback) ((Protocol) protocol).getTag();
		if (cb == null) {
			return;
		}

		// Failure results still pass the protocol's model to the receiver, beside the false flag.
		if (protocol instanceof TVRegistration) {
			cb.onTVRegistration(false, (TVRegistrationData) protocol.getModel());
		} else if (protocol instanceof TVLogin) {
			cb.onTVLogin(false, (TVLoginData) protocol.getModel());
		} else if (protocol instanceof TVGetToken) {
			cb.onTVGetToken(false, (TVGetTokenData) protocol.getModel());
		} else if (protocol instanceof GetMenu) {
			cb.onGetMenu(false, (GetMenuData) protocol.getModel());
		} else if (protocol instanceof GetContentList) {
			cb.onGetContentList(false, (GetContentListData) protocol.getModel());
		} else if (protocol instanceof GetAppDetail) {
			cb.onGetAppDetail(false, (GetAppDetailData) protocol.getModel());
		} else if (protocol instanceof GetAppDownloadUrl) {
			cb.onGetAppDownloadUrl(false, (GetAppDownloadUrlData) protocol.getModel());
		} else if (protocol instanceof GetContentDetail) {
			cb.onGetContentDetail(false, (GetContentDetailData) protocol.getModel());
		} else if (protocol instanceof GetContentTVPlayUrl) {
			cb.onGetContentTVPlayUrl(false,
					(GetContentTVPlayUrlData) protocol.getModel());
		} else if (protocol instanceof GetSaleDetail) {
			cb.onGetSaleDetail(false, (GetSaleDetailData) protocol.getModel());
		} else if (protocol instanceof GetSaleQRCode) {
			cb.onGetSaleQRCode(false, (GetSaleQRCodeData) protocol.getModel());
		} else if (protocol instanceof SearchContentList) {
			cb.onSearchContentList(false, (SearchContentListData) protocol.getModel());
		} else if (protocol instanceof GetHotWords) {
			cb.onGetHotWords(false, (GetHotWordsData) protocol.getModel());
		} else if (protocol instanceof GetChannelList) {
			cb.onGetChannelList(false, (GetChannelListData) protocol.getModel());
		} else if (protocol instanceof GetADs) {
			cb.onGetADs(false, (GetADsData) protocol.getModel());
		} else if (protocol instanceof GetAboutHtml) {
			cb.onGetAboutHtml(false, (GetAboutHtmlData) protocol.getModel());
		} else if (protocol instanceof GetAreaList) {
			cb.onGetAreaList(false, (GetAreaListData) protocol.getModel());
		} else if (protocol instanceof BatchCheckUpdate) {
			cb.onBatchCheckUpdate(false, (BatchCheckUpdateData) protocol.getModel());
		} else if (protocol instanceof ReportStatus) {
			cb.onReportStatus(false, (ReportStatusData) protocol.getModel());
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		// Transport errors reach callbacks exactly like protocol-level failures, so during auth
		// either one ends in onResult(false).
		onProtocolFailed(protocol);
	}

}
