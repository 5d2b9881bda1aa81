/*
 * Drives the sign-in chain that Bmtv.auth starts: a successful registration requests a token, a
 * successful token request logs in, and the login result goes to callback.onResult. A failed
 * registration or token step reports false at once. Both fields must be set before the first
 * response arrives.
 */
package com.zalveno.appbase.prj.bmtv.app;

import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;

class AuthCallback extends Bmtv.CallbackAdapter {
	Bmtv bmtv;
	Bmtv.Callback callback;

	@Override
	public void onTVGetToken(boolean success, TVGetTokenData data) {
		super.onTVGetToken(success, data);
		if (success) {
			bmtv.login(this);
		} else {
			if (callback != null) {
				callback.onResult(false);
			}
		}
	}

	@Override
	public void onTVLogin(boolean success, TVLoginData data) {
		super.onTVLogin(success, data);
		if (callback != null) {
			callback.onResult(success);
		}
	}

	@Override
	public void onTVRegistration(boolean success, TVRegistrationData data) {
		super.onTVRegistration(success, data);
		if (success) {
			bmtv.getToken(this);
		} else {
			if (callback != null) {
				callback.onResult(false);
			}
		}
	}

}
