/*
 * Entry point for external launches that opens one content item directly. parseLaunchIntent reads
 * "contentid" and "backhome" either from a JSON "data" extra or from the launch URI's query, then
 * checkRegistrationAndLoad chains registration, token and content-list requests through one
 * handler. DataManager markers let later launches skip the registration and token steps already
 * done. The first content in the list is turned into a page item and played, optionally after
 * starting MainActivity, and this activity then finishes; any parse or handling error opens
 * RecommendActivity instead.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.item.ContentPageItem;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class StartActivity extends ActivityBase implements IAppBaseCallback {
	private AppBaseHandler handler;
	private String contentId;
	/**
	 * Set only when "backhome" equals 1; then MainActivity is started before the item plays.
	 */
	private boolean backToHome = false;
	private void showErrorAndFinish(String msg) {
		// Skipping when already finishing keeps a second failure from showing another toast.
		if (isFinishing()) {
			return;
		}
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		finish();
	}

	private void loadContentList(String contentId) {
		new GetContentList(getBaseContext(), Config.getInstance())
				.setContentId(contentId).setPageIndex(0).send(handler);
	}
	private void parseLaunchIntent(){
		try{
			Intent intent = getIntent();
			// A missing or empty "data" extra means the launch URI carries the parameters; a null
			// URI throws here and ends in the catch.
			if (TextUtils.isEmpty(intent.getStringExtra("data"))) {
				Uri uri = android.net.Uri.parse(intent.getData().toString());
				contentId = uri.getQueryParameter("contentid");
                String bh = uri.getQueryParameter("backhome");
                // The URI value must be all digits, so "backhome=01" parses to 1 and sets the
                // flag, while "yes" leaves it false.
                if(!TextUtils.isEmpty(bh) && TextUtils.isDigitsOnly(bh)){
                    backToHome = Integer.parseInt(bh) == 1;
                }
                
			} else {
				JSONObject jsonObject = new JSONObject(
						intent.getStringExtra("data"));
				// getString throws when "contentid" is missing, which sends the launch to
				// RecommendActivity.
				contentId = jsonObject.getString("contentid");
				if(jsonObject.has("backhome")){
                    backToHome = jsonObject.getInt("backhome") == 1;
                }
			}
			checkRegistrationAndLoad();
		}catch (Exception ex){
			//bad intent
			ThrowableExtension.printStackTrace(ex);
			openRecommend();
			finish();
		}
	}
	
	private void openRecommend(){
		Intent intent = new Intent(this,RecommendActivity.class);
		startActivity(intent);
	}

	private void openMain(){
        // Home data is released before MainActivity starts.
        HomeDataKeeper.getInstance(getApplicationContext())
                .release();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
	/**
	 * Each missing marker starts its request and returns; the success callbacks continue the
	 * chain, so the content list loads only once both markers exist.
	 */
	private void checkRegistrationAndLoad(){
		if (DataManager.getInstance().get(TVRegistrationData.class.getName()) == null) {
			requestRegistration();
			return;
		} 
		if (DataManager.getInstance().get(TVGetTokenData.class.getName()) == null) {
			requestToken();
			return;
		}
		loadContentList(contentId);
	}
	private void requestRegistration() {
		new TVRegistration(getBaseContext(), Config.getInstance())
				.send(handler);
	}

	private void requestToken() {
		new TVGetToken(getBaseContext(), Config.getInstance()).send(handler);
	}
	private void requestAds() {
		new GetADs(getBaseContext(), Config.getInstance()).send(handler);
	}
	@Override
	public void onProtocolSucceed(IProtocol p) {
		if (p instanceof TVRegistration) {
			DataManager.getInstance().put(TVRegistrationData.class.getName(), "1");
			requestToken();
		} else if (p instanceof TVGetToken) {
			DataManager.getInstance().put(TVGetTokenData.class.getName(), "1");
			// Ads are requested only on this path, when the token was just fetched, and their data
			// is cached under the GetADsData class name.
			loadContentList(contentId);
                        requestAds();
		} else if (p instanceof GetContentList) {
			try {
				GetContentListData data = (GetContentListData) p.getData();
				// Only the first content is used; an empty list throws and falls to the catch,
				// which opens RecommendActivity.
				GetContentListData.Content content = data.getContents().get(0);
				IPageItem item = PageItemFactory.getInstance().createItem(content, this);
				if (item instanceof ContentPageItem) {
					ContentPageItem contentPageItem = (ContentPageItem) item;
					contentPageItem.setLaunchedExternally(true);
				}
				if(backToHome){
				    openMain();
				}
				item.play();
				finish();
			} catch (Exception e) {
				Log.e("StartActivity", e.getMessage(), e);
				openRecommend();
				finish();
			}
		} else if (p instanceof GetADs) {
                        DataManager.getInstance().put(GetADsData.class.getName(), p.getData());
                }
	}

	@Override
	public void onProtocolFailed(IProtocol p) {
		showErrorAndFinish(getString(R.string.data_error_tips));
		Log.e("StartActivity", "onProtocolFailed");
	}

	@Override
	public void onHttpFailed(IProtocol p) {
		showErrorAndFinish(getString(R.string.network_error_tips));
		Log.e("StartActivity", "onHttpFailed");
	}

	@Override
	protected String getPageName() {
		return "StartActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i("StartActivity", "StartActivity onCreate");
		super.onCreate(savedInstanceState);
		handler = new AppBaseHandler(this);
		parseLaunchIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so parseLaunchIntent parses the new launch and not the
		// original one.
		setIntent(intent);
		parseLaunchIntent();
	}

	
}
