/*
 * Shows the delivery addresses of a user looked up by phone number. The number comes from the
 * launching intent, or else from the stored login. User info is requested again on each resume, so
 * addresses added in AddressActivity appear when the user returns. If the first load fails or
 * finds no address, AddressActivity opens once, guarded by firstLoad.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData.DeliverToList;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.PersonalAdapter;
import com.zalveno.tvui.widget.FocusListView;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.utils.TongJi;

import java.util.List;

public class PersonalActivity extends ActivityBase {

	private FocusListView addressList;
	private View addAddressButton;
	private ProgressBar progressBar;
	private String phoneNumber;
	/**
	 * Cleared the first time AddressActivity opens by itself, so that happens at most once per
	 * activity instance.
	 */
	private boolean firstLoad = true;
	/**
	 * Sends every GetUserInfo outcome to showUserInfo; a success that carries null data counts as
	 * a failure.
	 */
	private AppBaseHandler userInfoHandler = new AppBaseHandler(new IAppBaseCallback() {

		@Override
		public void onProtocolSucceed(IProtocol proto) {
			if (proto instanceof GetUserInfo) {
				UserInfoData userInfoData = (UserInfoData) proto.getData();
				showUserInfo(userInfoData!=null,userInfoData);
			}
		}

		@Override
		public void onProtocolFailed(IProtocol proto) {
			if (proto instanceof GetUserInfo) {
				Log.e("PersonalActivity", "GetUserInfo onProtocolFailed");
				showUserInfo(false, null);
			}

		}

		@Override
		public void onHttpFailed(IProtocol proto) {
			if (proto instanceof GetUserInfo) {
				Log.e("PersonalActivity", "GetUserInfo onHttpFailed");
				showUserInfo(false, null);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initViews();
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		// A missing or empty extra falls back to the stored login number.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = LoginInfoUtil
					.getLoginPhoneNumber(PersonalActivity.this);
		}
		TongJi.onEvent(this, "openPersonCenter");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserInfo(phoneNumber);
	}

	private void loadUserInfo(String phoneNumber) {
		// Without a phone number nothing is requested and showUserInfo never runs.
		if(TextUtils.isEmpty(phoneNumber)){
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		new GetUserInfo(this, Config.getInstance()).setMobile(phoneNumber)
				.execute(userInfoHandler);
	}

	/**
	 * Hides the progress bar, then shows the address list. If the request failed or there is no
	 * address, it focuses the add button and, on the first load, opens AddressActivity.
	 */
	private void showUserInfo(boolean isSucceed,UserInfoData userInfoData) {
		progressBar.setVisibility(View.GONE);
		if (userInfoData == null || !isSucceed) {
			addAddressButton.requestFocus();
			// 对于未添加地址的用户，依次进入 个人中心 - 添加地址
			if (firstLoad) {
				firstLoad = false;
				openAddressActivity();
			}
			return;
		}

		// A new adapter is built for every load and replaces the previous list.
		PersonalAdapter adapter = new PersonalAdapter(this);
		adapter.setData(userInfoData);
		addressList.setAdapter(adapter);

		List<DeliverToList> deliverToList = userInfoData.getDeliverToList();
		if (deliverToList != null && !deliverToList.isEmpty()) {

			addressList.requestFocus();
			addressList.resetFocus();
		}else{
			// 对于未添加地址的用户，依次进入 个人中心 - 添加地址
			if (firstLoad && isResumed()) {
				firstLoad = false;
				openAddressActivity();
			}
		}
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		initAddressList();

		addAddressButton = findViewById(R.id.addAddress);
		addAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddressActivity();
			}
		});
		// Gives the add button focus before any data arrives.
		addAddressButton.requestFocus();
		
	}

	private void initAddressList() {
		addressList = (FocusListView) findViewById(R.id.personal_focus_list_view);
		// Focused rows grow by 2 percent, and the highlight moves over 200 ms.
		addressList.setFocusScale(1.02f,1.02f);
		addressList.setFocusMovingDuration(200);
		addressList.setFocusHighlightDrawable(R.drawable.new_focus_highlight);

	}

	private void openAddressActivity() {
		Intent intent= new Intent(PersonalActivity.this,AddressActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected String getPageName() {
		return "PersonalActivity";
	}
}
