/*
 * Wraps a chain of remote requests for one box and user: a membership check, an authorisation
 * check, and a payment flow that creates a trade, pays it, then polls its result until it is paid
 * or the retries run out. Each request is built with tvId and userKey, tagged with the caller's
 * callback and sent through one handler. Results come back to this object's onProtocolSucceed,
 * onProtocolFailed or onHttpFailed, which read the tag back and invoke it. The tradeNo from the
 * last successful create is shared by the close and query requests.
 */
package com.zalveno.appbase.prj.boss.app;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.boss.pay.model.CloseTradeData;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;
import com.zalveno.appbase.prj.boss.pay.model.PayData;
import com.zalveno.appbase.prj.boss.pay.model.QueryPayResultData;
import com.zalveno.appbase.prj.boss.pay.protocol.CloseTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.CreateTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.GetAuthStateProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.PayProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.QueryPayResultProtocol;
import com.zalveno.appbase.prj.boss.user.model.BossVIPData;
import com.zalveno.appbase.prj.boss.user.model.ModelBase;
import com.zalveno.appbase.prj.boss.user.protocol.BossVIPProtocol;
import com.zalveno.appbase.prj.boss.user.protocol.ProtocolBase;

/**
 * The instance hands itself to its own handler, so every request sent here reports back to the
 * three callback methods below, whatever protocol type it is.
 */
public class Boss implements IAppBaseCallback {
    /**
     * Adds no message cases of its own, so each message goes through the base handler's handling
     * with the given callback.
     */
    public static class AppBaseMessageHandler extends AppBaseHandler {
        protected AppBaseMessageHandler(IAppBaseCallback callback) {
            super(callback);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            }
        }

    }

    public interface IMemberCallback {
        void onMemberResult(boolean isMember, String memberId);
    }

    public interface IAuthorizationCallback {
        void onAuthResult(boolean isAuthorized, String authState);
    }

    public interface IPaymentCallback {
        /**
         * The create step reports 2 when the create response has a non-zero code. A failed create
         * or pay request also reports 2, and a failed query reports 1.
         */
        void onPaymentResult(int result); // 0:成功，1:失败，2:创建失败
    }

    public interface IClosePaymentCallback {
        void onClosed(boolean success);
    }

    public interface IMessageCallback {
        void onMessage(int result, String message); // 0:info,1:error

    }

    /**
     * Set only when a create response has code 0. It stays empty until then and is overwritten by
     * each later pay.
     */
    private String tradeNo = "";
    private String tvId = "";
    private String userKey = "";
    private AppBaseHandler handler = new AppBaseMessageHandler(this);
    /**
     * Counts unpaid query answers for the current trade. It is reset each time a pay request
     * succeeds.
     */
    private int payRetryCount = 0;
    /**
     * Optional; while null, notifyInfo and notifyError drop their messages.
     */
    private IMessageCallback messageCallback = null;

    private Context context;

    /**
     * @param tvId    the box id sent as "tvid"
     * @param userKey the user's key on the unified login platform, sent as "userkey"
     */
    public Boss(Context context, String tvId, String userKey) {
        this.context = context;
        this.tvId = tvId;
        this.userKey = userKey;
    }

    public void setMessageCallback(IMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    /** Asks the boss whether the user is a VIP member. */
    public void checkMember(IMemberCallback cb) {
        // The callback rides along as the protocol's tag, which is how the response handling finds
        // out whom to answer.
        new BossVIPProtocol(context).setTvId(tvId).setUserKey(userKey).setTag(cb).send(handler);
    }

    /** Asks for the user's authorisation state. */
    public void checkAuthorization(IAuthorizationCallback cb) {
        new GetAuthStateProtocol(context).setTvId(tvId).setUserKey(userKey).setTag(cb).send(handler);
    }

    /** Creates a trade, pays it and polls its result; cb gets 0 paid, 1 not paid, 2 not created. */
    public void pay(float amount, String subject, IPaymentCallback cb) {
        notifyInfo("创建订单...");
        // Only starts the chain. The CreateTradeProtocol response in onProtocolSucceed sends the
        // pay request, and the pay response starts the polling.
        new CreateTradeProtocol(context).setAmount(amount).setSubject(subject)
                .setTvId(tvId).setUserKey(userKey).setTag(cb).send(handler);
    }

    /** Closes the current trade. */
    public void closePayment(IClosePaymentCallback cb) {
        // Closes whatever tradeNo holds now, which is an empty string if no trade was created yet.
        new CloseTradeProtocol(context).setTradeNo(tradeNo).setTvId(tvId).setUserKey(userKey)
                .setTag(cb).send(handler);
    }

    private void notifyError(String errorMessage) {
        if (messageCallback != null) {
            messageCallback.onMessage(1, errorMessage);
        }
    }

    private void notifyInfo(String infoMessage) {
        if (messageCallback != null) {
            messageCallback.onMessage(0, infoMessage);
        }
    }

    /**
     * Picks the protocol by type and gives its tagged callback a failure value. A tag of the wrong
     * type is skipped without any call, and a protocol type not listed here gets no answer.
     */
    private void handleFailure(IProtocol p) {
        if (p instanceof BossVIPProtocol) {
            Object cb = ((BossVIPProtocol) p).getTag();
            if (cb instanceof IMemberCallback) {
                ((IMemberCallback) cb).onMemberResult(false, "");
            }
        } else if (p instanceof GetAuthStateProtocol) {
            Object cb = ((GetAuthStateProtocol) p).getTag();
            if (cb instanceof IAuthorizationCallback) {
                ((IAuthorizationCallback) cb).onAuthResult(false, "");
            }
        } else if (p instanceof CreateTradeProtocol) {
            Object cb = ((CreateTradeProtocol) p).getTag();
            if (cb instanceof IPaymentCallback) {
                notifyError("订单创建失败，请重试。");
                ((IPaymentCallback) cb).onPaymentResult(2);
            }
        } else if (p instanceof PayProtocol) {
            Object cb = ((PayProtocol) p).getTag();
            if (cb instanceof IPaymentCallback) {
                notifyError("交易创建失败，请重试。");
                ((IPaymentCallback) cb).onPaymentResult(2);
            }
        } else if (p instanceof QueryPayResultProtocol) {
            Object cb = ((QueryPayResultProtocol) p).getTag();
            if (cb instanceof IPaymentCallback) {
                notifyError("交易查询失败，请重试。");
                ((IPaymentCallback) cb).onPaymentResult(1);
            }
        } else if (p instanceof CloseTradeProtocol) {
            Object cb = ((CloseTradeProtocol) p).getTag();
            if (cb instanceof IClosePaymentCallback) {
                notifyError("交易关闭失败，请重试。");
                ((IClosePaymentCallback) cb).onClosed(false);
            }
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol p) {
        if (p instanceof BossVIPProtocol) {
            BossVIPData bvData = (BossVIPData) (p.getData());
            Object cb = ((BossVIPProtocol) p).getTag();
            if (cb instanceof IMemberCallback) {
                ((IMemberCallback) cb).onMemberResult(bvData.getVip(), bvData.getCardNo());
            }
        } else if (p instanceof GetAuthStateProtocol) {
            GetAuthstateData data = (GetAuthstateData) p.getData();
            Object cb = ((GetAuthStateProtocol) p).getTag();
            if (cb instanceof IAuthorizationCallback) {
                ((IAuthorizationCallback) cb).onAuthResult(data.isSuccess(),
                        data.getAuthState());
            }
        } else if (p instanceof CreateTradeProtocol) {
            CreateTradeData data = (CreateTradeData) p.getData();
            // The server's message goes out through the error channel even when the code is 0.
            notifyError(data.getMessage());
            Object cb = ((CreateTradeProtocol) p).getTag();
            // Only code 0 stores the trade number and moves on to payment, so the pay and query
            // requests use the trade just created.
            if (data.getCode() == 0) {
                notifyInfo("创建交易...");
                tradeNo = data.getTradeNo();
                new PayProtocol(context).setTradeNo(data.getTradeNo())
                        .setTvId(tvId).setUserKey(userKey).setTag(cb)
                        .send(handler);
            } else {
                if (cb instanceof IPaymentCallback) {
                    ((IPaymentCallback) cb).onPaymentResult(2);
                }
            }
        } else if (p instanceof PayProtocol) {
            notifyError((((PayData) p.getData()).getMessage()));
            // Resetting here gives each payment a fresh retry budget for its polling.
            payRetryCount = 0;
            Object cb = ((PayProtocol) p).getTag();
            queryPayResult((IPaymentCallback) cb);
        } else if (p instanceof QueryPayResultProtocol) {
            QueryPayResultData queryData = (QueryPayResultData) p.getData();
            notifyError(queryData.getMessage());
            Object cb = ((QueryPayResultProtocol) p).getTag();
            if (queryData.getCode() == 0) {
                if (cb instanceof IPaymentCallback) {
                    ((IPaymentCallback) cb).onPaymentResult(0);
                }
            } else if (payRetryCount++ > 3) {
                if (cb instanceof IPaymentCallback) {
                    ((IPaymentCallback) cb).onPaymentResult(1);
                }
            } else {
                // Retries go through the same handler after a 3000 ms delay, so they reach the
                // callback the same way the first query does.
                handler.postDelayed(() -> queryPayResult((IPaymentCallback) cb), 3000);
            }
        } else if (p instanceof CloseTradeProtocol) {
            CloseTradeData closeData = (CloseTradeData) p.getData();
            notifyError(closeData.getMessage());
            Object cb = ((CloseTradeProtocol) p).getTag();
            if (closeData.getCode() == 0) {
                ((IClosePaymentCallback) cb).onClosed(true);
            } else {
                ((IClosePaymentCallback) cb).onClosed(false);
            }
        }
    }

    /**
     * Public, so a caller may poll again. It always asks about the current tradeNo, not a trade
     * number passed in.
     */
    public void queryPayResult(IPaymentCallback cb) {
        notifyInfo("查询支付...");
        new QueryPayResultProtocol(context).setTradeNo(tradeNo).setTvId(tvId)
                .setUserKey(userKey).setTag(cb).send(handler);
    }

    @Override
    public void onProtocolFailed(IProtocol p) {

        // User requests and pay requests come from two separate ProtocolBase families with
        // different model types, so the text for the short toast is read differently in each
        // branch.
        if (p instanceof ProtocolBase) {
            ModelBase data = (ModelBase) p.getData();
            Toast.makeText(context, "onProtocolFailed: " + data.getCheckMessage(),
                    Toast.LENGTH_SHORT).show();
        } else if (p instanceof com.zalveno.appbase.prj.boss.pay.protocol.ProtocolBase) {
            com.zalveno.appbase.prj.boss.pay.model.ModelBase data = (com.zalveno.appbase.prj.boss.pay.model.ModelBase) p.getData();
            Toast.makeText(context, "onProtocolFailed: " + data.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs for every failed protocol, after the toast, so the caller's callback still gets its
        // failure value.
        handleFailure(p);
    }

    @Override
    public void onHttpFailed(IProtocol p) {
        // Shows no detail from the response; the protocol type alone decides which callback
        // handleFailure answers.
        Toast.makeText(context, "onHttpFailed", Toast.LENGTH_SHORT).show();

        handleFailure(p);
    }

}
