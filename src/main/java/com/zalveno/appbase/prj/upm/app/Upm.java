/*
 * Wraps a client for a UPM account and payment server. It builds request protocols (device
 * register, login, token renew, plus any protocol passed to send), tags each one with the caller's
 * IUpmCallback and sends it through one AppBaseHandler. The handler is built with this object as
 * its IAppBaseCallback, whose result methods are implemented below. A successful response can be
 * intercepted before it reaches the caller: an empty stored device id or a response version of "0"
 * triggers a re-login, and response code 12 triggers a token renew, after which the same protocol
 * is sent again. Device id, token, user key, phone, password and related values persist in the
 * "Prefs_UPM" preferences, and the callback's hasRetryLeft limits how often these automatic
 * retries run.
 */
package com.zalveno.appbase.prj.upm.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.upm.model.AccountLoginData;
import com.zalveno.appbase.prj.upm.model.AccountRegisterData;
import com.zalveno.appbase.prj.upm.model.BuyGoodData;
import com.zalveno.appbase.prj.upm.model.CapitalAccountOverviewData;
import com.zalveno.appbase.prj.upm.model.ChangePasswordData;
import com.zalveno.appbase.prj.upm.model.CheckADFreeData;
import com.zalveno.appbase.prj.upm.model.CheckLoginStateData;
import com.zalveno.appbase.prj.upm.model.CheckOrderStateData;
import com.zalveno.appbase.prj.upm.model.CheckUserMarketingPlanData;
import com.zalveno.appbase.prj.upm.model.ConsumeQueryData;
import com.zalveno.appbase.prj.upm.model.EnquiryData;
import com.zalveno.appbase.prj.upm.model.LoginData;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;
import com.zalveno.appbase.prj.upm.model.ModelBase;
import com.zalveno.appbase.prj.upm.model.PlayMediaStateData;
import com.zalveno.appbase.prj.upm.model.PrePaymentData;
import com.zalveno.appbase.prj.upm.model.RechargeCardData;
import com.zalveno.appbase.prj.upm.model.RegisterData;
import com.zalveno.appbase.prj.upm.model.SyncAccountData;
import com.zalveno.appbase.prj.upm.model.TokenRenewData;
import com.zalveno.appbase.prj.upm.model.UserLoginData;
import com.zalveno.appbase.prj.upm.model.UserRegisterData;
import com.zalveno.appbase.prj.upm.model.VerifyCodeData;
import com.zalveno.appbase.prj.upm.protocol.AccountLogin;
import com.zalveno.appbase.prj.upm.protocol.AccountRegister;
import com.zalveno.appbase.prj.upm.protocol.BuyGood;
import com.zalveno.appbase.prj.upm.protocol.CapitalAccountOverview;
import com.zalveno.appbase.prj.upm.protocol.CheckADFree;
import com.zalveno.appbase.prj.upm.protocol.CheckLoginState;
import com.zalveno.appbase.prj.upm.protocol.CheckOrderState;
import com.zalveno.appbase.prj.upm.protocol.CheckUserMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.ConsumeQuery;
import com.zalveno.appbase.prj.upm.protocol.Enquiry;
import com.zalveno.appbase.prj.upm.protocol.GetAllMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.GetPartMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.IRequreDeviceId;
import com.zalveno.appbase.prj.upm.protocol.IRequreToken;
import com.zalveno.appbase.prj.upm.protocol.IRequreUserKey;
import com.zalveno.appbase.prj.upm.protocol.IUpmProtocolConfig;
import com.zalveno.appbase.prj.upm.protocol.Login;
import com.zalveno.appbase.prj.upm.protocol.PlayMediaState;
import com.zalveno.appbase.prj.upm.protocol.PrePayment;
import com.zalveno.appbase.prj.upm.protocol.ProtocolBase;
import com.zalveno.appbase.prj.upm.protocol.RechargeCard;
import com.zalveno.appbase.prj.upm.protocol.Register;
import com.zalveno.appbase.prj.upm.protocol.ResetPassword;
import com.zalveno.appbase.prj.upm.protocol.SyncAccount;
import com.zalveno.appbase.prj.upm.protocol.TokenRenew;
import com.zalveno.appbase.prj.upm.protocol.UserLogin;
import com.zalveno.appbase.prj.upm.protocol.UserRegister;
import com.zalveno.appbase.prj.upm.protocol.VerifyCode;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.appbase.utils.Preference;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Protocols should go out through send, login or renewToken so they share this handler and
 * preference store and get their ids filled in and their responses post-processed.
 */
public class Upm implements IAppBaseCallback {
    private Context context;
    private String uid;

    private IUpmProtocolConfig protocolConfig;
    private Preference preference;
    private AppBaseHandler handler;
    /**
     * deviceId, token and userKey cache preference values. Each getter re-reads the preference
     * while its cache is empty, and each save method writes the preference and then the cache.
     */
    private String deviceId;
    private String token;
    private String userKey;
    private String phone;

    /**
     * @param config the UPM server, tvId and siteId; account state is kept in preferences "Prefs_UPM"
     */
    public Upm(Context context, IUpmProtocolConfig config) {
        this.context = context;
        this.protocolConfig = config;
        this.preference = new Preference(context, "Prefs_UPM");
        // Passing this object to the handler as its IAppBaseCallback is what links the handler to
        // onProtocolSucceed, onProtocolFailed and onHttpFailed below.
        this.handler = new AppBaseHandler(this);
    }

    /**
     * Upm stores the callback as the protocol's tag, and every result path casts that tag back to
     * this type. Each onXXX gets a success flag plus the parsed response, which can still carry
     * the server's code and description when the flag is false.
     */
    public static interface IUpmCallback {
        /**
         * @param isSuccessed 是否成功
         * @param price       价格
         * @param planId      活动计划ID
         * @param code        返回码
         * @param msg         返回消息
         */
        @Deprecated
        void onLegacyResult(boolean isSuccessed, double price, String planId,
                            int code, String msg);

        /**
         * 预支付回调
         */
        void onPrePayment(boolean isSuccess, PrePaymentData data);

        /**
         * For an Enquiry response this is called right after onLegacyResult, with the same success
         * flag.
         */
        void onEnquiry(boolean isSuccess, EnquiryData data);


        /**
         * 用户注册回调
         *
         * @param isSuccessed 是否成功
         * @param data        数据
         */
        void onUserRegister(boolean isSuccessed, UserRegisterData data);

        /**
         * 用户登录回调
         *
         * @param isSuccessed 是否成功
         * @param data        数据
         */
        void onUserLogin(boolean isSuccessed, UserLoginData data);

        /**
         * 验证码获取回调
         */
        void onVerifyCode(boolean isSuccessed, VerifyCodeData data);

        /**
         * 检查登录状态回调
         *
         * @param isSuccess 是否成功
         * @param data      返回值
         */
        void onCheckLoginState(boolean isSuccess, CheckLoginStateData data);

        /**
         * 修改密码回调
         */
        void onPasswordChanged(boolean isSuccess, ChangePasswordData data);


        void onRechargeCard(boolean isSuccess, RechargeCardData data);

        void onConsumeQuery(boolean isSuccess, ConsumeQueryData data);

        /**
         * 虚拟货币账户信息回调
         */
        void onCapitalAccountOverview(boolean isSuccess, CapitalAccountOverviewData data);

        /**
         * 获取部分套餐包
         */
        void onPartMarketingPlan(boolean isSuccess, MarketingPlanData data);


        /**
         * 获取全部套餐包
         */
        void onAllMarketingPlan(boolean isSuccess, MarketingPlanData data);


        /**
         * 购买商品接口
         */
        void onBuyGood(boolean isSuccess, BuyGoodData data);

        /**
         * 检查订单状态回调
         */
        void onCheckOrderState(boolean isSuccess, CheckOrderStateData data);

        /**
         * 播放鉴权接口
         */
        void onPlayMediaState(boolean isSuccess, PlayMediaStateData data);

        /**
         * 检查用户营销计划  包月用户查询接口
         */
        void onCheckUserMarketingPlan(boolean isSuccess, CheckUserMarketingPlanData data);

        /**
         * The flag is also true for response code 120, in which case Upm keeps the previously
         * stored token and user key.
         */
        void onTokenRenew(boolean isSuccess, TokenRenewData data);

        void onCheckADFree(boolean isSuccess, CheckADFreeData data);

        void onAccountLogin(boolean isSuccess, AccountLoginData data);

        void onAccountRegister(boolean isSuccess, AccountRegisterData data);

        void onSyncAccount(boolean isSuccess, SyncAccountData data);

        /**
         * On success deviceId is the id just saved. When registration finally fails, it is the
         * value read back after the stored id was cleared, and onLoginResult(false, ...) follows
         * immediately.
         */
        void onRegisterResult(boolean isSuccessed, String deviceId, int status, String msg);

        /**
         * Besides Login responses, this also reports Register failures. onProtocolFailed calls it
         * with null keys and status -1 for both Login and Register.
         */
        void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg);

        /**
         * Upm calls this only after every other condition for an automatic retry holds. The
         * adapter's version counts down on each call, so a call uses up one retry.
         */
        boolean hasRetryLeft();

        /**
         * Called only when an automatic token renew failed. Returning false makes Upm deliver the
         * original code-12 response through the normal onXXX method.
         */
        boolean handleExpiredToken(AppBaseHandler handler, IProtocol protocol);
    }

    /**
     * Gives no-op defaults so callers override only the callbacks they need. Each instance has its
     * own retry budget, shared by every register, login, re-login and renew retry that uses this
     * instance as its tag.
     */
    public static class UpmCallbackAdapter implements IUpmCallback {

        private int retryCount = 3;

        @Override
        @Deprecated
        public void onLegacyResult(boolean isSuccessed, double price, String planId, int code, String msg) {

        }

        @Override
        public void onPrePayment(boolean isSuccess, PrePaymentData data) {

        }

        @Override
        public void onEnquiry(boolean isSuccess, EnquiryData data) {

        }

        @Override
        public void onUserRegister(boolean isSuccessed, UserRegisterData data) {

        }

        @Override
        public void onUserLogin(boolean isSuccessed, UserLoginData data) {

        }

        @Override
        public void onVerifyCode(boolean isSuccessed, VerifyCodeData data) {

        }

        @Override
        public void onCheckLoginState(boolean isSuccess, CheckLoginStateData data) {

        }

        @Override
        public void onPasswordChanged(boolean isSuccess, ChangePasswordData data) {

        }

        @Override
        public void onRechargeCard(boolean isSuccess, RechargeCardData data) {

        }

        @Override
        public void onConsumeQuery(boolean isSuccess, ConsumeQueryData data) {

        }

        @Override
        public void onCapitalAccountOverview(boolean isSuccess, CapitalAccountOverviewData data) {

        }

        @Override
        public void onPartMarketingPlan(boolean isSuccess, MarketingPlanData data) {

        }

        @Override
        public void onAllMarketingPlan(boolean isSuccess, MarketingPlanData data) {

        }

        @Override
        public void onBuyGood(boolean isSuccess, BuyGoodData data) {

        }

        @Override
        public void onCheckOrderState(boolean isSuccess, CheckOrderStateData data) {

        }

        @Override
        public void onPlayMediaState(boolean isSuccess, PlayMediaStateData data) {

        }

        @Override
        public void onCheckUserMarketingPlan(boolean isSuccess, CheckUserMarketingPlanData data) {

        }


        @Override
        public void onTokenRenew(boolean isSuccess, TokenRenewData data) {

        }

        @Override
        public void onCheckADFree(boolean isSuccess, CheckADFreeData data) {
        }

        @Override
        public void onAccountLogin(boolean isSuccess, AccountLoginData data) {

        }

        @Override
        public void onAccountRegister(boolean isSuccess, AccountRegisterData data) {

        }

        @Override
        public void onSyncAccount(boolean isSuccess, SyncAccountData data) {

        }

        @Override
        public void onRegisterResult(boolean isSuccessed, String deviceId, int status, String msg) {

        }

        @Override
        public void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg) {

        }

        @Override
        public boolean hasRetryLeft() {
            // The count drops before the comparison. From 3, the first call gives 2 > 0 (true),
            // the second gives 1 > 0 (true), the third gives 0 > 0 (false), and later calls stay
            // false. So each adapter allows two retries.
            return --retryCount > 0;
        }

        @Override
        public boolean handleExpiredToken(AppBaseHandler handler, IProtocol protocol) {
            // Returning false makes handleExpiredToken below fall back to dispatchSuccess, which
            // hands the code-12 response to the matching onXXX callback.
            Log.i("Upm", "handleExpiredToken's been ignored, client should check the onXXXX callbacks for expiration code 12. " + protocol);
            return false;
        }
    }

    /**
     * Reads this app's own label from the PackageManager. Returns null when the package lookup
     * fails, and Register receives that null as is.
     */
    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.applicationInfo
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return null;
    }

    /**
     * Like getAppName, this returns null if the own-package lookup throws NameNotFoundException.
     */
    private String getAppVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return null;
    }

    /**
     * Describes the device to the server. The Register response is handled in dispatchSuccess,
     * which saves the returned device id and then calls login with the same callback, so one login
     * call can turn into register followed by login.
     */
    @SuppressLint("NewApi")
    private void registerDevice(final IUpmCallback upmCallback) {
        // The MAC addresses come from NetUtils for the wlan0 and eth0 interfaces. The memory size
        // is the kB figure from readTotalMemory, which is 0 when it can't be read.
        Register register = new Register(context, protocolConfig)
                .setDevice(android.os.Build.DEVICE)
                .setMemSize(readTotalMemory())
                .setChip(android.os.Build.BOARD)
                .setWifiMac(NetUtils.getMacAddress("wlan0"))
                .setEth0Mac(NetUtils.getMacAddress("eth0"))
                .setCpuSerial(android.os.Build.CPU_ABI)
                .setAndroidVersion(android.os.Build.VERSION.RELEASE)
                .setAppName(getAppName(context))
                .setAppVersion(getAppVersionName(context))
                .setManufacturer(android.os.Build.MANUFACTURER)
                .setRegisterIp(NetUtils.getIpAddress(true));
        // dispatchSuccess and onProtocolFailed find the caller's callback only through this tag.
        register.setTag(upmCallback);
        register.send(handler);
    }

    /**
     * Returns the first number of /proc/meminfo's first line, taken between ':' and the first 'k'.
     * It returns 0 when the file can't be read, the line is missing, or ':' doesn't come before
     * 'k'.
     */
    private long readTotalMemory() {
        long result = 0;
        String line = null;
        BufferedReader br = null;
        try {
            // Only the first line is read, through an 8-character buffer. Read errors are printed
            // and leave line null.
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            line = br.readLine();
        } catch (FileNotFoundException ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            // The reader is closed here on both the normal and the exception path. A failed close
            // is only printed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // first line of /proc/meminfo, e.g. "MemTotal:  1024 kB"
        if (line != null) {
            int startIndex = line.indexOf(':');
            int endIndex = line.indexOf('k');
            // Example: for "MemTotal:  1024 kB", ':' is at index 8 and 'k' at 16. substring(9, 16)
            // is "  1024 ", which trims to 1024. "MemTotal" contains no 'k', so the first 'k' is
            // the one in "kB".
            if (startIndex >= 0 && startIndex < endIndex) {
                result = Integer.parseInt(line.substring(startIndex + 1, endIndex)
                        .trim());
            }
        }

        return result;
    }

    /**
     * An empty id counts as missing, so the preference is read again on every call until a real id
     * is saved. An empty result makes login register the device first.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = preference.getString("KEY_DEVICE_ID");
        }
        return deviceId;
    }

    /**
     * Handles response code 12. It renews the token, puts the new token and user key into the same
     * protocol and sends it again. Returns true when it has taken over the response, so
     * onProtocolSucceed must not dispatch it.
     */
    private boolean handleExpiredToken(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        ModelBase modelBase = (ModelBase) protocol.getData();
        // A TokenRenew is excluded so that a code 12 on the renew itself can't start another
        // renew. hasRetryLeft is evaluated last, so it only spends budget when the other
        // conditions already hold.
        if (12 == modelBase.getCode()
                && (!(protocol instanceof TokenRenew))
                && upmCallback != null && upmCallback.hasRetryLeft()) {
            Log.i("Upm", "we got expired token, let's renew it. " + protocol);
            // A fresh adapter keeps the renew result away from the caller's callback and has its
            // own retry budget. The caller's budget is still the one checked when the re-sent
            // protocol returns 12 again.
            renewToken(new UpmCallbackAdapter() {
                @Override
                public void onTokenRenew(boolean isSuccess, TokenRenewData data) {
                    // isSuccess is also true for code 120. Then the token was not replaced, and
                    // the re-send uses the stored token.
                    if (isSuccess) {
                        // The protocol keeps its original tag, so the re-sent request's result
                        // still reaches the caller's callback.
                        if (protocol instanceof IRequreUserKey) {
                            ((IRequreUserKey) protocol).withUserKey(getUserKey());
                        }
                        if (protocol instanceof IRequreToken) {
                            ((IRequreToken) protocol).withToken(getToken());
                        }
                        Log.i("Upm", "auto-renew succeed, let's re-execute the protocol. " + protocol);
                        // The re-sent response passes through onProtocolSucceed again. Another
                        // code 12 repeats this path until the caller's hasRetryLeft returns false.
                        protocol.send(handler);
                    } else {
                        Log.e("Upm", "auto-renew failed! " + protocol);
                        // The caller's handleExpiredToken can take over. If it returns false, the
                        // original code-12 response is delivered as a normal result.
                        if (upmCallback != null && !upmCallback.handleExpiredToken(handler, protocol)) {
                            dispatchSuccess(protocol);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A response whose ProtocolBase version is "0", while encryption is enabled, makes Upm log in
     * again so that Login's dispatch stores a new public key and encryptV, then sends the protocol
     * again. Register and Login are excluded because they are the requests that fetch the key.
     * SyncAccount is excluded as well.
     */
    private boolean reloginForPublicKey(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        if ((!protocolConfig.isEncryptDisabled()) &&
                (!(protocol instanceof Register))
                && (!(protocol instanceof Login))
                && (!(protocol instanceof SyncAccount))
                && "0".equals(((ProtocolBase) protocol).getVersion())
                && upmCallback != null && upmCallback.hasRetryLeft()) {
            Log.i("Upm", "we got V==0 from server, let's re-login to get the new public key. " + protocol);
            login(new UpmCallbackAdapter() {
                @Override
                public void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg) {
                    super.onLoginResult(isSuccessed, encryptV, publicKey, status, msg);

                    if (isSuccessed) {
                        // The device id is refilled because the login may have registered the
                        // device again and got a different id.
                        if (protocol instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) protocol).withDeviceId(getDeviceId());
                        }
                        Log.i("Upm", "auto re-login succeed, let's re-execute the protocol. " + protocol);
                        protocol.send(handler);
                    } else {
                        Log.e("Upm", "auto re-login failed! " + protocol);
                        // If the re-login fails, the response already received is delivered as is,
                        // through the normal dispatch.
                        dispatchSuccess(protocol);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Saving "" clears both the preference and the cache, so the next login starts with Register.
     */
    private void saveDeviceId(String deviceId) {
        preference.putString("KEY_DEVICE_ID", deviceId);
        this.deviceId = deviceId;
    }

    /**
     * Runs first in onProtocolSucceed. A response for any request other than Register or Login
     * that arrives with no stored device id starts a login. Since the id is empty, that login
     * registers first, then logs in, and the adapter re-sends the protocol with the new id.
     */
    private boolean reloginForEmptyDeviceId(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        if (!(protocol instanceof Register)
                && !(protocol instanceof Login)
                && TextUtils.isEmpty(getDeviceId())
                && upmCallback != null && upmCallback.hasRetryLeft()) {
            Log.i("Upm", "we got empty deviceId, let's re-login to get the new deviceId. " + protocol);
            login(new UpmCallbackAdapter() {
                @Override
                public void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg) {
                    super.onLoginResult(isSuccessed, encryptV, publicKey, status, msg);
                    if (isSuccessed) {
                        if (protocol instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) protocol).withDeviceId(getDeviceId());
                        }
                        Log.i("Upm", "auto re-login succeed, let's re-execute the protocol. " + protocol);
                        protocol.send(handler);
                    } else {
                        Log.e("Upm", "auto re-login failed! " + protocol);
                        dispatchSuccess(protocol);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Delivers a response once no retry has taken it over. Each branch usually treats code 0 as
     * success, stores any state before calling back so the callback can read it through the
     * getters, and skips the callback when the tag is null.
     */
    private void dispatchSuccess(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        // Register accepts codes 0 and 130. A success still counts as failed when the returned
        // device id is empty, and control then falls through to the failure handling below.
        if (protocol instanceof Register) {
            RegisterData data = (RegisterData) protocol.getData();
            if (data.getCode() == 0
                    || data.getCode() == 130) {
                saveDeviceId(data.getDeviceId());
                if (!TextUtils.isEmpty(getDeviceId())) {
                    if (upmCallback != null) {
                        upmCallback.onRegisterResult(true, getDeviceId(), data.getCode(), data.getDescription());
                    }
                    // Chains straight into login with the same callback, so the caller sees
                    // onRegisterResult(true, ...) and later onLoginResult.
                    login(upmCallback);
                    return;
                } else {
                    Log.e("Upm", "RegisterData.getDeviceId() is Empty!");
                }
            }
            // Clearing the id means the retry login below registers again. The retry spends one
            // unit of the callback's budget.
            saveDeviceId("");
            if (upmCallback != null) {
                if (upmCallback.hasRetryLeft()) {
                    Log.i("Upm", "register failed, let's try register one more time.");
                    login(upmCallback);
                    return;
                }
                upmCallback.onRegisterResult(false, getDeviceId(), data.getCode(), data.getDescription());
                upmCallback.onLoginResult(false, null, null, data.getCode(), data.getDescription());
            }
            return;
        } else if (protocol instanceof Login) {
            // Login success stores encryptV and the public key both in "Prefs_UPM" and through
            // ProtocolBase. The public key goes to ProtocolBase only when it is non-empty, and an
            // empty encryptV is stored there as "0".
            LoginData data = (LoginData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (isSuccess) {
                preference.putString("KEY_ENCRYPTV", data.getEncryptV());
                preference.putString("KEY_PUBLICKEY", data.getPublicKey());
                if (!TextUtils.isEmpty(data.getPublicKey())) {
                    ProtocolBase.savePublicKey(context, data.getPublicKey());
                }
                ProtocolBase.saveEncryptV(context, TextUtils.isEmpty(data.getEncryptV()) ? "0" : data.getEncryptV());
            } else {
                // A failed login also clears the device id, so a retry through login registers the
                // device again.
                preference.putString("KEY_ENCRYPTV", "");
                preference.putString("KEY_PUBLICKEY", "");
                saveDeviceId("");
            }
            if (upmCallback != null) {
                // Only a failed login is retried, and the callback hears nothing until the retries
                // end or one succeeds.
                if (!isSuccess && upmCallback.hasRetryLeft()) {
                    Log.i("Upm", "login failed, let's try login one more time.");
                    login(upmCallback);
                    return;
                }
                upmCallback.onLoginResult(isSuccess, data.getEncryptV(), data.getPublicKey(), data.getCode(), data.getDescription());
            }
            return;
        } else if (protocol instanceof Enquiry) {
            // Both Enquiry callbacks fire for the same response. The legacy one receives price and
            // planId taken from the data.
            EnquiryData data = (EnquiryData) protocol.getData();
            if (upmCallback != null) {
                upmCallback.onLegacyResult(data.getCode() == 0, data.getPrice(), data.getPlanId(), data.getCode(), data.getDescription());
                upmCallback.onEnquiry(data.getCode() == 0, data);
            }
            return;
        } else if (protocol instanceof UserRegister) {
            // The token and user key are saved on success and cleared otherwise. On success the
            // phone and password come from the request object, not from the response, and the
            // saved uid is cleared.
            UserRegisterData data = (UserRegisterData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            saveToken(isSuccess ? data.getToken() : "");
            saveUserKey(isSuccess ? data.getUserKey() : "");
            uid = isSuccess ? data.getExpireTime() : "";
            if (isSuccess) {
                savePhone(((UserRegister) protocol).getPhone());
                savePassword(((UserRegister) protocol).getPassword());
                saveUid("");
            }
            if (upmCallback != null) {
                upmCallback.onUserRegister(isSuccess, data);
            }
        } else if (protocol instanceof UserLogin) {
            // Same as UserRegister, except that a successful UserLogin also clears the stored
            // username and message code.
            UserLoginData data = (UserLoginData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            saveToken(isSuccess ? data.getToken() : "");
            saveUserKey(isSuccess ? data.getUserKey() : "");
            uid = isSuccess ? data.getExpireTime() : "";
            if (isSuccess) {
                savePhone(((UserLogin) protocol).getPhone());
                savePassword(((UserLogin) protocol).getPassword());
                saveUid("");
                saveUsername("");
                saveMessageCode("");
            }
            if (upmCallback != null) {
                upmCallback.onUserLogin(isSuccess, data);
            }
        } else if (protocol instanceof VerifyCode) {
            VerifyCodeData data = (VerifyCodeData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onVerifyCode(isSuccess, data);
            }
        } else if (protocol instanceof CheckLoginState) {
            // The username is cleared first and restored only from a non-empty response name. On
            // success the phone is cleared, and the uid and function code are taken from the
            // request.
            CheckLoginStateData data = (CheckLoginStateData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            saveToken(isSuccess ? data.getToken() : "");
            saveUserKey(isSuccess ? data.getUserKey() : "");
            uid = isSuccess ? data.getExpireTime() : "";
            saveUsername("");
            if (isSuccess) {
                savePhone("");
                saveUid(((CheckLoginState) protocol).getUid());
                saveMessageCode(((CheckLoginState) protocol).getFunctionCode());
                if (!TextUtils.isEmpty(data.getUserName())) {
                    saveUsername(data.getUserName());
                }
            }
            if (upmCallback != null) {
                upmCallback.onCheckLoginState(isSuccess, data);
            }
        } else if (protocol instanceof ResetPassword) {
            // The new password from the request is stored only when the reset succeeds.
            ChangePasswordData data = (ChangePasswordData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (isSuccess) {
                savePassword(((ResetPassword) protocol).getNewPassword());
            }
            if (upmCallback != null) {
                upmCallback.onPasswordChanged(isSuccess, data);
            }
        } else if (protocol instanceof RechargeCard) {
            // This branch and those from here through AccountRegister only map code 0 to the
            // success flag and store nothing.
            RechargeCardData data = (RechargeCardData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onRechargeCard(isSuccess, data);
            }
        } else if (protocol instanceof ConsumeQuery) {
            ConsumeQueryData data = (ConsumeQueryData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onConsumeQuery(isSuccess, data);
            }
        } else if (protocol instanceof CapitalAccountOverview) {
            CapitalAccountOverviewData data = (CapitalAccountOverviewData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onCapitalAccountOverview(isSuccess, data);
            }
        } else if (protocol instanceof GetPartMarketingPlan) {
            MarketingPlanData data = (MarketingPlanData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onPartMarketingPlan(isSuccess, data);
            }
        } else if (protocol instanceof GetAllMarketingPlan) {
            MarketingPlanData data = (MarketingPlanData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onAllMarketingPlan(isSuccess, data);
            }
        } else if (protocol instanceof BuyGood) {
            BuyGoodData data = (BuyGoodData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onBuyGood(isSuccess, data);
            }
        } else if (protocol instanceof CheckOrderState) {
            CheckOrderStateData data = (CheckOrderStateData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onCheckOrderState(isSuccess, data);
            }
        } else if (protocol instanceof PlayMediaState) {
            PlayMediaStateData data = (PlayMediaStateData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onPlayMediaState(isSuccess, data);
            }
        } else if (protocol instanceof CheckUserMarketingPlan) {
            CheckUserMarketingPlanData data = (CheckUserMarketingPlanData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onCheckUserMarketingPlan(isSuccess, data);
            }
        } else if (protocol instanceof TokenRenew) {
            // Code 0 stores the new token and user key. Code 120 is also reported as success, but
            // nothing is stored, so the old values stay.
            TokenRenewData data = (TokenRenewData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (isSuccess) {
                saveToken(data.getToken());
                saveUserKey(data.getUserKey());
            }

            boolean isUseOldToken = 120 == data.getCode();

            if (upmCallback != null) {
                upmCallback.onTokenRenew(isSuccess || isUseOldToken, data);
            }
        } else if (protocol instanceof CheckADFree) {
            CheckADFreeData data = (CheckADFreeData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onCheckADFree(isSuccess, data);
            }

        } else if (protocol instanceof AccountLogin) {
            AccountLoginData data = (AccountLoginData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onAccountLogin(isSuccess, data);
            }
        } else if (protocol instanceof AccountRegister) {
            AccountRegisterData data = (AccountRegisterData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;
            if (upmCallback != null) {
                upmCallback.onAccountRegister(isSuccess, data);
            }
        } else if (protocol instanceof SyncAccount) {
            // Like the user login branches, SyncAccount saves the returned token and user key on
            // success and clears both otherwise.
            SyncAccountData data = (SyncAccountData) protocol.getData();
            boolean isSuccess = data.getCode() == 0;

            saveToken(isSuccess ? data.getToken() : "");
            saveUserKey(isSuccess ? data.getUserKey() : "");

            if (upmCallback != null) {
                upmCallback.onSyncAccount(isSuccess, data);
            }
        } else if (protocol instanceof PrePayment) {
            // PrePayment counts both 0 and 519 as success.
            PrePaymentData data = (PrePaymentData) protocol.getData();
            boolean isSuccess = data.getCode() == 0 || 519 == data.getCode();
            if (upmCallback != null) {
                upmCallback.onPrePayment(isSuccess, data);
            }
        }
    }

    /**
     * Writes only the preference. There is no cached field for the password.
     */
    private void savePassword(String password) {
        preference.putString("KEY_PASSWORD", password);
    }

    /**
     * The checks run in a fixed order: empty device id, then version "0", then code 12. The first
     * one that returns true owns the response, because it will re-send the protocol or deliver it
     * later. The empty-id check comes first because a re-login without an id registers the device
     * before anything else can work.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (reloginForEmptyDeviceId(protocol)
                || reloginForPublicKey(protocol)
                || handleExpiredToken(protocol)) {
            return;
        }
        dispatchSuccess(protocol);
    }

    /**
     * Writes only the preference. The uid field above is set separately in dispatchSuccess.
     */
    private void saveUid(String uid) {
        preference.putString("KEY_UID", uid);
    }

    /**
     * The HTTP-level counterpart of reloginForPublicKey. HTTP codes 470 (CRYPT_FAIL) and 471
     * (NOT_ALLOW_NOT_CRYPT_CONTENT) lead to a re-login for a new key and a re-send. This path has
     * no usable parsed response, so a failed re-login reports through onProtocolFailed instead of
     * dispatchSuccess.
     */
    private boolean reloginForCryptError(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        if (!(protocol instanceof Register)
                && !(protocol instanceof Login)
                && (470 == protocol.getCode()
                    || 471 == protocol.getCode())
                && upmCallback != null && upmCallback.hasRetryLeft()) {
            Log.i("Upm", "we got " + protocol.getCode() + " from server, let's re-login to get the new public key. " + protocol);
            login(new UpmCallbackAdapter() {
                @Override
                public void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg) {
                    super.onLoginResult(isSuccessed, encryptV, publicKey, status, msg);

                    if (isSuccessed) {
                        if (protocol instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) protocol).withDeviceId(getDeviceId());
                        }
                        Log.i("Upm", "auto re-login succeed, let's re-execute the protocol. " + protocol);
                        protocol.send(handler);
                    } else {
                        Log.e("Upm", "auto re-login failed! " + protocol);
                        onProtocolFailed(protocol);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The callback eventually gets onLoginResult, either from the Login or Register branches of
     * dispatchSuccess or from onProtocolFailed. With no stored id, the Register result calls this
     * method again once an id is saved.
     */
    @SuppressLint("NewApi")
    public void login(IUpmCallback upmCallback) {
        if (TextUtils.isEmpty(getDeviceId())) {
            registerDevice(upmCallback);
        } else {
            Login login = new Login(context, protocolConfig)
                    .setDeviceId(getDeviceId())
                    .setMac(NetUtils.getMacAddress("eth0"));
            login.setTag(upmCallback);
            login.send(handler);
        }
    }

    /**
     * Public so callers can set or clear the user key. dispatchSuccess also uses it after user
     * login, check-login and renew responses.
     */
    public void saveUserKey(String userKey) {
        preference.putString("KEY_USERKEY", userKey);
        this.userKey = userKey;
    }

    /**
     * Like getDeviceId, an empty cache makes this read the preference again on every call.
     */
    public String getUserKey() {
        if (TextUtils.isEmpty(userKey)) {
            userKey = preference.getString("KEY_USERKEY");
        }
        return userKey;
    }

    /**
     * Reports failure with whatever data the protocol holds, possibly still unparsed. Unlike
     * dispatchSuccess, it calls the tag without a null check, so every protocol reaching this
     * method must carry a callback. Protocol types not listed produce no callback.
     */
    @Override
    public void onProtocolFailed(IProtocol protocol) {
        IUpmCallback upmCallback = (IUpmCallback) ((Protocol) protocol).getTag();
        if (protocol instanceof Enquiry) {
            // The legacy callback gets placeholder values: price 0, an empty planId, code -1 and a
            // null message.
            upmCallback.onLegacyResult(false, 0, "", -1, null);
            upmCallback.onEnquiry(false, (EnquiryData) protocol.getData());
        } else if (protocol instanceof Login || protocol instanceof Register) {
            upmCallback.onLoginResult(false, null, null, -1, null);
        } else if (protocol instanceof UserRegister) {
            upmCallback.onUserRegister(false, (UserRegisterData) protocol.getData());
        } else if (protocol instanceof UserLogin) {
            upmCallback.onUserLogin(false, (UserLoginData) protocol.getData());
        } else if (protocol instanceof VerifyCode) {
            upmCallback.onVerifyCode(false, (VerifyCodeData) protocol.getData());
        } else if (protocol instanceof CheckLoginState) {
            upmCallback.onCheckLoginState(false, (CheckLoginStateData) protocol.getData());
        } else if (protocol instanceof RechargeCard) {
            upmCallback.onRechargeCard(false, (RechargeCardData) protocol.getData());
        } else if (protocol instanceof ConsumeQuery) {
            upmCallback.onConsumeQuery(false, (ConsumeQueryData) protocol.getData());
        } else if (protocol instanceof CapitalAccountOverview) {
            upmCallback.onCapitalAccountOverview(false, (CapitalAccountOverviewData) protocol.getData());
        } else if (protocol instanceof GetPartMarketingPlan) {
            upmCallback.onPartMarketingPlan(false, (MarketingPlanData) protocol.getData());
        } else if (protocol instanceof GetAllMarketingPlan) {
            upmCallback.onAllMarketingPlan(false, (MarketingPlanData) protocol.getData());
        } else if (protocol instanceof BuyGood) {
            upmCallback.onBuyGood(false, (BuyGoodData) protocol.getData());
        } else if (protocol instanceof CheckOrderState) {
            upmCallback.onCheckOrderState(false, (CheckOrderStateData) protocol.getData());
        } else if (protocol instanceof PlayMediaState) {
            upmCallback.onPlayMediaState(false, (PlayMediaStateData) protocol.getData());
        } else if (protocol instanceof CheckUserMarketingPlan) {
            upmCallback.onCheckUserMarketingPlan(false, (CheckUserMarketingPlanData) protocol.getData());
        } else if (protocol instanceof TokenRenew) {
            upmCallback.onTokenRenew(false, (TokenRenewData) protocol.getData());
        } else if (protocol instanceof ResetPassword) {
            upmCallback.onPasswordChanged(false, (ChangePasswordData) protocol.getData());
        } else if (protocol instanceof CheckADFree) {
            upmCallback.onCheckADFree(false, (CheckADFreeData) protocol.getData());
        } else if (protocol instanceof AccountLogin) {
            upmCallback.onAccountLogin(false, (AccountLoginData) protocol.getData());
        } else if (protocol instanceof AccountRegister) {
            upmCallback.onAccountRegister(false, (AccountRegisterData) protocol.getData());
        } else if (protocol instanceof SyncAccount) {
            upmCallback.onSyncAccount(false, (SyncAccountData) protocol.getData());
        } else if (protocol instanceof PrePayment) {
            upmCallback.onPrePayment(false, (PrePaymentData) protocol.getData());
        }
    }

    /**
     * Sends any UPM protocol made with this Upm's context and config: the saved device id, token
     * and user key are filled in where the protocol takes them, and the result comes back through
     * upmCallback (token expiry and key changes are handled on the way).
     */
    public void send(Protocol protocol, IUpmCallback upmCallback) {
        // The ids are filled from the cache or the preferences at send time. The retry paths
        // refill them before re-sending, because they may have changed in between.
        if (protocol instanceof IRequreDeviceId) {
            ((IRequreDeviceId) protocol).withDeviceId(getDeviceId());
        }
        if (protocol instanceof IRequreToken) {
            ((IRequreToken) protocol).withToken(getToken());
        }
        if (protocol instanceof IRequreUserKey) {
            ((IRequreUserKey) protocol).withUserKey(getUserKey());
        }
        protocol.setTag(upmCallback);
        protocol.send(handler);
    }

    /**
     * Uses the stored device id, token and user key. The response is handled by the TokenRenew
     * branch of dispatchSuccess. handleExpiredToken skips TokenRenew, so a code 12 here goes
     * straight to the callback.
     */
    public void renewToken(IUpmCallback upmCallback) {
        TokenRenew renew = new TokenRenew(context, protocolConfig);
        renew.setTag(upmCallback);
        renew.setDeviceId(getDeviceId());
        renew.setToken(getToken());
        renew.setUserKey(getUserKey());
        renew.send(handler);
    }

    /**
     * Called with "" by several dispatch branches to clear the token after a failed login-type
     * response.
     */
    public void saveToken(String token) {
        preference.putString("KEY_TOKEN", token);
        this.token = token;
    }

    /**
     * Like the other getters, an empty cached token makes this re-read the preference.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = preference.getString("KEY_TOKEN");
        }
        return token;
    }

    /**
     * The code names only appear in the log. Of these codes, only 470 and 471 can trigger the
     * re-login in reloginForCryptError, and every other failure goes to onProtocolFailed.
     */
    @Override
    public void onHttpFailed(IProtocol protocol) {
        int code = protocol.getCode();
        String codeName = "";
        switch (code) {
            case 450:
                codeName = "MISS_REQUIRED_ATTR";
                break;
            case 451:
                codeName = "INVALID_REQUIRED_ATTR";
                break;
            case 452:
                codeName = "UNKNOWN_CONTENT_TYPE";
                break;
            case 453:
                codeName = "EMPTY_CONTENT";
                break;
            case 470:
                codeName = "CRYPT_FAIL";
                break;
            case 471:
                codeName = "NOT_ALLOW_NOT_CRYPT_CONTENT";
                break;
            default:
                codeName = "UNKNOWN ERROR";
                break;
        }
        Log.e("Upm", "onHttpFailed: " + protocol.getCode() + " " + codeName + " " + protocol);

        // When a crypt re-login has been started, its adapter sends the protocol again or reports
        // the failure, so nothing more is done here.
        if (reloginForCryptError(protocol)) {
            return;
        }
        onProtocolFailed(protocol);
    }

    /**
     * Updates both the preference and the phone field, like the other save methods.
     */
    public void savePhone(String phone) {
        preference.putString("KEY_PHONE", phone);
        this.phone = phone;
    }

    /**
     * Holds the function code that a successful CheckLoginState request carried. Other dispatch
     * branches clear it.
     */
    public void saveMessageCode(String code) {
        preference.putString("KEY_MESSAGE_CODE", code);
    }

    /**
     * Writes the "KEY_USERNAME" preference only. The CheckLoginState branch clears it and then
     * refills it from a non-empty response name.
     */
    public void saveUsername(String phone) {
        preference.putString("KEY_USERNAME", phone);
    }
}
