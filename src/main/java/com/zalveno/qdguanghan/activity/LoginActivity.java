/*
 * Shows the phone login layout and, once a phone number is verified, opens the personal center for
 * that number and closes itself.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.utils.TongJi;

public class LoginActivity extends ActivityBase  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initLoginLayout();
	}

	private void openPersonalCenter(String phoneNumber) {
		Intent intent = new Intent(LoginActivity.this, PersonalActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	private void initLoginLayout() {
		LoginAndOrderInfoLayout loginLayout = (LoginAndOrderInfoLayout) findViewById(R.id.activity_login_view);
		// Logs a statistics event when the user finishes entering a phone number.
		loginLayout.setOnPhoneInputCompleteListener(phone -> TongJi.onEvent(getBaseContext(), "inputMobileNoFromHome"));

		loginLayout
				.setOnPhoneVerifiedListener((phoneNumber, result, msg) -> {
					// The success event is logged on every verification callback, even when result
					// is false; only a true result moves on.
					TongJi.onEvent(getBaseContext(), "loginSuccessFromHome");
					if (result) {
						openPersonalCenter(phoneNumber);
						finish();
					}
				});
		// Shows no sale detail; the cast gives null a definite parameter type.
		loginLayout.showSaleDetail((GetSaleDetailData.Content) null);
	}

	// --------------------------------------------------------------------------------
	// 流水打点 统计
	// --------------------------------------------------------------------------------
	@Override
	protected String getPageName() {
		return "LoginActivity";
	}

}
