/*
 * Starts phone-verification network requests and switches the keyboard to an info display.
 * verifyMobileNumber, requestVerificationCode and reportMobileAndContent each build a protocol
 * object from the context and the Config instance, then execute it on appBaseHandler.
 * NumberKeyboardCallback reads the package-private header and listener fields when results come
 * back, and so reaches the listeners registered through the setters. The nested interfaces define
 * those callbacks and how the current content id is supplied.
 */
package com.zalveno.qdguanghan.ui;

import android.text.TextUtils;
import android.view.View;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.utils.LoginInfoUtil;

@Deprecated
public class NumberKeyboard extends FocusFrameLayout {
    OnPhoneNumberVerifiedListener phoneNumberVerifiedListener;
    OnUserInfoListener userInfoListener;
    OnReportMobileAndContentListener reportMobileAndContentListener;
    NumberKeyboardHeader header;
    private NumberKeyboardWrapper wrapper;
    private NumberKeyboardInfoView infoView;
    private NumberKeyboardInfoConfirmView infoConfirmView; 
    /**
     * Last known number; when it is empty, showInfoView falls back to the stored login number.
     */
    private String phoneNumber;
    private IContentIdHelper contentIdHelper;
    private AppBaseHandler appBaseHandler;

    protected NumberKeyboard() {
        super(null);
    }

    /**
     * Hides the header and keypad wrapper, then shows the success info with the phone number. It
     * then takes focus and sets the selected index to -1 before refreshing the selection.
     */
    public void showInfoView(String info) {
        header.setVisibility(GONE);
        wrapper.setVisibility(GONE);
        if (TextUtils.isEmpty(phoneNumber))
            phoneNumber = LoginInfoUtil.getLoginPhoneNumber(getContext());
        infoView.showSuccessInfo(phoneNumber, info);
        infoView.show();
        requestFocus();
        setSelectedViewIndex(-1);
        updateSelection();
    }

    public void verifyMobileNumber(String mobile, String code) {
        new VerifyMobileNumber(getContext(), Config.getInstance())
                .setMobile(mobile)
                .setVerificationCode(code)
                .execute(appBaseHandler);
    }

    public void requestVerificationCode(String phoneNumber) {
        new GetVerificationCode(getContext(), Config.getInstance())
                .setMobile(phoneNumber)
                .execute(appBaseHandler);
    }

    /**
     * The handset argument becomes the protocol's mobile number and contentId its content id;
     * NumberKeyboardCallback calls this after a verification passes, using the id from the content
     * id helper.
     */
    public void reportMobileAndContent(String handset, String contentId) {
        new ReportMobileAndContent(getContext(), Config.getInstance())
                .setContentId(contentId)
                .setMobile(handset)
                .execute(appBaseHandler);
    }

    public IContentIdHelper getContentIdHelper() {
        return contentIdHelper;
    }

    public void setIContentIdHelper(
            IContentIdHelper helper) {
        this.contentIdHelper = helper;
    }

    /**
     * Supplies the content id reported with the phone number; it must be set before a verification
     * can pass, since the callback calls it without a null check.
     */
    public interface IContentIdHelper {
        String getContentId();
    }

    /**
     * These setters hand listeners straight to the child views, so those children must exist
     * before the setters are called.
     */
    public void setKnowButtonClickListener(View.OnClickListener l) {
        infoView.setKnowButtonClickListener(l);
    }

    public void setOnConfirmBuyClickListener(NumberKeyboardInfoConfirmView.OnConfirmBuyClickListener listener) {
        infoConfirmView.setOnConfirmBuyClickListener(listener);
    }

    public void setOnPhoneNumberInputCompleteListener(LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener listener) {
        header.setOnPhoneNumberInputCompleteListener(listener);
    }

    public void setOnPhoneNumberVerifiedListener(
            OnPhoneNumberVerifiedListener listener) {
        this.phoneNumberVerifiedListener = listener;
    }

    public void setOnReportMobileAndContentListener(
            OnReportMobileAndContentListener listener) {
        reportMobileAndContentListener = listener;
    }

    public void setOnUserInfoListener(OnUserInfoListener listener) {
        userInfoListener = listener;
    }

    public interface OnUserInfoListener {
        void onUserInfo(boolean bSuccess, UserInfoData data);
    }

    public interface OnReportMobileAndContentListener {
        void onReportMobileAndContent(boolean bSuccess,
                                             String account, String msg);
    }

    public interface OnPhoneNumberVerifiedListener {
        void onPhoneNumberVerified(String phoneNumber, boolean bSuccess,
                                          String msg);
    }
}
