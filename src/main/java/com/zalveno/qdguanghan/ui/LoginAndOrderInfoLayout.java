/*
 * Swaps between a phone-login panel and an order-info panel inside one frame, and fetches sale
 * details and user info over the network. The public show methods first ask LoginInfoUtil whether
 * login is needed; if so, only the login view is shown, otherwise the order view is filled either
 * from a passed content or from a GetSaleDetail request. Each display of sale details also sends a
 * GetUserInfo request for the saved login number, and its outcome goes to the registered
 * OnUserInfoListener. Both requests share one AppBaseHandler that branches on protocol type, and
 * the listener setters forward to the child views created in init.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.LoginInfoUtil;

/**
 * 登录 及 订购信息展示页面
 */

public class LoginAndOrderInfoLayout extends FrameLayout {

    private LoginView loginView;
    private OrderInfoView orderInfoView;
    /**
     * Receives each GetUserInfo outcome; while it is null, those results are dropped.
     */
    private OnUserInfoListener userInfoListener;


    public LoginAndOrderInfoLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LoginAndOrderInfoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginAndOrderInfoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        setBackgroundResource(R.drawable.number_keyboard_bg);
        LayoutInflater.from(context).inflate(R.layout.layout_login_and_order_info,this,true);
        loginView =   findViewById(R.id.login_view);
        orderInfoView = findViewById(R.id.order_info_view);
        // The order view gets a back-reference to this layout.
        orderInfoView.setLoginAndOrderInfoView(this);
    }


    /**
     * Shared callback for both requests; it branches on the protocol's class, so results of any
     * other protocol type passed to it are ignored.
     */
    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                UserInfoData data = (UserInfoData) protocol.getData();

                // success is simply whether the response carried data, so a protocol success with
                // null data still reports false.
                if (userInfoListener != null)
                    userInfoListener.onUserInfo(data != null, data);

            } else if (protocol instanceof GetSaleDetail) {
                GetSaleDetailData data = (GetSaleDetailData) protocol.getData();
                // A successful reply with missing data or content leaves the panels untouched,
                // unlike the failure paths below, which still display the order view.
                if (data != null && data.getContent() != null) {
                    displaySaleDetail(data.getContent());
                }
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                if (userInfoListener != null)
                    userInfoListener.onUserInfo(false, null);
            } else if (protocol instanceof GetSaleDetail) {
                Log.w("LoginAndOrderInfoLayout", "GetSaleDetail protocol fail");
                // displaySaleDetail gets null content, so the order view is still set up and shown
                // and a user-info request still goes out.
                displaySaleDetail((GetSaleDetailData.Content)null);
            }

        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                if (userInfoListener != null)
                    userInfoListener.onUserInfo(false, null);
            } else if (protocol instanceof GetSaleDetail) {
                displaySaleDetail((GetSaleDetailData.Content)null);
            }
        }


    });


    /**
     * Asynchronous: the reply arrives later through handler, which calls displaySaleDetail on
     * success, protocol failure or HTTP failure.
     */
    private void fetchSaleDetail(String contentId) {
        new GetSaleDetail(getContext(),Config.getInstance())
                .setContentId(contentId)
                .execute(handler);
    }


    /**
     * 显示 订购 or 登录 信息
     */
    public void showSaleDetail(GetSaleDetailData.Content content) {
        // Login state is checked on every call, so a logged-out user always lands on the login
        // view whatever content is passed.
        if (LoginInfoUtil.shouldLogin(getContext())) {
            orderInfoView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            displaySaleDetail(content);
        }
    }

    /**
     * 根据 contentId 获取 订购信息
     */
    public void showSaleDetailById(String contentId) {
        if (LoginInfoUtil.shouldLogin(getContext())) {
            orderInfoView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            requestSaleDetail(contentId);
        }
    }

    /**
     * 展示 订购信息
     */
    public void displaySaleDetail(GetSaleDetailData.Content content) {
        // The order view's own visibility is not set here; after showSaleDetail set it GONE, only
        // the calls into OrderInfoView below can bring it back.
        loginView.setVisibility(View.GONE);
        orderInfoView.setupWithDetailData(content);
        orderInfoView.showOrderContent();
        // The delivery address of the signed-in number comes to the order view's user-info listener.
        requestUserInfo(LoginInfoUtil.getLoginPhoneNumber(getContext()));
    }

    /**
     * 根据 contentId 获取 订购信息
     */
    public void requestSaleDetail(String contentId) {
        // Hides login but leaves the order view as it is until the reply arrives and the handler
        // calls displaySaleDetail.
        loginView.setVisibility(View.GONE);
        fetchSaleDetail(contentId);
    }


    public void requestUserInfo(String phoneNum) {
        // A null or empty number skips the request entirely, so the listener hears nothing, not
        // even a failure.
        if (!TextUtils.isEmpty(phoneNum))
            new GetUserInfo(getContext(), Config.getInstance())
                    .setMobile(phoneNum)
                    .execute(handler);
    }


    public void setOnCloseListener(OnCloseListener listener) {
        orderInfoView.setOnCloseListenerListener(listener);
    }

    public void setOnConfirmBuyClickListener(OnConfirmBuyClickListener listener) {
        orderInfoView.setOnConfirmBuyClickListener(listener);
    }

    public void setOnPhoneInputCompleteListener(OnPhoneNumberInputCompleteListener listener) {
        loginView.setOnPhoneInputCompleteListener(listener);
    }

    public void setOnPhoneVerifiedListener(OnPhoneVerifiedListener listener) {
        loginView.setOnPhoneVerifiedListener(listener);
    }


    public void setOnUserInfoListener(OnUserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /**
     * success is false with null userInfo on protocol or HTTP failure, and true only when the
     * reply carried non-null data.
     */
    public interface OnUserInfoListener {
        void onUserInfo(boolean success, UserInfoData userInfo);
    }

    public interface OnPhoneNumberChangeListener {
        void onPhoneNumberChange();
    }

    public interface OnPhoneNumberInputCompleteListener {
        void onPhoneNumberInputComplete(String number);
    }

    public interface OnPhoneVerifiedListener {
        void onPhoneVerified(String phoneNum,boolean success,String msg);
    }

    public interface OnCloseListener{
        void onClose();
    }

    public interface OnConfirmBuyClickListener{
        void onConfirmBuyClick();
    }
}
