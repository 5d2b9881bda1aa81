/*
 * Drives a phone-number login. The keyboard wrapper feeds typed text to the header, the header
 * holds a reference back to this view, and this view sends verification-code, verify and report
 * requests. One AppBaseHandler receives all their results and updates the header's info text, the
 * saved login state and the phone-verified listener; report replies match no branch and are
 * ignored. verifyMobileNumber records the number before sending because the verify callback reads
 * that field, while the code-request callback reads the header's number when the reply arrives.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.LoginInfoUtil;

/**
 * Phone-number login: the user requests a verification code and then submits it for checking. Both
 * steps send the number currently shown in the keyboard header; the verify result is saved for the
 * number that was sent.
 */
public class LoginView extends LinearLayout {

    private NumberKeyboardHeader keyboardHeader;
    private LoginAndOrderInfoLayout.OnPhoneVerifiedListener phoneVerifiedListener;
    /**
     * Number from the latest verifyMobileNumber call; a later call overwrites it, so overlapping
     * verifies all report the last number.
     */
    private String verifyingPhoneNum;

    public LoginView(Context context) {
        super(context);
        init(context);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_login,this,true);

        keyboardHeader = findViewById(R.id.login_keyboard_header);
        keyboardHeader.setLoginView(this);

        NumberKeyboardWrapper keyboardWrapper = findViewById(R.id.login_keyboard_wrapper);
        // Digits typed on the keyboard wrapper reach the header through the header's text
        // callback.
        keyboardWrapper.setITextCallback(keyboardHeader.getITextCallback());
    }

    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                // The timestamp is keyed by the number in the header when the reply arrives, not
                // by the number passed to requestVerificationCode.
                LoginInfoUtil.saveRequestVerificationCodeTime(getContext(), keyboardHeader.getPhoneNumber(),System.currentTimeMillis());
                keyboardHeader.startCountDown();
                keyboardHeader.showInfo(getContext().getString(R.string.verify_code_receive_tips));
            }else if (protocol instanceof VerifyMobileNumber) {
                VerifyMobileNumberData data = (VerifyMobileNumberData) protocol.getData();
                boolean succeed = data.isSuccess();

                String verifyResultInfo = succeed ? getContext().getString(R.string.verify_success) : getContext().getString(R.string.verify_failed);
                keyboardHeader.showInfo(verifyResultInfo);

                String phoneNum = verifyingPhoneNum;
                // Both outcomes are saved, so a failed verify also records false for that number.
                LoginInfoUtil.saveLoginInfo(getContext(), phoneNum,succeed);
                if(succeed){
                    // Reported with an empty content id; its reply comes back to this handler but
                    // matches no branch.
                    reportMobileAndContent(phoneNum, "");
                }

                if (phoneVerifiedListener != null) {
                    phoneVerifiedListener.onPhoneVerified(phoneNum,succeed,verifyResultInfo);

                }
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                keyboardHeader.showInfo(getContext().getString(R.string.input_error_tips));
            } else if (protocol instanceof VerifyMobileNumber) {
                // Verify failures only log, so the listener gets no onPhoneVerified call on a
                // protocol or HTTP failure.
                Log.w("LoginView", " onProtocolFailed() VerifyMobileNumber failed");
            }
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                // An HTTP failure of the code request only logs and shows no header message,
                // unlike the protocol failure above, which shows input_error_tips.
                Log.w("LoginView", " onHttpFailed() GetVerificationCode failed");
            }else if (protocol instanceof VerifyMobileNumber) {
                Log.w("LoginView", " onHttpFailed() VerifyMobileNumber failed");
            }
        }
    });

    /**
     * 请求 验证码
     */
    public void requestVerificationCode(String phoneNum) {
        new GetVerificationCode(getContext(), Config.getInstance())
                .setMobile(phoneNum)
                .execute(handler);
    }

    /**
     * 校验 手机号和验证码
     */
    public void verifyMobileNumber(String phoneNum, String verificationCode) {
        verifyingPhoneNum = phoneNum;
        new VerifyMobileNumber(getContext(), Config.getInstance())
                .setMobile(phoneNum)
                .setVerificationCode(verificationCode)
                .execute(handler);
    }




    /**
     * 上报用户手机号及内容
     * @param phoneNum 用户手机号
     */
    public void reportMobileAndContent(final String phoneNum, final String uid) {
        // The uid argument is sent as the content id.
        new ReportMobileAndContent(getContext(), Config.getInstance())
                .setContentId(uid)
                .setMobile(phoneNum)
                .execute(handler);
    }




    public void setOnPhoneInputCompleteListener(LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener listener) {
        keyboardHeader.setOnPhoneNumberInputCompleteListener(listener);
    }

    public void setOnPhoneVerifiedListener(LoginAndOrderInfoLayout.OnPhoneVerifiedListener phoneVerifiedListener) {
        this.phoneVerifiedListener = phoneVerifiedListener;
    }






}
