/*
 * Routes the results of the keyboard's network protocols back to the keyboard's header and
 * listeners, choosing what to do by the protocol's class. A successful code request starts the
 * header's resend countdown. A successful verification stores the login result and notifies the
 * verified listener; when the code was right, it also chains a report of the number and the
 * current content id. Failures of the code request and of verification are only logged, while
 * report and user-info failures reach their listeners as false. The keyboard field must be set
 * before any callback arrives.
 */
package com.zalveno.qdguanghan.ui;

import android.util.Log;

import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.utils.LoginInfoUtil;

class NumberKeyboardCallback implements IAppBaseCallback {
    NumberKeyboard keyboard;

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetVerificationCode) {
            // The send time is saved together with the number currently in the header.
            LoginInfoUtil.saveRequestVerificationCodeTime(keyboard.getContext(),
                    keyboard.header.getPhoneNumber(),
                    System.currentTimeMillis());
            keyboard.header.startCountDown();
            keyboard.header.showInfo("验证码已发送到您手机上，请注意查收");
        } else if (protocol instanceof VerifyMobileNumber) {
            VerifyMobileNumberData data =
                    (VerifyMobileNumberData) protocol.getData();
            boolean bSuccess = data.isSuccess();
            String msg;
            // The message is shown in the header and also passed to the verified listener.
            msg = bSuccess ? "验证成功" : "验证码错误请重新输入验证码";
            keyboard.header.showInfo(msg);
            String phoneNumber = keyboard.header.getPhoneNumber();
            // The number is stored with whether verification passed; the report branch later reads
            // it through getLoginPhoneNumber instead of taking it from the header.
            LoginInfoUtil.saveLoginInfo(keyboard.getContext(), phoneNumber, bSuccess);
            if (null != keyboard.phoneNumberVerifiedListener)
                keyboard.phoneNumberVerifiedListener.onPhoneNumberVerified(phoneNumber, bSuccess, msg);
            if (bSuccess)
                keyboard.reportMobileAndContent(phoneNumber,
                        keyboard.getContentIdHelper().getContentId());
        } else if (protocol instanceof ReportMobileAndContent) {
            ReportMobileAndContentData data =
                    (ReportMobileAndContentData) protocol.getData();
            boolean bSuccess = data.isSuccess();
            String phoneNumber = LoginInfoUtil.getLoginPhoneNumber(keyboard.getContext());
            if (null != keyboard.reportMobileAndContentListener)
                keyboard.reportMobileAndContentListener.onReportMobileAndContent(bSuccess,
                        phoneNumber, data.getMessage());
        } else if (protocol instanceof GetUserInfo) {
            UserInfoData data = (UserInfoData) protocol.getData();
            if (null != keyboard.userInfoListener)
                keyboard.userInfoListener.onUserInfo(null != data, data);
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // Code-request and verification failures produce only a log line, so the verified listener
        // is not called for them.
        if (protocol instanceof GetVerificationCode) {
            Log.w(NumberKeyboard.class.getSimpleName(),
                    " onProtocolFailed() GetVerificationCode failed");
        } else if (protocol instanceof VerifyMobileNumber) {
            Log.w(NumberKeyboard.class.getSimpleName(),
                    " onProtocolFailed() VerifyMobileNumber failed");
        } else if (protocol instanceof ReportMobileAndContent) {
            if (null != keyboard.reportMobileAndContentListener)
                keyboard.reportMobileAndContentListener.onReportMobileAndContent(false, "", "");
        } else if (protocol instanceof GetUserInfo) {
            if (null != keyboard.userInfoListener)
                keyboard.userInfoListener.onUserInfo(false, null);
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        if (protocol instanceof GetVerificationCode) {
            Log.w(NumberKeyboard.class.getSimpleName(),
                    " onHttpFailed() GetVerificationCode failed");
        } else if (protocol instanceof VerifyMobileNumber) {
            Log.w(NumberKeyboard.class.getSimpleName(),
                    " onHttpFailed() VerifyMobileNumber failed");
        } else if (protocol instanceof ReportMobileAndContent) {
            if (null != keyboard.reportMobileAndContentListener)
                keyboard.reportMobileAndContentListener.onReportMobileAndContent(false, "", "");
        } else if (protocol instanceof GetUserInfo) {
            if (null != keyboard.userInfoListener)
                keyboard.userInfoListener.onUserInfo(false, null);
        }
    }
}
